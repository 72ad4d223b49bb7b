/*
 * Six status constants, passed to UpdateListener.onResponse with an UpdateResponse.
 */
package com.pellerio.xxczj.update;

public enum UpdateStatus {
    YES,
    NO,
    ERROR,
    START_DOWNLOAD,
    SUCCESS_DOWNLOAD,
    FAILED_DOWNLOAD
}
