/*
 * Builds the home screen. It starts SyncTask, which fetches current statistics with an HTTP GET in
 * the background and stores six fields of the response's "data" object as strings in the
 * "AppPreference" shared preferences. It then shows the user's mobile number, name and NIC number
 * from the same preferences. The log_in_first_time preference chooses the action button's target:
 * "1" opens ReportSymtons, "2" opens UpdateSymtons, and any other value leaves the button as the
 * layout defines it. A second button always opens RequestHelp.
 */
package com.valvoza.rekemuapi.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.valvoza.rekemuapi.R;
import com.valvoza.rekemuapi.RakemuApiCore;
import com.valvoza.rekemuapi.ReportSymtons;
import com.valvoza.rekemuapi.RequestHelp;
import com.valvoza.rekemuapi.UpdateSymtons;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private ProgressDialog loadingBox;
    SharedPreferences sharedpreferences;
    RakemuApiCore core = new RakemuApiCore();

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // secondary thread
        new SyncTask(getActivity()).execute();

        // These reads happen after the task is started, but execute only queues the work. The
        // values seen here are those already stored, not the ones this sync will write.
        sharedpreferences = getActivity().getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        String log_in_first_time = sharedpreferences.getString("log_in_first_time", "0");
        String name_with_initials = sharedpreferences.getString("name_with_initials", null);
        String mobile_no = sharedpreferences.getString("mobile_no", null);
        String nic_no = sharedpreferences.getString("nic_no", null);
        String elder_relations = sharedpreferences.getString("elder_relations", null);
        elder_relations = sharedpreferences.getString("elder_relations", null);

        TextView homeMobileNo = root.findViewById(R.id.txtHomeMobileNo);
        // A missing key gives null, which concatenation renders as the text "Mobile Number: null".
        homeMobileNo.setText("Mobile Number: "+mobile_no);

        TextView homeNameWithInitials = root.findViewById(R.id.txtHomeNameWithInitials);
        homeNameWithInitials.setText("Name with initials: " +name_with_initials);

        TextView homeNicNo = root.findViewById(R.id.txtHomeNicNo);
        homeNicNo.setText("NIC Number: " +nic_no);


        Button actionBtn = root.findViewById(R.id.fab);
        // matches treats "1" as a whole-string regex, so it acts as an equality test here. The
        // default "0" matches neither branch.
        if(log_in_first_time.matches("1")){
            actionBtn.setText("Report Status");
            actionBtn.setTextColor(getResources().getColor(R.color.colorWhite));

            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View views) {
                    Intent intent = new Intent(HomeFragment.this.getActivity(), ReportSymtons.class);
                    startActivity(intent);
                }
            });
        }else if(log_in_first_time.matches("2")){
            actionBtn.setText("Update Status");
            actionBtn.setTextColor(getResources().getColor(R.color.colorWhite));

            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeFragment.this.getActivity(), UpdateSymtons.class);
                    startActivity(intent);
                }
            });
        }

        Button requestBtn = root.findViewById(R.id.fab_request);
        requestBtn.setText("Help Needed");

        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeFragment.this.getActivity(), RequestHelp.class);
                startActivity(intent);
            }
        });
        return root;
    }

    /**
     * Inner (non-static) class so it can reach the fragment's loadingBox.
     */
    public class SyncTask extends AsyncTask<String, Void, String> {
        Context context;
        String text = "";

        public SyncTask(Context context) {
            this.context = context;
            // The dialog is created here so that onPreExecute has one to show before the request
            // starts.
            loadingBox = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet("http://www.hpb.health.gov.lk/api/get-current-statistical");

                HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;

                StringBuilder stringBuilder = new StringBuilder();

                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                // onPostExecute parses this field. If the request fails, it stays "", parsing
                // throws, and the previously stored statistics are left as they were.
                text = stringBuilder.toString();
                defaultHttpClient.getConnectionManager().shutdown();

                return stringBuilder.toString();

            } catch (Exception e) {
            }

            // Reached only after an exception, which is dropped without a message. The failure
            // shows up only as an empty text in onPostExecute.
            return null;
        }

        protected void onPreExecute() {
            loadingBox.setMessage("Loading...");
            loadingBox.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                // getString coerces numeric JSON values to strings, so a value of 12 is stored as
                // "12".
                JSONObject data = jsonObject.getJSONObject("data");

                SharedPreferences settings = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("local_new_cases", data.getString("local_new_cases"));
                editor.putString("local_total_cases", data.getString("local_total_cases"));
                editor.putString("local_recovered", data.getString("local_recovered"));
                editor.putString("local_deaths", data.getString("local_deaths"));
                editor.putString("local_new_deaths", data.getString("local_new_deaths"));
                editor.putString("update_date_time", data.getString("update_date_time"));
                // commit writes synchronously. If any getString above threw, this line is never
                // reached and none of the six keys is saved.
                editor.commit();

                loadingBox.dismiss();
            } catch (Exception e) {
                // Closes the dialog even when the response could not be parsed.
                loadingBox.dismiss();
            }
        }
    }

}
