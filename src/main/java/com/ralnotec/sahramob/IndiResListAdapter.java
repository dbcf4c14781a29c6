/*
 * Shows each Results item as an indi_res_row view: the subject name on its own, then eight more
 * fields, each after a label such as "Score: " or "POSITION: ". Only the row layout and its fields
 * are set here; the items are the list handed to the superclass and read back with getItem.
 */
package com.ralnotec.sahramob;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** The subject rows of one term: GenResListAdapter's list, in its own row. */
public class IndiResListAdapter extends GenResListAdapter {

    public IndiResListAdapter(Activity activity, List<Results> results) {
        super(activity, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation uses the parent's context. A reused row is kept as it is, since it already
        // carries all nine TextViews.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.indi_res_row, null);

        TextView subject = (TextView) convertView.findViewById(R.id.subject);
        TextView score = (TextView) convertView.findViewById(R.id.score);
        TextView grade = (TextView) convertView.findViewById(R.id.grade);
        TextView oof = (TextView) convertView.findViewById(R.id.oof);
        TextView remark = (TextView) convertView.findViewById(R.id.remark);
        TextView min_score = (TextView) convertView.findViewById(R.id.min_score);
        TextView max_score = (TextView) convertView.findViewById(R.id.max_score);
        TextView avg = (TextView) convertView.findViewById(R.id.avg);
        TextView posit = (TextView) convertView.findViewById(R.id.cpos);

        // The cast matches the List<Results> that the constructor takes.
        Results m = (Results) getItem(position);

        subject.setText(m.Subject);
        // The fields are joined to their labels as they stand, so a null field shows as text, for
        // example "Score: null".
        score.setText("Score: " + m.Score);
        grade.setText("Grade: " + m.grade);
        oof.setText("Out Of: " + m.oof);
        remark.setText("Remark: " + m.remark);
        min_score.setText("Lowest Score: " + m.min_score);
        max_score.setText("Highest Score: " + m.max_score);
        avg.setText("Average: " + m.avg);
        posit.setText("POSITION: " + m.position);

        return convertView;
    }

}
