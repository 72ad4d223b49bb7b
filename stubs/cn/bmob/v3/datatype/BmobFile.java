// Stand-in for the Bmob SDK's file upload (Bmob's cloud is not reachable here): an upload copies the
// file into <files dir>/bmob/files/ and its url is the file:// URI of that copy.
package cn.bmob.v3.datatype;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
    private String filename;
    private String url;
    private transient File file;

    public BmobFile(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public BmobFile(String filename, String group, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getFileUrl() {
        return url;
    }

    private void store() throws IOException {
        if (file == null || !file.isFile() || !file.canRead()) throw new IOException("文件不存在或无法读取：" + file);
        File dir = new File(LocalStore.dir(), "files");
        dir.mkdirs();
        int dot = filename.lastIndexOf('.');
        File copy = new File(dir, LocalStore.newId() + (dot >= 0 ? filename.substring(dot) : ""));
        Files.copy(file.toPath(), copy.toPath());
        url = "file://" + copy.getAbsolutePath();
    }

    public void uploadblock(UploadFileListener listener) {
        try {
            store();
            LocalStore.post(() -> {
                listener.onProgress(100);
                listener.done(null);
            });
        } catch (IOException e) {
            LocalStore.post(() -> listener.done(new BmobException(9016, e.getMessage())));
        }
    }

    /** Progress per file, then onSuccess with one url per path, in order; onError when a file can't be read. */
    public static void uploadBatch(String[] paths, UploadBatchListener listener) {
        List<BmobFile> files = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            BmobFile f = new BmobFile(new File(paths[i]));
            try {
                f.store();
            } catch (IOException e) {
                LocalStore.post(() -> listener.onError(9016, e.getMessage()));
                return;
            }
            files.add(f);
            urls.add(f.getUrl());
            int index = i + 1;
            LocalStore.post(() -> listener.onProgress(index, 100, paths.length, index * 100 / paths.length));
        }
        // Here onSuccess runs once, after every file is copied, with all the urls; the Bmob SDK
        // calls it once per finished file, with the lists so far, so a caller that waits until
        // urls has one entry per path works with both.
        LocalStore.post(() -> listener.onSuccess(files, urls));
    }
}
