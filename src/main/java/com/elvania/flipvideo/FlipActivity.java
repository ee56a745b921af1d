/*
 * Previews one video on a TextureView, lets the user pick a time range and horizontal or vertical
 * flips, then hands the job to the VideoProcess service and opens ProgressActivity. onCreate reads
 * the "song_path" extra and wires the views. Once the texture exists, onSurfaceTextureAvailable
 * creates the MediaPlayer. When it is prepared, seekLayout builds the two range bars and playback
 * starts with playbackPoll rescheduling itself every 100 ms. The selected start and end, the
 * filter string and the player are fields shared by the listeners, the dialog in accurateTrim and
 * doneButton. Code that reads mvideoView or rb depends on them being set, and that happens only
 * after the surface is available and the player is prepared.
 */
package com.elvania.flipvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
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
 * Implements SurfaceTextureListener so the player is given an output Surface only after the
 * TextureView has created its texture.
 */
public class FlipActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private TextView txtStartTime, txtMidTime, txtEndTime, txtSongTitle, actionBarTitle;
    private AppCompatImageView backBtn, doneBtn, accurateBtn;
    /**
     * The player that draws into mSurface; it is created in onSurfaceTextureAvailable and released
     * in onDestroy.
     */
    private MediaPlayer mvideoView;
    private Surface mSurface;
    private ImageView audioPlayButton, flip_right, flip_left;
    /**
     * The video length in milliseconds from the prepared player, and 0 before that. It bounds both
     * bars and the dialog checks, and it is sent to ProgressActivity as "totalTime".
     */
    private Integer MP_DURATION = 0;
    private String mFilename;
    private Handler handler = new Handler();
    /**
     * The range in milliseconds sent to processing. onPrepared sets it to the whole video, and
     * both the range listener and the dialog's OK button change it.
     */
    private int selectedStartTime, selectedEndTime;
    /**
     * oprationParam holds the flipParam result; while it is empty the done button refuses to start
     * processing.
     */
    private String songTitle = "", songAlbum = "", songArtist = "", oprationParam = "";
    /**
     * trimedPart is never changed in this class and is passed as a false extra.
     */
    private boolean trimedPart = false, isHorizontalMirrored = false, isVerticalMirrored = false;
    private ViewGroup layout;
    /**
     * rb is the bar the user drags; rbs, declared below, is a disabled bar that only shows
     * playback progress. seekLayout rebuilds both of them.
     */
    private RangeSeekBar<Integer> rb;
    private AdView adView;

    private RangePlaySeekBar<Integer> rbs;
    /**
     * While the player is playing and has not reached the selected end, this moves rbs's max thumb
     * to the current position, updates the start label and runs again 100 ms later. At or past the
     * end, it pauses, seeks back to the range start and hides rbs. With range 2000–5000, a poll at
     * 5030 ms pauses and seeks to 2000.
     */
    Runnable playbackPoll = new Runnable() {
        @Override
        public void run() {
            rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
            if (mvideoView != null && mvideoView.isPlaying() && mvideoView.getCurrentPosition() < rb.getSelectedMaxValue()) {
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(mvideoView.getCurrentPosition()));
                handler.postDelayed(playbackPoll, 100);
            } else if (mvideoView.isPlaying() && mvideoView.getCurrentPosition() >= rb.getSelectedMaxValue()) {
                mvideoView.pause();
                audioPlayButton.setImageResource(R.drawable.ic_play);
                mvideoView.seekTo(rb.getSelectedMinValue());
                rbs.setSelectedMinValue(rb.getSelectedMinValue());
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));
                rbs.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip);
        adView = findViewById(R.id.adView);

        // ADS
        AdsFlag.showInterstitialAd(this,AdsFlag.editVideo_activity_interstitial);
        // Shows the interstitial and the banner ad chosen by the AdsFlag keys for this screen.
        AdsFlag.showBannerAd(this,AdsFlag.editVideo_activity_banner,adView);

        // The layout brings its own title text and back button, so the action bar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        txtStartTime = findViewById(R.id.left_pointer);
        txtMidTime = findViewById(R.id.mid_pointer);
        txtEndTime = findViewById(R.id.right_pointer);
        doneBtn = findViewById(R.id.doneBtn);

        backBtn = findViewById(R.id.backBtn);
        audioPlayButton = findViewById(R.id.audioplaybtn);
        txtSongTitle = findViewById(R.id.txtSongTitle);
        actionBarTitle = findViewById(R.id.actionBarTitle);
        accurateBtn = findViewById(R.id.accurateBtn);
        textureView = findViewById(R.id.textureView);
        flip_right = findViewById(R.id.flip_right);
        flip_left = findViewById(R.id.flip_left);

        actionBarTitle.setText("Flip Video");

        flip_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press turns its flip on or off in the preview, through a scale of -1, and
                // processing applies the flips that are on.
                isVerticalMirrored = !isVerticalMirrored;
                textureView.setScaleY(isVerticalMirrored ? -1 : 1);
                oprationParam = flipParam();
            }
        });
        // flip_left toggles the horizontal flip with scaleX, while flip_right above handles the
        // vertical one with scaleY.
        flip_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isHorizontalMirrored = !isHorizontalMirrored;
                textureView.setScaleX(isHorizontalMirrored ? -1 : 1);
                oprationParam = flipParam();
            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneBtn.setVisibility(View.VISIBLE);
        // Opens the exact-time dialog, prefilled with the current range.
        accurateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                accurateTrim(selectedStartTime, selectedEndTime);
            }
        });

        // Pauses any preview, then starts processing only if the range is non-empty and at least
        // one flip is on. A 0–0 range, or no flip selected, shows a toast instead.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mvideoView != null && mvideoView.isPlaying()) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);
                }

                if (selectedEndTime > selectedStartTime) {
                    if (!oprationParam.isEmpty()){
                        doneButton();
                    }else{
                        Toast.makeText(FlipActivity.this, "Please select option.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FlipActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Without a "song_path" extra no surface listener is registered, so no player is ever
        // created.
        Intent mIntent = getIntent();
        mFilename = mIntent.getStringExtra("song_path");
        songTitle = mIntent.getStringExtra("title");
        txtSongTitle.setText(songTitle);


        if (mFilename != null)
            prepairVideo();
        else
            Toast.makeText(FlipActivity.this, "This song is not valid", Toast.LENGTH_LONG).show();
        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVideoViewClick();
            }
        });
    }

    /**
     * The -vf filter for the flips that are on, or "" when none is.
     */
    private String flipParam() {
        // With both flips on, the filter chain runs hflip and then vflip; with only one on, just
        // that filter is used.
        if (isHorizontalMirrored && isVerticalMirrored)
            return "hflip,vflip";
        return isHorizontalMirrored ? "hflip" : isVerticalMirrored ? "vflip" : "";
    }

    /**
     * The work is posted to the TextureView so it runs after layout, when getWidth and getHeight
     * give real sizes. It reads the video's width and height from the file and fits the view to
     * them. A missing path or missing metadata, where Integer.valueOf gets null, throws; the
     * exception is printed and the view keeps its current transform.
     */
    @Override
    protected void onResume() {
        super.onResume();
        textureView.post(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(mFilename);
                    Integer videoWidth = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    Integer videoHeight = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    adjustAspectRatio(textureView, videoWidth, videoHeight);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The retriever is released in finally so it is freed even when reading
                        // the metadata fails.
                        metaRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mvideoView != null && mvideoView.isPlaying())
                mvideoView.pause();

            // Removes pending polls so the runnable does not touch the player or views after the
            // activity is destroyed, then frees the player and its surface.
            if (handler != null)
                handler.removeCallbacks(playbackPoll);
            if (mvideoView != null)
                mvideoView.release();
            if (mSurface != null)
                mSurface.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player is built only for a known path; a missing path already got a toast in
        // onCreate.
        if (mFilename != null) {

            // Wraps the new SurfaceTexture in a Surface the MediaPlayer can draw into; onDestroy
            // releases it.
            mSurface = new Surface(surface);
            this.mvideoView = new MediaPlayer();
            try {
                mvideoView.setDataSource(mFilename);
                mvideoView.setSurface(mSurface);
                // Looping is left on, but playbackPoll pauses playback at the selected end before
                // the loop point is reached inside a trimmed range.
                mvideoView.setLooping(true);
                mvideoView.prepareAsync();
                mvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Once prepared, the bars are built over the full duration, the range is
                        // set to the whole video, playback starts, and the first poll is
                        // scheduled.
                        MP_DURATION = mp.getDuration();
                        seekLayout(0, MP_DURATION);
                        selectedStartTime = 0;
                        selectedEndTime = MP_DURATION;
                        mvideoView.start();
                        audioPlayButton.setImageResource(R.drawable.ic_pause);
                        handler.postDelayed(playbackPoll, 100);
                    }
                });
            } catch (IOException e) {
                // On an IOException from setDataSource, the player is left unprepared and the bars
                // are never built.
                e.printStackTrace();
                Toast.makeText(FlipActivity.this, "This song is not valid", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Only registers the listener; the player appears when onSurfaceTextureAvailable fires.
     */
    private void prepairVideo() {
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * The arguments only fill the three labels, while both bars always span 0 to MP_DURATION. For
     * example, seekLayout(0, 90000) labels the start as 0, the end as 90000 ms and the middle with
     * their difference.
     */
    public void seekLayout(int start_time, int end_time) {
        txtStartTime.setText("Start Time\n" + Util.milliSecondToString(start_time));
        txtEndTime.setText("End Time\n" + Util.milliSecondToString(end_time));
        txtMidTime.setText(Util.milliSecondToString(end_time - start_time));

        // On a second call, the old bars are removed so the container holds a single pair.
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
            rb = null;
            rbs = null;
        }
        layout = findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0, MP_DURATION, this);
        rbs = new RangePlaySeekBar<Integer>(0, MP_DURATION, this);
        // Pauses the preview, then finds which thumb moved by comparing against the stored range
        // and keeps at least 100 ms between the thumbs. The preview seeks to the moved thumb. If
        // both values changed, neither branch runs, so there is no clamp and no seek.
        rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean fromUser) {
                if (mvideoView.isPlaying()) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);

                }

                // to adjust video view as per selected time
                if (selectedEndTime == maxValue) {
                    // The start moved. With the end at 5000 and the start dragged to 4950, the 50
                    // ms gap is at most 100, so the start becomes 4900 and the preview seeks to
                    // 4900.
                    if (maxValue - minValue <= 100) {
                        minValue = maxValue - 100;
                    }
                    mvideoView.seekTo(minValue);
                } else if (selectedStartTime == minValue) {

                    if (maxValue - minValue <= 100) {
                        maxValue = minValue + 100;
                    }
                    mvideoView.seekTo(maxValue);
                }
                // Writes the possibly clamped values back so the thumbs show the enforced gap.
                rb.setSelectedMaxValue(maxValue);
                rb.setSelectedMinValue(minValue);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(minValue));
                txtEndTime.setText("End Time\n" + Util.milliSecondToString(maxValue));
                txtMidTime.setText(Util.milliSecondToString(maxValue - minValue));
                rbs.setSelectedMinValue(minValue);
                rbs.setSelectedMaxValue(maxValue);
                // These fields are updated last because the branch tests above must compare
                // against the previous range.
                selectedStartTime = minValue;
                selectedEndTime = maxValue;
            }
        });
        layout.addView(rb);
        layout.addView(rbs);
        rbs.setEnabled(false);
        rbs.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles playback. Pausing also rewinds to the range start and hides rbs; the poll it posts
     * then sees a paused player, so it updates rbs once and stops. Playing seeks to the range
     * start first, so playback always restarts from the start. Any exception, such as one before
     * the player or bars exist, is printed and ignored.
     */
    private void performVideoViewClick() {
        try {
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                mvideoView.seekTo(rb.getSelectedMinValue());
                audioPlayButton.setImageResource(R.drawable.ic_play);
                handler.postDelayed(playbackPoll, 100);
                rbs.setVisibility(View.INVISIBLE);
                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));
            } else {
                mvideoView.seekTo(rb.getSelectedMinValue());
                handler.postDelayed(playbackPoll, 100);
                mvideoView.start();
                rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
                audioPlayButton.setImageResource(R.drawable.ic_pause);

                rbs.setVisibility(View.VISIBLE);

                txtStartTime.setText("Start Time\n" + Util.milliSecondToString(rb.getSelectedMinValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog of eight fields for hours, minutes, seconds and milliseconds of the start and
     * end. Prefilling splits Util.milliSecondToString on ':' and reads indexes 0 to 3, so it needs
     * at least four fields in that string.
     */
    public void accurateTrim(int startValue, int endValue) {

        // One-element arrays let the OK listener assign values, since locals captured by an
        // anonymous class must be effectively final.
        final long[] hours = new long[1];
        final long[] minut = new long[1];
        final long[] second = new long[1];
        final long[] milisecon = new long[1];
        final long[] hoursEnd = new long[1];
        final long[] minutEnd = new long[1];
        final long[] secondEnd = new long[1];
        final long[] miliseconEnd = new long[1];

        View dialogView = getLayoutInflater().inflate(R.layout.trim_seek_timepicker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Not cancelable, so the back key and outside taps do not close the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>Cancel</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final EditText startHoursEdit = dialogView.findViewById(R.id.start_time_hh);
        // Each field gets an InputFilterMinMax with its unit's bounds: 23 for hours, 59 for
        // minutes and seconds, and 999 for milliseconds.
        startHoursEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        final EditText startMinutesEdit = dialogView.findViewById(R.id.start_time_mm);
        startMinutesEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText startSecondsEdit = dialogView.findViewById(R.id.start_time_ss);
        startSecondsEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText startMillisEdit = dialogView.findViewById(R.id.start_time_ms);
        startMillisEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});
        final EditText endHoursEdit = dialogView.findViewById(R.id.end_time1);
        endHoursEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 23)});
        final EditText endMinutesEdit = dialogView.findViewById(R.id.end_time2);
        endMinutesEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText endSecondsEdit = dialogView.findViewById(R.id.end_time3);
        endSecondsEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 59)});
        final EditText endMillisEdit = dialogView.findViewById(R.id.end_time4);
        endMillisEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});

        String start = Util.milliSecondToString(startValue);
        String end = Util.milliSecondToString(endValue);

        String[] startTime = start.split(":");
        String[] endTime = end.split(":");

        startHoursEdit.setText(startTime[0]);
        startMinutesEdit.setText(startTime[1]);
        startSecondsEdit.setText(startTime[2]);
        startMillisEdit.setText(startTime[3]);

        endHoursEdit.setText(endTime[0]);
        endMinutesEdit.setText(endTime[1]);
        endSecondsEdit.setText(endTime[2]);
        endMillisEdit.setText(endTime[3]);

        Button refreshStartButton = dialogView.findViewById(R.id.btnRefresh1);
        Button refreshEndButton = dialogView.findViewById(R.id.btnRefresh2);
        // The refresh buttons restore one side's fields from the startValue or endValue that
        // opened the dialog, dropping the user's edits.
        refreshStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start1 = Util.milliSecondToString(startValue);
                String[] sTime = start1.split(":");
                startHoursEdit.setText(sTime[0]);
                startMinutesEdit.setText(sTime[1]);
                startSecondsEdit.setText(sTime[2]);
                startMillisEdit.setText(sTime[3]);
            }
        });
        refreshEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String End = Util.milliSecondToString(endValue);
                String[] eTime = End.split(":");
                endHoursEdit.setText(eTime[0]);
                endMinutesEdit.setText(eTime[1]);
                endSecondsEdit.setText(eTime[2]);
                endMillisEdit.setText(eTime[3]);
            }
        });
        // An empty or non-numeric field parses as 0. The first failed check below shows its toast;
        // only when every check passes are the range, the bars and the labels updated.
        builder.setPositiveButton(Html.fromHtml("<font color='#D81B60'>Ok</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    hours[0] = Long.parseLong(startHoursEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hours[0] = 0;
                }

                try {
                    minut[0] = Long.parseLong(startMinutesEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    minut[0] = 0;
                }

                try {
                    second[0] = Long.parseLong(startSecondsEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    second[0] = 0;

                }

                try {
                    milisecon[0] = Long.parseLong(startMillisEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    milisecon[0] = 0;
                }

                try {
                    hoursEnd[0] = Long.parseLong(endHoursEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hoursEnd[0] = 0;
                }

                try {
                    minutEnd[0] = Long.parseLong(endMinutesEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    minutEnd[0] = 0;
                }

                try {
                    secondEnd[0] = Long.parseLong(endSecondsEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    secondEnd[0] = 0;
                }
                try {
                    miliseconEnd[0] = Long.parseLong(endMillisEdit.getText().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    miliseconEnd[0] = 0;
                }

                // Folds hours and minutes into whole seconds and reuses second[0] for the total,
                // so 01:02:03 becomes 3723. The checks below compare whole seconds, except that the
                // check against the video length adds the end's millisecond field.
                second[0] = (hours[0] * 3600) + (minut[0] * 60) + second[0];
                secondEnd[0] = (hoursEnd[0] * 3600) + (minutEnd[0] * 60) + secondEnd[0];

                // Milliseconds are ignored here, so 00:00:05:100 and 00:00:05:900 count as equal
                // and are rejected.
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
                    selectedStartTime = (int) ((second[0] * 1000) + milisecon[0]);
                    if (MP_DURATION - secondEnd[0] * 1000 <= 950) {
                        selectedEndTime = (int) ((secondEnd[0] * 1000) + miliseconEnd[0]);
                    } else {
                        selectedEndTime = (int) ((secondEnd[0] * 1000) + miliseconEnd[0]);
                    }
                    // The bars and the preview follow the new range, and the player seeks to the
                    // new start.
                    rb.setSelectedMinValue((int) ((second[0] * 1000) + milisecon[0]));
                    rb.setSelectedMaxValue((int) ((secondEnd[0] * 1000) + miliseconEnd[0]));
                    rbs.setSelectedMinValue((int) ((second[0] * 1000) + milisecon[0]));
                    rbs.setSelectedMaxValue((int) ((secondEnd[0] * 1000) + miliseconEnd[0]));
                    mvideoView.seekTo((int) ((second[0] * 1000) + milisecon[0]));

                    txtStartTime.setText("Start Time\n" + Util.milliSecondToString(selectedStartTime));
                    txtEndTime.setText("End Time\n" + Util.milliSecondToString(selectedEndTime));
                    txtMidTime.setText("" + Util.milliSecondToString(selectedEndTime - selectedStartTime));
                    dialog.dismiss();
                }
            }
        });
        AlertDialog timerDialog = builder.create();
        timerDialog.show();
    }


    /**
     * Looks through up to 1000 running services and kills the first process whose name contains
     * "VideoProcess", ending an earlier job's process. It then starts the service for this job,
     * opens ProgressActivity and closes this screen.
     */
    void doneButton() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);

        for (int i = 0; i < services.size(); i++) {
            if ((services.get(i).process).contains("VideoProcess")) {

                int pid = services.get(i).pid;
                android.os.Process.killProcess(pid);
                break;
            }
        }

        String progressPath, outPath;
        progressPath = Util.getVideoTextFilePath();
        // Takes the text after the last '.', so "/movies/a.clip.mp4" gives "mp4". With no dot,
        // lastIndexOf returns -1 and the whole trimmed path is used.
        String inputFileName = mFilename.trim().substring(mFilename.trim().lastIndexOf(".") + 1);

        // The output name gets the current time in milliseconds, so separate runs get separate
        // names.
        outPath = Util.getVideoFilePath("FlippedVideo", "FlipVideo" + System.currentTimeMillis(), inputFileName);
        Intent intentPlay = new Intent(FlipActivity.this, VideoProcess.class);


        // The service gets the range in milliseconds, the flip filter in "oprationParam", and the
        // paths for progress and output.
        intentPlay.putExtra("startTime", selectedStartTime);
        intentPlay.putExtra("progressPath", progressPath);
        intentPlay.putExtra("inputPath", mFilename);
        intentPlay.putExtra("songTitle", songTitle);
        intentPlay.putExtra("songAlbum", songAlbum);
        intentPlay.putExtra("songArtist", songArtist);
        intentPlay.putExtra("endTime", selectedEndTime);
        intentPlay.putExtra("oprationFlag", Util.clickFrom);
        intentPlay.putExtra("oprationParam", oprationParam);
        intentPlay.putExtra("outputPath", outPath);
        intentPlay.putExtra("trimedPart", trimedPart);

        // From API 26 a background start must use startForegroundService, and the service must
        // then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentPlay);
        } else {
            startService(intentPlay);
        }

        Intent i = new Intent(FlipActivity.this, ProgressActivity.class);
        // ProgressActivity is given the full video length, not the length of the selected range.
        i.putExtra("totalTime", MP_DURATION);
        i.putExtra("outputPath", outPath);
        startActivity(i);
        finish();
    }

    /**
     * Fits the video inside the view, keeping its height-to-width ratio and centering it. Example:
     * for a 1080x1920 view and a 1920x1080 video, the ratio is 0.5625 and the fitted height is
     * 607, below 1920, so it fits by width. The content is 1080x607 with marginY (1920-607)/2 =
     * 656.
     */
    public void adjustAspectRatio(TextureView textureView, int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        // Calculate new dimensions to fit the view while maintaining aspect ratio
        int marginX, marginY;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
            marginX = (viewWidth - newWidth) / 2;
            marginY = (viewHeight - newHeight) / 2;
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
            marginX = (viewWidth - newWidth) / 2;
            marginY = (viewHeight - newHeight) / 2;
        }
        // Set transformation matrix for TextureView
        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        // The scale is applied about the top-left corner, so postTranslate then shifts the content
        // by the margins to center it. This content transform is separate from the view's scaleX
        // and scaleY used for the flips, so both take effect.
        matrix.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        matrix.postTranslate(marginX, marginY);
        textureView.setTransform(matrix);
    }

    /**
     * Uses the same fitting as above, but the ratio is always the longer side over the shorter
     * one, so it is at least 1 for any orientation. Example: for a 1920x1080 video the ratio is
     * about 1.778. In a 1000x2000 view that gives 1000x1777, below 2000, so it fits by width with
     * marginY 111.
     */
    private void adjustAspectRatio1(TextureView textureView, int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        double aspectRatio = 0;
        aspectRatio = videoWidth > videoHeight ? (double) videoWidth / videoHeight : (double) videoHeight / videoWidth;

        int newWidth, newHeight;

        // Calculate new dimensions to fit the view while maintaining aspect ratio
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // fit by width
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // fit by height
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        // Center the scaled content
        int marginX = (viewWidth - newWidth) / 2;
        int marginY = (viewHeight - newHeight) / 2;

        // Set transformation matrix for TextureView
        Matrix matrix = new Matrix();
        // As above, the transform scales from the top-left corner and is then moved by the margins
        // to center the content.
        textureView.getTransform(matrix);
        matrix.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        matrix.postTranslate(marginX, marginY);
        textureView.setTransform(matrix);

    }
}
