/*
 * Shows the device's video folders in a list and opens the video list for the folder the user
 * taps. The folder data comes from Util.getParentFileList as a map of folder name to thumbnail
 * path, which BucketAdapter turns into rows. A tap passes that row's folder name to
 * VideoSelectActivity as the "path" extra. Ads are requested through AdsFlag when the screen is
 * created, and the layout's own back button and title stand in for the action bar.
 */
package com.elvania.flipvideo.VedioGallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.elvania.flipvideo.R;
import com.elvania.flipvideo.firebase.AdsFlag;
import com.elvania.flipvideo.utils.Util;
import com.google.android.gms.ads.AdView;

import java.util.Map;

public class BucketActivity extends AppCompatActivity {
    public static BucketActivity bucketActivity;
    AppCompatImageView backBtn;
    private TextView actionBarTitle;
    ListView folder_listview;
    Map<String, String> file_List;
    BucketAdapter bucketAdapter;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bucket);

        // Only the first instance is stored in the static field, until it is destroyed. Later
        // instances leave it pointing at the earlier one.
        if(bucketActivity == null){
            bucketActivity = this;
        }
        adView = findViewById(R.id.adView);
        AdsFlag.showInterstitialAd(BucketActivity.this,AdsFlag.videoFolder_activity_interstitial);
        AdsFlag.showBannerAd(BucketActivity.this, AdsFlag.videoFolder_activity_banner,adView);
        if (getSupportActionBar() != null) {
            // The layout carries its own title bar with backBtn and actionBarTitle, so the system
            // bar is hidden.
            getSupportActionBar().hide();
        }
        backBtn = findViewById(R.id.backBtn);
        actionBarTitle = findViewById(R.id.actionBarTitle);

        actionBarTitle.setText("Video Folder");
        folder_listview = findViewById(R.id.folder_listview);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keys become the row labels and values the row thumbnails, so the map's iteration order
        // is the list order.
        file_List = Util.getParentFileList(BucketActivity.this);
        bucketAdapter = new BucketAdapter(file_List,BucketActivity.this);
        folder_listview.setAdapter(bucketAdapter);
        folder_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(BucketActivity.this, VideoSelectActivity.class);
                // The key at this position is sent as the folder. VideoSelectActivity matches it
                // as a substring of each video's file path and shows it as its title.
                intent.putExtra("path",bucketAdapter.folderName.get(position));
                startActivity(intent);
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only when it points at this instance, so a later instance being
        // destroyed leaves the stored one in place.
        if (bucketActivity == this)
            bucketActivity = null;
    }
}
