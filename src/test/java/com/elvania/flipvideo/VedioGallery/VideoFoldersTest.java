package com.elvania.flipvideo.VedioGallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvania.flipvideo.FlipActivity;
import com.elvania.flipvideo.MediaStoreProvider;
import com.elvania.flipvideo.R;
import com.elvania.flipvideo.RotateActivity;
import com.elvania.flipvideo.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {
    private static final String CAT = "/sdcard/DCIM/Camera/cat.mp4", DOG = "/sdcard/DCIM/Camera/dog.mp4";
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        mediaStore = MediaStoreProvider.register();
        mediaStore.addVideo(CAT, "Camera", "cat", 65250, 2);
        mediaStore.addVideo(DOG, "Camera", "dog", 1000, 1);
        mediaStore.addVideo("/sdcard/Movies/film.mp4", "Movies", "film", 3000, 3);
        media(CAT, 65250);
        media(DOG, 1000);
    }

    private static void media(String path, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static void waitForRows(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 250 && (list.getAdapter().getCount() != rows || list.getChildCount() != rows); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(rows, list.getChildCount());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void folderTapListsThatFoldersVideosAndOpensTheEditor() throws Exception {
        Util.clickFrom = "fromRotateVideo";
        BucketActivity buckets = Robolectric.buildActivity(BucketActivity.class).setup().get();
        ListView folders = buckets.findViewById(R.id.folder_listview);
        waitForRows(folders, 2);
        assertEquals("Camera", text(folders, 0, R.id.folder_name));
        assertEquals("Movies", text(folders, 1, R.id.folder_name));

        shadowOf(folders).performItemClick(0);
        Intent open = shadowOf(buckets).getNextStartedActivity();
        assertEquals("Camera", open.getStringExtra("path"));
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, open).setup().get();
        assertEquals("Camera", ((TextView) select.findViewById(R.id.actionBarTitle)).getText().toString());
        ListView videos = select.getListView();
        waitForRows(videos, 2);
        assertEquals("cat", text(videos, 0, R.id.row_title));
        assertEquals("Camera", text(videos, 0, R.id.row_album));
        assertEquals("1:05", text(videos, 0, R.id.row_duration));

        ((SearchView) select.findViewById(R.id.searchView)).setQuery("do", false);
        waitForRows(videos, 1);
        assertEquals("dog", text(videos, 0, R.id.row_title));
        ((SearchView) select.findViewById(R.id.searchView)).setQuery("", false);
        waitForRows(videos, 2);

        shadowOf(videos).performItemClick(0);
        Intent editor = shadowOf(select).getNextStartedActivity();
        assertEquals(RotateActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(CAT, editor.getStringExtra("song_path"));
        assertEquals("cat", editor.getStringExtra("title"));

        Util.clickFrom = "fromFlipVideo";
        videos.getChildAt(0).findViewById(R.id.row_options_button).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("cat", shadowOf(menu).getTitle().toString());
        assertEquals("Flip Video", String.valueOf(menu.getListView().getAdapter().getItem(0)));
        shadowOf(menu).clickOnItem(0);
        assertEquals(FlipActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        shadowOf(videos).performItemClick(1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
    }
}
