/*
 * Test application that runs the host's setup before the app's own onCreate: it grants the
 * internet and network-state permissions, clears Parse's state through ParseTestHelper, and sets
 * TwitterUtils' static instance field to null by reflection, so each Robolectric application
 * builds its Twitter helper anew.
 */
package net.dorsara.caeii;

import android.Manifest;

import com.parse.ParseTestHelper;

import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.utils.TwitterUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a fresh start: Android grants the manifest's permissions and starts with
 * no state left from an earlier run of the app, then the app's own onCreate runs.
 */
public class TestAttenderConfig extends AttenderConfig {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestHelper.destroy();
        try {
            java.lang.reflect.Field instance = TwitterUtils.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the start at once instead of leaving an earlier helper in
            // place.
            throw new IllegalStateException(e);
        }
        // Runs last, so the app's own setup sees the granted permissions and the cleared state.
        super.onCreate();
    }
}
