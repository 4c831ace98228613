package org.cocos2dx.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side of the game: resets the activities' static state, records the codes that the native
 * game stand-in prints, launches the launcher activity from the manifest and waits for workers.
 */
public class Game extends ExternalResource {

    private static final Pattern TOLD = Pattern.compile("game got doCAction (\\d+)");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Override
    protected void before() {
        org.cocos2dx.cpp.CocosAppActivity.sContext = null;
        org.cocos2dx.cpp.CocosAppActivity.isLogined = false;
        org.cocos2dx.cpp.CocosAppActivity.payOver = true;
        org.cocos2dx.cpp.CocosAppActivity.payCount = 0;
        cyf.tool.CocosAppActivity.sContext = null;
        cyf.tool.CocosAppActivity.isLogined = false;
        cyf.tool.CocosAppActivity.payOver = true;
        cyf.tool.CocosAppActivity.payCount = 0;
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true));
    }

    @Override
    protected void after() {
        System.setOut(out);
    }

    /** The codes that the game got through JavaJNI.doCAction, in order. */
    public List<Integer> told() {
        List<Integer> codes = new ArrayList<>();
        Matcher m = TOLD.matcher(printed.toString());
        while (m.find()) {
            codes.add(Integer.parseInt(m.group(1)));
        }
        return codes;
    }

    /** Starts the activity that the manifest names as launcher, as Android does. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main)
                .setup().get();
    }

    /** Runs the main looper until the condition holds (workers post to it), failing after 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The text on the clipboard, or null when nothing was copied. */
    public static String clipboard() {
        ClipData clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip();
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }
}
