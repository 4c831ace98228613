/*
 * Hosts the game activity and turns numeric action codes into platform work. Native code and this
 * class call doAction, which posts the code to a static Handler. The handler starts a fresh thread
 * per message, and that thread runs copy, login, pay or close through the static sContext. Login
 * and pay share static flags: startPay clears payOver, and the success and fail callbacks set it
 * back and report the result to native code through JavaJNI.doCAction.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cyf.tool.JavaJNI;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Root;

public class CocosAppActivity extends Cocos2dxActivity {

    private final int REQUESTCODE = 101;

    /**
     * Copies the string saved under backCode to the clipboard, or an empty string if none is
     * saved; it is called from a worker thread and always returns 0.
     */
    public int copyStr() {
        String backCode= Cocos2dxHelper.getStringForKey("backCode","");
        ClipboardManager cm = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Copied Text", backCode);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        return 0;
    }

    /**
     * Handler message codes; PAY has the same value 2 as JavaJNI.JNI_USER_CREATE, so a doAction
     * with either code reaches pay.
     */
    public static final int LOGIN = 6;
    public static final int PAY = 2;
    /**
     * Amount passed from startPay to the worker thread, which reads this field only when it runs
     * pay.
     */
    public static int payCount;
    /**
     * True when no payment is pending; startPay clears it and payFail or paySuccess sets it again.
     */
    public static boolean payOver = true;
    public static boolean isLogined;
    /**
     * Set only by the task-root instance in onCreate; every worker thread dispatches through it.
     */
    public static CocosAppActivity sContext;
    /**
     * Last code the handler received, written on the handler's thread.
     */
    public static int msgCode;
    // 按消息码在新线程中执行任务
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msgCode = msg.what;
            final int code = msg.what; // the worker keeps its own code: msgCode may change before it runs
            // Each message gets its own thread, so several actions can run at once; codes not
            // listed fall to default and do nothing.
            new Thread(){
                @Override
                public void run() {
                    switch (code) {

                        case JavaJNI.JNI_COPY_STRING:
                            sContext.copyStr();
                            break;
                        case LOGIN:
                            sContext.login();
                            break;
                            case PAY:
                            sContext.pay(payCount);
                            break;
                        case JavaJNI.JNI_USER_CLOSE:
                            sContext.closeApp();
                            break;
                        default:
                            break;
                    }
                }
            }.start();

        }
    };

    public void pay(int count) {
        // Every payment request fails right away and reports code 4 to native code.
        payFail();
    }


     public void login(){
        // Login succeeds at once, which also restarts a pending payment.
        loginSuccess();
     }

     public void closeApp(){
         // Hands the close request straight back to native code as code 3.
         JavaJNI.doCAction(JavaJNI.JNI_USER_CLOSE);
     }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public String[] getPermissions(){
        return new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",//写入内存卡权限
                "android.permission.READ_PHONE_STATE",  // 读取手机信息权限
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WAKE_LOCK",
                "android.permission.REQUEST_INSTALL_PACKAGES",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WAKE_LOCK"

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //增加隐藏虚拟按键，仅对4.4以上系统有效
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setEnableVirtualButton();
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setEnableVirtualButton();
        super.onCreate(savedInstanceState);
        //防止运行游戏没结束在运行一个游戏
        if (!isTaskRoot()) {
            // An instance that is not the task root stops here and leaves sContext and the stored
            // keys unchanged.
            return;
        } else {
            sContext = this;
            // Both getters return an empty string, so productId and productName are stored as
            // empty.
            Cocos2dxHelper.setStringForKey("productId",getProductID());
            Cocos2dxHelper.setStringForKey("productName",getProductName());
            Cocos2dxHelper.setStringForKey("packgeName", getPackageName());
            //设置是否root，1是root，0不是root
            Cocos2dxHelper.setStringForKey("isRoot", new Root().isDeviceRooted()?"1":"0");
            // Permissions are requested before the first LOGIN is queued, but the login thread
            // does not wait for the answer.
            requestBasePermission();
            doAction(LOGIN);
        }
    }

    private void requestBasePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Requests every listed permission under code 101 on API 23 and above; older versions
            // skip the request entirely.
            requestPermissions(getPermissions(), REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only API 23 to 28 read the device id, and only once READ_PHONE_STATE is granted; if it
        // was refused, IMEI is left unset. Other versions store android_ plus the SDK number, e.g.
        // android_30 on SDK 30.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.P) {
            switch (requestCode) {
                case REQUESTCODE:
                    if(ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
                        return ;
                    }
                    //设置设备IMEI
                    Cocos2dxHelper.setStringForKey("IMEI",((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
                    break;
                default:
                    break;
            }
        }else {
            Cocos2dxHelper.setStringForKey("IMEI","android_"+Build.VERSION.SDK_INT);
        }
    }

    void setEnableVirtualButton() {
        // Hides the navigation and status bars and lays content out behind them; KitKat and later
        // add sticky immersive mode, while older versions only dim the bars.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void doAction(int code) {
        // Only queues the code; the work runs later on a thread started by the handler.
        Message msg = new Message();
        msg.what = code;
        handler.sendMessage(msg);
    }

    @Override
    public void startPay(int payCount, String tradeId) {
        // Marks a payment as pending before either branch runs; both branches may clear it again.
        payOver = false;
        if (!isLogined) {
            System.err.println("开始登陆");
            // When not logged in, LOGIN is queued and the payment fails at once, which sets
            // payOver back to true. As a result, loginSuccess only retries a payment if another
            // startPay has cleared payOver in the meantime.
            doAction(LOGIN);
            payFail();
        } else {
            // Stored in the static field because the worker thread reads the field, not this
            // parameter.
            CocosAppActivity.payCount = payCount;
            System.err.println("开始支付");
            doAction(PAY);

        }
    }

    public void paySuccess() {
        // Reports code 5 to native code and ends the pending payment.
        JavaJNI.doCAction(JavaJNI.JNI_PAY_SUCCESS);
        payOver = true;
        Log.i("TAG", "paySuccess:");
    }

    public void payFail() {
        JavaJNI.doCAction(JavaJNI.JNI_PAY_FAIL);
        payOver = true;
        Log.i("TAG", "payFail: ");
    }

    public void loginSuccess() {
        isLogined = true;
        Log.i("TAG", "loginSuccess: ");
        // Example: a startPay that left payOver false is run again with the saved payCount and an
        // empty tradeId.
        if (!payOver) {
            startPay(payCount, "");
        }
    }

    public void loginFail() {
        isLogined = false;
        Log.i("TAG", "loginFail: ");
        // A pending payment fails when login fails.
        if (!payOver) {
            payFail();
        }
    }

    public String getProductID() {
        return "";
    }

    public String getProductName() {
        return "";
    }

}
