/*
 * Keeps one static boolean, false until set, shared by all callers through its getter and setter.
 */
package com.pellerio.xxczj.update;

public class Update {
    private static boolean silentUpdate = false;

    public static boolean isSilentUpdate() {
        return silentUpdate;
    }

    public static void setSilentUpdate(boolean silentUpdate) {
        Update.silentUpdate = silentUpdate;
    }
}
