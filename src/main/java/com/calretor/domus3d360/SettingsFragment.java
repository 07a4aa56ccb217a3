/*
 * Settings screen that binds controls to SettingsPreferences: list order, navigation quality,
 * joystick and shader switches, plus sign-in or sign-out, cache clearing, feedback mail and
 * credits. onCreateView finds the views, setSettings attaches the listeners once, and
 * updateSettings copies stored values into the controls. updateSettings runs again in onResume and
 * after a successful LoginActivity result, so the login label follows the account state. Order
 * changes are both stored and pushed to the host through OnGuiUpdateListener. Clearing the cache
 * cancels the download task, deletes the database, resets static fields on RemoteProjectActivity
 * and RESTinterrogations, and clears Preferences.
 */
package com.calretor.domus3d360;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.Preferences;
import com.calretor.domus3d360.dataPersistence.SettingsPreferences;
import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;

public class SettingsFragment extends Fragment {
    /**
     * Seek bar maximum, giving three positions: 0 for low, 1 for medium and 2 for high quality.
     */
    private static final int MAX_NAVIGATION_SPEED = 2;
    /**
     * Request code used when starting LoginActivity and checked in onActivityResult.
     */
    private static final int LOGIN_RESULT = 1;
    private SettingsPreferences preferences;
    private TextView login;
    private RadioGroup orderBy;
    private SeekBar navigationSpeed;
    private TextView navigationSpeedDescription, clearCache, feedback, credits;
    private OnGuiUpdateListener listener;

    private Switch switchNavigationJoystick, customShader, shareUsageStatistics;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        preferences = new SettingsPreferences(getContext());
        login = (TextView) view.findViewById(R.id.settings_login);
        orderBy = (RadioGroup) view.findViewById(R.id.settings_orderby);
        navigationSpeed = (SeekBar) view.findViewById(R.id.settings_navigation_speed);
        navigationSpeedDescription = (TextView) view.findViewById(R.id.settings_navigation_speedDescription);
        switchNavigationJoystick = (Switch) view.findViewById(R.id.settings_navigation_switchJoystick);
        customShader = (Switch)view.findViewById(R.id.settings_navigation_customShader);
        shareUsageStatistics = (Switch)view.findViewById(R.id.settings_share_stats);
        clearCache = (TextView) view.findViewById(R.id.settings_clearCache);
        feedback = (TextView) view.findViewById(R.id.settings_feedback);
        credits = (TextView) view.findViewById(R.id.settings_credits);

        // Listeners are attached before values are loaded. The check() and setProgress() calls in
        // updateSettings can therefore fire the order and seek-bar listeners, which store the same
        // value back and call listener.setOrder again.
        setSettings();
        updateSettings();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface gets a stub that logs and shows a toast on every setOrder,
        // so setSettings never calls a null listener.
        if(context instanceof OnGuiUpdateListener)
            listener = (OnGuiUpdateListener) context;
        else
            listener = new OnGuiUpdateListener() {
                @Override
                public void setOrder(SettingsPreferences.Order order) {
                    showError();
                }

                private void showError() {
                    Log.e(SettingsFragment.class.getSimpleName(), "Context should implements the listener!");
                    Toast.makeText(getActivity(), "Context should implements the listener!", Toast.LENGTH_SHORT).show();

                }
            };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login or logout result refreshes here; onResume refreshes as well.
        if(requestCode == LOGIN_RESULT && resultCode == Activity.RESULT_OK)
            updateSettings();
    }

    private void setSettings() {
        // Pushes the stored order to the host at startup. This relies on onAttach having set
        // listener, which Android runs before onCreateView.
        listener.setOrder(preferences.getLocalOrder());
        orderBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts from the stored order, so a checked id matching no case, such as -1 after
                // the group is cleared, keeps the current value.
                SettingsPreferences.Order order = preferences.getLocalOrder();
                switch (group.getCheckedRadioButtonId()){
                    case R.id.settings_order_date:
                        order = SettingsPreferences.Order.DATE;
                        break;
                    case R.id.settings_order_popular:
                        order = SettingsPreferences.Order.POPULAR;
                        break;
                    case R.id.settings_order_recent:
                        order = SettingsPreferences.Order.RECENT;
                        break;
                }
                preferences.setLocalOrder(order);
                listener.setOrder(order);
            }
        });
        navigationSpeed.setMax(MAX_NAVIGATION_SPEED);
        setProgressbarDescription(preferences.getNavigationQuality());
        navigationSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every change is persisted at once, including changes made by setProgress in
                // updateSettings.
                preferences.setNavigationQuality(i);
                setProgressbarDescription(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Click listeners, unlike checked-change listeners, do not fire on setChecked, so
        // updateSettings does not write the switch values back.
        switchNavigationJoystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setSwitchJoystick( switchNavigationJoystick.isChecked());
            }
        });
        customShader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setCustomShader(customShader.isChecked());
            }
        });
        // The statistics switch is hidden but still bound and refreshed by updateSettings.
        shareUsageStatistics.setVisibility(View.GONE);
        shareUsageStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setShareUsageStats( shareUsageStatistics.isChecked());
            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.CLEAR_SERVER_CACHE))
                        .setMessage(getString(R.string.CLEAR_SERVER_CACHE_CONFIRM))
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue with delete operation
                                RemoteProjectActivity.counter_execute = 0;
                                // Resets RemoteProjectActivity's static download state before the
                                // data is cleared.
                                RemoteProjectActivity.downloading = false;
                                clearApplicationData();
                                // Clears Preferences after the database is deleted; updateSettings
                                // then redraws the controls from whatever the stores now return.
                                new Preferences(getContext()).clear();
                                updateSettings();
                                Toast.makeText(getActivity(), getString(R.string.CACHE_DELETED), Toast.LENGTH_SHORT).show();
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI restricts the chooser to mail apps, with the
                // recipient taken from resources.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.MAIL_DEST)));
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.EMAIL_PROJECT_SUBJECT, getString(R.string.app_name)) ); // This is the subject
                // The body starts with three blank lines so the user types above the signature and
                // app name.
                email.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\n%s",getString(R.string.MAIL_SIGNATURE)+ " " +  getString(R.string.app_name)) ); //Signature and the app name

                startActivity(email);
            }
        });
        credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment.this.startActivity(new Intent(getActivity(),CreditsActivity.class));
            }
        });
    }

    /**
     * Maps 0 to low and MAX_NAVIGATION_SPEED (2) to high. Any other value, such as 1, falls to
     * medium, because a Java switch matches by value wherever default sits.
     */
    private void setProgressbarDescription(int i) {
        switch (i){
            case 0:
                navigationSpeedDescription.setText(getString(R.string.LOW_QUALITY));
                break;
            default:
                navigationSpeedDescription.setText(getString(R.string.MEDIUM_QUALITY));
                break;
            case MAX_NAVIGATION_SPEED:
                navigationSpeedDescription.setText(getString(R.string.HIGHT_QUALITY));
                break;
        }
    }

    /**
     * Rebinds the login view on every call, because both the label and the LoginActivity action
     * extra depend on the current login state. Both paths use LOGIN_RESULT.
     */
    private void updateSettings() {
        if(preferences.isLogged()){
            login.setText(getString(R.string.ACCOUNT_SIGNOUT));
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra(LoginActivity.ACTION, LoginActivity.ACTION_SIGNOUT), LOGIN_RESULT);
                }
            });
        }else {
            login.setText(getString(R.string.ACCOUNT_LOGIN));
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra(LoginActivity.ACTION, LoginActivity.ACTION_SIGNIN), LOGIN_RESULT);
                }
            });
        }
        // An order matching none of the three cases leaves the radio group unchanged.
        switch (preferences.getLocalOrder()){
            case DATE:
                orderBy.check(R.id.settings_order_date);
                break;
            case RECENT:
                orderBy.check(R.id.settings_order_recent);
                break;
            case POPULAR:
                orderBy.check(R.id.settings_order_popular);
                break;
        }
        navigationSpeed.setProgress(preferences.getNavigationQuality());
        switchNavigationJoystick.setChecked(preferences.getSwitchJoystick());
        customShader.setChecked(preferences.getCustomShader());
        shareUsageStatistics.setChecked(preferences.getShareUsageStats());
    }

    /**
     * Implemented by the host to apply the list order chosen here.
     */
    public interface OnGuiUpdateListener{
        void setOrder(SettingsPreferences.Order order);
    }

    /**
     * Cancels the running download task with interruption allowed, deletes the database, then puts
     * the shared static counters, flags, search text and list back to their initial values.
     */
    private void clearApplicationData() {
        //stop thread download ds3d
        if(RemoteProjectActivity.task != null)
            RemoteProjectActivity.task.cancel(true);

        //Delete database

        getContext().deleteDatabase(DBHelper.DATABASE_NAME);

        RESTinterrogations.counter = 0;
        RESTinterrogations.finished_job = false;


        RemoteProjectActivity.list = null;
        RemoteProjectActivity.isLoading = false;
        RemoteProjectActivity.research = "";
        RemoteProjectActivity.size_array = 0;

    }
}
