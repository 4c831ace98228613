/*
 * Stand-in for the cocos2d-x engine's Java activity, which is outside this project: only the
 * members that the game activities call or override. Like the engine's activity, it loads the
 * native game library when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
        sContext = this;
    }

    /** Called by the game (through cyf.tool.JavaJNI) with an action code. */
    public abstract void doAction(int code);

    /** Called by the game to pay. */
    public abstract void startPay(int payCount, String key);
}
