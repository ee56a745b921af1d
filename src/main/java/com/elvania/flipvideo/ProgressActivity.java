/*
 * Tracks a video job run by the VideoProcess service, then offers play, share and rate actions.
 * onCreate clears the progress text file and the stored service flag. progressHandling then starts
 * a thread that, every 200 ms, parses and empties that file and posts a percentage to the UI
 * thread through mHandler. Polling stops on progress=end, on a success or fail flag, or when the
 * screen is finishing. The thread then stops the service and shows either a failure toast or the
 * play/share row.
 */
package com.elvania.flipvideo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.elvania.ffmpeg.VideoProcess;
import com.elvania.flipvideo.VedioGallery.BucketActivity;
import com.elvania.flipvideo.VedioGallery.VideoSelectActivity;
import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.mediaplayersample.VideoPlayerActivity;
import com.elvania.flipvideo.utils.Util;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;

public class ProgressActivity extends AppCompatActivity {

    /**
     * Holds the last value from progresscal. It is written only on the UI thread.
     */
    private int progressPercentage = 0;
    private ProgressBar progressBar;
    private TextView txtProgress;
    private LinearLayout playShareLiner;
    private RelativeLayout relProgress, relPlay, relShare, relRate;
    private AppCompatImageView backBtn;

    /**
     * Comes from the totalTime int extra and defaults to 0. progresscal divides by it.
     */
    private long totalTime = 0;
    private String outputPath;
    /**
     * Created while the activity is built on the main thread, so its posts run there.
     */
    private Handler mHandler = new Handler();
    private TextView actionBarTitle;
    /**
     * Set by readFile on the poll thread when a read ends on progress=end. It ends the poll and
     * decides whether back asks for confirmation.
     */
    private boolean flag_complete = false;

    /**
     * outTimeMs holds the latest out_time_ms value as text.
     */
    private String outTimeMs, songTitle;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        adView = findViewById(R.id.adView);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Resets the stored service flag before the poll starts testing it for "success" or
        // "fail".
        Util.setLocalSeviceFlag(ProgressActivity.this, "");
        // Empties the progress file first, so lines left from an earlier job are not read as this
        // job's progress.
        freeFile();

        if (getIntent() != null) {
            totalTime = getIntent().getIntExtra("totalTime", 0);
            outputPath = getIntent().getStringExtra("outputPath");
        }

        AdsFlag.showInterstitialAd(this, AdsFlag.progress_activity_interstitial);
        AdsFlag.showBannerAd(this, AdsFlag.progress_activity_banner, adView);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txtProgress);
        relProgress = findViewById(R.id.relProgress);
        playShareLiner = findViewById(R.id.playShareLiner);
        relPlay = findViewById(R.id.relPlay);
        relShare = findViewById(R.id.relShare);
        backBtn = findViewById(R.id.backBtn);
        relRate = findViewById(R.id.relRate);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the job runs, the back button asks for confirmation, and confirming stops
                // the service. After completion, it just closes.
                if (!flag_complete) {
                    alert("Alert", "Are you sure?\nYou want to close process.");
                } else {
                    finish();
                }
            }
        });

        relPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outputPath != null) {
                    // All three clickFrom values open the player with the same extras. Any other
                    // value does nothing.
                    if (Util.clickFrom.equalsIgnoreCase("fromFlipVideo")) {
                        Intent intent = new Intent(ProgressActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videofilename", outputPath);
                        intent.putExtra("SongTitle", songTitle);
                        startActivity(intent);
                    } else if (Util.clickFrom.equalsIgnoreCase("fromTrimVideo")) {
                        Intent intent = new Intent(ProgressActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videofilename", outputPath);
                        intent.putExtra("SongTitle", songTitle);
                        startActivity(intent);
                    } else if (Util.clickFrom.equalsIgnoreCase("fromRotateVideo")) {
                        Intent intent = new Intent(ProgressActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("videofilename", outputPath);
                        intent.putExtra("SongTitle", songTitle);
                        startActivity(intent);
                    }
                }
            }
        });
        relShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (Util.clickFrom.equalsIgnoreCase("fromRotateVideo")) {
                        final Intent mIntent = new Intent(Intent.ACTION_SEND);
                        mIntent.setType("video/*");
                        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputPath));
                        startActivity(Intent.createChooser(mIntent, "Share Sound File"));
                    } else if (Util.clickFrom.equalsIgnoreCase("fromFlipVideo")) {
                        final Intent mIntent = new Intent(Intent.ACTION_SEND);
                        mIntent.setType("video/*");
                        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputPath));
                        startActivity(Intent.createChooser(mIntent, "Share Sound File"));
                    } else if (Util.clickFrom.equalsIgnoreCase("fromTrimVideo")) {
                        final Intent mIntent = new Intent(Intent.ACTION_SEND);
                        mIntent.setType("video/*");
                        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputPath));
                        startActivity(Intent.createChooser(mIntent, "Share Sound File"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        relRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Falls back to the web store page when no app handles the market URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvania.flipvideo")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elvania.flipvideo")));
                }
            }
        });

        progressHandling();
    }

    @Override
    public void onBackPressed() {
        if (!flag_complete) {
            alert("Alert", "Are you sure?\nYou want to close process.");
        } else {
            // Once the job is complete, finishes the gallery screens held in static fields and
            // clears those fields, so back does not return to them.
            if (BucketActivity.bucketActivity != null) {
                BucketActivity.bucketActivity.finish();
                BucketActivity.bucketActivity = null;
            }
            if (VideoSelectActivity.videoSelectActivity != null) {
                VideoSelectActivity.videoSelectActivity.finish();
                VideoSelectActivity.videoSelectActivity = null;
            }
            super.onBackPressed();
        }

    }

    /**
     * The poll runs off the UI thread because it does file I/O and sleeps. Every view change is
     * posted through mHandler.
     */
    public void progressHandling() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The poll also ends once the screen is closing, as after a cancelled job, where
                // no flag is ever written.
                while (!isFinishing() && !flag_complete && (!Util.getLocalSeviceFlag(ProgressActivity.this).contains("success")) && (!Util.getLocalSeviceFlag(
                        ProgressActivity.this).contains("fail"))) {
                    try {
                        // readFile may set flag_complete, which the loop condition tests on the
                        // next pass.
                        readFile(Util.getVideoTextFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            progressPercentage = (int) progresscal();
                            // Updates stop once either the bar or the new value passes 99, so the
                            // bar never shows 100. With totalTime 0, the division gives Infinity,
                            // which casts to Integer.MAX_VALUE and is held off the bar by this
                            // check.
                            if ((progressBar.getProgress() <= 99) && (progressPercentage <= 99)) {
                                progressBar.setProgress(progressPercentage);
                                txtProgress.setText("" + progressPercentage);
                            }
                        }
                    });
                    try {
                        // Sets a 200 ms pause between reads, which is also how fast lines gather
                        // in the file between truncations.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // When the screen is finishing, the service stop and result display are skipped.
                if (isFinishing())
                    return;
                // Looks through up to 1000 running services and kills the first process whose name
                // contains VideoProcess. It then also stops the service by intent.
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningProcesses = manager.getRunningServices(1000);
                for (int i = 0; i < runningProcesses.size(); i++) {
                    if (runningProcesses.get(i).process.contains("VideoProcess")) {
                        android.os.Process.killProcess(runningProcesses.get(i).pid);
                        break;
                    }
                }
                Intent mIntent = new Intent(ProgressActivity.this, VideoProcess.class);
                stopService(mIntent);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A failed job has no output to play or share.
                        if (Util.getLocalSeviceFlag(ProgressActivity.this).contains("fail")) {
                            Toast.makeText(ProgressActivity.this, "Video processing failed.", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (outputPath != null) {
                            // Registers the output with the media scanner, then replaces the
                            // progress views with the play/share row.
                            Util.scanMediaCard(ProgressActivity.this, outputPath);
                            progressBar.setVisibility(View.GONE);
                            playShareLiner.setVisibility(View.VISIBLE);
                            txtProgress.setVisibility(View.GONE);

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Truncates the progress file to empty. Any failure, such as a missing file path, is only
     * printed.
     */
    public void freeFile() {
        try {
            PrintWriter mPrintWriter = new PrintWriter(new File(Util.getVideoTextFilePath()));
            mPrintWriter.print("");
            mPrintWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the last out_time_ms line read, split at "=". For example, the lines
     * out_time_ms=2500000 and progress=continue give outTimeMs "2500000". The file is then
     * emptied, so the next read sees only lines written after this one.
     */
    public void readFile(String path) {
        try {
            String line = "";
            String[] keyValue = {""};
            File file = new File(path);
            Scanner scanner = new Scanner(file);
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (line.contains("out_time_ms")) {
                    keyValue = line.split("=");
                }
            }
            scanner.close();
            // keyValue starts as a one-element array. If no out_time_ms line was read, this index
            // throws, the catch skips the truncation and the end check, and outTimeMs keeps its
            // earlier value.
            outTimeMs = keyValue[1];
            freeFile();
            // Only the final line read is tested, so progress=end counts only when it is the last
            // line in the file.
            if (line.contains("progress=end")) {
                flag_complete = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Computes out_time_ms × 100 / (totalTime × 1000). For example, 5000000 with totalTime 10000
     * gives 500, then 50000, then 50. When outTimeMs is null or not numeric, the parse fails and 0
     * is returned.
     */
    public double progresscal() {
        double percentage = 0;
        try {
            double value = Double.parseDouble(outTimeMs);
            percentage = value / totalTime;
            percentage *= 100;
            percentage = percentage / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percentage;
    }

    /**
     * OK kills the VideoProcess process, stops the service and closes the screen. Cancel only
     * dismisses the dialog, and the poll keeps running.
     */
    public void alert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningProcesses = manager.getRunningServices(1000);
                for (int i = 0; i < runningProcesses.size(); i++) {
                    if (runningProcesses.get(i).process.contains("VideoProcess")) {
                        android.os.Process.killProcess(runningProcesses.get(i).pid);
                        break;
                    }
                }
                Intent mIntent = new Intent(ProgressActivity.this, VideoProcess.class);
                stopService(mIntent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

}
