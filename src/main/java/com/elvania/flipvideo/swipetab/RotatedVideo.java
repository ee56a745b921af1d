/*
 * Lists the videos that Util finds in the /AdvanceFlipVideo/RotatedVideo folder and lets the user
 * play, share or delete each one. onCreateView fills the Track list before showTrimList builds the
 * adapter, so the adapter and deleteFile share one list object. Each row's options button opens a
 * dialog whose entries start VideoPlayerActivity, send a share chooser, or ask before deleting.
 * After a confirmed delete, the media store row and the file are removed, the path is rescanned,
 * and the item is dropped from the list before the adapter refreshes.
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

public class RotatedVideo extends Fragment {

    public ListView trimlist;
    /**
     * The adapter reads rows from this list and deleteFile removes from it by index, so both must
     * refer to the same object.
     */
    public List<Track> trimed_data = new ArrayList<Track>();
    private LayoutInflater mInflater;
    /**
     * Built in showTrimList; refreshed with notifyDataSetChanged after each confirmed delete.
     */
    ArrayAdapter<Track> adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mute_video, container,
                false);

        trimlist = view.findViewById(R.id.trimfile_list);

        try {
            // When the folder lookup throws, the reassignment is skipped and this emptied list
            // remains, leaving the screen without rows.
            trimed_data.clear();
            trimed_data=Util.getVideoListFromFolder(getContext(),"/AdvanceFlipVideo/RotatedVideo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs after loading so the adapter wraps the list object just assigned to trimed_data.
        showTrimList();
        return view;
    }

    /**
     * Each of these lifecycle overrides only calls the Fragment implementation.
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
        adapter = new ArrayAdapter<Track>(getActivity(),R.layout.video_tab_item,trimed_data)
        {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                VideoHolder holder=null;
                // A new row is inflated from video_tab_item and its views are found once and
                // stored as a VideoHolder tag; a recycled row reads that tag back.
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
                // All fields are set on every bind, so a recycled row shows only the current item.
                holder.videoTitel.setText(trimed_data.get(position).getSongTitle());
                holder.videoAlbum.setText(trimed_data.get(position).getSongAlbum());
                holder.videoDuration.setText(Util.getTimeForTrackFormat(trimed_data.get(position).getSongDuration()));
                // Glide shows ic_multimedia while it loads a preview from the video's path.
                Glide.with(getContext()).load(trimed_data.get(position).getSongPath()).placeholder(R.drawable.ic_multimedia).into(holder.imageview);
                // Replaced on every bind so the handlers below use this call's position rather
                // than the one the row had earlier.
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
                                // The player receives the path as videofilename and the title as
                                // SongTitle.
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
                                // Opens the confirmation only; the file stays until OK is pressed.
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
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                deleteFileFromSDCard(fileToDelete);
                // Nothing waits on this scan, since its completion callback does nothing.
                MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{fileToDelete}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // Index-based removal: deleting row 1 of 3 shifts the old row 2 to index 1 before
                // the refresh.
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
