/*
 * Signs the user in to or out of the cloud service, as picked by the ACTION extra of the launching
 * intent. Sign-out clears the stored login through Preferences, shows a toast and closes with
 * RESULT_OK without ever showing a layout. Sign-in shows a form. Its login button joins both
 * fields into one user:password string and passes it to a background task. Back on the UI thread,
 * a null result shows a failure toast; any other result is stored with the credentials, a sync is
 * forced and the activity closes with RESULT_OK.
 */
package com.calretor.domus3d360;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.Preferences;

public class LoginActivity extends AppCompatActivity {
    public static final String ACTION_SIGNIN = "signin"; // log in or sign out
    public static final String ACTION_SIGNOUT = "signout"; // log in or sign out

    public static final String ACTION = "action"; // The action that calls this Activity - signin or signout.
    private Button cancelButton;
    private Button loginButton;
    private EditText password;
    private Preferences preferences;
    private EditText username;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new Preferences(this);
        // Any value other than ACTION_SIGNOUT, including ACTION_SIGNIN, shows the login form.
        if (getIntent().getStringExtra(ACTION).equals(ACTION_SIGNOUT)) {
            preferences.logout();
            Toast.makeText(this,getString(R.string.LOGOUT_SUCCESSFUL),Toast.LENGTH_LONG).show();
            Log.d("LOGIN_ACTIVITY","Logout successful");
            // The result is set before onBackPressed closes the activity, so the caller receives
            // RESULT_OK.
            setResult(RESULT_OK);
            onBackPressed();

        }
        else
        {
            setContentView(R.layout.activity_login);
            username = (EditText) findViewById(R.id.login_username);
            password = (EditText) findViewById(R.id.login_password);
            loginButton = (Button) findViewById(R.id.login_btn);
            cancelButton = (Button) findViewById(R.id.cancel_btn);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields travel as one string: user u and password p give "u:p".
                    new loginExecuter().execute(username.getText().toString() + ":" + password.getText().toString());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without setResult leaves the caller with the default
                    // RESULT_CANCELED.
                    onBackPressed();
                }
            });
        }
    }

    // Login to domus cloud services and updates the Preferences
    private class loginExecuter extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... credentials) {
            if (credentials.length == 1 && credentials[0] != null && !credentials[0].isEmpty()) {
                return RESTinterrogations.login(credentials[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the login call returned nothing or the credentials string was
            // empty.
            if (result == null) {
                Toast.makeText(LoginActivity.this,getString(R.string.LOGIN_FAILED),Toast.LENGTH_LONG).show();
                Log.d("LOGIN_ACTIVITY","Login failed");
            }
            else {
                preferences.setLogin(username.getText().toString(),password.getText().toString());
                preferences.setAuthentication(result);
                preferences.forceRemotePrivateSync();
                Toast.makeText(LoginActivity.this,getString(R.string.LOGIN_SUCCESSFUL),Toast.LENGTH_LONG).show();
                Log.d("LOGIN_ACTIVITY","Login successful");

                setResult(RESULT_OK);
                onBackPressed();
            }
        }
    }


}
