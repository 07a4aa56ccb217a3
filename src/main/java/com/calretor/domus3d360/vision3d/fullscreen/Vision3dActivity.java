package com.calretor.domus3d360.vision3d.fullscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.domus3d360.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The main activity for 3Dvision functionality.
 * 1- Parse the TalkImage.xml of the project
 * 2- Load the scene
 */
public class Vision3dActivity extends AppCompatActivity
        implements HorizontalListViewFragment.Callbacks,
                    D3dVisionSceneFragment.Callbacks {

    /**
     * The same key names both the intent extra and the saved-state entry.
     */
    private final String PROJECT_DIR_PATH_KEY = "VISION3D_PATH";

    private D3dvProject d3dvProject;
    private MaterialDescription materialDescription;
    private ColorUtility colorUtils;
    private FrameLayout frameLayout;
    private Bitmap bitmapCaptured;

    private D3dvXmlParsing d3dvXmlParsing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision3d);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3dvision);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        String projectPath = null;

        // On recreation the path comes from saved state, otherwise from the launching intent.
        if (savedInstanceState != null) {
            projectPath = (String) savedInstanceState.getSerializable(PROJECT_DIR_PATH_KEY);
        } else {
            //Get the data from intent
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Log.e("3DvisionActivity", PROJECT_DIR_PATH_KEY + " must be send has intext extra");
                onUnmanagebleErrorExit();
                // Return here because the rest of onCreate needs the path.
                return;
            } else {
                projectPath= extras.getString(PROJECT_DIR_PATH_KEY);
            }
        }

        materialDescription = new MaterialDescription();
        colorUtils = new ColorUtility();
        d3dvXmlParsing = new D3dvXmlParsing();

        // Any failure while loading the project or adding the scene ends the activity through the
        // error exit. This includes a missing or empty directory.
        try {
            //1- load the project
            d3dvProject = loadProject(projectPath);

            //2- instantiate the Scene fragment with the project in parameter
            FragmentManager fragmentManager = getSupportFragmentManager();
            D3dVisionSceneFragment sceneFragment =
                    D3dVisionSceneFragment.newInstance(d3dvProject);
            fragmentManager.beginTransaction().add(R.id.sceneContainer, sceneFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            onUnmanagebleErrorExit();
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PROJECT_DIR_PATH_KEY, getIntent().getStringExtra(PROJECT_DIR_PATH_KEY));
    }

    /**
     * Callback when a variant reports an error
     * @param iteminfo has all info about this variant
     */
    @Override
    public void onVariantError(ProjectInfo3dVision iteminfo) {
        onUnmanagebleErrorExit();
    }

    /**
     * Callback when the background image reports an error
     */
    @Override
    public void onBackgroundError() {
        onUnmanagebleErrorExit();
    }

    /**
     * Shows an error message and exit from 3d visionActivity
     */
    private void onUnmanagebleErrorExit() {
        Toast.makeText(this, getString(R.string.d3dvision_project_loading_error),Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Parse the TalkImage.xml found in the first entry of the project directory
     * @param vision3DProjectPath the path of the project directory
     * @return the parsed project
     */
    private D3dvProject loadProject(String vision3DProjectPath) throws Exception {

        // listFiles returns null when the path is not a readable directory, and it gives no
        // defined order. So list[0] is whichever entry comes first, for example <path>/<first
        // entry>/TalkImage.xml. A null or empty listing throws here and reaches the catch in
        // onCreate.
        File[] list = new File(vision3DProjectPath).listFiles();
        StringBuilder builder = new StringBuilder();
        builder.append(vision3DProjectPath);
        builder.append(File.separator);
        builder.append(list[0].getName());
        builder.append(File.separator);
        builder.append("TalkImage.xml");
        File xmlAsheshFile = new File(builder.toString());
        return d3dvXmlParsing.parse(xmlAsheshFile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vision3d_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final D3dVisionSceneFragment sceneFragment =
                (D3dVisionSceneFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContainer);

        switch (item.getItemId()) {
            // Writes the captured scene as PNG to the project's screenshot file, then shares it
            // together with the current selection. PNG is lossless, so the quality value 100 has
            // no effect.
            case R.id.nav_mail:
                Bitmap bitmapfromLayout = getBitmapfromLayout();

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(d3dvProject.getScreenShot());
                    bitmapfromLayout.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try{
                        if (out != null) {
                            out.close();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                // The authority below is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException when no FileProvider with that authority is declared.
                D3dVisionEmailShareTemplateBuilder emailTemplate = new D3dVisionEmailShareTemplateBuilder();

                //send intent including the SnapShot and the FileSelected list details
                Uri uri =
                        FileProvider.getUriForFile(
                                Vision3dActivity.this,
                                this.getApplicationContext().getPackageName() + ".provider",
                                d3dvProject.getScreenShot());

                Intent emailIntent = emailTemplate.build(
                                        getString(R.string.EMAIL_3DVISION_SUBJECT, getString(R.string.app_name)),
                                        uri,
                                        d3dvProject.getCurrentSelection().values(),
                                        getString(R.string.MAIL_SIGNATURE) + " " + getString(R.string.app_name));

                // Lets the receiving mail app read the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(emailIntent);
                return true;
            case R.id.nav_finger:
                sceneFragment.toogleMarker();
                return true;
            case R.id.nav_cart:
                // The labels are built on every press, even when the press only removes them.
                List<TextView> list = materialDescription.createTextView(d3dvProject.getCurrentSelection().values(), Vision3dActivity.this);

                // Each press toggles the labels: shown if hidden, removed otherwise.
                if ( sceneFragment.isTextHidden()) {
                    sceneFragment.addTextViewToLayout(list);
                }else{
                    sceneFragment.removeTextToLayout();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Captures the scene container through its drawing cache, and the returned bitmap belongs to
     * that cache.
     */
    public Bitmap getBitmapfromLayout() {
        if(bitmapCaptured != null){
            frameLayout.removeView(frameLayout);
        }
        frameLayout = (FrameLayout) findViewById(R.id.sceneContainer);
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        bitmapCaptured = frameLayout.getDrawingCache();

        return bitmapCaptured;
    }


    @Override
    public void selectedItem(ProjectInfo3dVision item) {
        // The choice is recorded for its color area first, so a later share or label list includes
        // it.
        d3dvProject.setSelectedVariantForColorArea(item.getHexColor(), item);
        final D3dVisionSceneFragment sceneFragment =
                (D3dVisionSceneFragment)getSupportFragmentManager().findFragmentById(R.id.sceneContainer);
        sceneFragment.hideMarker();
        sceneFragment.draw(item);
    }


    @Override
    public void selectedColor(int currentColor) {

        // Get a fragment support manager to inflate new fragment
        FragmentManager fragmentManager = getSupportFragmentManager();

        D3dVisionSceneFragment sceneFragment =
                (D3dVisionSceneFragment)fragmentManager.findFragmentById(R.id.sceneContainer);


        Fragment presentFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

        int red = Color.red(currentColor);
        int green = Color.green(currentColor);
        int blue = Color.blue(currentColor);
        // Produces uppercase six-digit hex without '#': (255, 128, 0) gives "FF8000". The white
        // checks and area lookups depend on this exact form.
        String colorHexFormat = String.format("%02X%02X%02X", red, green, blue);

        // A tap while the variant list is shown closes it. A list opens only when none was open.
        if (presentFragment != null) {
            fragmentManager.beginTransaction().remove(presentFragment).commit();
        }

        // Taps on FFFFFF or FEFEFE open nothing.
        if(isNoColorArea(colorHexFormat)) return;

        ArrayList<ProjectInfo3dVision> colorList = d3dvProject.getVariantsByColorArea(colorHexFormat);

        //if there is no color area for the given color, search for the nearest one
        if (colorList == null || colorList.isEmpty()) {
            // When the exact color has no variants, the area nearest in RGB space is used instead.
            colorList     = d3dvProject.getVariantsByColorArea(
                    getNearColorArea(red, green, blue, d3dvProject.getColorAreas()));
        }

        if (presentFragment == null) {
            HorizontalListViewFragment horizontalListViewFragment = HorizontalListViewFragment.newInstance(colorList);
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, horizontalListViewFragment).commit();

            // Open description labels are removed when the list appears.
            if(!sceneFragment.isTextHidden()){
                sceneFragment.removeTextToLayout();
            }

        } else {
            // hidden the fragment
            fragmentManager.beginTransaction().remove(presentFragment).commit();
        }
    }

    /**
     * Test if a color area represent a no color area
     * @param colorHexFormat the color in hex format
     * @return return true if the given color is a no color area
     */

    private boolean isNoColorArea(String colorHexFormat) {
        return colorHexFormat.equals("FEFEFE") || colorHexFormat.equals("FFFFFF");
    }

    /**
     * Search and return the nearest color area to the given color
     * @param colorRed the red value of the color  0 <= colorRed <= 255
     * @param colorGreen the green value of the color  0 <= colorGreen <= 255
     * @param colorBlue the blue value of the color  0 <= colorBlue <= 255
     * @param colorAreas the set of color area
     * @return the name of the nearest color
     */
    private String getNearColorArea(int colorRed, int colorGreen, int colorBlue, Set<String> colorAreas) {

        String nearestColorArea = null;
        // -1 means no area has been measured yet, since real distances are never negative. An
        // empty set returns null.
        double colorDistance = -1f;

        for (String currentColorAreaHex : colorAreas) {

            //computing distance
            double distance = Math.sqrt(                        Math.pow(colorUtils.getRed(currentColorAreaHex)   - colorRed,   2)
                    +                        Math.pow(colorUtils.getGreen(currentColorAreaHex) - colorGreen, 2)
                    +                        Math.pow(colorUtils.getBlue(currentColorAreaHex)  - colorBlue,  2));
            // update nearest color
            if (colorDistance == -1 || distance <= colorDistance) {
                // Because of <=, a tie goes to the area seen later in the set's iteration order.
                // Example: a tap of (250, 0, 0) against area FF0000 gives a distance of 5.
                colorDistance = distance;
                nearestColorArea = currentColorAreaHex;
            }
        }

        return nearestColorArea;
    }

}
