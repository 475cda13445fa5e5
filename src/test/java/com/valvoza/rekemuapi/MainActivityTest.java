/*
 * Tests MainActivity in each preferences state that AppTestBase stores. With marker "1", Home
 * shows the stored details and opens the report form. With "2", it offers the status update and
 * help screens. The tabs must swap fragments, a passed message must be toasted, and with no
 * details the details form must start.
 */
package com.valvoza.rekemuapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.valvoza.rekemuapi.ui.about.AboutFragment;
import com.valvoza.rekemuapi.ui.history.HistoryFragment;
import com.valvoza.rekemuapi.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeShowsDetailsAndReportStatusOpensTheReportForm() {
        storeDetails("1");
        MainActivity main = launch(MainActivity.class);

        assertEquals("Mobile Number: 0771234567", ((TextView) main.findViewById(R.id.txtHomeMobileNo)).getText().toString());
        assertEquals("Name with initials: A. B. Perera", ((TextView) main.findViewById(R.id.txtHomeNameWithInitials)).getText().toString());
        assertEquals("NIC Number: 901234567V", ((TextView) main.findViewById(R.id.txtHomeNicNo)).getText().toString());
        Button action = main.findViewById(R.id.fab);
        assertEquals("Report Status", action.getText().toString());
        action.performClick();
        // follow asserts which activity was started, so this fails unless the click started
        // ReportSymtons.
        follow(ReportSymtons.class);
    }

    @Test
    public void afterTheReportHomeOpensUpdateAndHelp() {
        // "2" is the state a recorded report leaves, as ReportSymtonsTest's successful report
        // shows.
        storeDetails("2");
        MainActivity main = launch(MainActivity.class);

        Button action = main.findViewById(R.id.fab);
        assertEquals("Update Status", action.getText().toString());
        action.performClick();
        follow(UpdateSymtons.class);
        // The help button is looked up on main, because follow builds a separate activity.
        Button help = main.findViewById(R.id.fab_request);
        assertEquals("Help Needed", help.getText().toString());
        help.performClick();
        follow(RequestHelp.class);
    }

    @Test
    public void tabsShowTheirFragments() {
        storeDetails("2");
        MainActivity main = launch(MainActivity.class);

        main.findViewById(R.id.nav_history).performClick();
        // Fragment transactions commit asynchronously, so the looper is idled before each check of
        // the container.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
        main.findViewById(R.id.nav_about).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        main.findViewById(R.id.nav_home).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void theReportsMessageIsToasted() {
        storeDetails("2");
        // The intent carries the same extras that FormTask puts on a successful answer.
        Intent intent = new Intent(app, MainActivity.class).putExtra("success", true).putExtra("msg", "Recorded.");
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertEquals("Recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDetailsTheDetailsFormStarts() {
        // Nothing is stored first, so MainActivity finds no marker, finishes and starts Login.
        MainActivity main = launch(MainActivity.class);

        assertTrue(main.isFinishing());
        follow(Login.class);
    }
}
