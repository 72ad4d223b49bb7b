/*
 * Callback that receives an UpdateStatus value together with an UpdateResponse.
 */
package com.pellerio.xxczj.update;

public interface UpdateListener {
    void onResponse(UpdateStatus update, UpdateResponse version);
}
