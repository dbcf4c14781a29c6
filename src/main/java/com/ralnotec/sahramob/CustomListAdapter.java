package com.ralnotec.sahramob;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Wards> movieItems;

    public CustomListAdapter(Activity activity, List<Wards> movieItems) {
        this.activity = activity;
        this.movieItems = movieItems;

    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int location) {
        return movieItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.ward_row, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView class_name = (TextView) convertView.findViewById(R.id.class_val);

        Wards m = movieItems.get(position);

        name.setText(m.Name);
        class_name.setText("Class: " + m.Current_Class);

        return convertView;
    }

}
