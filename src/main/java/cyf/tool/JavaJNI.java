package cyf.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.cocos2dx.cpp.CocosAppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class JavaJNI {
    
    /**
     * Forwards the code to the activity's handler. sContext is set only when CocosAppActivity is
     * created as the task root.
     */
    static void doJavaAction(int code){
        System.out.println("我是doJavaAction :"+code);
        CocosAppActivity.sContext.doAction(code);
    }

    //---------------------------------------------java跟c++即可回调--------------------------------
    //------------------------------------------------------------------------------------------------

    public static final int JNI_USER_LOGIN  = 1;  //登陆
    public static final int JNI_USER_CREATE = 2;  //创建用户
    public static final int JNI_USER_CLOSE  = 3;  //用户注销
    public static final int JNI_PAY_FAIL = 4;  //支付失败
    public static final int JNI_PAY_SUCCESS = 5;  //支付成功
    public static final int JNI_COPY_STRING = 16;  //拷贝字符串

    /**
     * Only code 16 is handled here: params go to the clipboard, and it stops there, so the
     * handler's copyStr does not overwrite them. Every other code is forwarded to doAction.
     */
    static void doJavaActionByParams(int code,String params){
        System.out.println("我是doJavaAction :"+code);
        switch (code) {
            case JNI_COPY_STRING:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建普通字符型ClipData
               ClipData mClipData = ClipData.newPlainText("Copied Text", params);
                   // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);

                return;
        }
        CocosAppActivity.sContext.doAction(code);
    }

    // C 方法定义
    public static native void doCAction(int code);
}
