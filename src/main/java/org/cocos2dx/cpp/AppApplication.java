/*
 * Initialises the HMS agent once, when the application process starts.
 */
package org.cocos2dx.cpp;

import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 应用初始化
        HMSAgent.init(this);
    }

}
