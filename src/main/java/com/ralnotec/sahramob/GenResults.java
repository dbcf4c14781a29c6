/*
 * Lists the term summaries available for the ward picked on the previous screen, and opens the
 * subject breakdown for the row tapped. onCreate wires the list and adapter, then sends one GET
 * with the school id from Login and the student id from GetWards.selectedWard. The callback parses
 * the reply's JSON array into Results objects and appends them to resultList on the UI thread. A
 * tapped row is stored in the static selectedResult before IndiResults starts, because that screen
 * reads its session, term, class and category ids from there.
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

public class GenResults extends AppCompatActivity {
    private static final String url = "http://school-results.example/webS/getkids.php";
    private ProgressDialog pDialog;
    /**
     * Shared with the adapter and filled only in the response callback, so it stays empty until a
     * reply arrives, or for good if the request fails.
     */
    private List<Results> resultList = new ArrayList<Results>();
    private ListView listView;
    private GenResListAdapter adapter;
    private TextView std;
    /**
     * Static so that IndiResults can read the chosen row; until a row is tapped it is an empty
     * Results whose fields are null.
     */
    public static Results selectedResult = new Results();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gen_results);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        listView = (ListView)findViewById(R.id.list);
        adapter = new GenResListAdapter(this,resultList);
        std = (TextView)findViewById(R.id.student);
        // GetWards must have set selectedWard before this screen starts.
        std.setText("List Of Available Results For: \n"+GetWards.selectedWard.Name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This must be set before startActivity, because IndiResults builds its request
                // from this field in its own onCreate.
                selectedResult = (Results) adapter.getItem(position);
                Intent newac=new Intent(GenResults.this,IndiResults.class);
                startActivity(newac);
            }
        });
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Result List...");
        pDialog.show();
        String resultsurl = "http://school-results.example/webS/getresults.php";

        OkHttpClient client = new OkHttpClient();
        // The builder encodes the query parameters; for example, school_id=12 and student_id=7
        // give getresults.php?school_id=12&student_id=7.
        HttpUrl.Builder urlbuilder = HttpUrl.parse(resultsurl).newBuilder();
        urlbuilder.addQueryParameter("school_id", Login.Schoolid);
        urlbuilder.addQueryParameter("student_id",GetWards.selectedWard.StudentId);
        String url = urlbuilder.build().toString();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // The failure and response callbacks run on an OkHttp worker thread, so widget
                // work such as the toast is posted to the UI thread.
                pDialog.dismiss();
                Log.e("response", String.valueOf(e.getMessage()));
                GenResults.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(GenResults.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                pDialog.dismiss();
                // The body is read here, off the UI thread, and kept as a final string for the
                // posted runnable.
                final String bean = response.body().string();
                GenResults.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            JSONObject resp= new JSONObject(bean);
                            // A reply with a message key means there are no results, whatever the
                            // key's value is; the list is left unchanged.
                            if(resp.has("message"))
                            {
                                Toast.makeText(GenResults.this, "No Records Found!!", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // getString returns the value as text, which is then reparsed as
                                // an array, so the server may send either a JSON array or a string
                                // that holds one.
                                String response = resp.getString("response");
                                JSONArray jal = new JSONArray(response);

                                for(int i=0;i<jal.length();i++)
                                {
                                    Results w = new Results();
                                    JSONObject obj = jal.getJSONObject(i);

                                    // getString throws JSONException when a key is missing, which
                                    // stops the loop; rows added before that stay in the list, but
                                    // notifyDataSetChanged is skipped.
                                    String session_name = obj.getString("session");
                                    String term_name = obj.getString("term");
                                    String session_id = obj.getString("session_id");
                                    String term_id = obj.getString("term_id");
                                    String class_name = obj.getString("class_name");
                                    String class_id = obj.getString("class_id");
                                    String category_id = obj.getString("category_id");

                                    // The student and school ids are copied from the shared static
                                    // state rather than taken from the reply.
                                    w.StudentId = GetWards.selectedWard.StudentId;
                                    w.SessionId = session_id;
                                    w.SessionName = session_name;
                                    w.TermName = term_name;
                                    w.TermId = term_id;
                                    w.ClassId = class_id;
                                    w.ClassName = class_name;
                                    w.SchoolCategoryId = category_id;
                                    w.SchoolId = Login.Schoolid;
                                    w.avg = obj.getString("avg");
                                    w.position = obj.getString("position");
                                    w.cgpa = obj.getString("cgpa");
                                    resultList.add(w);
                                }
                                // Called once, after the whole array has been appended, on the UI
                                // thread as the adapter requires.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch(JSONException jex)
                        {
                            // Parse errors, including a body that is not JSON, appear as a toast
                            // with the exception message.
                            Toast.makeText(GenResults.this, jex.getMessage().toString(), Toast.LENGTH_LONG).show();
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

            // Logout starts Login and finishes only this screen; the static ids in Login and
            // GetWards are not cleared here.
            case R.id.logout:
                Intent inte = new Intent(GenResults.this,Login.class);
                startActivity(inte);
                finish();

                return true;
            default :
                return super.onOptionsItemSelected(item);
        }

    }



}
