/*
 * Fetches the user's history records from a server and lists them. onCreateView reads nic_no and
 * api_url from the "AppPreference" shared preferences into fields, then starts HistoryTask. The
 * task shows a progress dialog and POSTs the apid, need and nic_no form fields to the stored URL
 * on a background thread, keeping the raw body in its text field. Back on the main thread,
 * onPostExecute parses the body's "data" array into HistoryRecord objects, puts a new adapter on
 * the RecyclerView and dismisses the dialog; any failure shows a toast. The task reads the
 * fragment's url, root, historyList and loadingBox fields directly, so they must be set before
 * execute is called.
 */
package com.valvoza.rekemuapi.ui.history;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvoza.rekemuapi.R;
import com.valvoza.rekemuapi.RakemuApiCore;
import com.valvoza.rekemuapi.utils.AdapterHistory;
import com.valvoza.rekemuapi.utils.HistoryRecord;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    private HistoryViewModel historyViewModel;
    private ProgressDialog loadingBox;

    SharedPreferences sharedpreferences;
    View root;
    /**
     * Both are assigned from preferences in onCreateView before the task starts; a missing key
     * leaves them null.
     */
    String nic_no, url = null;
    RakemuApiCore core = new RakemuApiCore();


    /**
     * Reused across runs and cleared at the start of each onPostExecute, so a repeated load
     * replaces the rows rather than appending to them.
     */
    private List<HistoryRecord> historyList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AdapterHistory mAdapter;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        historyViewModel =
                ViewModelProviders.of(this).get(HistoryViewModel.class);
        root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        sharedpreferences = getActivity().getSharedPreferences("AppPreference", Context.MODE_PRIVATE);
        String log_in_first_time = sharedpreferences.getString("log_in_first_time", "0");
        String name_with_initials = sharedpreferences.getString("name_with_initials", null);
        String mobile_no = sharedpreferences.getString("mobile_no", null);
        nic_no = sharedpreferences.getString("nic_no", null);
        url = sharedpreferences.getString("api_url", null);


        // The three arguments arrive in doInBackground as params[0], params[1] and params[2].
        // execute returns at once, and the list is filled later on the main thread.
        new HistoryTask(getActivity()).execute("YOUR_API_ID", "2",  nic_no);
        return root;
    }

    /**
     * Inner (non-static) class so it can read and write the fragment's fields.
     */
    public class HistoryTask extends AsyncTask<String, Void, String> {
        Context context;
        String text = "";

        public HistoryTask(Context context) {
            this.context = context;
            // The dialog is created here so that onPreExecute, which runs before doInBackground,
            // has one to show.
            loadingBox = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                BasicNameValuePair apid = new BasicNameValuePair("apid", params[0]);
                BasicNameValuePair need = new BasicNameValuePair("need", params[1]);
                BasicNameValuePair nic_no = new BasicNameValuePair("nic_no", params[2]);

                List<NameValuePair> param = new ArrayList<>();
                param.add(apid);
                param.add(need);
                param.add(nic_no);

                // Sends the three pairs as a URL-encoded form body.
                httpPost.setEntity(new UrlEncodedFormEntity(param));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream inputStream = httpEntity.getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;

                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so a multi-line body is joined into one string;
                // JSON still parses because whitespace between tokens is optional.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                // onPostExecute parses this field rather than its result parameter. After a
                // failure the field stays "", and parsing it throws into that method's catch.
                text = stringBuilder.toString();
                httpClient.getConnectionManager().shutdown();

                return stringBuilder.toString();

            } catch (Exception e) {
                // Toasts can only be shown from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error has occurred.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Reached only after an exception. The null result is not read by onPostExecute.
            return null;
        }

        protected void onPreExecute() {
            loadingBox.setMessage("Loading...");
            loadingBox.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                historyList.clear();
                // Looked up from the root view saved in onCreateView, because the task has no view
                // of its own.
                recyclerView = root.findViewById(R.id.history_recycler_view);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                recyclerView.setAdapter(mAdapter);

                // For example, {"data":[{...},{...}]} yields two records. A missing "data" key or
                // a non-array value throws, so the catch dismisses the dialog and toasts the
                // exception text.
                JSONObject jsonObject = new JSONObject(text);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int c = 0; c < jsonArray.length(); c++) {
                    JSONObject item = jsonArray.getJSONObject(c);
                    // getString throws if any of the seven keys is absent from an item, which
                    // aborts the whole list. The argument order must match HistoryRecord's
                    // constructor.
                    HistoryRecord historyRecord = new HistoryRecord(item.getString("last_updated_time"), item.getString("fever"), item.getString("cough"),
                            item.getString("shortness_of_breath"), item.getString("body_aches"), item.getString("sore_throat"), item.getString("location"));

                    historyList.add(historyRecord);
                }

                // A fresh adapter over the filled list replaces the one set earlier, so no change
                // notification is needed.
                mAdapter = new AdapterHistory(getActivity(), historyList);

                Log.d("Rakemu", Integer.toString(historyList.size()));

                recyclerView.setAdapter(mAdapter);
                // Dismissed on this path and in the catch, so the dialog closes whether parsing
                // succeeds or fails.
                loadingBox.dismiss();

            } catch (Exception e) {
                loadingBox.dismiss();
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }

        }
    }

}
