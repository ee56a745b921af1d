/*
 * Plays the video whose path arrives in the "song_path" extra, lets the user choose a start and
 * end time, and hands that range to the VideoProcess service before moving on to ProgressActivity.
 * Once the player is prepared, its duration is stored in MP_DURATION and seekLayout builds two
 * bars over 0..MP_DURATION. The editable bar, rb, writes the chosen range into selectedStartTime
 * and selectedEndTime; the second bar, rbs, only shows playback progress. The playbackPoll
 * runnable re-posts itself every 100 ms while playback is inside the range, and accurateTrim
 * offers typed times that update the same fields. doneButton reads those fields, so it relies on
 * the video having been prepared first.
 */
package com.elvania.flipvideo;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import java.util.List;

public class EditVideoActivity extends AppCompatActivity {
    private TextView txtStartTime,txtEndTime,txtMidTime,actionBarTitle;
    /**
     * Editable range bar; its selected min and max are the trim bounds that playback and the Done
     * action read.
     */
    private RangeSeekBar<Integer> rb;
    /**
     * Progress bar that stays disabled and is shown only during playback, with its max value
     * tracking the current video position.
     */
    private RangePlaySeekBar<Integer> rbs;
    private String mFilename;
    /**
     * Built while the activity is constructed, so it posts playbackPoll ticks onto the thread that
     * creates the activity.
     */
    private Handler handler = new Handler();
    private ViewGroup layout;
    private AppCompatImageView doneBtn,accurateBtn,backBtn;
    /**
     * The title comes from the "title" extra; album and artist keep their empty defaults in this
     * class and are only forwarded to the service.
     */
    private String songTitle = "";
    private String songAlbum = "";
    private String songArtist = "";
    /**
     * Trim range in milliseconds: set to 0..duration on prepare, then by the range listener or the
     * typed-time dialog, and read by doneButton.
     */
    private int selectedStartTime;
    private int selectedEndTime;
    /**
     * Stays 0 until onPrepared fills it, so the bars and the dialog's length checks depend on
     * preparation having finished.
     */
    private Integer MP_DURATION = 0;
    private ImageView audioPlayButton;
    private TextView txtSongTitle;
    private AdView adView;
    private VideoView mvideoView;
    /**
     * Both flags keep their false values here and are passed as extras to the processing service.
     */
    private boolean fadeIn = false;
    private boolean trimedPart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        adView = findViewById(R.id.adView);

        AdsFlag.showInterstitialAd(EditVideoActivity.this,AdsFlag.editVideo_activity_interstitial);
        AdsFlag.showBannerAd(EditVideoActivity.this,AdsFlag.editVideo_activity_banner,adView);

        if (getSupportActionBar() != null)
        {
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
        mvideoView = findViewById(R.id.video_view);


        // The title follows the shared Util.clickFrom value; when none of the three values
        // matches, the layout's own title text stays.
        if (Util.clickFrom.equalsIgnoreCase("fromFlipVideo")){
            actionBarTitle.setText("Flip Video");
        }else if (Util.clickFrom.equalsIgnoreCase("fromTrimVideo")){
            actionBarTitle.setText("Trim Video");
        }else if (Util.clickFrom.equalsIgnoreCase("fromRotateVideo")){
            actionBarTitle.setText("Rotate Video");
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneBtn.setVisibility(View.VISIBLE);
        accurateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accurateTrim(selectedStartTime,selectedEndTime);
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mvideoView != null && mvideoView.isPlaying() ) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);
                }
                // Guards against an empty or inverted range; an equal start and end shows a toast
                // instead of starting processing.
                if(selectedEndTime > selectedStartTime)
                    doneButton();
                else
                    Toast.makeText(EditVideoActivity.this,R.string.selected_duration_very_less,Toast.LENGTH_LONG).show();
            }
        });
        final Intent intent = getIntent();
        mFilename = intent.getStringExtra("song_path");
        songTitle = intent.getStringExtra("title");
        txtSongTitle.setText(songTitle);
        // With no path, no video is prepared, so MP_DURATION stays 0 and seekLayout never builds
        // the bars.
        if (mFilename != null) {
            prepairVideo();
        } else {
            Toast.makeText(EditVideoActivity.this, "This song is not valid", Toast.LENGTH_LONG).show();
        }
        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVideoViewClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if ( mvideoView != null && mvideoView.isPlaying() ) {
                mvideoView.pause();
            }
            // Pending ticks are removed so that playbackPoll does not run against this activity
            // after it is destroyed.
            if (handler != null)
                handler.removeCallbacks(playbackPoll);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void prepairVideo() {
        // Playback begins only after preparation, because the duration is needed to size the bars
        // and set the initial full-length range.
        mvideoView.setVideoURI(Uri.parse(mFilename));
        mvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MP_DURATION = mp.getDuration();
                // seekLayout runs before the range fields are set; it only fills labels and builds
                // bars, so this order is harmless.
                seekLayout(0, MP_DURATION);
                selectedStartTime =0;
                selectedEndTime = MP_DURATION;
                mvideoView.start();
                audioPlayButton.setImageResource(R.drawable.ic_pause);
                // Starts the 100 ms polling chain that moves the progress bar and stops at the
                // range end.
                handler.postDelayed(playbackPoll,100);
            }
        });
    }

     /**
      * The bars always span 0..MP_DURATION; startValue and endValue only fill the three time
      * labels.
      */
     public void seekLayout(int startValue, int endValue) {

        txtStartTime.setText("Start Time\n"+ Util.milliSecondToString(startValue));
        txtEndTime.setText("End Time\n"+Util.milliSecondToString(endValue));
        txtMidTime.setText(Util.milliSecondToString(endValue - startValue));

        // Clears bars from an earlier call so repeated calls replace the bars instead of stacking
        // new ones in the layout.
        if (layout != null)
        {
            layout.removeAllViews();
            layout = null;
            rb = null;
            rbs = null;
        }

        layout = findViewById(R.id.seekLayout);
        rb = new RangeSeekBar<Integer>(0,
                MP_DURATION, this);

        rbs = new RangePlaySeekBar<Integer>(0,MP_DURATION, this);

        rb.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
                                                    Integer minValue, Integer maxValue,boolean fromUser) {

                if (mvideoView.isPlaying()) {
                    mvideoView.pause();
                    audioPlayButton.setImageResource(R.drawable.ic_play);
                }

                // An unchanged max means the start thumb moved: playback seeks to the new start,
                // and the start is kept at least 100 ms below the end. Example: end 5000 with the
                // start dragged to 4950 gives a start of 4900 and a seek to 4900.
                if (selectedEndTime == maxValue){
                    if ((maxValue-minValue) > 100)
                    {
                        mvideoView.seekTo(minValue);
                    } else {
                        mvideoView.seekTo(maxValue-100);
                        minValue = maxValue-100;
                    }
                }else if (selectedStartTime == minValue){
                    if ((maxValue-minValue) > 100)
                    {
                        mvideoView.seekTo(maxValue);
                    } else {
                        mvideoView.seekTo(minValue+100);
                        maxValue = minValue+100;
                    }
                }


                // The clamped values are written back so the bar, the labels, the progress bar and
                // the stored fields all agree.
                rb.setSelectedMaxValue(maxValue);
                rb.setSelectedMinValue(minValue);

                txtStartTime.setText("Start Time\n"+Util.milliSecondToString(minValue));
                txtEndTime.setText("End Time\n"+Util.milliSecondToString(maxValue));
                txtMidTime.setText(Util.milliSecondToString(maxValue-minValue));

                rbs.setSelectedMinValue(minValue);
                rbs.setSelectedMaxValue(maxValue);
                selectedStartTime = minValue;
                selectedEndTime = maxValue;
            }
        });

        // add RangeSeekBar to pre-defined layout
        layout.addView(rb);
        layout.addView(rbs);
        // The progress bar is added after rb so it sits on top of it, but it takes no touches and
        // stays hidden until playback starts.
        rbs.setEnabled(false);
        rbs.setVisibility(View.INVISIBLE);
    }

    private void performVideoViewClick() {
        try {
            // Pausing rewinds to the selected start, so the next press always plays from the start
            // of the range rather than resuming. The extra poll tick finds the video paused and
            // ends without re-posting.
            if (mvideoView.isPlaying()) {
                mvideoView.pause();
                mvideoView.seekTo(rb.getSelectedMinValue());
                audioPlayButton.setImageResource(R.drawable.ic_play);
                handler.postDelayed(playbackPoll, 100);
                rbs.setVisibility(View.INVISIBLE);
                txtStartTime.setText("Start Time\n"+Util.milliSecondToString(rb.getSelectedMinValue()));
            } else {

                // The poll is posted before start(); its first tick is 100 ms later, by which time
                // playback is normally running.
                mvideoView.seekTo(rb.getSelectedMinValue());
                handler.postDelayed(playbackPoll, 100);
                mvideoView.start();
                rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());
                audioPlayButton.setImageResource(R.drawable.ic_pause);
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText("Start Time\n"+Util.milliSecondToString(rb.getSelectedMinValue()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each tick copies the video position into rbs. While the video plays and the position is
     * below the range end, the tick re-posts itself. Once the position reaches the end, playback
     * pauses and rewinds to the start; for example, with range 2000..5000 a tick at 5030 seeks
     * back to 2000. When the video is paused, neither branch runs and the chain stops.
     */
    Runnable playbackPoll = new Runnable() {
        @Override
        public void run() {
            rbs.setSelectedMaxValue(mvideoView.getCurrentPosition());

            if (mvideoView!= null && mvideoView.isPlaying() && mvideoView.getCurrentPosition() < rb.getSelectedMaxValue()) {
                rbs.setVisibility(View.VISIBLE);
                txtStartTime.setText("Start Time\n"+Util.milliSecondToString(mvideoView.getCurrentPosition()));
                handler.postDelayed(playbackPoll, 100);
            } else if (mvideoView.isPlaying() && mvideoView.getCurrentPosition() >= rb.getSelectedMaxValue()) {
                mvideoView.pause();
                audioPlayButton.setImageResource(R.drawable.ic_play);
                mvideoView.seekTo(rb.getSelectedMinValue());
                rbs.setSelectedMinValue(rb.getSelectedMinValue());
                txtStartTime.setText("Start Time\n"+ Util.milliSecondToString(rb.getSelectedMinValue()));
                rbs.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Opens a dialog with hour, minute, second and millisecond fields for each end of the range,
     * prefilled from start_time and endtime. On Ok, the typed values are validated and, if
     * accepted, copied into the stored range, both bars, the labels and the video position.
     */
    public void accurateTrim(int start_time,int endtime){


        // One-element arrays let the anonymous Ok listener assign parsed values to variables
        // captured from this method.
        final long[] hour = new long[1];
        final long[] min = new long[1];
        final long[] sec = new long[1];
        final long[] milisec = new long[1];
        final long[] hourEnd = new long[1];
        final long[] minEnd = new long[1];
        final long[] secEnd = new long[1];
        final long[] milisecEnd = new long[1];
        final View view = getLayoutInflater().inflate(R.layout.trim_seek_timepicker,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>Cancel</font>"),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final EditText sHour = view.findViewById(R.id.start_time_hh);
        // Each field's filter holds it to its unit's range, for example 0..59 for minutes and
        // 0..999 for milliseconds.
        sHour.setFilters(new InputFilter[]{ new InputFilterMinMax(0,23)});

        final EditText smin = view.findViewById(R.id.start_time_mm);
        smin.setFilters(new InputFilter[]{ new InputFilterMinMax(0,59)});

        final EditText ssec = view.findViewById(R.id.start_time_ss);
        ssec.setFilters(new InputFilter[]{ new InputFilterMinMax(0,59)});

        final EditText sMsec = view.findViewById(R.id.start_time_ms);
        sMsec.setFilters(new InputFilter[]{ new InputFilterMinMax(0,999)});

        final EditText eHour = view.findViewById(R.id.end_time1);
        eHour.setFilters(new InputFilter[]{ new InputFilterMinMax(0,23)});

        final EditText emin = view.findViewById(R.id.end_time2);
        emin.setFilters(new InputFilter[]{ new InputFilterMinMax(0,59)});

        final EditText esec = view.findViewById(R.id.end_time3);
        esec.setFilters(new InputFilter[]{ new InputFilterMinMax(0,59)});

        final EditText eMsec = view.findViewById(R.id.end_time4);
        eMsec.setFilters(new InputFilter[]{ new InputFilterMinMax(0,999)});

        String st_time = Util.milliSecondToString(start_time);

        String et_time = Util.milliSecondToString(endtime);


        // The code indexes four colon-separated parts, so it relies on Util.milliSecondToString
        // giving hours:minutes:seconds:milliseconds.
        String[] startTime = st_time.split(":");

        String[] endTime = et_time.split(":");
        sHour.setText(startTime[0]);
        smin.setText(startTime[1]);
        ssec.setText(startTime[2]);
        sMsec.setText(startTime[3]);

        eHour.setText(endTime[0]);
        emin.setText(endTime[1]);
        esec.setText(endTime[2]);
        eMsec.setText(endTime[3]);

        Button refreshStartButton = view.findViewById(R.id.btnRefresh1);
        Button refreshEndButton = view.findViewById(R.id.btnRefresh2);

        // The refresh buttons restore the values passed in when the dialog opened, not values the
        // user typed earlier.
        refreshStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] startTime = Util.milliSecondToString(start_time).split(":");
                sHour.setText(startTime[0]);
                smin.setText(startTime[1]);
                ssec.setText(startTime[2]);
                sMsec.setText(startTime[3]);
            }
        });
        refreshEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] endTime = Util.milliSecondToString(endtime).split(":");
                eHour.setText(endTime[0]);
                emin.setText(endTime[1]);
                esec.setText(endTime[2]);
                eMsec.setText(endTime[3]);
            }
        });

        builder.setPositiveButton(Html.fromHtml("<font color='#D81B60'>Ok</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // An empty or unparsable field counts as 0 instead of aborting; for example, a
                    // cleared hours field parses as 0.
                    hour[0] = Long.parseLong(sHour.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    hour[0] = 0;
                }
                try {
                    min[0] = Long.parseLong(smin.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    min[0] = 0;
                }
                try {
                    sec[0] = Long.parseLong(ssec.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    sec[0] = 0;
                }
                try {
                    milisec[0] = Long.parseLong(sMsec.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    milisec[0] = 0;
                }
                try {
                    hourEnd[0] = Long.parseLong(eHour.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    hourEnd[0] = 0;
                }

                try {
                    minEnd[0] = Long.parseLong(emin.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    minEnd[0] = 0;
                }

                try {
                    secEnd[0] = Long.parseLong(esec.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    secEnd[0] = 0;
                }
                try {
                    milisecEnd[0] = Long.parseLong(eMsec.getText().toString());
                } catch (Exception e){
                    e.printStackTrace();
                    milisecEnd[0] = 0;
                }

                // Seconds are overwritten with the total whole seconds, e.g. 0:01:30 gives 90. The
                // checks below compare whole seconds, so 10.200 to 10.800 is rejected as equal;
                // only the check against the video length adds the end's milliseconds.
                sec[0] = (hour[0]*(3600)) + (min[0]*(60)) + (sec[0]);
                secEnd[0] = (hourEnd[0]*(3600)) + (minEnd[0]*(60)) + (secEnd[0]);
                // The checks run in order and the first match wins. Start 0 with end 0 therefore
                // reports equal times, not a zero end time.
                if (sec[0] == secEnd[0]) {
                    Toast.makeText(getApplicationContext(), R.string.start_equal_end_time, Toast.LENGTH_LONG).show();
                } else if (secEnd[0] <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_zero, Toast.LENGTH_LONG).show();
                } else if (sec[0] > secEnd[0]) {
                    Toast.makeText(getApplicationContext(), R.string.start_greater_end_time, Toast.LENGTH_LONG).show();
                } else if (sec[0] * 1000 > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_larger_video_len, Toast.LENGTH_LONG).show();
                } else if (sec[0] * 1000 >= MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.start_time_equal_video_len, Toast.LENGTH_LONG).show();
                } else if (secEnd[0] * 1000 + milisecEnd[0] > MP_DURATION) {
                    Toast.makeText(getApplicationContext(), R.string.end_time_larger_video_len, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: start 0:00:10.500, end 0:00:20.250 and a 30000 ms video pass every
                    // check, giving selectedStartTime 10500 and selectedEndTime 20250.
                    selectedStartTime = (int) ((sec[0]*1000) + milisec[0]);

                    if (MP_DURATION - (secEnd[0] * 1000) > 950) {
                        selectedEndTime = (int) ((secEnd[0] * 1000) + milisecEnd[0]);
                    } else {
                        selectedEndTime = (int) ((secEnd[0] * 1000) + milisecEnd[0]);
                    }

                    rb.setSelectedMinValue((int) ((sec[0] * 1000) + milisec[0]));
                    rb.setSelectedMaxValue((int) ((secEnd[0] * 1000) + milisecEnd[0]));
                    rbs.setSelectedMinValue((int) ((sec[0] * 1000) + milisec[0]));
                    rbs.setSelectedMaxValue((int) ((secEnd[0] * 1000) + milisecEnd[0]));
                    mvideoView.seekTo((int) ((sec[0] * 1000) + milisec[0]));
                    txtStartTime.setText("Start Time\n"+Util.milliSecondToString(selectedStartTime));
                    txtEndTime.setText("End Time\n" + Util.milliSecondToString(selectedEndTime));
                    txtMidTime.setText("" + Util.milliSecondToString(selectedEndTime - selectedStartTime));
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    void doneButton()
    {


        // A process whose name contains "VideoProcess" is stopped before a new job starts, and
        // only the first match is affected. The list is capped at 1000 entries.
        ActivityManager mgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runServices = mgr.getRunningServices(1000);
        for (int indexService = 0; indexService < runServices.size(); indexService++)
        {
            if (runServices.get(indexService).process.contains("VideoProcess"))
            {
                // service up, kill it...
                android.os.Process.killProcess(runServices.get(indexService).pid);
                break;
            }
        }

        String progressFilePath = Util.getVideoTextFilePath();
        // The output keeps the input's extension; for example, "clip.mp4" gives "mp4". With no
        // dot, lastIndexOf returns -1 and the whole trimmed path becomes the extension.
        int fileExtIndex = mFilename.trim().lastIndexOf(".");
        String fileExt = mFilename.trim().substring(fileExtIndex + 1);
        // The millisecond timestamp makes each output file name distinct between calls.
        String timestamp = ""+System.currentTimeMillis();
        String outputPath = Util.getVideoFilePath("TrimmedVideo","TrimmedVideo"+timestamp,fileExt);

        // start process here.
        Intent playIntent = new Intent(EditVideoActivity.this, VideoProcess.class);
        // The service reads these extras: the range in milliseconds, the input and output paths, a
        // progress file path, metadata, the operation chosen through Util.clickFrom, and the two
        // flags.
        playIntent.putExtra("startTime",selectedStartTime);
        playIntent.putExtra("progressPath",progressFilePath);
        playIntent.putExtra("inputPath",mFilename);
        playIntent.putExtra("songTitle",songTitle);
        playIntent.putExtra("songAlbum",songAlbum);
        playIntent.putExtra("songArtist",songArtist);
        playIntent.putExtra("endTime",selectedEndTime);
        playIntent.putExtra("oprationFlag",Util.clickFrom);
        playIntent.putExtra("outputPath",outputPath);
        playIntent.putExtra("trimedPart",trimedPart);
        playIntent.putExtra("fadeIn",fadeIn);
        // From Android O on, the service is started as a foreground service; earlier versions use
        // a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(playIntent);
        } else {
            startService(playIntent);
        }

        // Go to progress activity

        Intent intent = new Intent(EditVideoActivity.this, ProgressActivity.class);
        // ProgressActivity receives the full video length and the output path; finishing here
        // takes this screen off the back stack.
        intent.putExtra("totalTime",MP_DURATION);
        intent.putExtra("outputPath",outputPath);
        startActivity(intent);
        finish();
    }


}
