/*
 * Carries the result of one version check from UpdateUtil to its listener and to the dialog and
 * download steps. Plain setters fill every field, and any field may be null.
 */
package com.pellerio.xxczj.update;

/**
 * What a version check answers. For YES it carries the new version; for NO and ERROR, error
 * holds the text to show.
 */
public class UpdateResponse {
    /**
     * Set just before the download fields are checked, so it stays null for NO and for a failed
     * query.
     */
    private Integer versionCode;
    private String updateLog;
    private String path;//下载地址
    private String targetSize;
    private String error;

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(String targetSize) {
        this.targetSize = targetSize;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Leaves out updateLog and targetSize, so a logged response shows only the version, the
     * download path and the error.
     */
    @Override
    public String toString() {
        return "UpdateResponse{versionCode=" + versionCode + ", path='" + path + "', error='"
                + error + "'}";
    }
}
