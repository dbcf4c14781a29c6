/*
 * Fetches and lists the children linked to the signed-in guardian, and opens a child's result list
 * on tap. onCreate sends one GET carrying Login.Schoolid and Login.Gid, which Login sets before
 * starting this screen. The reply's array becomes Wards objects appended to wardList, which
 * CustomListAdapter displays. The tapped ward is kept in the static selectedWard, which GenResults
 * and IndiResults use as the source of the student id and name.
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

public class GetWards extends AppCompatActivity {
    private static final String url = "http://school-results.example/webS/getkids.php";
    private ProgressDialog pDialog;
    /**
     * Shared with the adapter and filled only by the response callback.
     */
    private List<Wards> wardList = new ArrayList<Wards>();
    private ListView listView;
    private CustomListAdapter adapter;
    /**
     * Static so that the next screens can read the chosen ward; until a row is tapped, its fields
     * are null.
     */
    public static Wards selectedWard = new Wards();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wards);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        listView = (ListView)findViewById(R.id.list);
        adapter = new CustomListAdapter(this,wardList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This is assigned without a cast, so CustomListAdapter's getItem must return a
                // Wards type.
                selectedWard = adapter.getItem(position);
                Intent newac=new Intent(GetWards.this,GenResults.class);
                startActivity(newac);
            }
        });


        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Children List...");
        pDialog.show();



        String kidsurl = "http://school-results.example/webS/getkids.php";

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlbuilder = HttpUrl.parse(kidsurl).newBuilder();
        // Both ids must have been set by a successful login; they are read only once, when the
        // screen is created.
        urlbuilder.addQueryParameter("school_id", Login.Schoolid);
        urlbuilder.addQueryParameter("guardian_id",Login.Gid);
        String url = urlbuilder.build().toString();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // The callbacks run on an OkHttp worker thread; only the toast is moved to the UI
                // thread.
                pDialog.dismiss();
                Log.e("response", String.valueOf(e.getMessage()));
                GetWards.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(GetWards.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                pDialog.dismiss();
                // Reading the body consumes the response, so it is read once here and the text is
                // kept for the UI runnable.
                final String bean = response.body().string();
                GetWards.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            JSONObject resp= new JSONObject(bean);
                            // A message key marks an empty result whatever its value, and the list
                            // stays empty.
                            if(resp.has("message"))
                            {
                                Toast.makeText(GetWards.this, "No Records Found!!", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // The value is taken as text and reparsed, so either an array or a
                                // string containing one is accepted.
                                String response = resp.getString("response");
                                JSONArray jal = new JSONArray(response);

                                for(int i=0;i<jal.length();i++)
                                {
                                    Wards w = new Wards();
                                    JSONObject obj = jal.getJSONObject(i);

                                    // All four keys are required; a missing one throws and stops
                                    // the loop before notifyDataSetChanged runs.
                                    String student_id = obj.getString("student_id");
                                    String name = obj.getString("stdfullname");
                                    String image = obj.getString("photo");
                                    String class_name = obj.getString("class_name");

                                    w.StudentId = student_id;
                                    w.Name = name;
                                    // The photo value is stored exactly as sent; how it is shown
                                    // is left to the adapter.
                                    w.Image = image;
                                    w.Current_Class = class_name;

                                    wardList.add(w);
                                }
                                // The list is refreshed once, after all wards are appended, on the
                                // UI thread.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch(JSONException jex)
                        {
                            Toast.makeText(GetWards.this, jex.getMessage().toString(), Toast.LENGTH_LONG).show();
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
                Intent inte = new Intent(GetWards.this,Login.class);
                startActivity(inte);
                finish();

                return true;
            default :
                return super.onOptionsItemSelected(item);
        }

    }



}
