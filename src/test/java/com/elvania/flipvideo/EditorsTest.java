/*
 * Drives the three editor screens, FlipActivity, RotateActivity and EditVideoActivity, under
 * Robolectric against a fake 3000 ms clip registered with ShadowMediaPlayer. Each test opens a
 * screen through open, which hands it the surface or prepared player it waits for. checkRange then
 * exercises the shared range bar, time labels and exact-times dialog, and done checks the service
 * intent and the launch of the progress screen. The flip and rotate tests also check that Done is
 * refused until a direction or angle is set, and one test checks that the player is released on
 * destroy.
 */
package com.elvania.flipvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.elvania.ffmpeg.VideoProcess;
import com.elvania.flipvideo.seekbar.RangeSeekBar;
import com.elvania.flipvideo.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * The path only serves as the key for the media info registered in setUp.
     */
    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so prepare
        // completes at once. The 3000 reappears as the End Time label and as totalTime.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Opens the screen on the clip and hands it the surface or the prepared player, as the host would. */
    private static <T extends Activity> T open(Class<T> screen, String clickFrom) throws Exception {
        Util.clickFrom = clickFrom;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("song_path", VIDEO).putExtra("title", "clip");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Flip and rotate implement SurfaceTextureListener and receive a 320×240 surface. The trim
        // screen is instead reached through its VideoView's prepared callback.
        if (activity instanceof TextureView.SurfaceTextureListener) {
            ((TextureView.SurfaceTextureListener) activity).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        } else {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(VIDEO);
            player.prepare();
            // Calls the listener the screen registered on its VideoView, passing a player that
            // prepare() has made ready on the clip.
            shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(player);
        }
        // Runs whatever the screen posted to the main looper on getting the video, so its labels
        // are set before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(RangeSeekBar<?> bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the bar's vertical centre, with down time and event time both
        // now.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    /** Types start and end into the exact-times dialog, presses Ok and gives the toast it showed. */
    private static String exactTimes(Activity activity, String start, String end) {
        ShadowToast.reset();
        activity.findViewById(R.id.accurateBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] fields = {R.id.start_time_hh, R.id.start_time_mm, R.id.start_time_ss, R.id.start_time_ms,
                R.id.end_time1, R.id.end_time2, R.id.end_time3, R.id.end_time4};
        // Start and end are joined into eight parts in field order: "00:00:01:000" and
        // "00:00:01:500" become 00, 00, 01, 000, 00, 00, 01, 500.
        String[] parts = (start + ":" + end).split(":");
        for (int i = 0; i < fields.length; i++)
            ((EditText) dialog.findViewById(fields[i])).setText(parts[i]);
        // Idling after Ok lets any toast post, and getTextOfLatestToast returns null if none was
        // shown since the reset.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The range, its labels and the exact-times checks, the same on all three screens. */
    private static void checkRange(Activity activity) {
        assertEquals("clip", text(activity, R.id.txtSongTitle));
        // Labels use the milliSecondToString form, so 0 and 3000 show as 00:00:00:000 and
        // 00:00:03:000.
        assertEquals("Start Time\n00:00:00:000", text(activity, R.id.left_pointer));
        assertEquals("End Time\n00:00:03:000", text(activity, R.id.right_pointer));
        assertEquals("00:00:03:000", text(activity, R.id.mid_pointer));
        ViewGroup seekLayout = activity.findViewById(R.id.seekLayout);
        // The range bar is expected as the first of exactly two children.
        assertEquals(2, seekLayout.getChildCount());

        RangeSeekBar<?> range = (RangeSeekBar<?>) seekLayout.getChildAt(0);
        // 1036 px wide at the default density of 1 gives thumbRadius 12 and padding 18. That
        // leaves a 1000 px track from x 18 to 1018, or 3 ms per pixel of the 3000 ms clip.
        range.layout(0, 0, 1036, 48);
        // x 18 is exactly on the min thumb at value 0, so the press takes the min thumb.
        touch(range, MotionEvent.ACTION_DOWN, 18);
        // (518 − 18) / 1000 × 3000 = 1500, so the start moves to 1500 ms.
        touch(range, MotionEvent.ACTION_MOVE, 518);
        touch(range, MotionEvent.ACTION_UP, 518);
        assertEquals("Start Time\n00:00:01:500", text(activity, R.id.left_pointer));
        assertEquals("00:00:01:500", text(activity, R.id.mid_pointer));

        // Each line enters one pair and expects the toast from the named string. The pairs cover a
        // 500 ms span, an end of zero, a start after the end, and ends of 4000 and 3500 ms, both
        // past the 3000 ms clip.
        assertEquals(activity.getString(R.string.start_equal_end_time), exactTimes(activity, "00:00:01:000", "00:00:01:500"));
        assertEquals(activity.getString(R.string.end_time_zero), exactTimes(activity, "00:00:01:000", "00:00:00:000"));
        assertEquals(activity.getString(R.string.start_greater_end_time), exactTimes(activity, "00:00:02:000", "00:00:01:000"));
        assertEquals(activity.getString(R.string.end_time_larger_video_len), exactTimes(activity, "00:00:01:000", "00:00:04:000"));
        assertEquals(activity.getString(R.string.end_time_larger_video_len), exactTimes(activity, "00:00:01:000", "00:00:03:500"));
        // A valid pair shows no toast and sets both thumbs, which the next lines check on the bar
        // and the labels.
        assertEquals(null, exactTimes(activity, "00:00:01:000", "00:00:02:500"));
        assertEquals(Integer.valueOf(1000), range.getSelectedMinValue());
        assertEquals(Integer.valueOf(2500), range.getSelectedMaxValue());
        assertEquals("Start Time\n00:00:01:000", text(activity, R.id.left_pointer));
        assertEquals("End Time\n00:00:02:500", text(activity, R.id.right_pointer));
    }

    /** Done: the service gets the job and the progress screen opens. */
    private static Intent done(Activity activity, String folder) {
        // Done must start VideoProcess with the range set by checkRange, the source path, the
        // operation taken from clickFrom and an .mp4 output under AdvanceFlipVideo/<folder>/. It
        // must then open ProgressActivity with the same output path and finish the editor.
        activity.findViewById(R.id.doneBtn).performClick();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoProcess.class.getName(), job.getComponent().getClassName());
        assertEquals(1000, job.getIntExtra("startTime", -1));
        assertEquals(2500, job.getIntExtra("endTime", -1));
        assertEquals(VIDEO, job.getStringExtra("inputPath"));
        assertEquals(Util.clickFrom, job.getStringExtra("oprationFlag"));
        // The output path is passed as the failure message so a mismatch shows it.
        assertTrue(job.getStringExtra("outputPath"), job.getStringExtra("outputPath").contains("/AdvanceFlipVideo/" + folder + "/"));
        assertTrue(job.getStringExtra("outputPath").endsWith(".mp4"));
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(job.getStringExtra("outputPath"), progress.getStringExtra("outputPath"));
        // totalTime is the clip's full 3000 ms, not the 1500 ms selection.
        assertEquals(3000, progress.getIntExtra("totalTime", 0));
        assertTrue(activity.isFinishing());
        return job;
    }

    @Test
    public void flipNeedsADirectionThenStartsTheJob() throws Exception {
        FlipActivity flip = open(FlipActivity.class, "fromFlipVideo");
        checkRange(flip);
        flip.findViewById(R.id.doneBtn).performClick();
        // With no direction chosen, Done shows this toast and starts no service.
        assertEquals("Please select option.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Done still starts nothing after two taps on flip_right, so the second tap undoes the
        // first.
        flip.findViewById(R.id.flip_right).performClick();
        flip.findViewById(R.id.flip_right).performClick();
        flip.findViewById(R.id.doneBtn).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Right then left selects both directions, sent as "hflip,vflip".
        flip.findViewById(R.id.flip_right).performClick();
        flip.findViewById(R.id.flip_left).performClick();
        assertEquals("hflip,vflip", done(flip, "FlippedVideo").getStringExtra("oprationParam"));
    }

    @Test
    public void closingFlipOrRotateReleasesThePlayer() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(FlipActivity.class, RotateActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("song_path", VIDEO)).setup();
            ((TextureView.SurfaceTextureListener) controller.get()).onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
            shadowOf(Looper.getMainLooper()).idle();
            // The player is read from the private field mvideoView.
            MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mvideoView");
            assertTrue(player.isPlaying());
            // A full teardown must leave the player in END, the state it enters after release().
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void rotateNeedsAnAngleThenStartsTheJob() throws Exception {
        RotateActivity rotate = open(RotateActivity.class, "fromRotateVideo");
        checkRange(rotate);
        // Right then left brings the angle back to none, so Done gives the toast.
        rotate.findViewById(R.id.rotate_right).performClick();
        rotate.findViewById(R.id.rotate_left).performClick();
        rotate.findViewById(R.id.doneBtn).performClick();
        assertEquals("Please Rotate video", ShadowToast.getTextOfLatestToast());

        rotate.findViewById(R.id.rotate_left).performClick();
        // One more left gives −90 degrees, sent as "270".
        assertEquals("270", done(rotate, "RotatedVideo").getStringExtra("oprationParam"));
    }

    @Test
    public void trimStartsTheJob() throws Exception {
        EditVideoActivity trim = open(EditVideoActivity.class, "fromTrimVideo");
        // The title bar is checked only on the trim screen.
        assertEquals("Trim Video", text(trim, R.id.actionBarTitle));
        checkRange(trim);
        done(trim, "TrimmedVideo");
    }
}
