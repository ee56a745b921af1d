/*
 * A foreground service that turns intent extras into an FFmpeg-style argument array and runs it
 * through NativeKit on a background thread. onCreate posts an ongoing notification and calls
 * startForeground before any work arrives. onStartCommand then picks one of three operations
 * (rotate, flip or trim) and builds its command, and commandExecution runs it. The result goes out
 * only as a "success" or "fail" flag stored through Util.setLocalSeviceFlag, because the service
 * cannot be bound.
 */
package com.elvania.ffmpeg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvania.flipvideo.ProgressActivity;
import com.elvania.flipvideo.R;
import com.elvania.flipvideo.utils.Util;

public class VideoProcess extends Service {
    NotificationManager notificationManager;
    Notification myNotification;
    /**
     * The same ID names the channel created on API 26+ and is passed to setChannelId, so the two
     * must stay equal.
     */
    String CHANNEL_ID = "my_channel_02";

    @Override
    public void onCreate() {
        Log.e("VideoProcess = ", "Video to mp3 process on start");

        // Tapping the notification opens ProgressActivity, and NEW_TASK is needed because the
        // activity is started from outside an activity context.
        Intent intent = new Intent(this, ProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        // From API 26 a notification needs a registered channel, so the channel is created before
        // the notification that refers to it is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Flip Video";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the notification channel.
            notificationManager.createNotificationChannel(mChannel);

            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Creating Output...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();

            // Both branches use ID 2291, so the same ongoing notification keeps the service in the
            // foreground.
            startForeground(2291, myNotification);
        } else {
            // Older releases have no channels, so this builder leaves out setChannelId.
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Creating Output...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
            startForeground(2291, myNotification);
        }
        Log.e("VideoProcess = ", "Video to mp3 process on start");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String inputPath = intent.getStringExtra("inputPath");
            final String outputPath = intent.getStringExtra("outputPath");
            // A missing start or end time defaults to 0, and the clip length is endTime -
            // startTime; for example, start 5 and end 20 give a -t value of 15, formatted by
            // Util.getTimeFormate.
            final int startTime = intent.getIntExtra("startTime", 0);
            final String progressPath = intent.getStringExtra("progressPath");
            final int endTime = intent.getIntExtra("endTime", 0);
            final String songTitle = intent.getStringExtra("songTitle");
            final String songAlbum = intent.getStringExtra("songAlbum");
            final String songArtist = intent.getStringExtra("songArtist");
            final boolean trimedPart = intent.getBooleanExtra("trimedPart", false);
            String oprationFlag = intent.getStringExtra("oprationFlag");
            String oprationParam = intent.getStringExtra("oprationParam");

            // Rotation degrees map to transpose filters: 90 becomes one clockwise transpose, 180
            // becomes two, and 270 becomes one counter-clockwise transpose; any other value passes
            // through as the filter text.
            if (oprationFlag.equalsIgnoreCase("fromRotateVideo")) {
                if (oprationParam.equals("90")) {
                    oprationParam = "transpose=1";
                } else if (oprationParam.equals("180")) {
                    oprationParam = "transpose=1,transpose=1";
                } else if (oprationParam.equals("270")) {
                    oprationParam = "transpose=2";
                }
                // Here -ss follows -i, so the seek applies to the output after decoding. The video
                // filter forces a re-encode while the audio is copied, -progress writes status to
                // progressPath, and -y overwrites outputPath.
                String[] cmd = {"-progress", progressPath, "-i", inputPath,"-ss", Util.getTimeFormate(startTime), "-t", Util.getTimeFormate((endTime - startTime)),  "-vf", oprationParam, "-c:a", "copy", "-y", outputPath};
                commandExecution(this, cmd);
            } else if(oprationFlag.equalsIgnoreCase("fromFlipVideo")) {
                // For a flip, oprationParam is used unchanged as the video filter.
                String[] cmd = {"-progress", progressPath, "-i", inputPath,"-ss", Util.getTimeFormate(startTime), "-t", Util.getTimeFormate(endTime-startTime),  "-vf", oprationParam, "-c:a", "copy", "-y", outputPath};
                commandExecution(this, cmd);
            }
            else if(oprationFlag.equalsIgnoreCase("fromTrimVideo")) {
                // Placing -ss before -i seeks the input, and -c copy copies every stream without
                // re-encoding.
                String[] cmd = {"-progress", progressPath, "-ss", Util.getTimeFormate(startTime),"-i", inputPath, "-t", Util.getTimeFormate((endTime - startTime)), "-c", "copy", "-y", outputPath};
                commandExecution(this, cmd);
            }
        }
        // With START_NOT_STICKY, the system does not restart the service after killing it unless
        // new intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Each call starts its own thread, so onStartCommand returns on the main thread without
     * waiting for the native work.
     */
    public void commandExecution(final Context context, final String[] cmd) {
        Log.e("VideoProcess", cmd.length + "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NativeKit.getInstance().process(cmd)) {
                    Util.setLocalSeviceFlag(context, "success");
                } else {
                    Util.setLocalSeviceFlag(context, "fail");
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers start the service with intents and read the stored
        // flag.
        return null;
    }

}
