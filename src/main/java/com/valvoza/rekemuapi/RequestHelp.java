/*
 * Screen for asking for help. It reads the stored identity details and API address once in
 * onCreate and fills the location fields through the shared core helper. On the button press it
 * posts the help text with those details through FormTask. The location tracker started in
 * onCreate is stopped in onDestroy.
 */
package com.valvoza.rekemuapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvoza.rekemuapi.utils.LocationTrack;

/**
 * Asks for help: what is needed and where, sent with need "4".
 */
public class RequestHelp extends AppCompatActivity {

    LocationTrack locationTrack;
    RakemuApiCore core = new RakemuApiCore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_help);

        SharedPreferences sharedpreferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        // The values are read once and captured by the listener, so a change to the preferences
        // while the screen is open is not sent.
        final String name_with_initials = sharedpreferences.getString("name_with_initials", null);
        final String mobile_no = sharedpreferences.getString("mobile_no", null);
        final String nic_no = sharedpreferences.getString("nic_no", null);
        final String url = sharedpreferences.getString("api_url", null);

        locationTrack = core.showLocation(this);

        findViewById(R.id.btnRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtHelp = findViewById(R.id.txt_help);
                // Only the help text is checked. The location sent is whatever the two location
                // fields hold at the moment of the press, whether or not the user edited them.
                if (txtHelp.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter your required details", Toast.LENGTH_LONG).show();
                    return;
                }
                new RakemuApiCore.FormTask(RequestHelp.this, url).execute("apid", "YOUR_API_ID", "need", "4",
                        "nic_no", nic_no, "mobile_no", mobile_no, "name_with_initials", name_with_initials,
                        "location", core.location(RequestHelp.this), "help", txtHelp.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationTrack.stopListener();
    }
}
