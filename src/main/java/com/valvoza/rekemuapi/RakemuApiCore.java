package com.valvoza.rekemuapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.valvoza.rekemuapi.utils.LocationTrack;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * What the screens share: the network check, the location fields and the form post of the status
 * update and the help request.
 */
public class RakemuApiCore {

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Fills the activity's txt_latitude and txt_longitude from a new tracker, as ReportSymtons does,
     * and returns the tracker so that the activity can stop it.
     */
    public LocationTrack showLocation(Activity activity) {
        LocationTrack locationTrack = new LocationTrack(activity);
        // With no provider enabled, or without the permissions, the fields keep whatever text they
        // had.
        if (locationTrack.canGetLocation()) {
            ((EditText) activity.findViewById(R.id.txt_latitude)).setText(Double.toString(locationTrack.getLatitude()));
            ((EditText) activity.findViewById(R.id.txt_longitude)).setText(Double.toString(locationTrack.getLongitude()));
        } else {
            Toast.makeText(activity.getApplicationContext(), "Please enable GPS access.", Toast.LENGTH_LONG).show();
            locationTrack.showSettingsAlert();
        }
        return locationTrack;
    }

    /**
     * The "lat,long" location of the activity's txt_latitude and txt_longitude fields.
     */
    public String location(Activity activity) {
        // For example "6.9271,79.8612". If both fields are empty, the result is just ",".
        return ((EditText) activity.findViewById(R.id.txt_latitude)).getText().toString() + ","
                + ((EditText) activity.findViewById(R.id.txt_longitude)).getText().toString();
    }

    /**
     * Posts the form given as names and values in turn to url on a background thread; on the JSON
     * answer it returns to MainActivity with "success" and the answer's "msg", as ReportSymtons'
     * RecordTask does.
     */
    public static class FormTask extends AsyncTask<String, Void, String> {
        Activity activity;
        String url;
        private ProgressDialog loadingBox;

        public FormTask(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
            // Created here, on the main thread, so onPreExecute only has to show it.
            loadingBox = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            loadingBox.setMessage("Loading...");
            loadingBox.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
                // Names and values alternate, so params must have an even length. For example
                // ("need", "3", "nic_no", "901234567V") posts need=3&nic_no=901234567V. An odd
                // count throws inside the try and the task yields null.
                for (int i = 0; i < params.length; i += 2) {
                    param.add(new BasicNameValuePair(params[i], params[i + 1]));
                }
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(param));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String text = EntityUtils.toString(httpResponse.getEntity());
                // The body has already been read into text, so closing the connections here loses
                // nothing.
                httpClient.getConnectionManager().shutdown();
                return text;
            } catch (Exception e) {
                // Any failure, network or parsing, becomes null. onPostExecute turns that into the
                // error toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so that the box closes on both the success path and the
            // error path.
            loadingBox.dismiss();
            try {
                // A null or non-JSON answer, or one without "msg", ends in the catch below. The
                // activity then stays open.
                JSONObject jsonObj = new JSONObject(result);
                Intent intent = new Intent(activity, MainActivity.class);
                // An existing MainActivity in the task is brought forward with the screens above
                // it closed, instead of a second one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("success", true);
                intent.putExtra("msg", jsonObj.getString("msg"));
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                Toast.makeText(activity, "Error has occurred.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
