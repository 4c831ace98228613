/*
 * Runs a Cocos2d-x game activity and carries requests between the game's native layer and Android.
 * Each request code arrives through doAction, goes into a message on a static handler, and is
 * handed to sContext on a new thread, where _doAction sends it to login, pay, clipboard copy, the
 * permission request, URL opening or closing. Results go back to native code through
 * JavaJNI.doCAction and through Cocos2dxHelper key-value entries. The static fields sContext,
 * isLogined, payCount and payOver link startPay, the login callbacks and the payment results, and
 * sContext must be set in onCreate before any message is handled.
 */
package cyf.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CocosAppActivity extends Cocos2dxActivity {
    /**
     * Passed to requestPermissions so that the permission result carries this code.
     */
    public final int REQUESTCODE = 101;
    /**
     * Holds the code of the most recently handled message.
     */
    public static int msgCode = 0;
    public static final int PAY = 2;
    public static final int LOGIN = 6;


    public static CocosAppActivity sContext = null;
    public static boolean isLogined = false;
    public static int payCount = 0;
    /**
     * False from startPay until paySuccess or payFail reports an outcome; loginSuccess and
     * loginFail use it to tell whether a payment is waiting.
     */
    public static boolean payOver = true;

    /**
     * Sends every message to the activity stored in sContext, so nothing may be posted before
     * onCreate has set it.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            CocosAppActivity.sContext.doHandleMessage(msg);
        };

    };


    public void openURL()
    {
        try
        {
            // The target comes from the "openUrl" key, so the game must store it before sending
            // code 24; parse or launch errors are caught and only printed.
            Uri webURI = Uri.parse(Cocos2dxHelper.getStringForKey("openUrl", ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, webURI);
            sContext.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void doHandleMessage(Message msg)
    {
        msgCode = msg.what;
        final int code = msg.what; // the worker keeps its own code: msgCode may change before it runs

        // Each message gets its own thread, so actions leave the handler thread and may overlap
        // with each other.
        new Thread(){
            @Override
            public void run() {
                CocosAppActivity.sContext._doAction(code);
            }
        }.start();
    }


    public void _doAction(int code) {
        // Both LOGIN and the native login code lead to login(), and code 23 asks for permissions
        // while code 24 opens the URL; any other code is ignored.
        switch (code) {
            case JavaJNI.JNI_USER_CLOSE:
                sContext.closeApp();
                break;
            case JavaJNI.JNI_COPY_STRING:
                sContext.copyStr();
                break;
            case LOGIN:
            case JavaJNI.JNI_USER_LOGIN:
                sContext.login();
                break;
            case PAY:
                sContext.pay(payCount);
                break;
            case 23:
                sContext.requestBasePermission();
                break;
            case 24:
                sContext.openURL();
                break;

        }
    }


    /**
     * Copies the value stored under "backCode", or an empty string if it is absent, and always
     * returns 0.
     */
    public int copyStr() {
        String str = Cocos2dxHelper.getStringForKey("backCode", "");
        // Gets the clipboard from Cocos2dxActivity.getContext() rather than from this instance.
        ClipboardManager cm = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Copied Text", str));
        return 0;
    }


    //支付接口
    public void pay(int num) {
        //失败
        payFail();
    }

    //登录
    public void login() {
        //成功
        loginSuccess();
    }

    //打印log
    public void log(String msg) {
        System.out.println(msg);
    }

    //打印err
    public void err(String msg) {
        System.err.println(msg);
    }

    public void closeApp() {
        // The native close code arrives through _doAction and is passed straight back to the
        // native side.
        JavaJNI.doCAction(JavaJNI.JNI_USER_CLOSE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public String getProductID() {
        return "";
    }

    public String getProductName() {
        return "";
    }


    public String[] getPermissions() {
        return new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WAKE_LOCK",
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The listener reapplies the fullscreen flags whenever the system bars come back, so the
        // immersive mode is kept after the user swipes.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setEnableVirtualButton();
                    }
                });
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setEnableVirtualButton();

        super.onCreate(savedInstanceState);
        // A second instance that is not the task root stops here, leaving sContext and the stored
        // keys as they were.
        if (!isTaskRoot())
            return;

        sContext = CocosAppActivity.this;
        // 0 marks login as not yet tried, loginFail writes 1, and loginSuccess writes 2.
        Cocos2dxHelper.setIntegerForKey("loginSuccess", 0);
        Cocos2dxHelper.setStringForKey("productId", getProductID());
        Cocos2dxHelper.setStringForKey("productName", getProductName());
        Cocos2dxHelper.setStringForKey("packgeName", getPackageName());
        Cocos2dxHelper.setStringForKey("isRoot", "0");
        // True when any of the three storage or phone permissions is not granted, so the game can
        // decide to show its permission prompt.
        Cocos2dxHelper.setBoolForKey("showPermisson", !checkPermission(new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
            }));
    }
    //权限
    public void requestBasePermission() {
        // Below Android M nothing happens, and no login is queued either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String[] permissions = getPermissions();
            ArrayList<String> permission_request = new ArrayList<String>();
            for (int i = 0; i < permissions.length; ++i)
            {
                // -100 means this permission has never been asked for; once a result is stored it
                // is not requested again, even if it was denied. On a first run all six are
                // requested, and later an empty list goes straight to login.
                int value = Cocos2dxHelper.getIntegerForKey(permissions[i], -100);
                System.err.println(permissions[i] + ":" + value);
                if (value == -100)
                    permission_request.add(permissions[i]);
            }

            if (permission_request.size() == 0)
            {
                doAction(LOGIN);
                return;
            }
            String[] ps = new String[permission_request.size()];
            permission_request.toArray(ps);
            requestPermissions(ps, REQUESTCODE);
        }
    }

    private boolean checkPermission(String[] permissions) {
        // Stops at the first permission that is not granted; below M, or with an empty array, it
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager packageManager = getPackageManager();
            for (int i = 0; i < permissions.length; ++i) {
                int result = packageManager.checkPermission(permissions[i], getPackageName());
                if (result != PackageManager.PERMISSION_GRANTED) {
                    System.err.println(permissions[i] + "检查权限:" + result);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stores the SDK level in place of a device ID, for example "android_30".
        Cocos2dxHelper.setStringForKey("IMEI", "android_" + Build.VERSION.SDK_INT);
        // Login is queued no matter what the user answered, and the request code is not checked.
        doAction(LOGIN);
        for (int i = 0; i < permissions.length; ++i)
            Cocos2dxHelper.setIntegerForKey(permissions[i], grantResults[i]);
    }

    // 隐藏状态栏和导航栏（全屏沉浸模式）
    void setEnableVirtualButton() {
        // KITKAT and later use sticky immersive mode, while older versions only dim the bars with
        // LOW_PROFILE.
        int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }


    @Override
    public void doAction(int code)
    {
        Message msg = new Message();
        msg.what = code;
        // The message only queues the code, and the actual work runs later on the thread that
        // doHandleMessage starts.
        handler.sendMessage(msg);
    }

    @Override
    public void startPay(int payCount, String payKey) {
        // Marks a payment as pending so that a later loginSuccess can start it again with the
        // stored payCount.
        payOver = false;
        this.payCount = payCount;
        // Without a login, this queues one and reports failure for the current attempt at once.
        if (!isLogined)
        {
            System.err.println("开始登陆");
            doAction(LOGIN);
            payFail();
        }
        else
        {
            this.payCount = payCount;
            System.err.println("开始支付");
            // PAY reads the static payCount when it runs, not the argument given here.
            doAction(PAY);
        }
    }


    public void paySuccess() {
        JavaJNI.doCAction(JavaJNI.JNI_PAY_SUCCESS);
        // Setting payOver ends the pending payment, so loginSuccess will not start it again.
        payOver = true;
        Log.i("TAG", "paySuccess:" );

    }


    public void payFail() {
        JavaJNI.doCAction(JavaJNI.JNI_PAY_FAIL);
        payOver = true;
        Log.i("TAG", "payFail: " );

    }

    public void loginSuccess() {
        // 处理登录成功逻辑
        isLogined = true;
        Log.i("TAG", "loginSuccess: " );
        Cocos2dxHelper.setIntegerForKey("loginSuccess", 2);
        // A payment that was waiting for login is started again with the saved payCount.
        if (!payOver)
            startPay(payCount, "");
    }

    public void loginFail() {
        // 处理登录失败逻辑
        isLogined = false;
        Log.i("TAG", "loginFail: ");
        Cocos2dxHelper.setIntegerForKey("loginSuccess", 1);
        // A payment that was waiting for this login is reported as failed.
        if (!payOver)
            payFail();
    }
}
