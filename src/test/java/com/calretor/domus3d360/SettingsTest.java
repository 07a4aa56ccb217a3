/*
 * Drives MainActivity under Robolectric and checks the settings screen. Each test first calls
 * openSettings, which fills the controller and main fields that back() and first() then read. The
 * tests act on the settings views, then check one of three things: the values stored through
 * SettingsPreferences or Preferences, the intents the activity started, or the project grid after
 * going back.
 */
package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.domus3d360.dataPersistence.Preferences;
import com.calretor.domus3d360.dataPersistence.SettingsPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds a new activity on every call and replaces both fields, so a test that calls it twice
     * loses its earlier activity; the settings_login view is what marks the settings screen as
     * shown.
     */
    private void openSettings() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menu_main_settings);
        waitFor(() -> main.findViewById(R.id.settings_login) != null);
    }

    /**
     * The grid being found again is what marks the return from settings to the project list.
     */
    private void back() throws Exception {
        main.onBackPressed();
        waitFor(() -> grid(main) != null);
    }

    /**
     * Asks the adapter for the view at position 0 instead of reading the grid's children, so the
     * text is there whether or not the grid has laid out its rows.
     */
    private String first() {
        return ((TextView) grid(main).getAdapter().getView(0, null, grid(main))
                .findViewById(R.id.local_list_description)).getText().toString();
    }

    @Test
    public void localOrderReordersTheStartList() throws Exception {
        // With these two projects, the popular order puts "Attico in citta" first and the recent
        // order puts "Loft industriale" first, so each order is told apart by the first
        // description.
        downloadPublic("KC2");
        downloadPublic("KC4");
        openSettings();
        main.findViewById(R.id.settings_order_popular).performClick();
        assertEquals(SettingsPreferences.Order.POPULAR, new SettingsPreferences(main).getLocalOrder());
        back();
        assertEquals("Attico in citta", first());

        // Reopens settings on the same activity through the menu rather than calling openSettings,
        // which would build a new activity and drop the one whose list is being checked.
        shadowOf(main).clickMenuItem(R.id.menu_main_settings);
        waitFor(() -> main.findViewById(R.id.settings_order_recent) != null);
        main.findViewById(R.id.settings_order_recent).performClick();
        back();
        assertEquals("Loft industriale", first());
    }

    @Test
    public void clearCacheEmptiesTheStartListUntilTheNextDownload() throws Exception {
        downloadPublic("KC2");
        openSettings();
        main.findViewById(R.id.settings_clearCache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.CLEAR_SERVER_CACHE_CONFIRM), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming with the positive button is what leads to the CACHE_DELETED toast checked
        // below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(main.getString(R.string.CACHE_DELETED), ShadowToast.getTextOfLatestToast());
        back();
        assertEquals(0, grid(main).getAdapter().getCount());

        // as after a download from the cloud projects
        downloadPublic("KC3");
        // After clearing, the test does not expect the download alone to show in the list; only
        // after this call and a pause/resume cycle does it wait for exactly one entry.
        new Preferences(main).forceLocalUpdate();
        controller.pause().resume();
        waitFor(() -> grid(main) != null && grid(main).getAdapter().getCount() == 1);
        assertEquals("Casale in collina", first());
    }

    @Test
    public void loginLinkFollowsTheLoginState() throws Exception {
        openSettings();
        TextView login = main.findViewById(R.id.settings_login);
        assertEquals(main.getString(R.string.ACCOUNT_LOGIN), login.getText().toString());
        login.performClick();
        Intent signin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.ACTION_SIGNIN, signin.getStringExtra(LoginActivity.ACTION));

        // The login is stored before RESULT_OK is delivered, so the activity sees the signed-in
        // state when it handles the sign-in result and relabels the link to sign out.
        new Preferences(main).setLogin("anna", "casa2026");
        shadowOf(main).receiveResult(signin, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.ACCOUNT_SIGNOUT), login.getText().toString());
        login.performClick();
        assertEquals(LoginActivity.ACTION_SIGNOUT, shadowOf(main).getNextStartedActivity().getStringExtra(LoginActivity.ACTION));
    }

    @Test
    public void qualitySwitchesFeedbackAndCredits() throws Exception {
        openSettings();
        SettingsPreferences preferences = new SettingsPreferences(main);
        ((SeekBar) main.findViewById(R.id.settings_navigation_speed)).setProgress(2);
        assertEquals(2, preferences.getNavigationQuality());
        assertEquals(main.getString(R.string.HIGHT_QUALITY),
                ((TextView) main.findViewById(R.id.settings_navigation_speedDescription)).getText().toString());
        // One click each is expected to leave both switches on, so the test assumes both start
        // off.
        main.findViewById(R.id.settings_navigation_switchJoystick).performClick();
        main.findViewById(R.id.settings_navigation_customShader).performClick();
        assertTrue(preferences.getSwitchJoystick());
        assertTrue(preferences.getCustomShader());

        main.findViewById(R.id.settings_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.MAIL_DEST), mail.getDataString());
        assertEquals(main.getString(R.string.EMAIL_PROJECT_SUBJECT, main.getString(R.string.app_name)), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.settings_credits).performClick();
        Intent credits = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        // Building CreditsActivity with the captured intent checks that the activity starts from
        // it without throwing.
        Robolectric.buildActivity(CreditsActivity.class, credits).setup();
    }
}
