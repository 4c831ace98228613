/*
 * Launches org.cocos2dx.cpp's CocosAppActivity through the manifest's launcher entry and checks
 * how it starts. The checks cover the application and the HMS agent, the stored keys, the window
 * flags, the permission request with code 101, and the login and payment flow. That flow is driven
 * by the static fields isLogined, payOver and payCount. Game resets those fields before each test,
 * and tests set them directly to build a state, such as a lost login or a pending payment.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.hms.agent.HMSAgent;
import com.torsario.definesingle.BuildConfig;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Game;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CocosAppActivityTest {

    @Rule
    public final Game game = new Game();

    @Test
    public void applicationStartsTheHmsAgent() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the manifest's Application class before any activity, and it passes
        // itself to HMSAgent.init.
        assertTrue(app instanceof AppApplication);
        assertSame(app, HMSAgent.application);
    }

    @Test
    public void launchStoresKeysAsksPermissionsAndLogsIn() throws Exception {
        // The tags carry no test-keys, and isRoot below is expected to be "0".
        ShadowBuild.setTags("release-keys");
        CocosAppActivity activity = (CocosAppActivity) Game.launch();

        assertSame(activity, CocosAppActivity.sContext);
        assertEquals("", Cocos2dxHelper.getStringForKey("productId", null));
        assertEquals("", Cocos2dxHelper.getStringForKey("productName", null));
        assertEquals(BuildConfig.APPLICATION_ID, Cocos2dxHelper.getStringForKey("packgeName", null));
        assertEquals("0", Cocos2dxHelper.getStringForKey("isRoot", null));
        // The activity must set keep-screen-on on the window and fullscreen on the decor view when
        // it starts.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // The request holds getPermissions() in the same order.
        assertArrayEquals(activity.getPermissions(), request.requestedPermissions);
        Game.await(() -> CocosAppActivity.isLogined);
    }

    @Test
    public void secondInstanceThatIsNotTaskRootStopsEarly() throws Exception {
        CocosAppActivity first = (CocosAppActivity) Game.launch();
        Cocos2dxHelper.setStringForKey("productId", "first");
        ActivityController<CocosAppActivity> second = Robolectric.buildActivity(CocosAppActivity.class);
        // This is set before setup() so that it already holds while the second instance is
        // created.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();

        assertSame(first, CocosAppActivity.sContext);
        // productId still reads "first", so the second instance did not store its empty default.
        assertEquals("first", Cocos2dxHelper.getStringForKey("productId", null));
        assertNull(shadowOf(second.get()).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswerStoresImeiFromSdkLevel() throws Exception {
        CocosAppActivity activity = (CocosAppActivity) Game.launch();
        // new int[n] is all zeros, which means every permission is granted.
        activity.onRequestPermissionsResult(101, activity.getPermissions(), new int[activity.getPermissions().length]);
        assertEquals("android_35", Cocos2dxHelper.getStringForKey("IMEI", null));
    }

    @Test
    public void payBeforeLoginQueuesLoginAndFailsThenPaysOnceLoggedIn() throws Exception {
        CocosAppActivity activity = (CocosAppActivity) Game.launch();
        Game.await(() -> CocosAppActivity.isLogined);
        // Clearing isLogined fakes a lost login.
        CocosAppActivity.isLogined = false;

        // Without a login, startPay tells the game 4 at once, sets payOver and starts a login.
        activity.startPay(3, "key");
        assertEquals(asList(4), game.told());
        assertTrue(CocosAppActivity.payOver);
        Game.await(() -> CocosAppActivity.isLogined);

        activity.startPay(3, "key");
        // Once logged in, startPay keeps the count in payCount, and the 4 arrives later.
        assertEquals(3, CocosAppActivity.payCount);
        Game.await(() -> game.told().size() == 2);
        assertEquals(asList(4, 4), game.told());
    }

    @Test
    public void loginResumesPendingPaymentAndLoginFailFailsIt() throws Exception {
        CocosAppActivity activity = (CocosAppActivity) Game.launch();
        Game.await(() -> CocosAppActivity.isLogined);
        // Setting payOver to false marks a payment as pending.
        CocosAppActivity.payOver = false;
        // loginSuccess ends the pending payment by telling the game 4.
        activity.loginSuccess();
        Game.await(() -> game.told().size() == 1);
        assertEquals(asList(4), game.told());
        assertTrue(CocosAppActivity.payOver);

        CocosAppActivity.payOver = false;
        // loginFail clears isLogined and fails the pending payment before it returns.
        activity.loginFail();
        assertFalse(CocosAppActivity.isLogined);
        assertEquals(asList(4, 4), game.told());
        assertTrue(CocosAppActivity.payOver);
    }
}
