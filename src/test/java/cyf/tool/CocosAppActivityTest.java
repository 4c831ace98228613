/*
 * Drives this package's CocosAppActivity through Robolectric and checks what it leaves for the
 * game: keys in the Cocos2dxPrefsFile preferences, permission requests, codes told to the game,
 * the clipboard and started activities. The activity is built directly, not found through the
 * manifest. Before each test the Game rule resets the activity's static fields and records what is
 * printed. Results that arrive later are polled with Game.await, which runs the main looper
 * between checks.
 */
package cyf.tool;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torsario.definesingle.BuildConfig;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Game;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The other version of the game activity, started as Android starts a registered activity. */
@RunWith(RobolectricTestRunner.class)
public class CocosAppActivityTest {

    /**
     * JUnit applies a rule only through a public field. The rule tees System.out so that told()
     * can read the codes the game prints.
     */
    @Rule
    public final Game game = new Game();

    private static CocosAppActivity start() {
        // setup() runs create, start and resume in order, so each call returns a fully started
        // activity.
        return Robolectric.buildActivity(CocosAppActivity.class).setup().get();
    }

    @Test
    public void startStoresKeysAndWhetherToShowPermissions() {
        CocosAppActivity activity = start();
        assertSame(activity, CocosAppActivity.sContext);
        // loginSuccess starts at 0. The default of -1 makes the check fail if the key was never
        // written; later it reads 2 after a login and 1 after loginFail.
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("loginSuccess", -1));
        assertEquals("", Cocos2dxHelper.getStringForKey("productId", null));
        assertEquals("", Cocos2dxHelper.getStringForKey("productName", null));
        assertEquals(BuildConfig.APPLICATION_ID, Cocos2dxHelper.getStringForKey("packgeName", null));
        // isRoot is stored as the string "0", not as an integer.
        assertEquals("0", Cocos2dxHelper.getStringForKey("isRoot", null));
        SharedPreferences keys = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        // The default of true makes this fail if the key was never written. False here goes with
        // every permission being held.
        assertFalse(keys.getBoolean("showPermisson", true));

        // Robolectric grants the app every permission it requests: one not requested is not held.
        String[] held = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions;
        // The entry is set to null rather than removed, so the array keeps its length. If the
        // manifest does not request READ_PHONE_STATE, indexOf gives -1 and the write throws
        // ArrayIndexOutOfBoundsException.
        held[asList(held).indexOf("android.permission.READ_PHONE_STATE")] = null;
        // A second start rewrites the same preferences file, which keys still reads.
        start();
        assertTrue(keys.getBoolean("showPermisson", false));
    }

    @Test
    public void actionsLogInPayCloseAndCopy() throws Exception {
        CocosAppActivity activity = start();
        // Action 1 logs in, but loginSuccess only reaches 2 later, so the test polls for it.
        activity.doAction(1);
        Game.await(() -> Cocos2dxHelper.getIntegerForKey("loginSuccess", 0) == 2);
        // loginFail writes 1 before returning, so no wait is needed. Action 6 then logs in again.
        activity.loginFail();
        assertEquals(1, Cocos2dxHelper.getIntegerForKey("loginSuccess", 0));
        activity.doAction(6);
        Game.await(() -> Cocos2dxHelper.getIntegerForKey("loginSuccess", 0) == 2);

        Cocos2dxHelper.setStringForKey("backCode", "C-9");
        activity.doAction(2);
        activity.doAction(3);
        activity.doAction(16);
        // Action 2 tells the game 4 and action 3 tells it 3, as JavaJNITest shows. Action 16
        // copies the stored backCode to the clipboard.
        Game.await(() -> game.told().size() == 2 && "C-9".equals(Game.clipboard()));
        // The codes are checked as a set, so their order does not matter.
        assertTrue(game.told().containsAll(asList(3, 4)));
    }

    @Test
    public void permissionsAreAskedOnceThenTheAnswerLogsIn() throws Exception {
        CocosAppActivity activity = start();
        // INTERNET is stored as 0 before the action, and it is not among the five permissions
        // asked.
        Cocos2dxHelper.setIntegerForKey("android.permission.INTERNET", 0);
        activity.doAction(23);
        // The request is made later, so the test waits for it.
        Game.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.REQUESTCODE, request.requestCode);
        String[] asked = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WAKE_LOCK",
        };
        // assertArrayEquals compares element by element, so the order of the permissions counts.
        assertArrayEquals(asked, request.requestedPermissions);

        // The grant results use PackageManager values, 0 for granted and -1 for denied, so only
        // READ_EXTERNAL_STORAGE is refused.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {0, -1, 0, 0, 0});
        assertEquals("android_35", Cocos2dxHelper.getStringForKey("IMEI", null));
        // The default of -100 fails the check if no result was stored. The stored value is the raw
        // -1.
        assertEquals(-1, Cocos2dxHelper.getIntegerForKey("android.permission.READ_EXTERNAL_STORAGE", -100));
        // A refusal still leads to a login.
        Game.await(() -> CocosAppActivity.isLogined);

        // isLogined is static, so clearing it lets the second login be seen.
        CocosAppActivity.isLogined = false;
        activity.doAction(23);
        Game.await(() -> CocosAppActivity.isLogined);
        // The same request object shows that action 23 asked for nothing new the second time.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void openUrlActionViewsTheStoredUrl() throws Exception {
        CocosAppActivity activity = start();
        Cocos2dxHelper.setStringForKey("openUrl", "https://example.org/news");
        activity.doAction(24);
        // peek leaves the intent queued, so getNextStartedActivity can take it.
        Game.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://example.org/news"), viewer.getData());
    }
}
