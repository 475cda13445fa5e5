/*
 * Shows a list of HistoryRecord entries in a RecyclerView, one inflated row_history_record row per
 * entry. onCreateViewHolder inflates a row, and HistoryHolder looks up its seven TextViews once.
 * onBindViewHolder then fills those views from the record at each position. Each symptom flag
 * becomes a "Yes" or "No" label, while the location and update date are shown unchanged.
 */
package com.valvoza.rekemuapi.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvoza.rekemuapi.R;

import java.util.List;

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.HistoryHolder>{

    /**
     * The constructor stores the caller's list object rather than a copy, so the row count and
     * contents follow whatever that list holds when RecyclerView asks for them.
     */
    private List<HistoryRecord> historyList;
    private Context context;


    public AdapterHistory(Context context, List<HistoryRecord> historyList){
        this.historyList = historyList;
        this.context = context;
    }

    /**
     * Caches the row's views so that rebinding a recycled row needs no further findViewById calls.
     */
    public class HistoryHolder extends  RecyclerView.ViewHolder{

        public TextView fever;
        public TextView location;
        public TextView cough;
        public TextView shortness_of_breath;
        public TextView body_aches;
        public TextView sore_throat;
        public TextView last_updated_time;

        public HistoryHolder(View view){
            super(view);
            location = view.findViewById(R.id.history_location);
            fever = view.findViewById(R.id.history_fever);
            cough = view.findViewById(R.id.history_cough);
            shortness_of_breath = view.findViewById(R.id.history_shortness_of_breath);
            body_aches = view.findViewById(R.id.history_body_aches);
            sore_throat = view.findViewById(R.id.history_sore_throat);
            last_updated_time = view.findViewById(R.id.history_last_updated_date);
        }
    }

    @NonNull
    @Override
    public AdapterHistory.HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself, but parent
        // is still passed so the row's layout parameters resolve against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_history_record, parent, false);
        return new AdapterHistory.HistoryHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterHistory.HistoryHolder holder, int position) {
        HistoryRecord record = historyList.get(position);
        holder.location.setText(record.getLocation());
        // matches applies "1" as a whole-string regex, so only the exact value "1" reads as Yes,
        // and "", "0", " 1" or "true" all read as No. A null flag throws a NullPointerException
        // here, and the same test repeats for each symptom below.
        if(record.getFever().matches("1")){
            holder.fever.setText("Fever: Yes");
        }else{
            holder.fever.setText("Fever: No");
        }
        if(record.getCough().matches("1")){
            holder.cough.setText("Cough: Yes");
        }else{
            holder.cough.setText("Cough: No");
        }
        if(record.getShortness_of_breath().matches("1")){
            holder.shortness_of_breath.setText("Shortness of Breath: Yes");
        }else{
            holder.shortness_of_breath.setText("Shortness of Breath: No");
        }
        if(record.getBody_aches().matches("1")){
            holder.body_aches.setText("Body Aches: Yes");
        }else{
            holder.body_aches.setText("Body Aches: No");
        }
        if(record.getSore_throat().matches("1")){
            holder.sore_throat.setText("Sore Throat: Yes");
        }else{
            holder.sore_throat.setText("Sore Throat: No");
        }
        holder.last_updated_time.setText(record.getUpdated_date());
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }


}
