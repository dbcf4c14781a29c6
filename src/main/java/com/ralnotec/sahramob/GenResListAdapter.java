/*
 * Binds a list of Results to rows of the gen_res_row layout for a ListView, showing term, session,
 * class, CGPA, average and position. The list is held by reference, so the owning screen appends
 * to that same list and then calls notifyDataSetChanged to refresh the rows.
 */
package com.ralnotec.sahramob;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class GenResListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the same List instance the activity fills; the adapter only reads it and never
     * copies or changes it.
     */
    private List<Results> results;

    public GenResListAdapter(Activity activity, List<Results> results) {
        this.activity = activity;
        this.results = results;

    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int location) {
        return results.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids carry no link to server records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on first use and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused when the list passes one, and only new rows are inflated; all
        // six fields are overwritten below, so no text from a previous item remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.gen_res_row, null);

        TextView term = (TextView) convertView.findViewById(R.id.term);
        TextView session = (TextView) convertView.findViewById(R.id.session);
        TextView class_name = (TextView) convertView.findViewById(R.id.class_val);
        TextView cgpa = (TextView)convertView.findViewById(R.id.cgpa);
        TextView avg = (TextView)convertView.findViewById(R.id.avg);
        TextView posit = (TextView)convertView.findViewById(R.id.cpos);

        Results m = results.get(position);

        term.setText("Term: " + m.TermName);
        session.setText("Session: " + m.SessionName);
        class_name.setText("Class: " + m.ClassName);
        cgpa.setText("CGPA: " + m.cgpa);
        avg.setText("Average: " + m.avg);
        posit.setText("POSITION: "+ m.position);


        return convertView;
    }

}
