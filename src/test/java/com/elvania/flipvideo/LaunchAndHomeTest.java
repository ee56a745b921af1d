package com.elvania.flipvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvania.flipvideo.VedioGallery.BucketActivity;
import com.elvania.flipvideo.swipetab.MyCreationActivity;
import com.elvania.flipvideo.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    @Test
    public void launcherOpensHomeAfterTwoSecondsAndIgnoresBack() {
        ActivityController<LauncherScreen> controller = Robolectric.buildActivity(LauncherScreen.class).setup();
        LauncherScreen launcher = controller.get();
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());

        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }
}
