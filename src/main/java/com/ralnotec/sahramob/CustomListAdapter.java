/*
 * Turns each Wards item into a ward_row view that shows the child's name and, after "Class: ", the
 * current class. A row the list hands back for reuse is filled again instead of inflating a new
 * one.
 */
package com.ralnotec.sahramob;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The guardian's children, one row each with the child's name and class. */
public class CustomListAdapter extends ArrayAdapter<Wards> {

    public CustomListAdapter(Activity activity, List<Wards> wards) {
        super(activity, R.layout.ward_row, wards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row already holds both TextViews, so a row is inflated only when none is passed
        // in.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ward_row, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView class_name = (TextView) convertView.findViewById(R.id.class_val);

        Wards m = getItem(position);

        name.setText(m.Name);
        class_name.setText("Class: " + m.Current_Class);

        return convertView;
    }

}
