// Stand-in for the Bmob SDK (not runnable here): callbacks of BmobFile.uploadBatch, on the main thread.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadBatchListener {
    void onSuccess(List<BmobFile> files, List<String> urls);

    /** curIndex counts from 1; totalPercent covers the whole batch. */
    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int statusCode, String errorMsg);
}
