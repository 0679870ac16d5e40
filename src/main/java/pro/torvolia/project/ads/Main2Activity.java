/*
 * Screen for signing in. The login button posts the typed user and password to the server with
 * Volley and branches on the reply text. On success it stores the credentials in `session` and
 * opens `home`. For an account that is not yet active it also marks the session inactive and opens
 * `activation`. On a wrong password or a network error it restores the button. Menu items and the
 * other button handlers only start other activities.
 */
package pro.torvolia.project.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class Main2Activity extends AppCompatActivity {
    /**
     * Assigned in `login`, not in `onCreate`, and read again later from the response listener and
     * `getParams`.
     */
    EditText   password;
    EditText  user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
    /**
     * Called from `onOptionsItemSelected`, not from a layout click, so it takes no `View`.
     */
    public void ab(){
        Intent ab = new Intent(this,about_us.class);
        startActivity(ab);
    }
    /**
     * Layout click handler; the `View` parameter is needed for `android:onClick` binding even
     * though it goes unused.
     */
    public void reset(View v){
        Intent rest = new Intent(this,reset_pass.class);
        startActivity(rest);
    }
    public void tos(){
        Intent tos = new Intent(this,tos.class);
        startActivity(tos);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mm, menu);
        return true;
    }

    /**
     * Returns true for the two menu ids this screen handles, and leaves any other id to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean ok ;
        switch (item.getItemId()) {

            case R.id.tos:
                tos();
                ok = true;
                break;
            case R.id.ab:
                ab();
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
                break;

        }
        return ok;
    }

    /**
     * Click handler that opens the registration screen.
     */
    public void reg(View v){
        Intent red = new Intent(this, reg.class);
        startActivity(red);
    }

    /**
     * Click handler; the clicked view must be a `Button`, because its label and enabled state are
     * swapped while the request is in flight.
     */
    public void login(View v) {
        final Button b = (Button) v;
        // The original label is kept so the failure paths can put it back after the busy text
        // below replaces it.
        final String olds = b.getText().toString();
        b.setText("إنتضر قليلا");
        // Disabling the button stops a second tap from queuing a duplicate request until a reply
        // or an error arrives.
        b.setEnabled(false);
        user = (EditText) findViewById(R.id.user);
        password = (EditText) findViewById(R.id.password);
        // A new queue is built on every tap; the request is asynchronous, so `login` returns at
        // once and the listeners run later on the main thread.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://ads.example/login.php";
// Request a string response from the provided URL.
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The checks are substring tests in order, so the first match wins. For
                        // example, a reply of "10" takes this success branch, not the "0" branch.
                        // A reply holding none of "1", "0" or "3" does nothing and leaves the
                        // button disabled.
                        if (response.contains("1")) {
                            Toast.makeText(getApplicationContext(),"You are loged in",Toast.LENGTH_SHORT).show();
                            // The credentials are read back from the fields at reply time, so
                            // edits made while waiting are what get stored.
                            session session = new session(Main2Activity.this);
                            session.setuser(user.getText().toString());
                            session.setpassword(password.getText().toString());
                            Intent k = new Intent(Main2Activity.this, home.class);
                            startActivity(k);

                        } else if (response.contains("0")) {
                            b.setText(olds);
                            b.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "Phone/password inlaid", Toast.LENGTH_SHORT).show();

                        }
                        else if (response.contains("3")){
                            // The session keeps user and password here too, because `activation`
                            // later sends them from the session. Active is set to "0" so other
                            // screens can see that the account is pending.
                            session session = new session(Main2Activity.this);
                            session.setuser(user.getText().toString());
                            session.setpassword(password.getText().toString());
                            session.setactive("0");
                            Intent k = new Intent(Main2Activity.this, activation.class);
                            startActivity(k);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or a non-2xx status, lands here and makes
                // the button usable again.
                b.setText(olds);
                b.setEnabled(true);
                Toast.makeText(getApplicationContext(), "لا يوجد اتصال انترنت", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it builds the POST body, so the fields' current text is sent
            // as form parameters `user` and `password`.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", user.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };
// Add the request to the RequestQueue.
        queue.add(strRequest);
    }
}
