/*
 * Lists videos from MediaStore whose file path contains the folder passed in the "path" extra,
 * optionally narrowed by search text. A chosen video is sent on to the rotate, flip or trim
 * screen, depending on Util.clickFrom. Two loaders run the same selection against the two video
 * content URIs. onLoadFinished waits until both cursors have arrived, merges them and hands the
 * result to a SimpleCursorAdapter. Each change to the search text restarts both loaders. A row tap
 * or the context menu's edit item reads the adapter's cursor and checks the video's duration
 * before the next screen starts.
 */
package com.elvania.flipvideo.VedioGallery;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elvania.flipvideo.EditVideoActivity;
import com.elvania.flipvideo.FlipActivity;
import com.elvania.flipvideo.R;
import com.elvania.flipvideo.RotateActivity;
import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.utils.Util;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class VideoSelectActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Context menu item ids that onContextItemSelected dispatches on. onCreateContextMenu adds
     * CMD_EDIT.
     */
    private static final int CMD_EDIT = 4;
    private static final int CMD_DELETE = 5;
    private static final int CMD_SET_AS_DEFAULT = 6;
    /**
     * Loader ids. onCreateLoader switches on them to pick a content URI and projection, and
     * onLoadFinished switches on them to pick which cursor slot to fill.
     */
    private static final int INTERNAL_CURSOR_ID = 0;
    private static final int EXTERNAL_CURSOR_ID = 1;
    public static VideoSelectActivity videoSelectActivity;
    /**
     * Projection for the first loader. _ID is needed because CursorAdapter requires an _id column.
     * DATA feeds the thumbnail, delete and editor code, DURATION feeds the duration binder and
     * TITLE the context menu header.
     */
    private static final String[] INTERNAL_COLUMNS = new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ALBUM,};
    private static final String[] EXTERNAL_COLUMNS = new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ALBUM,};
    private AppCompatImageView backBtn;
    private SearchView searchView;
    private TextView actionBarTitle;
    private SearchView mFilter;
    private SimpleCursorAdapter mAdapter;
    private Cursor mInternalCursor;
    private Cursor mExternalCursor;
    private String selectedPath = "";
    private AppCompatImageView folderBtn;
    private AdView adView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.media_select);
        // Only the first instance is stored, until it is destroyed. Later instances leave the
        // static field unchanged.
        if(videoSelectActivity==null){
            videoSelectActivity = this;
        }
        searchView = findViewById(R.id.searchView);
        backBtn = findViewById(R.id.backBtn);
        folderBtn = findViewById(R.id.folderBtn);
        actionBarTitle = findViewById(R.id.actionBarTitle);
        adView = findViewById(R.id.adView);
        actionBarTitle.setText("Video List");
        folderBtn.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        // The title and the path filter change only when the extra is present. Otherwise
        // selectedPath keeps its initial value.
        if(intent.getStringExtra("path")!=null){
            selectedPath = intent.getStringExtra("path");
            actionBarTitle.setText(selectedPath);
        }
        AdsFlag.showInterstitialAd(VideoSelectActivity.this,AdsFlag.videoinputlist_activity_interstitial);
        AdsFlag.showBannerAd(VideoSelectActivity.this, AdsFlag.videoinputlist_activity_banner,adView);

        folderBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Every keystroke restarts both queries through refreshListView, and so does a submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                refreshListView();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                refreshListView();
                return true;
            }
        });

        try {
            // Starts with no cursor, because rows arrive later from onLoadFinished. Columns pair
            // with view ids by position. _ID is listed twice so that row_icon and
            // row_options_button reach the ViewBinder, which ignores that column's value. Flags 0
            // turns off auto-requery, since the loaders supply fresh cursors.
            mAdapter = new SimpleCursorAdapter(
                    this,
                    // Use a template that displays a text view
                    R.layout.video_item,
                    // Pass in the cursor to bind to.
                    null,
                    // Array of cursor columns to bind to.
                    new String[] {
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.ALBUM,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media._ID,},
                    // Parallel array of which template objects to bind to those
                    // columns.
                    new int[] { R.id.row_duration, R.id.row_album,
                            R.id.row_title, R.id.row_icon, R.id.row_options_button },
                    0);

            setListAdapter(mAdapter);
            // Lets focusable child views such as the options button take focus and clicks inside a
            // row.
            getListView().setItemsCanFocus(true);

            // Normal click - open the editor
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    startRingdroidEditor();
                }
            });

            // Both slots start empty so that onLoadFinished shows nothing until both loaders have
            // delivered.
            mInternalCursor = null;
            mExternalCursor = null;
            // A null bundle means no search filter. initLoader reuses an existing loader with the
            // same id rather than querying again.
            getLoaderManager().initLoader(INTERNAL_CURSOR_ID, null, this);
            getLoaderManager().initLoader(EXTERNAL_CURSOR_ID, null, this);

        } catch (SecurityException ex) {
            Log.e("Ringdroid", ex.toString());
        } catch (IllegalArgumentException ex) {
            Log.e("Ringdroid", ex.toString());
        }

        // Returning true marks a view as bound here. Returning false lets SimpleCursorAdapter set
        // the text for the album and title columns. The options button gets a new click listener
        // on every bind, because row views are recycled.
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor,
                                        int columnIndex) {
                if (view.getId() == R.id.row_options_button) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openContextMenu(view);
                        }
                    });
                    return true;
                } else if (view.getId() == R.id.row_icon) {
                    setThumbnailFromCursor((ImageView) view, cursor);
                    return true;
                } else if (view.getId() == R.id.row_duration) {
                    setDurationFromCursor((TextView) view, cursor);
                    return true;
                }
                return false;
            }
        });

        // Long-pressing a row now calls onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    // Loads a thumbnail of the video file into the row icon
    private void setThumbnailFromCursor(ImageView ivt,Cursor cursor){
        // The adapter has moved the cursor to the row being bound, so this reads that row's file
        // path. Glide shows the placeholder until the frame loads.
        String path_value=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
       Glide.with(this).load(path_value).placeholder(R.drawable.ic_multimedia).into(ivt);
    }
    private void setDurationFromCursor(TextView durv,Cursor cursor){
        // DURATION is in milliseconds and is turned into display text by
        // Util.getTimeForTrackFormat.
        long durms = cursor.getLong( cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        durv.setText(Util.getTimeForTrackFormat(durms));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_options, menu);
        // This menu filter hands its text to the layout search box, whose listener runs
        // refreshListView, which reads its query from searchView.
        mFilter = (SearchView) menu.findItem(R.id.action_search_filter).getActionView();
        if (mFilter != null) {
            mFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    refreshListView();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    searchView.setQuery(s, false);
                    return true;
                }
            });
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void  onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The header uses the TITLE at the adapter cursor's current position. The item label
        // depends on Util.clickFrom, compared without regard to case: "fromFlipVideo" gives "Flip
        // Video", and any unmatched value keeps "Edit".
        Cursor c = mAdapter.getCursor();
        String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        String clickPerform = "Edit";
        if(Util.clickFrom.equalsIgnoreCase("fromRotateVideo")) {
            clickPerform = "Rotate Video";
        } else if(Util.clickFrom.equalsIgnoreCase("fromTrimVideo")) {
            clickPerform = "Trim Video";
        } else if(Util.clickFrom.equalsIgnoreCase("fromFlipVideo")) {
            clickPerform = "Flip Video";
        }
        menu.setHeaderTitle(title);

        menu.add(0, CMD_EDIT, 0, clickPerform);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CMD_EDIT: {
                startRingdroidEditor();
                return true;
            }
            case CMD_DELETE: {
                confirmDelete();
                return true;
            }
            case CMD_SET_AS_DEFAULT: {
                // From Android M on, changing system settings needs the user's WRITE_SETTINGS
                // grant. Without it the user is sent to the settings screen for this package, and
                // the action is not repeated on return.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
                    } else {
                        setAsDefaultRingtoneOrNotification();
                    }
                } else
                    setAsDefaultRingtoneOrNotification();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void setAsDefaultRingtoneOrNotification() {
        mAdapter.getCursor();
    }

    /**
     * Looks for a column named after either video content URI string, first bare and then wrapped
     * in double quotes. The internal URI is checked before the external one, and -1 comes back
     * when neither is found.
     */
    private int getUriIndex(Cursor c) {
        // find uri column
        String[] uriCols = new String[] {
                MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()};
        int uriIndex;
        for (String col : uriCols) {
            uriIndex = c.getColumnIndex(col);
            if (uriIndex >= 0) {
                return uriIndex;
            }
            uriIndex = c.getColumnIndex("\"" + col + "\"");
            if (uriIndex >= 0) {
                return uriIndex;
            }
        }
        // didn't find any
        return -1;
    }

    private void confirmDelete() {
        CharSequence title;
        title=getResources().getText(R.string.confirm_delete_ringdroid);

        // Only the positive button reaches onDelete. Cancel, back or tapping outside just dismiss
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage(title)
                .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDelete();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void onDelete() {
        // Reads the file path at the adapter cursor's current position. When File.delete returns
        // false the failure alert is shown, and the content resolver delete still runs afterwards.
        // Any exception is only printed.
        Cursor c = mAdapter.getCursor();
        String filename = c.getString(
                c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

        try {
            if (!new File(filename).delete())
                showFinalAlert(getResources().getText(R.string.delete_failed));
            getContentResolver().delete(Uri.parse(filename), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFinalAlert(CharSequence message) {
        // Not cancelable, so the user has to press OK, and that also finishes this activity.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(
                        getResources().getText(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void startRingdroidEditor() {
        Cursor c = mAdapter.getCursor();
        int dataIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int titleIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        String filePath= c.getString(dataIndex);
        String titleValue= c.getString(titleIndex);
        // The video is prepared only to read its duration. The player is released after
        // routing, or after a failure.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(getApplicationContext(), Uri.parse(filePath));
            player.prepare();
            int duration = player.getDuration();
            // Only videos longer than 1000 ms are passed on. For example, 800 ms shows the info
            // dialog, while 5000 ms routes by Util.clickFrom with a case-sensitive match. If
            // clickFrom matches none of the three values, nothing starts and no message appears.
            // Every target gets the same "song_path" and "title" extras.
            if(duration>1000) {
                if (Util.clickFrom.equals("fromRotateVideo")) {
                    Intent intent = new Intent(VideoSelectActivity.this,RotateActivity.class);
                    intent.putExtra("song_path",filePath);
                    intent.putExtra("title",titleValue);
                    startActivity(intent);
                } else if (Util.clickFrom.equals("fromFlipVideo")) {
                    Intent intent = new Intent(VideoSelectActivity.this,FlipActivity.class);
                    intent.putExtra("song_path",filePath);
                    intent.putExtra("title",titleValue);
                    startActivity(intent);
                } else if (Util.clickFrom.equals("fromTrimVideo")) {
                    Intent intent = new Intent(VideoSelectActivity.this,EditVideoActivity.class);
                    intent.putExtra("song_path",filePath);
                    intent.putExtra("title",titleValue);
                    startActivity(intent);
                }

            } else {
                alertDialog("Audio should be more than 1 Milliseconds.");
            }
        } catch (Exception e) {
            // A failure to open or prepare the file is only logged, with no message to the user.
            Log.e("Ringdroid", "Couldn't start editor"+e);
        } finally {
            player.release();
        }
    }
    public void alertDialog(String msg){
        // Not cancelable, so only the Ok button dismisses it, and it takes no other action.
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoSelectActivity.this);
        builder.setTitle("Info");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this instance, so destroying a later instance keeps
        // the stored one.
        if (videoSelectActivity == this)
            videoSelectActivity = null;
    }

    /**
     * Clearing both slots keeps the old merged cursor on screen until both new queries finish. The
     * filter always comes from the layout's searchView, which the menu filter also writes into.
     */
    private void refreshListView() {
        mInternalCursor = null;
        mExternalCursor = null;
        Bundle args = new Bundle();
        args.putString("filter", searchView.getQuery().toString());
        getLoaderManager().restartLoader(INTERNAL_CURSOR_ID, args, this);
        getLoaderManager().restartLoader(EXTERNAL_CURSOR_ID, args, this);
    }

    /**
     * The id chooses one of the two video content URIs and its column list. An unknown id returns
     * null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        String[] projection;
        String selectionClause;
        String[] selectionArgs;

        ArrayList<String> selectionArgsList = new ArrayList<String>();

        switch (id) {
            case INTERNAL_CURSOR_ID:
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = INTERNAL_COLUMNS;
                break;
            case EXTERNAL_CURSOR_ID:
                baseUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                projection = EXTERNAL_COLUMNS;
                break;
            default:
                return null;
        }

        // Every query matches the folder as a substring of the file path. For example, a
        // selectedPath of "Camera" becomes "%Camera%", which matches any path containing Camera.
        // Values are bound to the ? placeholders, not written into the SQL.
        selectionClause = "(_DATA LIKE ?)";
        selectionArgsList.add("%" + selectedPath + "%");

        String filter = "";
        if (args != null) {
            filter = args.getString("filter");
        }
        // With a filter of "cat", the clause becomes "((_DATA LIKE ?) AND ((TITLE LIKE ?) OR
        // (ARTIST LIKE ?) OR (ALBUM LIKE ?)))" and the args become
        // ["%Camera%","%cat%","%cat%","%cat%"]. The args must stay in placeholder order.
        if (filter != null && filter.length() > 0) {
            String filterStr = "%" + filter + "%";
            selectionClause = "("
                    + selectionClause
                    + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            selectionArgsList.add(filterStr);
            selectionArgsList.add(filterStr);
            selectionArgsList.add(filterStr);
        }

        selectionArgs= selectionArgsList.toArray(new String[selectionArgsList.size()]);

        // Each cursor is sorted newest first on its own, so the merged list shows all rows of one
        // cursor and then all rows of the other.
        return new CursorLoader(
                this,
                baseUri,
                projection,
                selectionClause,
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results are stored by loader id. The adapter changes only once both slots hold a cursor,
        // so a loader that never delivers leaves the list unchanged.
        switch (loader.getId()) {
            case INTERNAL_CURSOR_ID:
                mInternalCursor = data;
                break;
            case EXTERNAL_CURSOR_ID:
                mExternalCursor = data;
                break;
        }
        if (mInternalCursor != null && mExternalCursor != null) {
            // MergeCursor joins the two results end to end, with the INTERNAL_CURSOR_ID result
            // first.
            Cursor mergedCursor = new MergeCursor(new Cursor[] {mInternalCursor,mExternalCursor});
            mAdapter.swapCursor(mergedCursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor so it no longer reads data the loader is releasing. The
        // stored cursor slots are left as they are.
        mAdapter.swapCursor(null);
    }
}
