package org.cocos2dx.lib;

import android.os.Build;

import java.io.File;

public class Root {

    // Where root tools put su on Android; only system paths, so the answer is the device's own.
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
    };

    /**
     * True when the build is signed with test keys or an su binary stands in a system folder.
     */
    public boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
