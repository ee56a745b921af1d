/*
 * Lets the user preview a video, pick a time range and a quarter-turn rotation, and then hands the
 * job to a background service. The video plays through a MediaPlayer that draws onto a TextureView
 * once the view's surface is ready. The prepared callback records the duration, builds the range
 * bars and starts a 100 ms polling loop that tracks playback inside the chosen range. The range
 * can be set by dragging or by typing exact times in a dialog, and both paths keep
 * selectedStartTime and selectedEndTime in step with the bars and labels. Rotation only turns the
 * preview view until Done passes the angle, range and paths to the service and opens the progress
 * screen.
 */
package com.elvania.flipvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.elvania.ffmpeg.VideoProcess;
import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.seekbar.RangePlaySeekBar;
import com.elvania.flipvideo.seekbar.RangeSeekBar;
import com.elvania.flipvideo.utils.InputFilterMinMax;
import com.elvania.flipvideo.utils.Util;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own surface listener, so the player is created only after the TextureView has a
 * SurfaceTexture to draw into.
 */
public class RotateActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    /**
     * Path of the input video from the "song_path" extra; it feeds both the player and the service
     * request.
     */
    private String mFilename;

    /**
     * Preview player, created in onSurfaceTextureAvailable, so it stays null until the view's
     * surface exists.
     */
    private MediaPlayer mvideoView;
    /**
     * Wraps the SurfaceTexture for the player; onDestroy releases it after the player.
     */
    private Surface surface;
    private ImageView audioPlayButton, rotate_left, rotate_right;
    private ViewGroup layout;
    /**
     * Range bar the user drags; its selected min and max bound where playback loops.
     */
    private RangeSeekBar<Integer> rb;
    /**
     * Second bar over the same 0..duration span, kept disabled; its max thumb is moved to the
     * playback position to show progress.
     */
    private RangePlaySeekBar<Integer> rbs;
    private TextView txtStartTime, txtMidTime, txtEndTime,actionBarTitle;
    private AppCompatImageView doneBtn, backBtn,accurateBtn;
    /**
     * Video length in ms, zero until the player is prepared; it is the upper bound of both bars
     * and of the dialog checks.
     */
    private Integer MP_DURATION = 0;
    private TextureView textureView;

    /**
     * Main-thread handler that drives the playbackPoll loop.
     */
    private Handler handler = new Handler();


    private String songTitle = "";
    /**
     * songAlbum and songArtist stay empty in this screen and are only forwarded to the service.
     */
    private String songAlbum = "";
    private String songArtist = "";
    /**
     * fadeIn and trimedPart are never changed here, so the service always receives false for both.
     */
    private boolean fadeIn = false;
    private TextView txtSongTitle;
    private boolean trimedPart = false;
    /**
     * Preview rotation in degrees; the wrap in the rotate buttons keeps it to 0, 90, 180 or 270,
     * and zero blocks Done.
     */
    private int rotateAngle;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        adView = findViewById(R.id.adView);
        AdsFlag.showInterstitialAd(this, AdsFlag.editVideo_activity_interstitial);
        AdsFlag.showBannerAd(this, AdsFlag.editVideo_activity_banner, adView);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        txtStartTime = findViewById(R.id.left_pointer);
        txtMidTime = findViewById(R.id.mid_pointer);
        txtEndTime = findViewById(R.id.right_pointer);
        doneBtn = findViewById(R.id.doneBtn);
        backBtn = findViewById(R.id.backBtn);
        audioPlayButton = findViewById(R.id.audioplaybtn);//Play button for trim.
        txtSongTitle = findViewById(R.id.txtSongTitle);
        actionBarTitle=findViewById(R.id.actionBarTitle);
        accurateBtn=findViewById(R.id.accurateBtn);
        textureView=findViewById(R.id.textureView);
        rotate_right = findViewById(R.id.rotate_right);
        rotate_left = findViewById(R.id.rotate_left);

        rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps by 90 and wraps past 270, e.g. 270 + 90 = 360 > 270 gives 0.
                rotateAngle=rotateAngle+90;
                if (rotateAngle > 270){
                    rotateAngle=0;
                }
                // Only the view is turned; the stored angle is what later goes to the service.
                textureView.setRotation(rotateAngle);
            }
        });

        rotate_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opposite step: 0 - 90 = -90 is below zero and wraps to 270, keeping the angle
                // within 0..270.
                rotateAngle=rotateAngle-90;
                if (rotateAngle < 0){
                    rotateAngle=270;
                }
                textureView.setRotation(rotateAngle);
            }
        });

        actionBarTitle.setText("Rotate Video");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doneBtn.setVisibility(View.VISIBLE);

        accurateBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the exact-time dialog prefilled with the current range.
                        accurateTrim(selectedStartTime, selectedEndTime);
                    }
                });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused first so the preview stops before the job starts.
                if (mvideoView != null && mvideoView.isPlaying()) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);
                }
                // Requires a non-empty range and a nonzero angle; both range ends are 0 before the
                // player is prepared, so Done then shows the duration message.
                if (  selectedEndTime > selectedStartTime) {
                    if (rotateAngle != 0) {
                        doneButton();
                    } else {
                        Toast.makeText(RotateActivity.this, "Please Rotate video", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RotateActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG).show();
                }
            }
        });

        Intent intent = getIntent();
        mFilename = intent.getStringExtra("song_path");
        songTitle=intent.getStringExtra("title");
        txtSongTitle.setText(songTitle);

        // prepairVideo only registers the surface listener; the player itself is made in
        // onSurfaceTextureAvailable.
        if (mFilename != null) {
            prepairVideo();
        }else
            {
            Toast.makeText(RotateActivity.this, "This song is not valid", Toast.LENGTH_LONG).show();
        }


        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performVideoViewClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll is removed before the player is released so a queued run cannot query a
        // released player, and the player is released before the surface it draws to; any failure
        // is only logged.
        try {
            if (mvideoView != null && mvideoView.isPlaying()) {
                mvideoView.pause();
            }
            if (handler != null) {
                handler.removeCallbacks(playbackPoll);
            }
            if (mvideoView != null) {
                mvideoView.release();
            }
            if (surface != null) {
                surface.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        if (mFilename != null) {
            surface = new Surface(surfaceTexture);
            mvideoView = new MediaPlayer();
            try {
                mvideoView.setDataSource(mFilename);
                mvideoView.setSurface(surface);
                // Looping keeps the player running past the file's end; the range end is enforced
                // by playbackPoll, not by the player.
                mvideoView.setLooping(true);
                mvideoView.prepareAsync();
                mvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Duration is stored before seekLayout, since that method builds both bars
                        // with MP_DURATION as their upper bound.
                        MP_DURATION = mediaPlayer.getDuration();
                        seekLayout(0, MP_DURATION);

                        // The initial range is the whole video, matching the bars' full span.
                        selectedStartTime = 0;
                        selectedEndTime = MP_DURATION;
                        mvideoView.start();
                        audioPlayButton.setImageResource(R.drawable.ic_pause);

                        // Starts the poll that moves the progress thumb and stops playback at the
                        // range end.
                        handler.postDelayed(playbackPoll, 100);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(RotateActivity.this, "This song is not valid", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the view release the SurfaceTexture itself; the Surface wrapper is
        // released in onDestroy.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Defers all player setup until the TextureView reports its surface through the listener.
     */
    private void prepairVideo() {

        textureView=findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);

    }

    /**
     * Current range in ms; written by onPrepared, the bar listener and the dialog, and read by
     * Done and the service request.
     */
    private int selectedStartTime, selectedEndTime;

    /**
     * Rebuilds both bars for the 0..MP_DURATION span and sets the three labels; an earlier set is
     * removed first so repeated calls don't stack bars. The arguments only feed the labels.
     */
    public void seekLayout(int startValue, int endValue) {
        txtStartTime.setText("Start Time\n" + Util.milliSecondToString(startValue));
        txtEndTime.setText("End Time\n" + Util.milliSecondToString(endValue));
        txtMidTime.setText(Util.milliSecondToString(endValue - startValue));

        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
            rbs = null;
        }


        layout = findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, RotateActivity.this);
        rbs = new RangePlaySeekBar<>(0, MP_DURATION, RotateActivity.this);


        rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean fromUser) {
                // Any drag pauses the preview and shows the play icon.
                if (mvideoView.isPlaying()) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);
                }
                // Keep at least 100 ms between the thumbs and seek to the one that moved
                if (selectedEndTime == maxValue) {
                    // Example: range 0..10000 with the end unchanged and the start dragged to
                    // 9950; the gap of 50 is at most 100, so the start becomes 9900 and the player
                    // seeks there.
                    if ((maxValue - minValue) <= 100)
                        minValue = maxValue - 100;
                    mvideoView.seekTo(minValue);
                } else if (selectedStartTime == minValue) {
                    if ((maxValue - minValue) <= 100)
                        maxValue = minValue + 100;
                    mvideoView.seekTo(maxValue);
                }

                // The corrected values are written back to the drag bar and mirrored into the
                // progress bar and labels.
                rb.setSelectedMaxValue(maxValue);
                rb.setSelectedMinValue(minValue);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(minValue));
                txtEndTime.setText("End Time\n" + Util.milliSecondToString(maxValue));
                txtMidTime.setText(Util.milliSecondToString(maxValue - minValue));
                rbs.setSelectedMinValue(minValue);
                rbs.setSelectedMaxValue(maxValue);
                // The stored range is updated last because the checks above use the old values to
                // tell which thumb moved.
                selectedStartTime = minValue;
                selectedEndTime = maxValue;
            }
        });


        // The progress bar starts hidden and disabled, so it appears only while playback runs.
        layout.addView(rb);

        layout.addView(rbs);

        rbs.setEnabled(false);
        rbs.setVisibility(View.INVISIBLE);


    }


    /**
     * Toggles playback; both branches rewind to the range start, so resuming replays from the
     * start of the range rather than from the pause point.
     */
    private void performVideoViewClick() {
        try {
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                mvideoView.seekTo(rb.getSelectedMinValue());
                audioPlayButton.setImageResource(R.drawable.ic_play);
                // A poll queued while paused runs once, moves the progress thumb and stops because
                // the player is not playing.
                handler.postDelayed(playbackPoll, 100);
                rbs.setVisibility(View.INVISIBLE);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));
            } else {
                mvideoView.seekTo(rb.getSelectedMinValue());
                handler.postDelayed(playbackPoll, 100);
                mvideoView.start();
                // Puts the progress thumb at the current position right away.
                rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
                audioPlayButton.setImageResource(R.drawable.ic_pause);
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));

            }

        } catch (Exception e) {
            // Failures, such as a player that was never created, are only logged.
            e.printStackTrace();
        }
    }


    /**
     * Shows a dialog for typing start and end as hours, minutes, seconds and millis, prefilled
     * from the given range; on Ok it validates the input and applies the range to the bars,
     * labels, stored range and player.
     */
    public void accurateTrim(final int starttime, final int endtime) {

        // One-element arrays let the Ok listener, an inner class, write values that the enclosing
        // method declares as final locals.
        final long[] hours = {0};
        final long[] minut = {0};
        final long[] second = {0};
        final long[] milisecon = {0};
        final long[] hoursEnd = {0};
        final long[] minutEnd = {0};
        final long[] secondEnd = {0};
        final long[] miliseconEnd = {0};

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.trim_seek_timepicker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(RotateActivity.this);
        builder.setView(dialoglayout);
        builder.setCancelable(false);
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>Cancel</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final EditText startHoursField = dialoglayout.findViewById(R.id.start_time_hh);
        // Each field gets an InputFilterMinMax with its unit's bounds: 0..23 hours, 0..59 minutes
        // and seconds, 0..999 millis.
        startHoursField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        final EditText startMinutesField = dialoglayout.findViewById(R.id.start_time_mm);
        startMinutesField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText startSecondsField = dialoglayout.findViewById(R.id.start_time_ss);
        startSecondsField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText startMillisField = dialoglayout.findViewById(R.id.start_time_ms);
        startMillisField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});
        final EditText endHoursField = dialoglayout.findViewById(R.id.end_time1);
        endHoursField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        final EditText endMinutesField = dialoglayout.findViewById(R.id.end_time2);
        endMinutesField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText endSecondsField = dialoglayout.findViewById(R.id.end_time3);
        endSecondsField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText endMillisField = dialoglayout.findViewById(R.id.end_time4);
        endMillisField.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});

        String start = Util.milliSecondToString(starttime);
        String end = Util.milliSecondToString(endtime);
        // The fill-in reads four colon-separated parts of the formatted time, taken in order as
        // hours, minutes, seconds and millis.
        String[] startTime = start.split(":");
        String[] endTime = end.split(":");

        startHoursField.setText(startTime[0]);
        startMinutesField.setText(startTime[1]);
        startSecondsField.setText(startTime[2]);
        startMillisField.setText(startTime[3]);

        endHoursField.setText(endTime[0]);
        endMinutesField.setText(endTime[1]);
        endSecondsField.setText(endTime[2]);
        endMillisField.setText(endTime[3]);

        Button refreshStartButton = dialoglayout.findViewById(R.id.btnRefresh1);
        Button refreshEndButton = dialoglayout.findViewById(R.id.btnRefresh2);
        // The refresh buttons restore the fields to the range the dialog opened with, discarding
        // anything typed.
        refreshStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String start = Util.milliSecondToString(starttime);
                String[] startTime = start.split(":");
                startHoursField.setText(startTime[0]);
                startMinutesField.setText(startTime[1]);
                startSecondsField.setText(startTime[2]);
                startMillisField.setText(startTime[3]);
            }
        });
        refreshEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String end = Util.milliSecondToString(endtime);
                String[] endTime = end.split(":");
                endHoursField.setText(endTime[0]);
                endMinutesField.setText(endTime[1]);
                endSecondsField.setText(endTime[2]);
                endMillisField.setText(endTime[3]);
            }
        });
        builder.setPositiveButton(Html.fromHtml("<font color='#D81B60'>Ok</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each field is parsed on its own; empty or non-numeric text counts as 0, so one
                // blank field does not abort the others.
                try {
                    hours[0] = Long.parseLong(startHoursField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hours[0] = 0;
                }
                try {
                    minut[0] = Long.parseLong(startMinutesField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    minut[0] = 0;
                }
                try {
                    second[0] = Long.parseLong(startSecondsField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    second[0] = 0;
                }
                try {
                    milisecon[0] = Long.parseLong(startMillisField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    milisecon[0] = 0;
                }

                try {
                    hoursEnd[0] = Long.parseLong(endHoursField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hoursEnd[0] = 0;
                }
                try {
                    minutEnd[0] = Long.parseLong(endMinutesField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    minutEnd[0] = 0;
                }
                try {
                    secondEnd[0] = Long.parseLong(endSecondsField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    secondEnd[0] = 0;
                }
                try {
                    miliseconEnd[0] = Long.parseLong(endMillisField.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    miliseconEnd[0] = 0;
                }
                // Folds hours and minutes into whole seconds and keeps millis apart. For example,
                // 0:01:05 gives 65 s. The checks below compare whole seconds, so a start of 10.200
                // and an end of 10.800 are rejected as equal; only the check against the video
                // length adds the end's millis.
                second[0] = (second[0] + (minut[0] * 60) + (hours[0] * 3600));
                secondEnd[0] = (secondEnd[0] + (minutEnd[0] * 60) + (hoursEnd[0] * 3600));

                // Checks run in order and only the first failure is reported. With MP_DURATION
                // 60000, a start of 0:01:00.000 gives 60 s; 60000 is not greater than 60000 but is
                // equal, so the equal-length message shows.
                if (second[0] == secondEnd[0]) {
                    Toast.makeText(getApplicationContext(), R.string.start_equal_end_time, Toast.LENGTH_LONG).show();
                } else if (secondEnd[0] <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_zero, Toast.LENGTH_LONG).show();
                } else if (second[0] > secondEnd[0]) {
                    Toast.makeText(getApplicationContext(), R.string.start_greater_end_time, Toast.LENGTH_LONG).show();
                } else if (second[0] * 1000 > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_larger_video_len, Toast.LENGTH_LONG).show();
                } else if (second[0] * 1000 >= MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_equal_video_len, Toast.LENGTH_LONG).show();
                } else if (secondEnd[0] * 1000 + miliseconEnd[0] > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_larger_video_len, Toast.LENGTH_SHORT).show();
                } else {

                    // Accepted start in ms, e.g. 0:00:05.250 gives 5 * 1000 + 250 = 5250.
                    selectedStartTime = (int) (second[0] * 1000 + milisecon[0]);
                    if ((MP_DURATION - (secondEnd[0] * 1000)) > 950)
                        selectedEndTime = (int) (secondEnd[0] * 1000 + miliseconEnd[0]);
                    else
                        selectedEndTime = (int) (secondEnd[0] * 1000 + miliseconEnd[0]);

                    rb.setSelectedMinValue((int) (second[0] * 1000 + milisecon[0]));
                    rb.setSelectedMaxValue((int) (secondEnd[0] * 1000 + miliseconEnd[0]));
                    rbs.setSelectedMinValue((int) (second[0] * 1000 + milisecon[0]));
                    rbs.setSelectedMaxValue((int) (secondEnd[0] * 1000 + miliseconEnd[0]));
                    // The player seeks to the new start; whether it plays or stays paused is
                    // unchanged.
                    mvideoView.seekTo((int) (second[0] * 1000 + milisecon[0]));
                    txtStartTime.setText("Start Time\n" + Util.milliSecondToString(selectedStartTime));
                    txtEndTime.setText("End Time\n" + Util.milliSecondToString(selectedEndTime));
                    txtMidTime.setText("" + Util.milliSecondToString(selectedEndTime - selectedStartTime));
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs on the main handler every 100 ms while playing inside the range, moving the progress
     * thumb and showing the live position in the start label. At the selected end it pauses,
     * rewinds to the start and hides the progress bar. If the player is not playing, it ends
     * without reposting.
     */
    Runnable playbackPoll = new Runnable() {
        @Override
        public void run() {

            rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
            if (mvideoView != null && mvideoView.isPlaying() && mvideoView.getCurrentPosition() < rb.getSelectedMaxValue()) {
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(mvideoView.getCurrentPosition()));
                // Only this branch reposts, so the loop ends on pause or at the range end.
                handler.postDelayed(playbackPoll, 100);
            } else if (mvideoView.isPlaying() && mvideoView.getCurrentPosition() >= rb.getSelectedMaxValue()) {
                mvideoView.pause();
                audioPlayButton.setImageResource(R.drawable.ic_play);
                // Rewinding here makes the next Play begin at the range start.
                mvideoView.seekTo(rb.getSelectedMinValue());
                rbs.setSelectedMinValue(rb.getSelectedMinValue());
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));
                rbs.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Stops a running process whose name contains "VideoProcess", then starts that service with
     * the range, paths, metadata, operation flag and angle, and moves to the progress screen.
     */
    void doneButton() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Lists up to 1000 running services; the loop breaks at the first name match, so at most
        // one earlier job is killed.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
        for (int i = 0; i < services.size(); i++) {
            if ((services.get(i).process).contains("VideoProcess")) {
                android.os.Process.killProcess((services.get(i).pid));
                break;
            }
        }

        String progressPath = Util.getVideoTextFilePath();
        // The output keeps the input's extension, e.g. "/x/clip.mp4" gives "mp4"; with no dot,
        // lastIndexOf returns -1 and the whole trimmed path is used.
        String extension = mFilename.trim().substring(mFilename.trim().lastIndexOf(".") + 1);
        // The current time in ms gives each request its own file name unless two fall in the same
        // millisecond.
        String destPath = Util.getVideoFilePath("RotatedVideo", "RotateVideo" + System.currentTimeMillis(), extension);

        Intent service = new Intent(RotateActivity.this, VideoProcess.class);
        service.putExtra("startTime", selectedStartTime);
        service.putExtra("progressPath", progressPath);
        service.putExtra("inputPath", mFilename);
        service.putExtra("songTitle", songTitle);
        service.putExtra("songAlbum", songAlbum);
        service.putExtra("songArtist", songArtist);
        service.putExtra("endTime", selectedEndTime);
        service.putExtra("oprationFlag", Util.clickFrom);
        service.putExtra("outputPath", destPath);
        service.putExtra("trimedPart",trimedPart);
        service.putExtra("fadeIn",fadeIn);
        // The angle is sent as text, e.g. "90".
        service.putExtra("oprationParam",""+rotateAngle);


        // From API 26 the service is started with startForegroundService, which obliges it to call
        // startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        Intent intent = new Intent(RotateActivity.this, ProgressActivity.class);
        // The progress screen gets the full video length, not the selected range, together with
        // the output path.
        intent.putExtra("totalTime", MP_DURATION);
        intent.putExtra("outputPath", destPath);
        startActivity(intent);
        finish();
    }

    /**
     * Scales the view's content to the video's aspect ratio and centers it inside the view.
     * Example: a 1080x1920 view and a 1920x1080 video give a ratio of 0.5625 and 1080 * 0.5625 =
     * 607; since 1920 > 607 the width stays 1080, the height becomes 607 and yoff is (1920 - 607)
     * / 2 = 656.
     */
    private void adjustAspectRatio(TextureView textureView, int mVideoWidth, int mVideoHeight){
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = (double) mVideoHeight / mVideoWidth;

        int newWidth, newHeight;
        // Fits by width when the scaled height fits in the view, otherwise fits by height.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // Scale is set first and the offset applied after it, so the offset is in view pixels and
        // is not itself scaled.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight
                / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }
}
