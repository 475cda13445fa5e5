/*
 * Drives ReportSymtons as a user would, through Home's Report Status button with the marker "1".
 * It checks the post that reaches ApiServer and what is stored afterwards, the input checks, the
 * failure path, the location fields and the listener's lifetime, the delayed GPS refill, the
 * settings alert, the no-network layout, the permission prompts and the daily reminder alarm. Each
 * test relies on AppTestBase's granted permissions, GPS fix and running server, unless it changes
 * them first.
 */
package com.valvoza.rekemuapi;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ReportSymtonsTest extends AppTestBase {

    /** Opens the form from Home's "Report Status", as a person does. */
    private ReportSymtons openForm() {
        // Marker "1" makes Home offer Report Status. The click only records a started intent,
        // which follow then builds into the form.
        storeDetails("1");
        launch(MainActivity.class).findViewById(R.id.fab).performClick();
        return follow(ReportSymtons.class);
    }

    private String text(ReportSymtons form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void fillForm(ReportSymtons form) {
        ((EditText) form.findViewById(R.id.txt_address)).setText("12 Galle Road, Colombo");
        ((EditText) form.findViewById(R.id.txt_family_members)).setText("4");
        ((EditText) form.findViewById(R.id.txt_elder_relations)).setText("Grandmother");
        ((Switch) form.findViewById(R.id.switch_fever)).setChecked(true);
        ((Switch) form.findViewById(R.id.switch_visited_foreign_country)).setChecked(true);
        // Clicking radio_no gives the radio group a checked answer, which the incomplete-form test
        // later clears to trigger the check.
        form.findViewById(R.id.radio_no).performClick();
    }

    @Test
    public void theReportReachesTheServerAndIsRemembered() throws Exception {
        ReportSymtons form = openForm();
        fillForm(form);

        form.findViewById(R.id.btnRecord).performClick();
        // The wait runs the looper until the form finishes, which the success handling does once
        // the answer has been parsed.
        await(form::isFinishing);

        Map<String, String> sent = server.received.get(0);
        // The received map keeps the posted order, so keys and values are compared as arrays.
        // Fever is sent as "1", while the other answers here are sent as "Yes" or "No".
        assertArrayEquals(new String[]{"apid", "need", "nic_no", "mobile_no", "name_with_initials", "location", "address",
                "family_members", "elder_relations", "co_patient_in_family", "contact_co_patient", "visited_foreign_country",
                "fever", "cough", "shortness_of_breath"}, sent.keySet().toArray());
        assertArrayEquals(new String[]{"YOUR_API_ID", "1", "901234567V", "0771234567", "A. B. Perera", "6.9271,79.8612",
                "12 Galle Road, Colombo", "4", "Grandmother", "No", "No", "Yes", "1", "No", "No"}, sent.values().toArray());
        // A recorded report moves the marker from "1" to "2" and keeps some of the answers in the
        // preferences.
        assertEquals("2", prefs.getString("log_in_first_time", null));
        assertEquals("Grandmother", prefs.getString("elder_relations", null));
        assertEquals("Yes", prefs.getString("visited_foreign_country", null));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("success", false));
        // The message must contain the ID number that was sent, which shows it comes from the
        // server's answer.
        assertTrue(main.getStringExtra("msg").contains("901234567V"));
    }

    @Test
    public void anIncompleteFormSendsNothing() throws Exception {
        ReportSymtons form = openForm();
        fillForm(form);
        ((EditText) form.findViewById(R.id.txt_family_members)).setText("");
        // The first check uses an empty family-members count with everything else filled.
        form.findViewById(R.id.btnRecord).performClick();
        assertEquals("Please enter your required details", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.txt_family_members)).setText("4");
        ((android.widget.RadioGroup) form.findViewById(R.id.radio_group_contact_co_patient)).clearCheck();
        // The second check restores the count and clears the radio group. Resetting the toasts
        // makes the next assertion prove a new toast, not the first one.
        ShadowToast.reset();
        form.findViewById(R.id.btnRecord).performClick();
        assertEquals("Please enter your required details", ShadowToast.getTextOfLatestToast());
        shadowOf(form.getMainLooper()).idle();
        // After both presses the server must have received nothing.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void withTheServerDownTheErrorShows() throws Exception {
        ReportSymtons form = openForm();
        fillForm(form);
        // Stopping the server after the form opens makes the post fail. The error is then toasted,
        // the loading dialog closes and the form stays open.
        server.stop();

        form.findViewById(R.id.btnRecord).performClick();
        await(() -> ShadowToast.showedToast("Error has occurred."));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void theFixShowsAndTheListenerStopsWithTheForm() {
        storeDetails("1");
        launch(MainActivity.class).findViewById(R.id.fab).performClick();
        // A controller is kept instead of using follow, so the test can drive the form through
        // destroy.
        ActivityController<ReportSymtons> controller = Robolectric.buildActivity(ReportSymtons.class, shadowOf(app).getNextStartedActivity()).setup();
        ReportSymtons form = controller.get();

        assertEquals("6.9271", text(form, R.id.txt_latitude));
        assertEquals("79.8612", text(form, R.id.txt_longitude));
        // A listener must be registered while the form is alive and must be gone once the form is
        // destroyed.
        assertTrue(!shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theGpsButtonRefillsTheFixAfterFiveSeconds() {
        ReportSymtons form = openForm();
        // The new fix is planted after the form has shown the first one, so the fields change only
        // when the button reads the fix again.
        setFix(7.2906, 80.6337);

        form.findViewById(R.id.btn_report_gps).performClick();
        assertEquals("Loading...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // At four seconds the old latitude must still show, and one more second brings the new
        // one, so the refill happens at the five-second mark.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("6.9271", text(form, R.id.txt_latitude));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("7.2906", text(form, R.id.txt_latitude));
        assertEquals("80.6337", text(form, R.id.txt_longitude));
    }

    @Test
    public void withNoProviderTheSettingsAlertShows() {
        // With both providers off, LocationTrack reports that it cannot get a location, so the
        // toast and the settings alert are expected.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ReportSymtons form = openForm();

        assertEquals("Please enable GPS access.", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(form.getMainLooper()).idle();
        // The OK button must start the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutNetworkTheMainLayoutShows() {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkConnected return false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ReportSymtons form = openForm();

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The form then shows a layout with a container but without the location fields.
        assertNotNull(form.findViewById(R.id.container));
        assertNull(form.findViewById(R.id.txt_latitude));
    }

    @Test
    public void aRefusedPermissionIsExplainedAndAskedAgain() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ReportSymtons form = openForm();
        String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
        // When the permissions are denied, the form asks for both location permissions itself.
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked);

        // With the rationale flag set, a denied result must bring up the explanation dialog, and
        // its OK button must ask again with request code 101.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        form.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("These permissions are mandatory for the application. Please allow access.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        shadowOf(form).clearNextStartedActivities();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(101, shadowOf(form).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionsGrantedAtThePromptOpenTheForm() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ReportSymtons prompted = openForm();
        String[] asked = shadowOf(prompted).getLastRequestedPermission().requestedPermissions;

        // Granting the permissions and reporting success must finish the prompting form and open a
        // new one that shows the fix and can post.
        shadowOf(app).grantPermissions(asked);
        prompted.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(prompted.isFinishing());
        ReportSymtons form = follow(ReportSymtons.class);
        assertEquals("6.9271", text(form, R.id.txt_latitude));
        fillForm(form);
        form.findViewById(R.id.btnRecord).performClick();
        await(form::isFinishing);
        assertEquals(1, server.received.size());
    }

    @Test
    public void aDailyReminderIsScheduledAndOpensHome() throws Exception {
        // The clock is read before the form opens, and the alarm must fire eight hours later, on
        // the hour, repeating daily. For example, a start at 14:35 expects a trigger at 22:00 on
        // the same day of the year.
        Calendar expected = Calendar.getInstance();
        openForm();
        expected.add(Calendar.HOUR_OF_DAY, 8);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, trigger.get(Calendar.MINUTE));

        // Sending the alarm's PendingIntent delivers the broadcast and idling lets the receiver
        // post. The notification's tap intent must then open MainActivity.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
