package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.lib.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The app's start in its host here (not part of the test suite): Robolectric creates the
 * Application and launches the manifest's launcher activity, as Android does, then this prints
 * what the game side gets. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Game.launch();
        System.out.println("Launched: " + activity.getClass().getName());
        Game.await(() -> CocosAppActivity.isLogined);
        System.out.println("Logged in: " + CocosAppActivity.isLogined);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permissions asked (" + asked.requestCode + "): " + Arrays.toString(asked.requestedPermissions));
        Map<String, ?> keys = new TreeMap<>(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getAll());
        keys.forEach((key, value) -> System.out.println("Key for the game: " + key + " = " + value));
    }
}
