/*
 * Entry screen that first looks for the first-run marker in the shared preferences, and sends the
 * user to Login and closes itself when the marker is missing. Otherwise it toasts any message
 * passed back by a finished report. It shows Home on a fresh start and swaps the Home, History or
 * About fragment into the container as the tab buttons are pressed.
 */
package com.valvoza.rekemuapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valvoza.rekemuapi.ui.about.AboutFragment;
import com.valvoza.rekemuapi.ui.history.HistoryFragment;
import com.valvoza.rekemuapi.ui.home.HomeFragment;

/**
 * The launcher: Home, History and About tabs, the message of a finished report, and the details
 * form on the first run.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedpreferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        if (!sharedpreferences.contains("log_in_first_time")) {
            startActivity(new Intent(MainActivity.this, Login.class));
            finish();
            // Returning stops the layout and listeners from being set up for an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_main);

        if (getIntent().getBooleanExtra("success", false)) {
            Toast.makeText(getApplicationContext(), getIntent().getStringExtra("msg"), Toast.LENGTH_LONG).show();
        }

        findViewById(R.id.nav_home).setOnClickListener(this);
        findViewById(R.id.nav_history).setOnClickListener(this);
        findViewById(R.id.nav_about).setOnClickListener(this);
        // After recreation the fragment manager restores the shown fragment itself, so adding Home
        // again would replace the tab the user was on.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_history) {
            show(new HistoryFragment());
        } else if (v.getId() == R.id.nav_about) {
            show(new AboutFragment());
        } else {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever is in the container, so each tab press builds a new fragment
        // instance instead of reusing the old one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
