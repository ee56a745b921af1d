/*
 * Checks the launch path under Robolectric. LauncherScreen ignores Back and opens HomeActivity
 * only after two seconds of main-looper time. HomeActivity asks for storage permissions unless
 * both are already granted, and it sends each entry to its screen with the matching
 * Util.clickFrom.
 */
package com.elvania.flipvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.elvania.flipvideo.VedioGallery.BucketActivity;
import com.elvania.flipvideo.swipetab.MyCreationActivity;
import com.elvania.flipvideo.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    @Test
    public void launcherOpensHomeAfterTwoSecondsAndIgnoresBack() {
        ActivityController<LauncherScreen> controller = Robolectric.buildActivity(LauncherScreen.class).setup();
        LauncherScreen launcher = controller.get();
        // Back must not finish the launcher before it hands over.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());

        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Advances the main looper by two seconds so the delayed start runs; the assertNull just
        // before shows that nothing started earlier.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home must build from the very intent the launcher sent.
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric records the permission request as a started activity with this action, so it
        // has to be taken from the queue before the entries are checked.
        Intent permissions = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());

        int[] entries = {R.id.flipVideo, R.id.rotateVideo, R.id.trimVideo, R.id.myCreations, R.id.removeAds};
        // My Creations and Remove Ads leave clickFrom as the trim entry just before them set it.
        String[] clickFrom = {"fromFlipVideo", "fromRotateVideo", "fromTrimVideo", "fromTrimVideo", "fromTrimVideo"};
        Class<?>[] screens = {BucketActivity.class, BucketActivity.class, BucketActivity.class,
                MyCreationActivity.class, InAppActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(clickFrom[i], Util.clickFrom);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeAsksNothingWhenStorageIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With both permissions granted, onCreate makes no request and nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
