/*
 * Drives the start activity against projects that are put in place first, either by downloading a
 * public project or by writing database rows and files directly. Each test builds the activity,
 * polls with waitFor until the project grid has rows, and opens a project's properties by clicking
 * its row. It then checks what the screen, the database and the storage folder hold afterwards.
 */
package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.RemoteProject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MainActivityTest extends AppTest {

    @Test
    public void downloadedProjectIsListedAndItsPropertiesDeleteIt() throws Exception {
        downloadPublic("KC2");
        // The download lands under storage in projects, then the project code, then a numeric
        // folder. The brochure check proves the attachments were written, so the final folder
        // check measures the delete and not a failed download.
        File folder = new File(storage(), "projects/KC2/102");
        assertTrue(new File(folder, "att/brochure.pdf").isFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fills asynchronously, so the test polls until exactly one row exists rather
        // than reading children right after setup.
        waitFor(() -> grid(activity).getChildCount() == 1);
        assertEquals("Attico in citta", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.local_list_description)).getText());
        assertEquals("Urban Homes", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.local_list_author)).getText());

        // Clicking the row replaces the grid with the properties view, so the name field only
        // exists once that view is shown.
        grid(activity).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.projectProperties_projectName) != null);
        assertEquals("Attico in citta", ((TextView) activity.findViewById(R.id.projectProperties_projectName)).getText());

        activity.findViewById(R.id.projectProperties_close).performClick();
        // While the views switch back, grid(activity) can be null, hence the null check before
        // counting rows.
        waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == 1);
        grid(activity).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.projectProperties_delete) != null);

        // Delete must clear both the database entry and the project folder; getLocalProjects is
        // expected to return null, not an empty list, once none remain.
        activity.findViewById(R.id.projectProperties_delete).performClick();
        waitFor(() -> grid(activity) != null && grid(activity).getAdapter().getCount() == 0);
        assertNull(DBHelper.getQueries().getLocalProjects());
        assertFalse(folder.exists());
    }

    @Test
    public void secondStartListsTheDownloadedProjects() throws Exception {
        downloadPublic("KC2");
        // Running the first instance through pause, stop and destroy ends it as a restart would,
        // so the second instance must find the project in persisted data.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(second) != null);
        assertEquals(1, grid(second).getAdapter().getCount());
    }

    /** A noon change in UTC falls on the same day in New York, and no attachment is still a project. */
    @Test
    public void propertiesOfAProjectWithoutAttachmentsShowTheDayOfItsLastChange() throws Exception {
        // The default zone is swapped for the test and restored in finally, so later tests keep
        // the original zone even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            new DBHelper(context());
            // The project is written straight into the database, the remote row first and then a
            // local row built from it, so no download and no attachment files are involved.
            RemoteProject bare = DatabaseTest.remote("9", "Bare walls");
            bare.setModificationDate("2026-11-21T12:30:00+0000");
            DBHelper.getQueries().putRemoteProject(bare);
            DBHelper.getQueries().putLocalProject(new LocalProject(bare));
            File logo = new File(storage(), "companies/C1/logo.png");
            logo.getParentFile().mkdirs();
            // The company logo is copied from the test data tree into storage at the same relative
            // path.
            Files.copy(new File("stubs/cloud/data/files/companies/C1/logo.png").toPath(), logo.toPath());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> grid(activity).getChildCount() == 1);
            grid(activity).getChildAt(0).performClick();
            waitFor(() -> activity.findViewById(R.id.projectProperties_projectDetails) != null);
            String details = ((TextView) activity.findViewById(R.id.projectProperties_projectDetails)).getText().toString();
            // GregorianCalendar months are zero-based, so 10 is the eleventh month. The change at
            // 12:30 UTC is 07:30 in New York (UTC-5), still the same day, so that day's short date
            // must appear.
            String day = DateFormat.getDateInstance(DateFormat.SHORT).format(new GregorianCalendar(2026, 10, 21).getTime());
            // The spaces around the day make it match a whole date token, and passing details as
            // the message prints the full text on failure.
            assertTrue(details, details.contains(" " + day + " "));
            // An empty attachments list shows that a project with no attachments still opens its
            // properties.
            assertEquals(0, ((ListView) activity.findViewById(R.id.projectProperties_files)).getAdapter().getCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
