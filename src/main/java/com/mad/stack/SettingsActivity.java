/*
 * Shows a toolbar whose up arrow closes the screen and a switch bound to the show_helper
 * preference. The switch starts with the stored value, and each toggle writes the new state at
 * once, so no save step is needed.
 */
package com.mad.stack;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CompoundButton showHelper = findViewById(R.id.showHelper);
        // The stored state is set before the listener is attached, so loading it does not write it
        // back.
        showHelper.setChecked(PreferenceManagerUtils.isShowHelper(this));
        showHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManagerUtils.setShowHelper(SettingsActivity.this, isChecked);
            }
        });
    }
}
