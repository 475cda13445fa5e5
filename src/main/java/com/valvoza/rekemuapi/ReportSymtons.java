/*
 * Runs a symptom-report screen. On creation it loads the user's stored profile and language from
 * the "AppPreference" preferences, schedules a daily repeating reminder broadcast and, when a
 * network is available, asks for both location permissions. Once they are held, it fills the
 * latitude and longitude fields from LocationTrack and wires a refresh button and a submit button.
 * Submitting checks the form and passes fifteen ordered strings to RecordTask, which posts them as
 * a URL-encoded form off the UI thread. Back on the UI thread it parses the JSON reply, saves a
 * few values to preferences and returns to MainActivity.
 */
package com.valvoza.rekemuapi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valvoza.rekemuapi.utils.LocationTrack;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class ReportSymtons extends AppCompatActivity {

    /**
     * Request code shared by every permission request in this activity, so
     * onRequestPermissionsResult can tell its own results apart.
     */
    private final static int ALL_PERMISSIONS_RESULT = 101;
    /**
     * Stays null unless onCreate reaches the branch where both permissions are already held;
     * onDestroy checks for that.
     */
    LocationTrack locationTrack;

    /**
     * Raw lists holding permission name strings; they are cast back to String when passed to
     * requestPermissions and shouldShowRequestPermissionRationale.
     */
    private ArrayList permissionsRejected = new ArrayList();
    private ArrayList permissionsToRequest;
    private ArrayList permissions = new ArrayList();

    /**
     * Endpoint read from the "api_url" preference in onCreate and used by RecordTask as the POST
     * target.
     */
    String url = null;
    /**
     * Shared between the GPS button and RecordTask; each of them replaces it with a new dialog
     * before showing it.
     */
    private ProgressDialog loadingBox;
    RakemuApiCore core = new RakemuApiCore();
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_symtons);

        sharedpreferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        // Captured as final locals so the anonymous click listener below can pass them to
        // RecordTask.
        final String name_with_initials = sharedpreferences.getString("name_with_initials", null);
        final String mobile_no = sharedpreferences.getString("mobile_no", null);
        sharedpreferences.getString("gender", null);
        sharedpreferences.getString("age", null);
        final String nic_no = sharedpreferences.getString("nic_no", null);
        // The report endpoint comes only from preferences; nothing here supplies a default.
        url = sharedpreferences.getString("api_url", null);
        // Falls back to "en" when no language was stored.
        final String lang = sharedpreferences.getString("lang", "en");

        //set locale according to the stored lang value
        Locale locale = new Locale(lang);
        // Sets the process-wide default locale and updates the base context's resource
        // configuration, so resources looked up after this point use the stored language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        /*
          setting the alarm manager inorder to remind the user daily to report Symptons,
          starting 8 hours from now
        */
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(ReportSymtons.this, AlarmReceiver.class);
        // Request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every launch.
        // AlarmManager cancels an earlier alarm with a matching PendingIntent, so reopening this
        // screen reschedules the reminder rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReportSymtons.this, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // Example: created at 14:37, the add gives 22:37 and zeroing the minutes gives 22:00 as
        // the first trigger. Seconds and milliseconds keep their current values.
        calendar.add(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 00);

        //get repeating alarms
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);



        // Without a connection, none of the permission or form setup runs; see the else branch.
        if (core.isNetworkConnected(getApplicationContext())) {
            /* Application requesting location permission note that GPS provider may be disable but we call this method to ask for permission if location access is not allow
            this is also handle at run time as well so we need to use Permission array list */
            permissions.add(ACCESS_FINE_LOCATION);
            permissions.add(ACCESS_COARSE_LOCATION);

            // Keeps only the permissions not yet granted. On devices below API 23, hasPermission
            // reports every permission as granted, so this list is empty there.
            permissionsToRequest = findUnAskedPermissions(permissions);
            //get the permissions we have asked for before but are not granted..
            //we will store this in a global list to access later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for all missing permissions in one prompt; the answer arrives in
                // onRequestPermissionsResult.
                if (permissionsToRequest.size() > 0)
                    requestPermissions((String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
            }
            final EditText txtLatitude = findViewById(R.id.txt_latitude);
            final EditText txtLongitude = findViewById(R.id.txt_longitude);
            final Button btnRecord = findViewById(R.id.btnRecord);
            ImageButton btn_gps = findViewById(R.id.btn_report_gps);

            // The form listeners are attached only when both location permissions are already
            // held; when the user grants them from the prompt, the activity is started again.
            if(permissionsToRequest.size() == 0) {
                locationTrack = new LocationTrack(ReportSymtons.this);


                // When no location is available, the fields keep their layout values and the user
                // is sent toward the location settings.
                if (locationTrack.canGetLocation()) {
                    double longitude = locationTrack.getLongitude();
                    double latitude = locationTrack.getLatitude();

                    txtLatitude.setText(Double.toString(latitude));
                    txtLongitude.setText(Double.toString(longitude));

                } else {
                    Toast.makeText(getApplicationContext(), "Please enable GPS access.", Toast.LENGTH_LONG).show();
                    locationTrack.showSettingsAlert();
                }

                // Refreshes the coordinates on demand after a five-second wait, which gives the
                // location provider time to get a fix while a progress dialog is shown.
                btn_gps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingBox = new ProgressDialog(ReportSymtons.this);
                        loadingBox.setMessage("Loading...");
                        loadingBox.show();
                        // Local copy of the dialog opened by this tap. If the loadingBox field is
                        // replaced before the delay ends (a second tap or a submit), the runnable
                        // still dismisses its own dialog.
                        final ProgressDialog gpsLoadingBox = loadingBox;

                        //set a time out for loading box untill the GPS position locate within 5 seconds
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Builds a fresh LocationTrack and overwrites the field, so
                                // onDestroy stops the most recent one. If no location is
                                // available, the fields keep their previous text but the dialog is
                                // still dismissed.
                                locationTrack = new LocationTrack(ReportSymtons.this);
                                if (locationTrack.canGetLocation()) {
                                    double longitude = locationTrack.getLongitude();
                                    double latitude = locationTrack.getLatitude();
                                    txtLatitude.setText(Double.toString(latitude));
                                    txtLongitude.setText(Double.toString(longitude));
                                }
                                gpsLoadingBox.dismiss();
                            }
                        }, (1000 * 5));

                    }
                });

                // Collects the form, checks that the required parts are present, then starts
                // RecordTask. Otherwise it shows a toast and sends nothing.
                btnRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText $txt_elder_relations = findViewById(R.id.txt_elder_relations);
                        EditText $txt_family_members = findViewById(R.id.txt_family_members);
                        EditText $txt_address = findViewById(R.id.txt_address);
                        Switch $switch_fever = findViewById(R.id.switch_fever);
                        Switch $switch_cough = findViewById(R.id.switch_cough);
                        Switch $switch_difficulty_in_breathing = findViewById(R.id.switch_difficulty_in_breathing);
                        Switch $switch_co_patient_in_family = findViewById(R.id.switch_co_patient_in_family);
                        Switch $switch_visited_foreign_country = findViewById(R.id.switch_visited_foreign_country);

                        // Fever is sent as "1" or "0". The other four switches are sent as their
                        // own on or off label text, so their values depend on the labels set in
                        // the layout.
                        String fever = ($switch_fever.isChecked()) ? "1" :"0";
                        String cough = ($switch_cough.isChecked()) ? $switch_cough.getTextOn().toString() : $switch_cough.getTextOff().toString();
                        String difficulty_in_breathing = ($switch_difficulty_in_breathing.isChecked()) ? $switch_difficulty_in_breathing.getTextOn().toString() : $switch_difficulty_in_breathing.getTextOff().toString();
                        String co_patient_in_family = ($switch_co_patient_in_family.isChecked()) ? $switch_co_patient_in_family.getTextOn().toString() : $switch_co_patient_in_family.getTextOff().toString();
                        String visited_foreign_country = ($switch_visited_foreign_country.isChecked()) ? $switch_visited_foreign_country.getTextOn().toString(): $switch_visited_foreign_country.getTextOff().toString();
                        // An empty text field becomes null here. The check further down blocks
                        // submission in that case, so null is never sent for these three.
                        String elder_relations = ($txt_elder_relations.getText().length() != 0) ? $txt_elder_relations.getText().toString() : null;
                        String family_members = ($txt_family_members.getText().length() != 0)? $txt_family_members.getText().toString() : null;
                        String address = ($txt_address.getText().length() != 0)? $txt_address.getText().toString() : null ;
                        // getCheckedRadioButtonId returns -1 when nothing is selected, which fails
                        // the > 0 test and leaves contact_co_patient null.
                        int selected_contact_co_patient = ((RadioGroup) findViewById(R.id.radio_group_contact_co_patient)).getCheckedRadioButtonId();
                        String contact_co_patient = null;
                        if(selected_contact_co_patient > 0) {
                            RadioButton $selected_contact_co_patient = findViewById(selected_contact_co_patient);

                            RadioButton $radio_yes = findViewById(R.id.radio_yes);
                            RadioButton $radio_no = findViewById(R.id.radio_no);
                            RadioButton $radio_do_not_know = findViewById(R.id.radio_do_not_know);

                            // The answer is taken from which of the three known buttons is
                            // checked, not from the selected button's label. For example, with
                            // radio_no checked the value is "No".
                            if($radio_yes.isChecked()) {
                                contact_co_patient = "Yes";
                            } else if($radio_no.isChecked()) {
                                contact_co_patient = "No";
                            } else if($radio_do_not_know.isChecked()) {
                                contact_co_patient = "Do not Know";
                            }
                        }

                        // All three text fields must be non-empty and one radio button chosen. The
                        // switches always have a value, so they are not checked.
                        if($txt_elder_relations.getText().length() != 0 && $txt_family_members.getText().length() != 0
                                && $txt_address.getText().length() != 0 && selected_contact_co_patient > 0) {
                            // Argument order matters: RecordTask reads params by index 0 to 14,
                            // matching this order. The location is sent as "latitude,longitude"
                            // built from the two fields, for example "7.5,80.25".
                            new RecordTask(ReportSymtons.this).execute("YOUR_API_ID", "1", nic_no, mobile_no,
                                    name_with_initials, txtLatitude.getText().toString()+","+txtLongitude.getText().toString(),
                                    address, family_members, elder_relations, co_patient_in_family, contact_co_patient, visited_foreign_country, fever, cough, difficulty_in_breathing);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enter your required details", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            // Offline, the main layout replaces this screen's layout and no listeners are
            // attached.
            setContentView(R.layout.activity_main);
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns a new list of the entries in wanted that hasPermission reports as not granted. The
     * input list is not changed, and an empty input gives an empty result.
     */
    private ArrayList findUnAskedPermissions(ArrayList wanted) {
        ArrayList result = new ArrayList();

        for (Object perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Only checks on API 23 and above. Below that, permissions are granted at install time, so
     * this returns true.
     */
    private boolean hasPermission(Object permission) {
        if (usesRuntimePermissions()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (checkSelfPermission((String) permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    private boolean usesRuntimePermissions() {
        // API levels above LOLLIPOP_MR1 (22) start at M (23), so this matches the inner SDK check
        // in hasPermission.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                // Rechecks each requested permission instead of reading grantResults, so a
                // permission granted by any means counts as granted.
                for (Object perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                // If everything requested is now held, the activity restarts through its own
                // intent, so onCreate runs again and takes the branch that wires the form.
                if (findUnAskedPermissions(permissionsToRequest).isEmpty()) {
                    startActivity(getIntent());
                    finish();
                }

                // The rationale check looks only at the first rejected permission. Choosing OK
                // asks again for all rejected ones, and the answer comes back through this same
                // method.
                if (permissionsRejected.size() > 0) {


                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale((String) permissionsRejected.get(0))) {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions((String[]) permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                        }
                    }
                }
        }

    }

    /**
     * Shows a two-button dialog. OK runs the given listener, and Cancel only closes the dialog
     * with no further action.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(ReportSymtons.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();

    }



    /*call the gps stoplistener inorder to stop tracking lat and long
    this will be called when the activity is destroyed
    */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity was offline or lacked permissions at creation, since no tracker
        // was built then.
        if (locationTrack != null) {
            locationTrack.stopListener();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner (non-static) task, so it can read the activity's url and loadingBox fields and call
     * runOnUiThread, startActivity and finish. Its fields carry results from the background thread
     * to onPostExecute.
     */
    public class RecordTask extends AsyncTask<String, Void, String> {
        Context context;
        /**
         * Starts empty. If the request fails it stays empty, and parsing it in onPostExecute then
         * throws and leads to the error toast.
         */
        String responseText = "";
        String elder_relations = "";
        String visited_foreign_country = "";

        public RecordTask(Context context) {
            this.context = context;
            // Replaces the activity's shared loadingBox field; the GPS button's delayed task keeps
            // its own dialog.
            loadingBox = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            try {


                // Create a new HttpClient and Post Header
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(url);

                // Reads the client's cookie store; the result is not used.
                httpClient.getCookieStore().getCookies();


                //form fields BasicNameValuePair(key,value)
                BasicNameValuePair apid = new BasicNameValuePair("apid", params[0]);
                // Keys map one to one to params indices 0 to 14, in the order RecordTask is
                // started with in the submit listener.
                BasicNameValuePair need = new BasicNameValuePair("need", params[1]);
                BasicNameValuePair nic_no = new BasicNameValuePair("nic_no", params[2]);
                BasicNameValuePair mobile_no = new BasicNameValuePair("mobile_no", params[3]);
                BasicNameValuePair name_with_initials = new BasicNameValuePair("name_with_initials", params[4]);
                BasicNameValuePair location = new BasicNameValuePair("location", params[5]);
                BasicNameValuePair address = new BasicNameValuePair("address", params[6]);
                BasicNameValuePair family_members = new BasicNameValuePair("family_members", params[7]);
                BasicNameValuePair elder_relations = new BasicNameValuePair("elder_relations", params[8]);
                BasicNameValuePair co_patient_in_family = new BasicNameValuePair("co_patient_in_family", params[9]);
                BasicNameValuePair contact_co_patient = new BasicNameValuePair("contact_co_patient", params[10]);
                BasicNameValuePair visited_foreign_country = new BasicNameValuePair("visited_foreign_country", params[11]);

                BasicNameValuePair fever = new BasicNameValuePair("fever", params[12]);
                BasicNameValuePair cough = new BasicNameValuePair("cough", params[13]);
                BasicNameValuePair shortness_of_breath = new BasicNameValuePair("shortness_of_breath", params[14]);

                //Convert the BasicNameValuePair to UrlEncoded.
                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
                param.add(apid);
                param.add(need);
                param.add(nic_no);
                param.add(mobile_no);
                param.add(name_with_initials);
                param.add(location);
                param.add(address);
                param.add(family_members);
                param.add(elder_relations);
                param.add(co_patient_in_family);
                param.add(contact_co_patient);
                param.add(visited_foreign_country);
                param.add(fever);
                param.add(cough);
                param.add(shortness_of_breath);


                // Encodes the pairs as an application/x-www-form-urlencoded body. Null values in
                // the list are sent as keys with no value.
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(param);

                httpPost.setEntity(urlEncodedFormEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();

                InputStream inputStream = entity.getContent();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before it is parsed as JSON.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                responseText = stringBuilder.toString();
                httpClient.getConnectionManager().shutdown();
                // Saved for onPostExecute, which writes them to preferences. They are set only
                // after a successful read, so on failure they stay empty.
                this.elder_relations = params[8];
                this.visited_foreign_country =params[11];
                return stringBuilder.toString();
            } catch (Exception e) {
                // toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error has occurred.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }// doInBackground

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            loadingBox.setMessage("Loading...");
            loadingBox.show();

        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Parses the stored responseText, not the result argument; both hold the same text
                // on success.
                final JSONObject jsonObj = new JSONObject(responseText);

                SharedPreferences sharedpreferences = getApplication().getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // These values are committed synchronously before the reply's "msg" is read, so
                // they are saved even if that read later throws.
                editor.putString("log_in_first_time", "2");
                editor.putString("elder_relations", this.elder_relations);
                editor.putString("visited_foreign_country", this.visited_foreign_country );
                editor.commit();

                loadingBox.dismiss();

                // CLEAR_TOP reuses an existing MainActivity in the task and closes the activities
                // above it; finish also closes this screen.
                Intent intent = new Intent( ReportSymtons.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //sending the boolean value and message to MainActivity
                intent.putExtra("success", true);
                // If the reply has no "msg" key, getString throws. The catch below then dismisses
                // the dialog and shows the exception, and no navigation happens.
                intent.putExtra("msg", jsonObj.getString("msg"));
                startActivity(intent);
                finish();

            } catch (Exception ex) {
                // Any parse or navigation failure ends here, so the dialog is dismissed on both
                // paths.
                loadingBox.dismiss();
                Toast.makeText(context, ex.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }//onPostExecute
    }

}
