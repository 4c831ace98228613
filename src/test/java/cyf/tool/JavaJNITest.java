/*
 * Calls JavaJNI's static entry points as the native game would and checks the clipboard and the
 * codes told back. Each test starts after the manifest's launcher activity is launched and has
 * logged in. The Game rule resets the static activity state and records the told codes from
 * printed output.
 */
package cyf.tool;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.CocosAppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Game;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's calls into the launcher activity, made as the native game makes them. */
@RunWith(RobolectricTestRunner.class)
public class JavaJNITest {

    @Rule
    public final Game game = new Game();

    @Before
    public void launch() throws Exception {
        Game.launch();
        Game.await(() -> CocosAppActivity.isLogined);
    }

    @Test
    public void copyActionPutsStoredBackCodeOnClipboard() throws Exception {
        JavaJNI.doJavaAction(16);
        Game.await(() -> Game.clipboard() != null);
        // With no backCode stored, an empty string is copied, not nothing.
        assertEquals("", Game.clipboard());

        Cocos2dxHelper.setStringForKey("backCode", "B-42");
        JavaJNI.doJavaAction(16);
        Game.await(() -> "B-42".equals(Game.clipboard()));
    }

    @Test
    public void payAndCloseActionsTellTheGameAndOtherCodesDoNothing() throws Exception {
        JavaJNI.doJavaAction(2);
        Game.await(() -> game.told().size() == 1);
        // Code 99 does nothing, so the five rounds add five 3s after the first 4.
        for (int i = 0; i < 5; i++) {
            JavaJNI.doJavaAction(99);
            JavaJNI.doJavaAction(3);
        }
        Game.await(() -> game.told().size() == 6);
        // The pause lets any late extra code show up before the exact list is checked.
        Thread.sleep(100);
        assertEquals(asList(4, 3, 3, 3, 3, 3), game.told());
        // No action here copies, so the clipboard stays null.
        assertNull(Game.clipboard());
    }

    @Test
    public void copyActionWithTextKeepsTheGivenTextOnClipboard() throws Exception {
        Cocos2dxHelper.setStringForKey("backCode", "B-7");
        // The given text is copied, not the stored backCode B-7.
        JavaJNI.doJavaActionByParams(16, "from the game");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals("from the game", Game.clipboard());
    }
}
