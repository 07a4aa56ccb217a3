/*
 * Hosts a WebViewerFragment built from intent extras. The connection-mode prefix and the URL are
 * joined into one address, and four booleans switch JavaScript, overview mode, file access and
 * wide viewport. The action bar's up arrow behaves like back.
 */
package com.calretor.domus3d360;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

public class WebViewerActivity extends AppCompatActivity {

    public static final String KEY_URL = "connection_url";

    public static final String JAVASCRIPT = "javascript";

    public static final String OVERVIEW = "overview";

    public static final String FILES = "files";

    public static final String VIEWPORT = "viewport";

    public static final String KEY_CONNECTION_MODE = "connection_mode";
    public static final String CONNECTION_MODE_FILE = "file://";
    public static final String CONNECTION_MODE_HTTP = "http://";
    public static final String CONNECTION_MODE_HTTPS = "https://";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_viewer);

        Intent intent = getIntent();
        String connectionMode = intent.getStringExtra(KEY_CONNECTION_MODE);
        String url = intent.getStringExtra(KEY_URL);
        boolean js = intent.getBooleanExtra(JAVASCRIPT, false);
        boolean overview = intent.getBooleanExtra(OVERVIEW, false);
        boolean files = intent.getBooleanExtra(FILES, false);
        boolean viewport = intent.getBooleanExtra(VIEWPORT, false);

        if(connectionMode == null || url == null){
            connectionMode = "";
            url = "";
        }

        // replace commits a new fragment on each onCreate, including when the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_webViewer_fragmentContainer,
                WebViewerFragment.create(connectionMode + url, js, overview, files, viewport)).commit();

        Log.d("WEBVIEW", connectionMode+url);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home (up) item is handled; anything else goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
