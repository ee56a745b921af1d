package com.elvania.flipvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.elvania.flipvideo.VedioGallery.BucketActivity;
import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {

    private static int bannerVisibility() {
        return Robolectric.buildActivity(BucketActivity.class).setup().get().findViewById(R.id.adView).getVisibility();
    }

    private static String purchaseMessage() {
        Robolectric.buildActivity(InAppActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void unpaidShowsAdsAndAnOwnedUpgradeRemovesThem() {
        assertEquals(View.VISIBLE, bannerVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_purchage_text), purchaseMessage());
        assertFalse(AdsFlag.getInAppPurchage(RuntimeEnvironment.getApplication()));

        IabHelper.markOwned("flipvideo001");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.successfully_restored_purchage_text), purchaseMessage());
        assertTrue(AdsFlag.getInAppPurchage(RuntimeEnvironment.getApplication()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.successfully_purchage_text), purchaseMessage());
        assertEquals(View.GONE, bannerVisibility());
    }

    @Test
    public void aScreenWhoseFlagIsOffShowsNoBanner() {
        AdsFlag.videoFolder_activity_banner = false;
        try {
            assertEquals(View.GONE, bannerVisibility());
        } finally {
            AdsFlag.videoFolder_activity_banner = true;
        }
    }
}
