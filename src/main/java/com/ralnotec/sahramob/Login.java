/*
 * Collects a username, password and service code and sends them as query parameters of one GET
 * request. On a successful reply it stores the guardian and school ids in static fields and then
 * opens GetWards. Those statics are the shared session state that the other screens read when they
 * build their requests. The progress dialog is shown before the request and cleared through
 * hidePDialog from either callback or from onDestroy.
 */
package com.ralnotec.sahramob;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    Button login,register;
    EditText username, passwd,svc;
    private static final String TAG = Login.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Static fields outlive this screen; of these, only Gid and Schoolid are set here, from the
     * login reply.
     */
    public static String token,Schoolid,Gid,agencyid,subagentid,complaintname,complaintemail,complaintphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
setSupportActionBar(toolbar);


        login = (Button)findViewById(R.id.login);

        username = (EditText)findViewById(R.id.username);
        passwd = (EditText)findViewById(R.id.pwd);
        svc = (EditText)findViewById(R.id.svc);

        // Each tap validates the fields again and may send a new request.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeLogin();
            }


        });

    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed when the screen goes away, for example if it is
        // destroyed before the reply arrives.
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Called both from the OkHttp worker thread and from onDestroy on the UI thread; synchronized
     * keeps the null check and the reset together, so the same dialog is not dismissed twice.
     */
    private synchronized void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


    private void makeLogin()
    {

        // The fields are checked in order, and only the first empty one gets an error; no request
        // is sent until all three are filled. For example, with the username filled and the
        // password empty, only the password field is marked. A field holding only spaces counts as
        // filled.
        if(username.getText().toString().isEmpty())
        {
            username.setError("Please Fill In Username");
        }
        else if(passwd.getText().toString().isEmpty())
        {
            passwd.setError("Please Fill In Password");
        }
        else if(svc.getText().toString().isEmpty())
        {
            svc.setError("Please Fill In Service Code");
        }
        else
        {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Logging In...");
            pDialog.show();

            String loginurl = "http://school-results.example/webS/login.php";

            OkHttpClient client = new OkHttpClient();
            HttpUrl.Builder urlbuilder = HttpUrl.parse(loginurl).newBuilder();
            // The builder encodes these values into the URL, so spaces or symbols in them are
            // escaped.
            urlbuilder.addQueryParameter("username", username.getText().toString());
            urlbuilder.addQueryParameter("password",passwd.getText().toString());
            urlbuilder.addQueryParameter("service_code",svc.getText().toString());
            String url = urlbuilder.build().toString();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    hidePDialog();
                    Log.e("response", String.valueOf(e.getMessage()));
                    Login.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Login.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    hidePDialog();
                    final String bean = response.body().string();
                    Login.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try
                            {
                                JSONObject resp= new JSONObject(bean);
                                // A message key means the credentials were rejected, whatever its
                                // text says.
                                if(resp.has("message"))
                                {
                                    Toast.makeText(Login.this, "Login Failed!!", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // The value is taken as text and reparsed, so either a JSON
                                    // array or a string holding one works.
                                    String myval = resp.getString("response");
                                    JSONArray jal = new JSONArray(myval);

                                // Each element overwrites Gid and Schoolid and starts GetWards,
                                // which reads them later in its onCreate, so every screen opened
                                // here sees the last element's ids. An empty array sets nothing
                                // and stays on this screen without a message.
                                for(int i=0;i<jal.length();i++)
                                {
                                    JSONObject obj = jal.getJSONObject(i);

                                    String gid = obj.getString("guardian_id");
                                    String school_id = obj.getString("school_id");

                                    Gid = gid;
                                    Schoolid = school_id;

                                    Intent h = new Intent(Login.this,GetWards.class);
                                    startActivity(h);
                                }
                            }
                            }
                            catch(JSONException jex)
                            {
                                // A malformed reply shows the parser's exception message.
                                Toast.makeText(Login.this, jex.getMessage().toString(), Toast.LENGTH_LONG).show();
                            }


                        }
                    });

                }
            });


        }


            }
}
