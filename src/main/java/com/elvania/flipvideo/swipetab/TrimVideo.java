/*
 * Lists the videos that Util finds in the /AdvanceFlipVideo/TrimmedVideo folder and lets the user
 * play, share or delete each one. The Track list is loaded in onCreateView before showTrimList
 * creates the adapter, so the adapter and deleteFile work on the same list object. A row's options
 * button opens a dialog that can start VideoPlayerActivity, open a share chooser, or ask before
 * deleting. A confirmed delete clears the media store entry and the file, triggers a rescan,
 * removes the item from the list and refreshes the rows.
 */
package com.elvania.flipvideo.swipetab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvania.flipvideo.R;
import com.elvania.flipvideo.mediaplayersample.VideoPlayerActivity;
import com.elvania.flipvideo.utils.Track;
import com.elvania.flipvideo.utils.Util;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrimVideo extends Fragment {

    public ListView trimlist;
    /**
     * Shared by the adapter and deleteFile: rows are read from it by position and removed from it
     * by index.
     */
    public List<Track> trimed_data = new ArrayList<Track>();
    private LayoutInflater mInflater;
    /**
     * Set in showTrimList; deleteFile refreshes it once an item has been removed.
     */
    ArrayAdapter<Track> adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trimed, container,
                false);

        trimlist = view.findViewById(R.id.trimfile_list);

        try {
            // If the lookup throws, no list is assigned and this cleared list stays, so no rows
            // appear.
            trimed_data.clear();
            trimed_data=Util.getVideoListFromFolder(getContext(),"/AdvanceFlipVideo/TrimmedVideo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Called after loading because the adapter keeps the list object trimed_data points to at
        // this moment.
        showTrimList();
        return view;
    }

    /**
     * These overrides only forward to Fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void showTrimList() {
        // Rows come from video_tab_item inflated in getView below, which never calls the
        // superclass view code, so the layout id passed here does not shape the rows.
        adapter = new ArrayAdapter<Track>(getActivity(),R.layout.tab_songlist_adapter,trimed_data)
        {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                VideoHolder holder=null;
                // A fresh row has its views looked up once and kept in a VideoHolder tag; a
                // recycled row gets them back from the tag.
                if(convertView==null)
                {
                    holder = new VideoHolder();
                    mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView=mInflater.inflate(R.layout.video_tab_item,parent,false);
                    holder.imageview=convertView.findViewById(R.id.row_icon);
                    holder.videoTitel=convertView.findViewById(R.id.row_title);
                    holder.videoAlbum=convertView.findViewById(R.id.row_album);
                    holder.videoDuration=convertView.findViewById(R.id.row_duration);
                    holder.row_options_button =convertView.findViewById(R.id.row_options_button);
                    convertView.setTag(holder);
                }
                else
                {
                    holder=(VideoHolder)convertView.getTag();
                }
                // Values are rebound on each call so recycled rows drop the data they showed
                // before.
                holder.videoTitel.setText(trimed_data.get(position).getSongTitle());
                holder.videoAlbum.setText(trimed_data.get(position).getSongAlbum());
                holder.videoDuration.setText(Util.getTimeForTrackFormat(trimed_data.get(position).getSongDuration()));
                // Glide shows ic_multimedia until the preview loaded from the file path is ready.
                Glide.with(getContext()).load(trimed_data.get(position).getSongPath()).placeholder(R.drawable.ic_multimedia).into(holder.imageview);

                // Set again on each bind so the click handlers close over the position of this
                // call.
                holder.row_options_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog=new Dialog(getContext());
                        dialog.setContentView(R.layout.share_dialog);
                        dialog.show();
                        LinearLayout lPlay=dialog.findViewById(R.id.lPlay);
                        lPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent j = new Intent(getActivity(), VideoPlayerActivity.class);
                                // Sends the file path as videofilename and the title as SongTitle
                                // to the player.
                                j.putExtra("videofilename", trimed_data.get(position).getSongPath());
                                j.putExtra("SongTitle", trimed_data.get(position).getSongTitle());
                                startActivity(j);
                                dialog.dismiss();
                            }
                        });
                        LinearLayout lShare=dialog.findViewById(R.id.lShare);
                        lShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e("Position=",""+position);
                                dialog.dismiss();
                                try {
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("video/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM ,Uri.parse("file://"+trimed_data.get(position).getSongPath()));
                                    startActivity(Intent.createChooser(sharingIntent, "Share Video File"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        LinearLayout lDelete=dialog.findViewById(R.id.lDelete);
                        lDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deletion waits for OK in the confirmation that deleteFile shows.
                                deleteFile(trimed_data.get(position).getSongPath(),position);
                                dialog.dismiss();
                            }
                        });

                    }
                });
                return convertView;
            }
        };
        trimlist.setAdapter(adapter);
    }

    //It will delete the file when calling from Alert Dialog
    public void deleteFile(final String fileToDelete, final int postion) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Delete");
        alert.setMessage("This Video will be deleted");
        // OK deletes the file, requests a scan and updates the list in that order; Cancel does
        // nothing.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                deleteFileFromSDCard(fileToDelete);
                // The completion callback is empty, so the list update does not wait for this
                // scan.
                MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{fileToDelete}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // Removes by index, so with 4 items, deleting index 0 moves the rest to indices 0
                // to 2.
                trimed_data.remove(postion);
                adapter.notifyDataSetChanged();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            }
        });
        alert.create().show();
    }

    //This function will delete the selected file from SDCard
    private void deleteFileFromSDCard(String path) {
        getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        File trmfile = new File(path);
        if (trmfile.exists())
            trmfile.delete();
    }
}
