package com.calretor.domus3dviewer.navigation3d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Unity 3D navigation viewer, a host program that is not rebuilt here: it only
 * shows the "path" extra it was started with.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView path = new TextView(this);
        path.setText(getIntent().getStringExtra("path"));
        setContentView(path);
    }
}
