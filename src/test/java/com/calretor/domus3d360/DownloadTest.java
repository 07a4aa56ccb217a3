package com.calretor.domus3d360;

import static com.calretor.domus3d360.RemoteProjectActivityTest.openRemote;
import static com.calretor.domus3d360.RemoteProjectActivityTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.RemoteProject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DownloadTest extends AppTest {

    /** The project's card, scrolled into view first when the grid shows other rows. */
    private static View item(GridView grid, String description) throws Exception {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (!((RemoteProject) grid.getAdapter().getItem(i)).getDescription().equals(description)) continue;
            int position = i;
            if (position < grid.getFirstVisiblePosition() || position > grid.getLastVisiblePosition()) {
                grid.setSelection(position);
                waitFor(() -> !grid.isLayoutRequested() && position >= grid.getFirstVisiblePosition() && position <= grid.getLastVisiblePosition());
            }
            return grid.getChildAt(position - grid.getFirstVisiblePosition());
        }
        throw new AssertionError(description + " not listed");
    }

    private static LocalProject local(String keycode) {
        new DBHelper(context());
        List<LocalProject> locals = DBHelper.getQueries().getLocalProjects();
        if (locals != null) for (LocalProject p : locals) if (p.getKeycode().equals(keycode)) return p;
        return null;
    }

    private static File stored(String path) {
        return new File(storage(), path);
    }

    @Test
    public void tappingAPublicProjectDownloadsItWithItsAttachments() throws Exception {
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        item(grid(activity), "Villa al mare").performClick();
        item(grid(activity), "Attico in citta").performClick();
        assertEquals(activity.getString(R.string.download_second_project), ShadowToast.getTextOfLatestToast());

        waitFor(() -> local("KC1") != null && grid(activity).getAdapter().getCount() == 4 && !RemoteProjectActivity.isDownloadInProgress);
        LocalProject villa = local("KC1");
        assertEquals(8, villa.getAttachments().size());
        for (String path : new String[]{"projects/KC1/101/preview.jpg", "companies/C1/logo.png", "projects/KC1/101/att/brochure.pdf",
                "projects/KC1/101/att/plan.html", "projects/KC1/101/att/nav.pb", "projects/KC1/101/att/view1.jpg",
                "projects/KC1/101/att/tour/krpano.html", "projects/KC1/101/att/tour/hotspots/hotspot-512.png",
                "projects/KC1/101/att/vision/kitchen/TalkImage.xml", "projects/KC1/101/att/vision/kitchen/rgb.png"}) {
            assertTrue(path, stored(path).isFile());
        }
        String info = new String(Files.readAllBytes(stored("projects/KC1/101/att/projectInfo.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(info, info.contains("<preview>/preview.jpg</preview>"));
        assertTrue(info, info.contains("<panosx>/att/tour/pano_complete0.jpg</panosx><panodx>/att/tour/pano_complete_r0.jpg</panodx><description>Living tour</description>"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(main).getChildCount() == 1);
        assertEquals("Villa al mare", ((TextView) grid(main).getChildAt(0).findViewById(R.id.local_list_description)).getText());
    }

    @Test
    public void searchAfterADownloadAsksTheCloud() throws Exception {
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        item(grid(activity), "Villa al mare").performClick();
        waitFor(() -> grid(activity).getAdapter().getCount() == 4 && !RemoteProjectActivity.isDownloadInProgress);
        activity.searchViewAndroidActionBar.setQuery("urban", true);
        waitForList(activity, 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void virtualTourIsConfiguredForTheViewers() throws Exception {
        downloadPublic("KC1");
        File tour = stored("projects/KC1/101/att/tour");
        String krpano = new String(Files.readAllBytes(new File(tour, "krpano.xml").toPath()), StandardCharsets.UTF_8);
        assertFalse(krpano, krpano.contains("<plugin"));
        assertTrue(krpano, krpano.contains("onstart=\"startup();\""));
        assertTrue(krpano, krpano.contains("name=\"ani_black\""));
        assertTrue(krpano, krpano.contains("url=\"hotspots/scene-hotspot-512-white.png\""));
        assertTrue(krpano, krpano.contains("<action name=\"showpic\">"));
        assertTrue(krpano, krpano.contains("<left url=\"panos/living_l.jpg\""));
        for (String pano : new String[]{"pano_complete0.jpg", "pano_complete_r0.jpg"}) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(tour, pano).getPath(), size);
            assertEquals(pano, 6144, size.outWidth);
            assertEquals(pano, 1024, size.outHeight);
        }
    }

    /** The cloud screen's private tab, logged in as anna. */
    private static RemoteProjectActivity openPrivate() throws Exception {
        logInAsAnna();
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == 2);
        return activity;
    }

    @Test
    public void tappingAPrivateProjectDownloadsItWithTheUsersToken() throws Exception {
        RemoteProjectActivity activity = openPrivate();
        item(grid(activity), "Mansarda Anna").performClick();

        waitFor(() -> local("KC7") != null && grid(activity).getAdapter().getCount() == 1);
        assertEquals(1, local("KC7").getAttachments().size());
        assertTrue(stored("projects/KC7/202/att/brochure.pdf").isFile());
        assertTrue(stored("projects/KC7/202/preview.jpg").isFile());
        assertTrue(stored("companies/C3/logo.png").isFile());
    }

    @Test
    public void aSecondPrivateProjectDownloadsAfterTheFirst() throws Exception {
        RemoteProjectActivity activity = openPrivate();
        item(grid(activity), "Mansarda Anna").performClick();
        waitFor(() -> local("KC7") != null && grid(activity).getAdapter().getCount() == 1);
        item(grid(activity), "Villa privata Anna").performClick();
        waitFor(() -> local("KC6") != null);
    }

    private static TokenActivity token(String token) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_token);
        TokenActivity activity = Robolectric.buildActivity(TokenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.token_field)).setText(token);
        activity.findViewById(R.id.token_btn).performClick();
        return activity;
    }

    @Test
    public void aKnownTokenDownloadsItsProjectAndAnUnknownOneStoresNothing() throws Exception {
        for (String unknown : new String[]{"NOPE", ""}) {
            TokenActivity failed = token(unknown);
            waitFor(failed::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        }
        assertNull(local("KC8"));

        TokenActivity activity = token("TK-4821");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        try (Cursor row = new DBHelper(context()).getReadableDatabase()
                .rawQuery("SELECT private, downloaded, project_updated FROM webproject WHERE keycode = ?", new String[]{"KC8"})) {
            assertTrue(row.moveToFirst());
            assertEquals(2, row.getInt(0));
            assertEquals(1, row.getInt(1));
            assertTrue(Math.abs(row.getLong(2) - System.currentTimeMillis()) < 60000);
        }
        assertTrue(stored("projects/KC8/301/att/brochure.pdf").isFile());
        assertTrue(stored("projects/KC8/301/preview.jpg").isFile());
    }
}
