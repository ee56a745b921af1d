/*
 * Collects static helpers shared across the app: time formatting for FFmpeg and for the UI, a
 * cross-process flag kept in a private file, and MediaStore and file-system queries for videos. It
 * also builds output paths under the AdvanceFlipVideo folder on external storage. Beyond the flag
 * file, its only mutable state is clickFrom, which Home sets. The path helpers create their
 * folders as a side effect.
 */
package com.elvania.flipvideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens and the VideoProcess service.
 */
public class Util {
    /**
     * The Home entry that started the current job: "fromFlipVideo", "fromRotateVideo" or
     * "fromTrimVideo".
     */
    public static String clickFrom = "";

    /**
     * Root under external storage for every output folder and for progress.txt.
     */
    private static final String APP_FOLDER = "AdvanceFlipVideo";
    private static final String SERVICE_FLAG_FILE = "service_flag";

    /**
     * The form FFmpeg takes for -ss and -t: 65250 gives "00:01:05.250".
     */
    public static String getTimeFormate(int milliSeconds) {
        // Hours are not wrapped, so 90000000 ms gives "25:00:00.000".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", milliSeconds / 3600000,
                milliSeconds / 60000 % 60, milliSeconds / 1000 % 60, milliSeconds % 1000);
    }

    /**
     * Four ':'-separated parts that the exact-times dialogs split: 65250 gives "00:01:05:250".
     */
    public static String milliSecondToString(int milliSeconds) {
        // Only the single '.' that getTimeFormate places before the milliseconds is replaced.
        return getTimeFormate(milliSeconds).replace('.', ':');
    }

    /**
     * Duration text of a list row: 65250 gives "1:05", 3725000 gives "1:02:05".
     */
    public static String getTimeForTrackFormat(long milliSeconds) {
        // Truncates to whole seconds, so 65999 gives "1:05".
        long seconds = milliSeconds / 1000;
        // Hours appear only from 3600 s up; 3599999 ms gives "59:59".
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The service runs in its own process, so the flag is kept in a file that both processes
     * read.
     */
    public static void setLocalSeviceFlag(Context context, String flag) {
        try {
            // Opening the stream truncates the file, so the flag holds only the latest value. I/O
            // errors are printed, not thrown.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), SERVICE_FLAG_FILE));
            out.write(flag.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLocalSeviceFlag(Context context) {
        File file = new File(context.getFilesDir(), SERVICE_FLAG_FILE);
        try {
            // The buffer is sized from the file's current length and filled in one read. A missing
            // file or any read error gives the empty string.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = in.read(data);
            in.close();
            // read returns -1 at end of stream; the max keeps the String length at zero or more.
            return new String(data, 0, Math.max(read, 0), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One entry per folder that holds videos: its display name, and the path of one of its videos.
     */
    public static Map<String, String> getParentFileList(Context context) {
        Map<String, String> folders = new LinkedHashMap<>();
        // Rows come sorted by bucket name, and put keeps each name once in that order. A later row
        // of the same folder overwrites the stored path, so the sample is the last row returned
        // for it, and two folders sharing a display name become one entry.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        // A query can return null cursors, which here gives an empty map.
        if (cursor == null)
            return folders;
        while (cursor.moveToNext()) {
            folders.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return folders;
    }

    /**
     * The file FFmpeg's -progress writes and ProgressActivity reads.
     */
    public static String getVideoTextFilePath() {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        // The path is returned whether or not mkdirs succeeded.
        folder.mkdirs();
        return new File(folder, "progress.txt").getAbsolutePath();
    }

    public static String getVideoFilePath(String folderName, String fileName, String extension) {
        // Example: ("FlippedVideo", "clip", "mp4") gives <external
        // storage>/AdvanceFlipVideo/FlippedVideo/clip.mp4.
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + folderName);
        folder.mkdirs();
        return new File(folder, fileName + "." + extension).getAbsolutePath();
    }

    public static void scanMediaCard(Context context, String path) {
        // Lets MediaStore index the new file so that getParentFileList and galleries can see it.
        // No callback is given, so completion is not awaited.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The files of a folder under external storage, newest first.
     */
    public static List<Track> getVideoListFromFolder(Context context, String folderPath) {
        List<Track> tracks = new ArrayList<>();
        // folderPath is relative to the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), folderPath);
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is not a directory or cannot be read.
        if (files == null)
            return tracks;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are reversed to sort by modification time, newest first.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (File file : files) {
            // Subfolders are skipped.
            if (!file.isFile())
                continue;
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // The title drops only the last extension, so "clip.v2.mp4" gives "clip.v2". A name
            // whose only dot is at index 0 is kept whole.
            tracks.add(new Track(dot > 0 ? name.substring(0, dot) : name, folder.getName(),
                    getDuration(file.getAbsolutePath()), file.getAbsolutePath()));
        }
        return tracks;
    }

    private static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Milliseconds. A file that cannot be opened or has no duration key gives 0, since
            // parseLong throws on null.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release runs on every path; a failure here is only printed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
