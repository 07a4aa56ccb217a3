/*
 * Opens the properties of one downloaded public project from the start activity and taps each
 * attachment row, checking which activity each tap starts and with what data. Documents leave as
 * content URIs with a read grant, and pages and tours go to WebViewerActivity. Navigation data and
 * images go to their own activities, and the colour-variant screen is driven by touches and menu
 * clicks. openProperties must run first in every test, since it sets main, which tap and the other
 * helpers read. openVision3d in turn sets visionScreen and vision for touch and strip. Native
 * graphics mode makes bitmap pixels and image matrices real values.
 */
package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.domus3d360.imageGallery.fullscreenSlider.FullScreenViewActivity;
import com.calretor.domus3d360.vision3d.fullscreen.Vision3dActivity;
import com.calretor.domus3dviewer.navigation3d.UnityPlayerActivity;
import com.calretor.domus3dviewer.panostereo.CardboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Each attachment row of a project downloaded from the cloud stand-in, from the start activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenersTest extends AppTest {
    /**
     * Set by openProperties; null until it runs.
     */
    private MainActivity main;

    /**
     * Downloads project KC1 and waits for its single grid row, then opens its properties and waits
     * until the attachments list exists.
     */
    private void openProperties() throws Exception {
        downloadPublic("KC1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(main).getChildCount() == 1);
        grid(main).getChildAt(0).performClick();
        waitFor(() -> main.findViewById(R.id.projectProperties_files) != null);
    }

    /** Taps the attachment row with that name and returns the intent it started. */
    private Intent tap(String name) {
        ListView rows = main.findViewById(R.id.projectProperties_files);
        ListAdapter adapter = rows.getAdapter();
        // Rows are built through the adapter with getView rather than read as list children, so a
        // row is found even if the list has not laid it out.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.adapter_project_properties_attachment_description)).getText().toString().equals(name)) {
                row.performClick();
                // getNextStartedActivity pops the intent the click started, or gives null when the
                // click showed a dialog instead.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no row's description equals the name exactly.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Absolute path under the test storage, the form the openers put into extras and URLs.
     */
    private static String path(String relative) {
        return new File(storage(), relative).getAbsolutePath();
    }

    @Test
    public void documentsOpenInTheAppForTheirType() throws Exception {
        openProperties();
        // The details line joins the last update label, the short-form day of the last change and
        // the size in megabytes in parentheses.
        assertEquals(main.getString(R.string.LAST_UPDATE) + " 11/21/26 (3.00MB)",
                ((TextView) main.findViewById(R.id.projectProperties_projectDetails)).getText().toString());
        assertEquals("Casa Design", ((TextView) main.findViewById(R.id.projectProperties_projectAuthor)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.projectProperties_image)).getDrawable());

        // Each entry holds the row name, the expected MIME type and the file name in the
        // attachment folder.
        for (String[] document : new String[][]{{"Brochure", "application/pdf", "brochure.pdf"}, {"Walkthrough", "video/mp4", "walk.mp4"}}) {
            Intent view = tap(document[0]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(document[1], view.getType());
            Uri uri = view.getData();
            // Files are shared through the app's provider authority rather than as file URIs, so
            // the receiving app needs the read grant checked below.
            assertEquals("content", uri.getScheme());
            assertEquals("com.calretor.domus3d360.provider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/projects/KC1/101/att/" + document[2]));
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    /**
     * Starts the web viewer with the intent a tap produced and returns its web view once it
     * exists.
     */
    private static WebView web(Intent intent) throws Exception {
        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
        waitFor(() -> viewer.findViewById(R.id.fragment_webViewer_webView) != null);
        return viewer.findViewById(R.id.fragment_webViewer_webView);
    }

    @Test
    public void paperLayoutAndTourOpenInTheWebViewer() throws Exception {
        openProperties();
        Intent layout = tap("Floor plan");
        assertEquals(WebViewerActivity.class.getName(), layout.getComponent().getClassName());
        WebView page = web(layout);
        // The shadow records the last URL loaded. The plan page loads with JavaScript off, while
        // the tour below needs JavaScript, file access and wide-viewport settings on.
        assertEquals("file://" + path("projects/KC1/101/att/plan.html"), shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getJavaScriptEnabled());

        // no gyroscope here: the tour opens in the web viewer straight away
        WebView tour = web(tap("Living tour"));
        assertEquals("file://" + path("projects/KC1/101/att/tour/krpano.html"), shadowOf(tour).getLastLoadedUrl());
        assertTrue(tour.getSettings().getJavaScriptEnabled());
        assertTrue(tour.getSettings().getAllowFileAccess());
        assertTrue(tour.getSettings().getLoadWithOverviewMode());
        assertTrue(tour.getSettings().getUseWideViewPort());
    }

    @Test
    public void withAGyroscopeTheTourAsksForCardboardOrTheWebViewer() throws Exception {
        // Registering a gyroscope with the shadow sensor manager makes the tour tap ask how to
        // open instead of starting the web viewer.
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        openProperties();
        // One button per loop pass, in order neutral, positive, negative; each pass taps the tour
        // again because the previous dialog has closed.
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // With a gyroscope the tap starts nothing itself, so tap returns null and the dialog
            // is read instead.
            assertNull(tap("Living tour"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.OPENMODE), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(buttons[i]).performClick();
            waitFor(() -> !dialog.isShowing());
            // Read only after the dialog has closed, so the activity its button started, if any,
            // is the next one recorded.
            started[i] = shadowOf(main).getNextStartedActivity();
        }
        assertNull("cancel opens nothing", started[0]);
        assertEquals(CardboardActivity.class.getName(), started[1].getComponent().getClassName());
        // The positive button passes the tour folder, while the negative one passes the html page
        // inside it under the web viewer's URL key.
        assertEquals(path("projects/KC1/101/att/tour"), started[1].getStringExtra("path"));
        assertEquals(WebViewerActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals(path("projects/KC1/101/att/tour/krpano.html"), started[2].getStringExtra(WebViewerActivity.KEY_URL));
    }

    @Test
    public void navigationDataOpensTheUnityViewerAndImagesTheGallery() throws Exception {
        openProperties();
        Intent unity = tap("3D navigation");
        assertEquals(UnityPlayerActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals(path("projects/KC1/101/att/nav.pb"), unity.getStringExtra("path"));

        // Images are grouped into one gallery row whose label ends with the image count in
        // parentheses, here 2.
        Intent gallery = tap(main.getString(R.string.IMAGE_GALLERY) + "(2)");
        assertEquals(2, gallery.getStringArrayListExtra("imagePaths").size());
        assertTrue(gallery.getStringArrayListExtra("imagePaths").containsAll(
                Arrays.asList(path("projects/KC1/101/att/view1.jpg"), path("projects/KC1/101/att/last.jpg"))));
        // Position 1 is added here so the slider opens at the second image.
        gallery.putExtra("position", 1);
        FullScreenViewActivity slider = Robolectric.buildActivity(FullScreenViewActivity.class, gallery).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Pager pages are added after setup, so the test waits for a child before reading its
        // image.
        waitFor(() -> pager.getChildCount() > 0);
        ImageView page = pager.getChildAt(0).findViewById(R.id.imgDisplay);
        Bitmap image = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // A width of 64 shows that a real bitmap was decoded from the file.
        assertEquals(64, image.getWidth());

        // at 1x a swipe turns the page
        drag(pager, 20, 300);
        // Dragging right from x 20 to 300 brings the previous page, so item 1 becomes 0;
        // setCurrentItem without animation puts it back for the pinch.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1, false);

        // a sideways pinch, the first finger moving towards the previous page, zooms the page in
        float before = scale(page);
        // Two pointers with ids 0 and 1, shared by every event of the pinch.
        MotionEvent.PointerProperties[] fingers = {finger(0), finger(1)};
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, coords(220, 100), 0, 0, 1, 1, 0, 0, 0, 0));
        // The first finger is down at (220, 100), and the second joins at (20, 100), with its
        // pointer index shifted into the action.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, coords(220, 100, 20, 100), 0, 0, 1, 1, 0, 0, 0, 0));
        // The first finger moves to x 250, then 319, while the second sits at 0, so the span grows
        // from 200 to 250 and then to 319, a widening pinch.
        for (int span : new int[]{250, 319}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, span, MotionEvent.ACTION_MOVE, 2, fingers, coords(span, 100, 0, 100), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second finger lifts first (index 1 in the action), then the first finger ends the
        // gesture with ACTION_UP.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 330, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, coords(319, 100, 0, 100), 0, 0, 1, 1, 0, 0, 0, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 340, MotionEvent.ACTION_UP, 1, fingers, coords(319, 100), 0, 0, 1, 1, 0, 0, 0, 0));
        // Idling the main looper runs posted work, so the image matrix reflects the pinch before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scale(page) > before);
        // The item is still 1, so the pinch was not taken as a swipe.
        assertEquals(1, pager.getCurrentItem());
        // and the zoomed page pans under a swipe
        drag(pager, 20, 300);
        // The same drag that turned the page at 1x now leaves the current item at 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Sends a one-finger horizontal drag at y 100: down, four equal moves and up, then idles the
     * looper. From 20 to 300 the moves pass x 90, 160, 230 and 300.
     */
    private static void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent.PointerProperties finger(int id) {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = id;
        return finger;
    }

    /**
     * Always builds two pointer coordinates from x,y pairs. With one pair, Math.min clamps both
     * indices to that pair, so coords(319, 100) puts both pointers at (319, 100), and
     * single-pointer events read only the first.
     */
    private static MotionEvent.PointerCoords[] coords(float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[Math.min(2 * i, xy.length - 2)];
            coords[i].y = xy[Math.min(2 * i + 1, xy.length - 1)];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    /**
     * Entry 0 of the 3x3 image matrix is the x scale, which rises when the page zooms in.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[0];
    }

    /**
     * Kept so the rotation test can recreate the same activity.
     */
    private ActivityController<Vision3dActivity> visionScreen;
    private Vision3dActivity vision;

    private void openVision3d() throws Exception {
        openProperties();
        Intent intent = tap("Kitchen colours");
        // The colour row passes the vision folder under the VISION3D_PATH extra.
        assertEquals(path("projects/KC1/101/att/vision"), intent.getStringExtra("VISION3D_PATH"));
        visionScreen = Robolectric.buildActivity(Vision3dActivity.class, intent).setup();
        vision = visionScreen.get();
        // Waits for a nonzero width, since touch maps pixels through the colour map's image
        // matrix, which needs layout.
        waitFor(() -> vision.findViewById(R.id.rgbViewVision3d) != null && vision.findViewById(R.id.rgbViewVision3d).getWidth() > 0);
    }

    /** Touches the colour map at that pixel of its image. */
    private void touch(int x, int y) throws Exception {
        ImageView rgb = vision.findViewById(R.id.rgbViewVision3d);
        // Adding 0.5 aims at the pixel's centre, and mapPoints turns image coordinates into view
        // coordinates, so the tap hits that pixel whatever the scaling.
        float[] point = {x + 0.5f, y + 0.5f};
        rgb.getImageMatrix().mapPoints(point);
        rgb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        waitFor(() -> true);
    }

    private RecyclerView strip() {
        ViewGroup container = vision.findViewById(R.id.fragmentContainer);
        // Null while the fragment container is empty, meaning no variants strip is open.
        return container.getChildCount() == 0 ? null : (RecyclerView) vision.findViewById(R.id.cardView);
    }

    @Test
    public void vision3dColourTapsOpenTheVariantsOfTheExactOrNearestArea() throws Exception {
        openVision3d();
        // Pixel (20, 20) lies in the wall area, which has two variants; the same tap again closes
        // the strip.
        touch(20, 20);
        assertEquals("wall area", 2, strip().getAdapter().getItemCount());
        touch(20, 20);
        assertNull("a second tap closes the strip", strip());
        // Pixel (4, 4) matches no area exactly, so the nearest area's colour is used, which the
        // message names as the wall.
        touch(4, 4);
        assertEquals("nearest area to FA0A0A: the wall", 2, strip().getAdapter().getItemCount());
        // This tap closes the strip again, so the white pixel at (30, 16) is tested from a closed
        // state.
        touch(4, 4);
        touch(30, 16);
        assertNull("white opens nothing", strip());
    }

    @Test
    public void vision3dPaintsTheChoiceTogglesMarkerAndLabelsAndMailsTheScreen() throws Exception {
        openVision3d();
        ImageView background = vision.findViewById(R.id.imageViewVision3d);
        Bitmap scene = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The scene starts painted with each area's default variant, read as pixels of the decoded
        // bitmap.
        assertEquals("default wall", Color.rgb(0xE0, 0xB2, 0xFF), scene.getPixel(10, 16));
        assertEquals("default floor", Color.rgb(0x8D, 0x6E, 0x63), scene.getPixel(50, 16));
        View marker = vision.findViewById(R.id.markerViewVision3d);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The marker is visible at start; the test sleeps 2.6 s of real time, then polls until it
        // turns invisible.
        Thread.sleep(2600);
        waitFor(() -> marker.getVisibility() == View.INVISIBLE);

        // Touching the floor and clicking its second variant changes the pixel at (50, 16) in the
        // same bitmap object read earlier, so the scene is painted in place.
        touch(48, 16);
        RecyclerView strip = strip();
        waitFor(() -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("slate painted in", Color.rgb(0x54, 0x6E, 0x7A), scene.getPixel(50, 16));

        // The finger item makes the marker visible again.
        shadowOf(vision).clickMenuItem(R.id.nav_finger);
        assertEquals(View.VISIBLE, marker.getVisibility());
        ViewGroup labels = vision.findViewById(R.id.relativeLayoutDescriptionMaterial);
        // The cart item toggles the labels: the first click adds two, one per area, and the second
        // removes them all.
        shadowOf(vision).clickMenuItem(R.id.nav_cart);
        assertEquals(2, labels.getChildCount());
        shadowOf(vision).clickMenuItem(R.id.nav_cart);
        assertEquals(0, labels.getChildCount());

        // The mail item shares the screen as a jpg through the provider and lists one line per
        // area as code, material and room. The floor line matches the slate variant picked above.
        shadowOf(vision).clickMenuItem(R.id.nav_mail);
        Intent mail = shadowOf(vision).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri shot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calretor.domus3d360.provider", shot.getAuthority());
        assertTrue(new File(path("projects/KC1/101/att/vision/kitchen/calretor3DVision.jpg")).length() > 0);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("W01 - Sand plaster - Kitchen\n"));
        assertTrue(text, text.contains("F02 - Slate tiles - Kitchen\n"));
    }

    @Test
    public void vision3dKeepsItsProjectOnRotationAndLeavesOnAMissingVariant() throws Exception {
        openVision3d();
        // recreate runs a configuration change such as a rotation; the new instance must not
        // finish and must load its background again.
        Vision3dActivity rotated = visionScreen.recreate().get();
        assertFalse(rotated.isFinishing());
        assertNotNull(((ImageView) rotated.findViewById(R.id.imageViewVision3d)).getDrawable());

        assertTrue(new File(path("projects/KC1/101/att/vision/kitchen/wall_sand.png")).delete());
        // Removing one variant image and starting again with the same intent makes loading fail,
        // so the activity finishes and shows the loading-error toast.
        Vision3dActivity missing = Robolectric.buildActivity(Vision3dActivity.class, rotated.getIntent()).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.d3dvision_project_loading_error), ShadowToast.getTextOfLatestToast());
    }
}
