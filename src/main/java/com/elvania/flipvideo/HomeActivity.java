/*
 * Serves as the app's start menu. On creation it asks for both storage permissions if either is
 * missing. It then routes each tapped entry to the next screen. For the three video entries it
 * first writes Util.clickFrom, a process-wide static that decides which editor gets the picked
 * video, and then opens BucketActivity. My Creations and Remove Ads open their own screens and
 * leave clickFrom holding whatever value it already had.
 */
package com.elvania.flipvideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvania.flipvideo.VedioGallery.BucketActivity;
import com.elvania.flipvideo.swipetab.MyCreationActivity;
import com.elvania.flipvideo.utils.Util;

/**
 * The app's menu. The three video entries record in Util.clickFrom which editor the picked video
 * goes to.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int RC_STORAGE = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.flipVideo).setOnClickListener(this);
        findViewById(R.id.rotateVideo).setOnClickListener(this);
        findViewById(R.id.trimVideo).setOnClickListener(this);
        findViewById(R.id.myCreations).setOnClickListener(this);
        findViewById(R.id.removeAds).setOnClickListener(this);

        // Both permissions are requested together as soon as one is found missing. The break keeps
        // this to a single request even when both are denied.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, RC_STORAGE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.myCreations) {
            startActivity(new Intent(this, MyCreationActivity.class));
        } else if (id == R.id.removeAds) {
            startActivity(new Intent(this, InAppActivity.class));
        } else {
            // Of the five ids registered in onCreate, only flipVideo, rotateVideo and trimVideo
            // reach this branch, so the final else stands for trimVideo.
            if (id == R.id.flipVideo)
                Util.clickFrom = "fromFlipVideo";
            else if (id == R.id.rotateVideo)
                Util.clickFrom = "fromRotateVideo";
            else
                Util.clickFrom = "fromTrimVideo";
            // clickFrom is written before this start, so the chosen operation is already set when
            // the gallery and the editor after it run.
            startActivity(new Intent(this, BucketActivity.class));
        }
    }
}
