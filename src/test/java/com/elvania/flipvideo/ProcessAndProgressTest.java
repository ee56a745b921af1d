package com.elvania.flipvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvania.ffmpeg.VideoProcess;
import com.elvania.flipvideo.mediaplayersample.VideoPlayerActivity;
import com.elvania.flipvideo.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProcessAndProgressTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String input;

    @Before
    public void makeVideo() throws Exception {
        input = new File(Environment.getExternalStorageDirectory(), "in.mp4").getAbsolutePath();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "3", "-g", "5", "-bf", "0", "-pix_fmt", "yuv420p", "-y", input);
    }

    private static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        assertEquals(0, process.waitFor());
        return out.toByteArray();
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-loglevel";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        return run(command);
    }

    private static String probe(String entry, String path) throws Exception {
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                "-of", "csv=p=0", path)).trim();
    }

    private static byte[] firstFrame(String path) throws Exception {
        return ffmpeg("-i", path, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Starts VideoProcess with the extras an editor builds and waits for its flag. */
    private String process(String flag, String param, int start, int end, String from) throws Exception {
        String output = Util.getVideoFilePath("Out", flag + param, "mp4");
        Intent job = new Intent(app, VideoProcess.class)
                .putExtra("inputPath", from).putExtra("outputPath", output)
                .putExtra("progressPath", Util.getVideoTextFilePath())
                .putExtra("startTime", start).putExtra("endTime", end)
                .putExtra("oprationFlag", flag).putExtra("oprationParam", param);
        Util.setLocalSeviceFlag(app, "");
        Robolectric.buildService(VideoProcess.class, job).create().startCommand(0, 1);
        waitUntil(() -> !Util.getLocalSeviceFlag(app).isEmpty());
        return output;
    }

    @Test
    public void flipMirrorsTheVideoAndWritesProgress() throws Exception {
        String output = process("fromFlipVideo", "hflip", 0, 3000, input);
        assertEquals("success", Util.getLocalSeviceFlag(app));
        byte[] in = firstFrame(input), out = firstFrame(output);
        long mirrored = 0, same = 0;
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++) {
                mirrored += Math.abs((out[y * 160 + x] & 255) - (in[y * 160 + 159 - x] & 255));
                same += Math.abs((out[y * 160 + x] & 255) - (in[y * 160 + x] & 255));
            }
        assertTrue(mirrored * 4 < same);
        String progress = new String(Files.readAllBytes(new File(Util.getVideoTextFilePath()).toPath()));
        assertTrue(progress.contains("out_time_ms="));
        assertTrue(progress.contains("progress=end"));
    }

    @Test
    public void rotateAndTrimMakeTheirVideos() throws Exception {
        assertEquals("120,160", probe("stream=width,height", process("fromRotateVideo", "90", 0, 3000, input)));
        assertEquals("160,120", probe("stream=width,height", process("fromRotateVideo", "180", 0, 3000, input)));
        double trimmed = Double.parseDouble(probe("format=duration", process("fromTrimVideo", "", 1000, 2500, input)));
        assertEquals(1.5, trimmed, 0.25);
        process("fromFlipVideo", "vflip", 0, 3000, input + ".missing");
        assertEquals("fail", Util.getLocalSeviceFlag(app));
    }

    @Test
    public void progressShowsThePercentageThenPlayShareRate() throws Exception {
        Util.clickFrom = "fromFlipVideo";
        String output = Util.getVideoFilePath("FlippedVideo", "FlipVideo1", "mp4");
        Intent intent = new Intent(app, ProgressActivity.class).putExtra("totalTime", 3000).putExtra("outputPath", output);
        try (FileWriter writer = new FileWriter(Util.getVideoTextFilePath())) {
            writer.write("out_time_ms=3000000\nprogress=end\n");
        }
        final ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
        try (FileWriter writer = new FileWriter(Util.getVideoTextFilePath())) {
            writer.write("frame=15\nout_time_ms=1500000\nprogress=continue\n");
        }
        waitUntil(() -> "50".equals(((TextView) progress.findViewById(R.id.txtProgress)).getText().toString()));
        assertEquals(View.GONE, progress.findViewById(R.id.playShareLiner).getVisibility());

        Intent job = new Intent(app, VideoProcess.class).putExtra("inputPath", input).putExtra("outputPath", output)
                .putExtra("progressPath", Util.getVideoTextFilePath()).putExtra("endTime", 3000)
                .putExtra("oprationFlag", "fromFlipVideo").putExtra("oprationParam", "hflip");
        Robolectric.buildService(VideoProcess.class, job).create().startCommand(0, 1);
        waitUntil(() -> progress.findViewById(R.id.playShareLiner).getVisibility() == View.VISIBLE);
        assertTrue(new File(output).length() > 0);

        progress.findViewById(R.id.relPlay).performClick();
        Intent play = shadowOf(progress).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(output, play.getStringExtra("videofilename"));
        progress.findViewById(R.id.relShare).performClick();
        Intent share = shadowOf(progress).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Uri.parse("file://" + output), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        progress.findViewById(R.id.relRate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(progress).getNextStartedActivity().getAction());
    }

    @Test
    public void backWhileRunningAsksThenStopsTheJob() throws Exception {
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class,
                new Intent(app, ProgressActivity.class).putExtra("totalTime", 3000)).setup().get();
        progress.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isFinishing());
        progress.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoProcess.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(progress.isFinishing());

        // The poll has stopped: it no longer reads and empties the progress file.
        Thread.sleep(300);
        try (FileWriter writer = new FileWriter(Util.getVideoTextFilePath())) {
            writer.write("out_time_ms=1500000\n");
        }
        Thread.sleep(600);
        assertTrue(new File(Util.getVideoTextFilePath()).length() > 0);
    }

    @Test
    public void aFailedJobOffersNoPlayOrShare() throws Exception {
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, new Intent(app, ProgressActivity.class)
                .putExtra("totalTime", 3000).putExtra("outputPath", input + ".out.mp4")).setup().get();
        Util.setLocalSeviceFlag(app, "fail");
        waitUntil(progress::isFinishing);
        assertEquals(View.GONE, progress.findViewById(R.id.playShareLiner).getVisibility());
        assertEquals("Video processing failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerPlaysTheFileUnderItsTitle() {
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("videofilename", input).putExtra("SongTitle", "clip");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("clip", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(input, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
