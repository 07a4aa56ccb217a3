package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends AppTest {

    @Test
    public void downloadedProjectIsListedAndItsPropertiesDeleteIt() throws Exception {
        downloadPublic("KC2");
        File folder = new File(storage(), "projects/KC2/102");
        assertTrue(new File(folder, "att/brochure.pdf").isFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(activity).getChildCount() == 1);
        assertEquals("Attico in citta", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.local_list_description)).getText());
        assertEquals("Urban Homes", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.local_list_author)).getText());

        grid(activity).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.projectProperties_projectName) != null);
        assertEquals("Attico in citta", ((TextView) activity.findViewById(R.id.projectProperties_projectName)).getText());

        activity.findViewById(R.id.projectProperties_close).performClick();
        waitFor(() -> grid(activity) != null && grid(activity).getChildCount() == 1);
        grid(activity).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.projectProperties_delete) != null);

        activity.findViewById(R.id.projectProperties_delete).performClick();
        waitFor(() -> grid(activity) != null && grid(activity).getAdapter().getCount() == 0);
        assertNull(DBHelper.getQueries().getLocalProjects());
        assertFalse(folder.exists());
    }

    @Test
    public void secondStartListsTheDownloadedProjects() throws Exception {
        downloadPublic("KC2");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grid(second) != null);
        assertEquals(1, grid(second).getAdapter().getCount());
    }
}
