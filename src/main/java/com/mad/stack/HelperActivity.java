package com.mad.stack;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains the two modes. Its button turns the helper off for later starts and closes it.
 */
public class HelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before finish so later starts skip this screen. The settings switch can
                // turn it back on.
                PreferenceManagerUtils.setShowHelper(HelperActivity.this, false);
                finish();
            }
        });
    }
}
