/*
 * Turns a map of folder name to thumbnail path into list rows, each with the name as text and the
 * thumbnail loaded by Glide. The constructor copies the keys and values into two parallel lists,
 * so index i of each list describes the same folder. Rows are recycled through a FileHolder kept
 * in the view's tag, which saves repeating the findViewById lookups.
 */
package com.elvania.flipvideo.VedioGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.flipvideo.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BucketAdapter extends BaseAdapter {

    Context context;
    List<String> folderName;
    List<String> thumbNail;
    private LayoutInflater mInflater;

    public BucketAdapter(Map<String,String> map,Context c){
        context=c;
        // Both lists are filled from one map and rely on keySet and values iterating in the same
        // order. If that order differed, thumbnails would show beside the wrong names.
        folderName = new ArrayList<>(map.keySet());
        thumbNail = new ArrayList<>(map.values());
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return folderName.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position is the only id, so ids are stable only while the list contents stay the
        // same.
        return i;
    }

    FileHolder fileHolder;
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated and its child views are cached in a holder once. A recycled row
        // reuses the holder stored in its tag.
        if (view == null) {
            fileHolder = new FileHolder();
            view = mInflater.inflate(R.layout.bucket_item, viewGroup, false);
            fileHolder.file_icon = view.findViewById(R.id.file_icon);
            fileHolder.folder_name = view.findViewById(R.id.folder_name);
            view.setTag(fileHolder);
        } else {
            fileHolder = (FileHolder) view.getTag();
        }
    fileHolder.folder_name.setText(folderName.get(position));
    // A null thumbnail shows the placeholder, so a recycled row drops the previous folder's image.
    if (thumbNail.get(position)!=null)
        Glide.with(context).load(thumbNail.get(position)).placeholder(R.drawable.ic_multimedia).into(fileHolder.file_icon);
    else {
        Glide.with(context).clear(fileHolder.file_icon);
        fileHolder.file_icon.setImageResource(R.drawable.ic_multimedia);
    }
    return view;
    }

    /**
     * Holds the child views of one row so getView can rebind a recycled row without looking them
     * up again.
     */
    class FileHolder {
        TextView folder_name;
        TextView folder_path;
        TextView folder_count;
        ImageView file_icon;
    }
}
