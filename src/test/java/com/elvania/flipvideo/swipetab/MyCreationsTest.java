package com.elvania.flipvideo.swipetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvania.flipvideo.MediaStoreProvider;
import com.elvania.flipvideo.R;
import com.elvania.flipvideo.mediaplayersample.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    private static File video(String folder, String name, long modified, String duration) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "AdvanceFlipVideo/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return file;
    }

    private static ListView tab(MyCreationActivity activity, int position, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return (ListView) fragment.getView().findViewById(R.id.trimfile_list);
        throw new AssertionError(type.getName());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheMadeVideosWithPlayShareAndDelete() throws Exception {
        MediaStoreProvider.register();
        File older = video("FlippedVideo", "FlipVideo1.mp4", 1000000, "65250");
        File newer = video("FlippedVideo", "FlipVideo2.mp4", 2000000, "3000");
        video("TrimmedVideo", "TrimmedVideo1.mp4", 1000000, "1500");
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Flipped Video", pager.getAdapter().getPageTitle(0));
        assertEquals("Rotated Video", pager.getAdapter().getPageTitle(1));
        assertEquals("Trimmed Video", pager.getAdapter().getPageTitle(2));

        assertEquals(0, tab(activity, 1, RotatedVideo.class).getChildCount());
        ListView trimmed = tab(activity, 2, TrimVideo.class);
        assertEquals(1, trimmed.getChildCount());
        assertEquals("TrimmedVideo1", text(trimmed, 0, R.id.row_title));
        ListView flipped = tab(activity, 0, FlippedVideo.class);
        assertEquals(2, flipped.getChildCount());
        assertEquals("FlipVideo2", text(flipped, 0, R.id.row_title));
        assertEquals("FlippedVideo", text(flipped, 0, R.id.row_album));
        assertEquals("0:03", text(flipped, 0, R.id.row_duration));
        assertEquals("FlipVideo1", text(flipped, 1, R.id.row_title));
        assertEquals("1:05", text(flipped, 1, R.id.row_duration));

        flipped.getChildAt(0).findViewById(R.id.row_options_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("videofilename"));
        assertEquals("FlipVideo2", play.getStringExtra("SongTitle"));

        flipped.getChildAt(0).findViewById(R.id.row_options_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + newer.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            flipped.getChildAt(1).findViewById(R.id.row_options_button).performClick();
            Dialog options = ShadowDialog.getLatestDialog();
            options.findViewById(R.id.lDelete).performClick();
            assertFalse(options.isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, flipped.getChildCount());
        assertEquals("FlipVideo2", text(flipped, 0, R.id.row_title));
    }
}
