/*
 * Shows the per-subject scores of one result chosen in GenResults. The request combines the ward's
 * student id, the school id, and the session, category, class and term ids of
 * GenResults.selectedResult. load sends that request, and its callback turns each array element
 * into a Results row appended to resultList for IndiResListAdapter. An empty reply body makes load
 * run again on the UI thread, counted by emptyReplies, before any parsing is tried.
 */
package com.ralnotec.sahramob;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndiResults extends AppCompatActivity {
    private static final String url = "http://school-results.example/webS/getkids.php";
    private ProgressDialog pDialog;
    /**
     * Shared with the adapter and only ever appended to; retries add nothing, because they happen
     * only when the body is empty.
     */
    private List<Results> resultList = new ArrayList<Results>();
    private ListView listView;
    private IndiResListAdapter adapter;
    private TextView std;
    /**
     * Set when a subject row is tapped; this screen starts nothing else from it.
     */
    public static Results selectedResult = new Results();
    /**
     * Counts empty replies over the whole life of the screen, not per call of load, and is never
     * reset.
     */
    private int emptyReplies = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_indi_results);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        listView = (ListView)findViewById(R.id.list);
        adapter = new IndiResListAdapter(this,resultList);
        std = (TextView)findViewById(R.id.student);
        // Same header text as in GenResults, built from the ward chosen in GetWards.
        std.setText("List Of Available Results For: \n"+GetWards.selectedWard.Name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedResult = (Results) adapter.getItem(position);
            }
        });

        // The request is sent at once and reads the static selections set by the two previous
        // screens.
        load();
    }

    /**
     * Each call makes a new dialog, client and request; before a retry calls this again, the
     * callback has already dismissed the previous dialog.
     */
    public void load()
    {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Result List...");
        pDialog.show();
        String indiresultsurl = "http://school-results.example/webS/indi_results.php";

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlbuilder = HttpUrl.parse(indiresultsurl).newBuilder();
        urlbuilder.addQueryParameter("school_id", Login.Schoolid);
        urlbuilder.addQueryParameter("student_id",GetWards.selectedWard.StudentId);
        // These four ids come from the summary row tapped in GenResults and select one term's
        // results.
        urlbuilder.addQueryParameter("session_id",GenResults.selectedResult.SessionId);
        urlbuilder.addQueryParameter("category_id",GenResults.selectedResult.SchoolCategoryId);
        urlbuilder.addQueryParameter("class_id",GenResults.selectedResult.ClassId);
        urlbuilder.addQueryParameter("term_id",GenResults.selectedResult.TermId);
        String url = urlbuilder.build().toString();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                pDialog.dismiss();
                Log.e("response", String.valueOf(e.getMessage()));
                IndiResults.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(IndiResults.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The dialog is dismissed before the body is read, so a retry's new dialog does
                // not stack on top of this one.
                pDialog.dismiss();
                final String bean = response.body().string();
                // Because of short-circuit evaluation, the counter rises only on empty bodies.
                // With emptyReplies at 0, the first three empty replies test 0, 1 and 2 against 3
                // and retry. The fourth tests 3, so it falls through, and new JSONObject on the
                // empty string throws, which shows the exception toast.
                if(bean.isEmpty() && emptyReplies++ < 3)
                {
                    // Empty reply: retry, three times at most; load() builds a dialog, so it must run on the UI thread
                    IndiResults.this.runOnUiThread(new Runnable() {
                        public void run() {
                            load();
                        }
                    });
                    return;
                }
                IndiResults.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            JSONObject resp= new JSONObject(bean);
                            // A message key means there are no records for this term; the list
                            // stays as it was.
                            if(resp.has("message"))
                            {
                                Toast.makeText(IndiResults.this, "No Records Found!!", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // The value is taken as text and reparsed as an array, so either
                                // form of the value is accepted.
                                String response = resp.getString("response");
                                JSONArray jal = new JSONArray(response);

                                for(int i=0;i<jal.length();i++)
                                {
                                    Results w = new Results();
                                    JSONObject obj = jal.getJSONObject(i);

                                    // All nine keys read per element, including position below,
                                    // are required; a missing one throws and leaves earlier rows
                                    // added but not refreshed.
                                    String score = obj.getString("score");
                                    String avg = obj.getString("avg");
                                    String grade = obj.getString("grade");
                                    String out_of = obj.getString("oof");
                                    String remark = obj.getString("remark");
                                    String subject = obj.getString("subject");
                                    String min_score = obj.getString("min_score");
                                    String max_score = obj.getString("max_score");


                                    // Only the student id and the subject fields are filled; the
                                    // term, session and class fields stay null in these rows.
                                    w.StudentId = GetWards.selectedWard.StudentId;
                                    w.Score = score;
                                    w.avg = avg;
                                    w.grade = grade;
                                    w.oof = out_of;
                                    w.remark = remark;
                                    w.Subject = subject;
                                    w.min_score = min_score;
                                    w.max_score = max_score;
                                    w.position = obj.getString("position");
                                    resultList.add(w);
                                }
                                // The list is refreshed once, after the whole array has been
                                // appended.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch(JSONException jex)
                        {
                            Toast.makeText(IndiResults.this, jex.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }


                    }
                });

            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch(id)
        {

            // Logout returns to Login and finishes only this screen.
            case R.id.logout:
                Intent inte = new Intent(IndiResults.this,Login.class);
                startActivity(inte);
                finish();

                return true;
            default :
                return super.onOptionsItemSelected(item);
        }

    }



}
