/*
 * Stand-in for the Huawei HMS agent (a sign-in service), which is outside this project: init only
 * keeps the application it was given.
 */
package com.huawei.android.hms.agent;

import android.app.Application;

public final class HMSAgent {

    /** The application given to init, or null before it. */
    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
