package com.calretor.domus3d360;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's credits, opened from the settings.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
    }
}
