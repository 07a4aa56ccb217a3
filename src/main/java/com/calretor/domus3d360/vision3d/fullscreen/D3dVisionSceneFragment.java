/*
 * Shows a 3D-vision scene: a background picture with the selected variant images painted onto it,
 * a marker overlay, and an RGB color-area image whose tapped pixel color is sent to the host
 * activity. The project arrives as a Parcelable argument from newInstance, and the host must
 * implement Callbacks, which onAttach casts it to. onCreateView decodes the background into a
 * mutable bitmap and canvas and falls back to resized copies when heap is short. It then draws
 * every selected variant and starts a timer that hides the marker. Once isOutOfMemory is set, all
 * later variant decodes go through D3dvCompressImage.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.vr.cardboard.ThreadUtils;
import com.calretor.domus3d360.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class D3dVisionSceneFragment extends Fragment{

    private static final String EXTRA_PROJECT = "com.calretor.domus3d360.vision3d.fullscreen.project";
    private ImageView imageMarker;

    public interface Callbacks{
        void selectedColor(int color);
        void onBackgroundError();

        void onVariantError(ProjectInfo3dVision var);
    }

    private RelativeLayout layout ;
    private RelativeLayout layoutDescription;
    /**
     * Background pixels that every variant is painted into; canvas draws into this bitmap.
     */
    private Bitmap mutableBitmap;
    /**
     * Most recent variant bitmap, recycled at the start of the next draw call.
     */
    private Bitmap bitmapVariante;
    private Canvas canvas;
    private GestureDetector gestureDetector;
    private D3dvProject project;
    private Callbacks callback;
    private D3dvCompressImage compressImage;
    /**
     * Set when the heap looks too small or a decode runs out of memory; nothing here resets it, so
     * compressed decoding stays on for this instance.
     */
    private boolean isOutOfMemory = false;

    View.OnTouchListener imgSourceOnTouchListener= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The event is consumed without sampling only when the detector reports a tap-up;
            // every other event samples the color under the finger and returns false.
            if ( gestureDetector.onTouchEvent(event)) {
                // single tap
                return true;
            } else {
                onSingleTap(v, event);
                return false;
            }
        }

        // Inverts the image matrix to turn view coordinates into bitmap pixel coordinates, then
        // clamps them into the bitmap so getPixel stays in range. For example, a 2000-pixel-wide
        // bitmap shown at half scale maps a touch at x 300 to pixel 600, and a touch that maps to
        // 2050 is clamped to 1999.
        private boolean onSingleTap(View v, MotionEvent ev) {
            float x = ev.getX();
            float y = ev.getY();
            float pts [] = new float[2];
            pts[0] = x;
            pts[1] = y;
            Matrix matrix = new Matrix();
            ImageView view = ((ImageView)v);
            view.getImageMatrix().invert(matrix);

            matrix.mapPoints(pts);
            int imgX = (int) pts[0];
            int imgY = (int) pts[1];

            BitmapDrawable drawable = ((BitmapDrawable) view.getDrawable());
            Bitmap bitmap = drawable.getBitmap();

            if (imgX < 0){
                imgX = 0;
            } else if (imgX> bitmap.getWidth() - 1){
                imgX = bitmap.getWidth() - 1;
            }

            if (imgY < 0){
                imgY = 0;
            } else if (imgY > bitmap.getHeight() - 1){
                imgY = bitmap.getHeight() - 1;
            }

            int px = bitmap.getPixel(imgX, imgY);
            callback.selectedColor(px);

            return  true;
        }
    };

    /**
     * Carries the project in the fragment arguments; onCreateView reads it back each time the view
     * is built.
     */
    public static  D3dVisionSceneFragment newInstance(D3dvProject project){
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PROJECT, project);
        D3dVisionSceneFragment fragmentGLVision3d = new D3dVisionSceneFragment();
        fragmentGLVision3d.setArguments(args);

        return fragmentGLVision3d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(new D3dVisionSceneFragment.SingleTapConfirm());
        compressImage = new D3dvCompressImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.content_vision3d, container, false);
        layout = (RelativeLayout) v.findViewById(R.id.relativeLayoutVision3d);
        layoutDescription = (RelativeLayout) v.findViewById(R.id.relativeLayoutDescriptionMaterial);

        project =(D3dvProject )getArguments().get(EXTRA_PROJECT);

        try{
            // drawBackground must run first, because the memory estimate below reads the size of
            // the mutableBitmap it creates.
            canvas = drawBackground(project, ((ImageView) v.findViewById(R.id.imageViewVision3d)));

            // javaMemUsed holds the heap in use, and javaMemLeft holds what would remain after one
            // more bitmap of this size. For example, with a 256 MB max, 200 MB used and a 40 MB
            // bitmap, 16 MB remains, so 40 > 16 switches to the compressed path.
            long bitmapByte = mutableBitmap.getByteCount();
            long javaMemUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            long javaMemLeft = Runtime.getRuntime().maxMemory() - javaMemUsed - bitmapByte;

            if (bitmapByte > javaMemLeft) {
                isOutOfMemory = true;
            }

            // The compressed path decodes the background again from a resized file and replaces
            // both mutableBitmap and canvas, so everything drawn later lands on the smaller
            // bitmap.
            if (isOutOfMemory){
                canvas = drawBackgroundCompress(project, ((ImageView) v.findViewById(R.id.imageViewVision3d)));
            }

            // The marker view is kept in imageMarker for isMarkerHidden and for the timer that
            // hides it.
            imageMarker = drawMarker(project, ((ImageView) v.findViewById(R.id.markerViewVision3d)));

            drawRGBColorAreas(project, ((ImageView) v.findViewById(R.id.rgbViewVision3d)), imgSourceOnTouchListener);

        } catch(OutOfMemoryError error){
            // The rest of the setup is skipped; the host is told through onBackgroundError.
            callback.onBackgroundError();
            return v;
        }

        // Paints the selected variants only after the canvas exists, which is why the
        // out-of-memory return above skips this call.
        draw(project);

        // Hides the marker after 2500 ms. The timer thread posts to the UI thread because views
        // may only change there. The timer's thread ends with its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               timer.cancel();
                               ThreadUtils.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       imageMarker.setVisibility(View.INVISIBLE);
                                   }
                               });
                           }
                       }, 2500 );



        return v;
    }

    /**
     * BitmapFactory decodes an immutable bitmap, so it is copied into a mutable ARGB_8888 one that
     * a Canvas can draw on. The view displays that same bitmap object.
     */
    private Canvas drawBackground(D3dvProject project, ImageView view) {
        // SFONDO
        Bitmap bitmap = BitmapFactory.decodeFile(project.getBackgroundImage().getAbsolutePath());
        mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        view.setImageBitmap(mutableBitmap);

        return canvas;
    }

    /**
     * Works like drawBackground, but reads the file D3dvCompressImage returns, which is the
     * background path after it has been overwritten with a resized PNG.
     */
    private Canvas drawBackgroundCompress(D3dvProject project, ImageView view){
        String bitmapCompress = compressImage.resizeImage(project.getBackgroundImage().getAbsolutePath());

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapCompress);
        mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        view.setImageBitmap(mutableBitmap);

        return canvas;
    }

    private ImageView drawMarker(D3dvProject project, ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(project.getMarker().getAbsolutePath());
        view.setImageBitmap(bitmap);

        return view;
    }

    /**
     * The RGB image is the tap target; its pixel colors are what onSingleTap samples.
     */
    private ImageView drawRGBColorAreas(D3dvProject project, ImageView view, View.OnTouchListener imgSourceOnTouchListener) {
        Bitmap bitmap = BitmapFactory.decodeFile(project.getRgb().getAbsolutePath());
        view.setImageBitmap(bitmap);
        view.setOnTouchListener(imgSourceOnTouchListener);

        return view;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        callback = (Callbacks) activity;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        callback = null;
    }

    /**
     * Looks the marker up in the current view, so it does nothing before the view exists.
     */
    public void hideMarker(){
        if (getView() == null) {
            return;
        }
        ImageView imageView = (ImageView) getView().findViewById(R.id.markerViewVision3d);

        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void showMarker() {
        if (getView() == null) {
            return;
        }
        ImageView imageView = (ImageView) getView().findViewById(R.id.markerViewVision3d);

        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Only INVISIBLE counts as hidden; this reads imageMarker, which onCreateView sets.
     */
    public boolean isMarkerHidden(){
        return imageMarker.getVisibility() == View.INVISIBLE;
    }

    public void toogleMarker() {
        if (isMarkerHidden()) {
            showMarker();
        } else {
            hideMarker();
        }
    }

    /**
     * Text views are added in list order; isTextHidden reports text as shown as soon as any child
     * exists.
     */
    public void addTextViewToLayout(List<TextView> lst) {
        for (int i = 0; i < lst.size(); i++) {
            layoutDescription.addView(lst.get(i));
        }
    }

    public void removeTextToLayout(){
        layoutDescription.removeAllViews();
    }

    public boolean isTextHidden(){
        return layoutDescription.getChildCount() == 0;
    }

    /**
     * Paints every selected variant onto the existing canvas in the map's iteration order without
     * clearing it, so later variants cover earlier ones where they overlap. It then keeps
     * newSelection as the current project.
     */
    public void draw(D3dvProject newSelection){
        for(String temp: newSelection.getCurrentSelection().keySet()){
            draw(newSelection.getCurrentSelection().get(temp));
        }
        project = newSelection;
    }

    /**
     * Decodes one variant image, resized when isOutOfMemory is set, and paints it onto the
     * background canvas; a decode error reports onVariantError and draws nothing.
     */
    public void draw(ProjectInfo3dVision currentSelection){

        // The previous variant's pixels are already in the canvas bitmap, so its own bitmap can be
        // freed.
        if (bitmapVariante != null) {
            bitmapVariante.recycle();
        }

        // A full-size view is added to the layout for each variant drawn, so these views
        // accumulate over repeated calls.
        ImageView imageView = new ImageView(this.getActivity());
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        try {
            if (isOutOfMemory) {
                String bitmapCompress = compressImage.resizeImage(currentSelection.getImgVariantePath());

                bitmapVariante = BitmapFactory.decodeFile(bitmapCompress);
            } else {
                bitmapVariante = BitmapFactory.decodeFile(currentSelection.getImgVariantePath());
            }
        } catch (IllegalArgumentException e){
            // Reports the variant and returns before anything is drawn.
            e.printStackTrace();
            callback.onVariantError(currentSelection);
            return;
        } catch (OutOfMemoryError e){
            // Switches the fragment to compressed decoding for all later variants, then retries
            // this one from a resized file.
            isOutOfMemory = true;

            String bitmapCompress = compressImage.resizeImage(currentSelection.getImgVariantePath());

            bitmapVariante = BitmapFactory.decodeFile(bitmapCompress);
        }
        // a missing or unreadable file decodes to null
        if (bitmapVariante == null) {
            callback.onVariantError(currentSelection);
            return;
        }

        // The variant is drawn at the top-left with no scaling, so it lines up with the background
        // only when both have the same pixel size. The compressed path keeps this, because
        // resizeImage's output size depends only on the input size.
        canvas.drawBitmap(bitmapVariante, 0, 0, null);
        layout.addView(imageView);
        imageView.setImageBitmap(bitmapVariante);
        // Replacing the bitmap with a transparent color leaves the visible result in the canvas
        // pixels only, and the view no longer holds bitmapVariante when the next call recycles it.
        imageView.setImageResource(android.R.color.transparent);
    }


    /**
     * Reports each single tap-up as handled, which makes the touch listener consume that event.
     */
    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
