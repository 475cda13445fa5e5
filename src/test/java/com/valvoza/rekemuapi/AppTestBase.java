/*
 * Shared Robolectric setup for the app's tests. Before each test it opens the app's shared
 * preferences, grants both location permissions, plants a last known GPS fix and starts ApiServer
 * on port 80; after each test it stops the server. Subclasses use the helpers to store the details
 * a filled form would store, to launch or follow activities, and to run the main looper while
 * AsyncTasks work.
 */
package com.valvoza.rekemuapi;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The scene of every job: the stand-in server running, location permissions held and a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedPreferences prefs;
    protected LocationManager locationManager;
    protected ApiServer server;

    @Before
    public void startScene() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        // Permissions are granted before any activity is built, because LocationTrack's
        // constructor needs them to request updates.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // LocationTrack seeds its value from this last known fix, which is why the screens'
        // latitude field shows 6.9271 in the tests.
        setFix(6.9271, 79.8612);
        server = new ApiServer(80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A test can call this again to replace the fix, as the GPS button test does.
     */
    protected void setFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Stores what the details form stores, in the given state ("1" before the first report). */
    protected void storeDetails(String state) {
        prefs.edit().putString("name_with_initials", "A. B. Perera").putString("mobile_no", "0771234567")
                .putString("nic_no", "901234567V").putString("gender", "Female").putString("age", "30")
                .putString("api_url", app.getString(R.string.api_url)).putString("log_in_first_time", state).commit();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Opens the activity that the app started last, as Android would, after checking which it is. */
    protected <T extends Activity> T follow(Class<T> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The check fails the test if a different activity was started. getNextStartedActivity
        // also consumes the intent, so each call to follow takes the next one.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until done holds, while background tasks talk to the server. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Allows at most 500 rounds of 20 ms, about ten seconds, before failing. Idling between
        // checks runs posted main-thread work such as onPostExecute.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
