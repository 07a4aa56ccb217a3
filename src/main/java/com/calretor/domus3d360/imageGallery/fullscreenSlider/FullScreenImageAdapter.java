/*
 * Supplies a ViewPager with one full-screen page per image file path, each inflated from a layout
 * and showing a TouchImageView with the decoded bitmap. instantiateItem builds and attaches a
 * page, destroyItem detaches it, and isViewFromObject matches them by identity because the page
 * root itself is the key object.
 */
package com.calretor.domus3d360.imageGallery.fullscreenSlider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calretor.domus3d360.R;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    /**
     * Stored by reference and never copied; getCount reads its size, so changing the list calls
     * for notifyDataSetChanged.
     */
    private ArrayList<String> _imagePaths;
    private LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(Activity activity,
                                  ArrayList<String> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the RelativeLayout roots returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imgDisplay;


            inflater = (LayoutInflater) _activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                    container, false);

            imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);


            BitmapFactory.Options options = new BitmapFactory.Options();
            // Requests four bytes per pixel, and with no sample size set, each image is decoded at
            // its full dimensions.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(_imagePaths.get(position),
                    options);

            imgDisplay.setImageBitmap(bitmap);

            ((ViewPager) container).addView(viewLayout);


        return viewLayout;
    }

    /**
     * Removes the page that instantiateItem added; the cast relies on the layout's root being a
     * RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}
