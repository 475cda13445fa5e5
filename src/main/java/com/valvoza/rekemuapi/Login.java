/*
 * Checks the five details inputs in order when the button is pressed. Only when all are filled
 * does it commit them, with the API address and the first-run marker, and then replace itself with
 * MainActivity. MainActivity starts this screen again for as long as that marker is absent.
 */
package com.valvoza.rekemuapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The first-run details form: stores the user's details and the API address that the other
 * screens read.
 */
public class Login extends AppCompatActivity {

    /**
     * These are parallel arrays: the input at index i is saved under the key at the same index, so
     * both must keep the same length and order.
     */
    private static final int[] FIELDS = {R.id.txt_name_with_initials, R.id.txt_mobile_no, R.id.txt_nic_no, R.id.txt_gender, R.id.txt_age};
    private static final String[] KEYS = {"name_with_initials", "mobile_no", "nic_no", "gender", "age"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit();
                for (int i = 0; i < FIELDS.length; i++) {
                    EditText field = findViewById(FIELDS[i]);
                    if (field.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please enter your required details", Toast.LENGTH_LONG).show();
                        // Returning here skips commit, so values already put for earlier fields
                        // are dropped and nothing is stored.
                        return;
                    }
                    editor.putString(KEYS[i], field.getText().toString());
                }
                // "1": details given, no report yet.
                editor.putString("log_in_first_time", "1");
                editor.putString("api_url", getString(R.string.api_url));
                // commit writes synchronously, so the marker is already stored when MainActivity
                // checks for it.
                editor.commit();

                startActivity(new Intent(Login.this, MainActivity.class));
                finish();
            }
        });
    }
}
