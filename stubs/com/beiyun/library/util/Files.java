// Stand-in for com.beiyun.library (not served): file deletion, handed on to utilcodex's FileUtils.
package com.beiyun.library.util;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class Files {

    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }
}
