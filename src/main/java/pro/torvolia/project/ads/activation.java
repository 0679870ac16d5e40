/*
 * Screen for activating a new account by entering a code. While it exists, an `SmsListenerr`
 * receiver is registered for incoming SMS broadcasts. The activate button posts the session's
 * stored user and password together with the entered code. A reply containing "1" marks the
 * session active and moves on to `home`. A reply containing "0" lets the user retry, and anything
 * else closes the screen.
 */
package pro.torvolia.project.ads;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class activation extends AppCompatActivity {
    private SmsListenerr mSMSreceiver;
    private IntentFilter mIntentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        mSMSreceiver = new SmsListenerr();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered in `onCreate` for the `SMS_RECEIVED` action, so it listens
        // only while this activity is alive.
        registerReceiver(mSMSreceiver, mIntentFilter);
    }

    /**
     * Click handler; the clicked view must be a `Button`, whose label is swapped for a busy text
     * and restored on failure.
     */
    public void acti(View v){
        final Button b = (Button) v;
        final String olds = b.getText().toString();
        b.setText("إنتضر قليلا");
        final EditText salt = (EditText) findViewById(R.id.salt);
        b.setEnabled(false);
        RequestQueue queue =   Volley.newRequestQueue(this);
        String url = "https://ads.example/activation.php";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // "1" is tested before "0", so a reply such as "10" counts as success.
                if (response.contains("1")){
                    Toast.makeText(getApplicationContext(), "تم تفعيل الحساب بنجاح", Toast.LENGTH_SHORT).show();
                    session session = new session(activation.this);
                    // Setting active to "1" reverses the "0" written at login.
                    session.setactive("1");
                    Intent k = new Intent(activation.this, home.class);
                    startActivity(k);
                    // `finish` removes this screen from the back stack, so Back from `home` does
                    // not return to it.
                    finish();


                }
                else if (response.contains("0")){
                    b.setText(olds);
                    b.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "خطا بالرمز", Toast.LENGTH_SHORT).show();

                }
                else{
                    // An unexpected reply restores the button but then closes the screen anyway.
                    Toast.makeText(getApplicationContext(),"خطا", Toast.LENGTH_SHORT).show();
                    b.setText(olds);
                    b.setEnabled(true);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                b.setText(olds);
                b.setEnabled(true);
                Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
            }
        })
        {

            // Called by Volley when it builds the body; the code in the `salt` field is sent
            // alongside the credentials saved earlier in `session`.
            @Override
            protected Map<String,String> getParams() {
                Map<String,String>  params=new HashMap<>();
                session session = new session(activation.this);
                params.put("user",session.getuser());
                params.put("password",session.getpassword());
                params.put("salt",salt.getText().toString());
                return  params;
            }
        };
        queue.add(strRequest);
    }
}
