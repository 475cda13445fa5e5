/*
 * Tests the details form. With one input left empty, the form must toast and store nothing. When
 * all five inputs are filled, the values, the first-run marker "1" and the API address must be
 * stored before MainActivity opens.
 */
package com.valvoza.rekemuapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private void fill(Login login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    @Test
    public void anEmptyFieldStoresNothing() {
        // Login is launched directly, so nothing is stored beforehand and the preferences must
        // still be empty after the click.
        Login login = launch(Login.class);
        fill(login, R.id.txt_name_with_initials, "A. B. Perera");
        fill(login, R.id.txt_mobile_no, "0771234567");
        fill(login, R.id.txt_nic_no, "901234567V");
        fill(login, R.id.txt_gender, "Female");

        login.findViewById(R.id.btnLogin).performClick();

        assertEquals("Please enter your required details", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void theFilledFormStoresTheDetailsAndOpensHome() {
        // Starting from MainActivity with empty preferences also exercises the redirect, because
        // follow fails unless Login was the activity started.
        launch(MainActivity.class);
        Login login = follow(Login.class);
        fill(login, R.id.txt_name_with_initials, "A. B. Perera");
        fill(login, R.id.txt_mobile_no, "0771234567");
        fill(login, R.id.txt_nic_no, "901234567V");
        fill(login, R.id.txt_gender, "Female");
        fill(login, R.id.txt_age, "30");

        login.findViewById(R.id.btnLogin).performClick();

        assertEquals("A. B. Perera", prefs.getString("name_with_initials", null));
        assertEquals("0771234567", prefs.getString("mobile_no", null));
        assertEquals("901234567V", prefs.getString("nic_no", null));
        assertEquals("Female", prefs.getString("gender", null));
        assertEquals("30", prefs.getString("age", null));
        assertEquals("1", prefs.getString("log_in_first_time", null));
        assertEquals(app.getString(R.string.api_url), prefs.getString("api_url", null));
        assertTrue(login.isFinishing());
        MainActivity main = follow(MainActivity.class);
        // "Report Status" is the label Home shows while the marker is "1", as MainActivityTest
        // also checks.
        assertEquals("Report Status", ((Button) main.findViewById(R.id.fab)).getText().toString());
    }
}
