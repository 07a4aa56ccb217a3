/*
 * Tests the remote project browser opened from the start activity's menu: public paging, search,
 * ordering, the private tab with login, and the login screen itself. Static fields are both tuned,
 * such as the page size project_chunk, and read, such as finished_job, counter and
 * RemoteProjectActivity.isLoading. This lets the tests poll until loading has settled rather than
 * sleep. The menu, text and waitForList helpers are static so other test classes in the package
 * can reuse them.
 */
package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.Preferences;
import com.calretor.domus3d360.dataPersistence.SettingsPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RemoteProjectActivityTest extends AppTest {

    /** RemoteProjectActivity as the start activity's menu opens it. */
    static RemoteProjectActivity openRemote() {
        // Steps through the lifecycle by hand, not with setup, so the options menu can be built
        // between create and start; returns the visible activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_remote);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<RemoteProjectActivity> remote = Robolectric.buildActivity(RemoteProjectActivity.class, intent).create();
        // on a device the action bar's menu exists by the first frame, before any cloud reply
        menu(remote.get());
        return remote.start().postCreate(null).resume().visible().get();
    }

    /** The options menu, made by the activity as the action bar makes it. */
    static Menu menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // onCreateOptionsMenu inflates the items into the fresh MenuBuilder, so tests can fire
        // them by id; its return value is ignored.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static String text(GridView grid, int position, int id) {
        // The row is built through the adapter, so rows that are off screen can be checked as
        // well.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    static void waitForList(Activity activity, int count) throws Exception {
        // Waiting for isLoading to clear too means that a page still in flight cannot change the
        // count after the check.
        waitFor(() -> grid(activity) != null && grid(activity).getAdapter().getCount() == count && !RemoteProjectActivity.isLoading);
    }

    @Test
    public void publicListLoadsPageByPageUntilTheCloudSendsAnEmptyOne() throws Exception {
        // With pages of two, the five public projects come as 2, 2 and 1, followed by an empty
        // page that ends the paging.
        RESTinterrogations.project_chunk = 2;
        RemoteProjectActivity activity = openRemote();
        waitFor(() -> grid(activity) != null && grid(activity).getAdapter().getCount() >= 2);
        // scrolling to the end asks for the next page, until the cloud sends an empty one
        waitFor(() -> {
            // Each poll selects the last row, which asks for the next page, until finished_job
            // turns true.
            grid(activity).setSelection(grid(activity).getAdapter().getCount() - 1);
            return RESTinterrogations.finished_job;
        });
        // finished_job is set on the background thread; the last page reaches the grid after it
        waitForList(activity, 5);
        GridView grid = grid(activity);
        assertEquals("Villa al mare", text(grid, 0, R.id.remote_list_description));
        assertEquals("by Casa Design", text(grid, 0, R.id.remote_list_author));
        assertEquals("25", text(grid, 0, R.id.remote_list_ndownloads));
        assertEquals("3.00 MB", text(grid, 0, R.id.remote_list_downloadSize));
        View attico = grid.getAdapter().getView(1, null, grid);
        assertEquals("Attico in citta", ((TextView) attico.findViewById(R.id.remote_list_description)).getText());
        // INVISIBLE hides the likes view but keeps its space in the row layout.
        assertEquals(View.INVISIBLE, attico.findViewById(R.id.remote_list_likes).getVisibility());
    }

    @Test
    public void searchShowsTheMatchesAndClosingShowsAllAgain() throws Exception {
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        // Submitting the query narrows the list to two projects. Clearing it without submitting
        // and iconifying the search view brings back all five.
        activity.searchViewAndroidActionBar.setQuery("urban", true);
        waitForList(activity, 2);
        assertEquals("Attico in citta", text(grid(activity), 0, R.id.remote_list_description));
        assertEquals("Loft industriale", text(grid(activity), 1, R.id.remote_list_description));

        activity.searchViewAndroidActionBar.setQuery("", false);
        activity.searchViewAndroidActionBar.setIconified(true);
        waitForList(activity, 5);
    }

    @Test
    public void orderMenuStoresTheOrderAndReloads() throws Exception {
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        // In the default order this project comes first; each order choice re-sorts the list and
        // is saved in settings.
        assertEquals("Loft industriale", text(grid(activity), 0, R.id.remote_list_description));

        Menu menu = menu(activity);
        // performIdentifierAction fires the item as a tap would, through the activity's menu
        // handling.
        menu.performIdentifierAction(R.id.menu_remoteList_order_like, 0);
        waitFor(() -> text(grid(activity), 0, R.id.remote_list_description).equals("Attico in citta"));
        assertEquals(SettingsPreferences.Order.POPULAR, new SettingsPreferences(context()).getRemoteOrder());
        assertEquals("Villa al mare", text(grid(activity), 1, R.id.remote_list_description));

        menu.performIdentifierAction(R.id.menu_remoteList_order_dateAdded, 0);
        // Both the first and the fifth row are checked, so a list that has only partly reloaded
        // does not pass.
        waitFor(() -> text(grid(activity), 0, R.id.remote_list_description).equals("Villa al mare")
                && text(grid(activity), 4, R.id.remote_list_description).equals("Bilocale moderno"));
        assertEquals(SettingsPreferences.Order.DATE, new SettingsPreferences(context()).getRemoteOrder());
    }

    @Test
    public void privateTabAsksForALoginThenShowsTheUsersProjectsRefreshingAnExpiredToken() throws Exception {
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // With no login stored, the private tab starts the login screen with the sign-in action.
        tabs.getTabAt(1).select();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.ACTION_SIGNIN, login.getStringExtra(LoginActivity.ACTION));

        Preferences preferences = new Preferences(context());
        preferences.setLogin("anna", "casa2026");
        // Credentials and an expired token are written directly. Switching to the public tab and
        // back to private makes the activity fetch the private list, which ends with a token other
        // than the expired one.
        preferences.setAuthentication("expired");
        tabs.getTabAt(0).select();
        waitForList(activity, 5);
        tabs.getTabAt(1).select();
        waitFor(() -> grid(activity) != null && grid(activity).getAdapter().getCount() == 2);
        assertEquals("Villa privata Anna", text(grid(activity), 0, R.id.remote_list_description));
        assertEquals("Mansarda Anna", text(grid(activity), 1, R.id.remote_list_description));
        assertNotEquals("expired", preferences.getAuthentication());
    }

    /** On a screen with one row of projects, the public list stops after its third page of two. */
    @Test
    @Config(qualifiers = "h360dp")
    public void privateListStartsAtItsFirstPageAndLeavesThePublicPaging() throws Exception {
        RESTinterrogations.project_chunk = 2;
        logInAsAnna();
        RemoteProjectActivity activity = openRemote();
        waitForList(activity, 5);
        // The counter is read before the switch; it is unchanged after the private load, and
        // finished_job is still false, so the private list did not carry on with the public
        // paging.
        int counter = RESTinterrogations.counter;
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> grid(activity) != null && text(grid(activity), 0, R.id.remote_list_description).equals("Villa privata Anna"));
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals(counter, (int) RESTinterrogations.counter);
        assertFalse(RESTinterrogations.finished_job);
    }

    /**
     * Starts login with the given action and fills and submits the form only when user is
     * non-null, so sign-out passes nulls.
     */
    private static LoginActivity login(String action, String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context(), LoginActivity.class).putExtra(LoginActivity.ACTION, action)).setup().get();
        if (user != null) {
            ((EditText) activity.findViewById(R.id.login_username)).setText(user);
            ((EditText) activity.findViewById(R.id.login_password)).setText(password);
            activity.findViewById(R.id.login_btn).performClick();
        }
        return activity;
    }

    @Test
    public void loginStoresTheAccountOnlyWhenTheCloudAcceptsIt() throws Exception {
        // Covers a wrong password and empty fields. Toasts are reset each pass, so an earlier
        // toast cannot satisfy the wait.
        for (String[] wrong : new String[][]{{"anna", "nope"}, {"", ""}}) {
            ShadowToast.reset();
            LoginActivity failed = login(LoginActivity.ACTION_SIGNIN, wrong[0], wrong[1]);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(failed.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());
            assertFalse(new Preferences(context()).isLogged());
            assertFalse(failed.isFinishing());
        }

        LoginActivity activity = login(LoginActivity.ACTION_SIGNIN, "anna", "casa2026");
        // Success finishes with RESULT_OK, stores the login as user:password, marks the account
        // authenticated and flags the private list for sync.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Preferences preferences = new Preferences(context());
        assertEquals("anna:casa2026", preferences.getLogin());
        assertTrue(preferences.isAuthenticated());
        assertTrue(preferences.needsSyncPrivateRemote());

        LoginActivity signout = login(LoginActivity.ACTION_SIGNOUT, null, null);
        // Sign-out finishes at once without a wait, clearing both login and authentication.
        assertTrue(signout.isFinishing());
        assertFalse(preferences.isLogged());
        assertFalse(preferences.isAuthenticated());
        assertEquals(signout.getString(R.string.LOGOUT_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
    }
}
