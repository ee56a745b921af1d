/*
 * Builds a three-page ViewPager whose adapter creates a fresh fragment for each position when the
 * pager asks for one: FlippedVideo, then RotatedVideo, then TrimVideo for any other position. The
 * titles array sets both the page count and the tab labels, so it must be changed together with
 * the getItem branches. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
 * resumed state.
 */
package com.elvania.flipvideo.swipetab;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvania.flipvideo.R;

/**
 * My Creations: one swipe tab for each folder of made videos.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        final int[] titles = {R.string.flipped_video, R.string.rotated_video, R.string.trimmed_video};
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return new FlippedVideo();
                if (position == 1)
                    return new RotatedVideo();
                // Every position past 1 gets TrimVideo; getCount of three keeps this to position
                // 2.
                return new TrimVideo();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }
}
