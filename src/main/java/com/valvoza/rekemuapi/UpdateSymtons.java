/*
 * Daily status screen. It reads the stored ID number and API address, and fills the location
 * fields through the shared core helper. On the button press it posts the location and the five
 * symptom switches through FormTask. The tracker started in onCreate is stopped in onDestroy.
 */
package com.valvoza.rekemuapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.valvoza.rekemuapi.utils.LocationTrack;

/**
 * The daily status update: five symptoms and the location, sent with need "3".
 */
public class UpdateSymtons extends AppCompatActivity {

    LocationTrack locationTrack;
    RakemuApiCore core = new RakemuApiCore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_symtons);

        SharedPreferences sharedpreferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        final String nic_no = sharedpreferences.getString("nic_no", null);
        final String url = sharedpreferences.getString("api_url", null);

        locationTrack = core.showLocation(this);

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in name, value pairs and FormTask reads them two at a time, so
                // adding a field means adding both entries together.
                new RakemuApiCore.FormTask(UpdateSymtons.this, url).execute("apid", "YOUR_API_ID", "need", "3",
                        "nic_no", nic_no, "location", core.location(UpdateSymtons.this),
                        "fever", checked(R.id.switch_fever), "cough", checked(R.id.switch_cough),
                        "shortness_of_breath", checked(R.id.switch_shortness_of_breath),
                        "body_aches", checked(R.id.switch_body_aches), "sore_throat", checked(R.id.switch_sore_throat));
            }
        });
    }

    /**
     * Turns a switch into the form's flag: checked gives "1" and unchecked gives "0". For example,
     * fever on and cough off send fever=1 and cough=0.
     */
    private String checked(int id) {
        return ((Switch) findViewById(id)).isChecked() ? "1" : "0";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationTrack.stopListener();
    }
}
