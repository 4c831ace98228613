/*
 * Checks Root.isDeviceRooted against build tags, which ShadowBuild lets the test set.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootTest {

    @Test
    public void rootedOnlyWhenSignedWithTestKeys() {
        // This holds only while none of the listed su paths exists on the machine running the
        // test.
        ShadowBuild.setTags("release-keys");
        assertFalse(new Root().isDeviceRooted());
        // The tags are matched by substring, so test-keys among other tags counts.
        ShadowBuild.setTags("dev-keys,test-keys");
        assertTrue(new Root().isDeviceRooted());
    }
}
