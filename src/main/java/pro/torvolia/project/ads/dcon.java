/*
 * Shows an advertiser's contact details: on creation it POSTs the saved user and password to
 * getads.php with the ad id from the "ads" extra, then fills phone, web, email and location from
 * the first object of the id_ads_info array. Volley delivers both listeners on the main thread, so
 * views are set directly. A failed request only shows a no-connection toast; a JSON error, such as
 * an empty array for an unknown id, only prints its stack trace and leaves the views as they were.
 */
package pro.torvolia.project.ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class dcon extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcon);
        String url = "https://promo-hub.example/getads.php?id=" + getIntent().getExtras().getString("ads");

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject adObject = new JSONObject(response).getJSONArray("id_ads_info").getJSONObject(0);
                            ((TextView) findViewById(R.id.phone)).setText(adObject.getString("phone"));
                            ((TextView) findViewById(R.id.web)).setText(adObject.getString("web"));
                            ((TextView) findViewById(R.id.email)).setText(adObject.getString("email"));
                            ((TextView) findViewById(R.id.location)).setText(adObject.getString("longitude") + "," + adObject.getString("latitude"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            // Volley asks for the params when it builds the POST body, so the credentials are read
            // from session when the request is sent, not when it is created.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                session session = new session(dcon.this);
                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                return params;
            }

        };
        queue.add(strRequest);
    }
}
