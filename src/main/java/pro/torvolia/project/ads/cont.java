/*
 * Sends a user's message from a form and offers a dial shortcut. send disables the tapped button
 * and posts the session credentials together with the title, the subject and the selected type's
 * index. It then finishes on success or restores the button on any other outcome. callu opens the
 * dialer with a fixed number.
 */
package pro.torvolia.project.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class cont extends AppCompatActivity {

    /**
     * These are assigned in send, not in onCreate. getParams reads them when Volley builds the
     * body, so they must be set before queue.add.
     */
    EditText msg_title, msg_sub;
    Spinner msg_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cont);

    }

    /**
     * The button's original text is kept in olds so every failure path can restore it and
     * re-enable the button. Only a success finishes the activity.
     */
    public void send(View v) {

        final Button b = (Button) v;
        final String olds = b.getText().toString();
        b.setText("إنتضر قليلا");
        b.setEnabled(false);

        msg_title = (EditText) findViewById(R.id.msg_title);
        msg_sub = (EditText) findViewById(R.id.msg_subject);
        msg_type = (Spinner) findViewById(R.id.msg_type);


        RequestQueue queue = Volley.newRequestQueue(this);


        String url = "https://promo-hub.example/send_msg.php";


        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // contains is used, so any reply with a "1" counts as success, even "10".
                        // A reply with neither digit is shown to the user as it is.
                        if (response.contains("1")) {
                            Toast.makeText(getApplicationContext(), "شكراً لتواصلك معنا سيتم مراجعة رسالتك والاصال بك قريباً", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.contains("0")) {
                            Toast.makeText(getApplicationContext(), "يوجد خطأ في الاتصال", Toast.LENGTH_SHORT).show();
                            b.setText(olds);
                            b.setEnabled(true);
                        } else {
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                            b.setText(olds);
                            b.setEnabled(true);
                        }

                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        b.setText(olds);
                        b.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            protected Map<String, String> getParams() {
                session session = new session(cont.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                params.put("msg_title", msg_title.getText().toString());
                params.put("msg_sub", msg_sub.getText().toString());
                // Sends the spinner's position rather than its label: the first item is "0", and
                // with nothing selected it is -1, the AdapterView invalid position.
                params.put("msg_type", msg_type.getSelectedItemPosition() + "");

                return params;
            }

        };
        queue.add(strRequest);


    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user still places the call,
     * so no call permission is needed.
     */
    public void callu(View v) {
        String phno = "+10000000000";
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phno));
        startActivity(i);
    }
}
