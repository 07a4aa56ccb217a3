package com.calretor.domus3d360.imageGallery.fullscreenSlider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.calretor.domus3d360.R;

/**
 * Pages through the images of "imagePaths", starting at "position".
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        Intent intent = getIntent();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FullScreenImageAdapter(this, intent.getStringArrayListExtra("imagePaths")));
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));
    }
}
