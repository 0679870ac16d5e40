/*
 * Screen for placing an order for one item, whose id arrives as the "id" intent extra. A date
 * field opens a date picker when it gains focus. The order button posts the stored session
 * credentials, that id, a day count and the date text to the server. It then shows the server's
 * reply and closes the screen.
 */
package pro.torvolia.project.ads;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

public class Main3Activity extends AppCompatActivity {
 /**
  * Sent as `h_id` in every order request; set once in `onCreate`.
  */
 protected String h_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        // The launching intent must carry extras, or `getExtras()` returns null and this line
        // throws.
        h_id = getIntent().getExtras().getString("id");
    }
    @Override
    public void onStart() {
        super.onStart();
        // The listener is set in `onStart`, so it is set again each time the screen returns to the
        // foreground, replacing the earlier one.
        final EditText text = (EditText) findViewById(R.id.txtdate);
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                // Only gaining focus opens the picker; losing focus does nothing. The focused view
                // is handed to `DateDialog`.
                if (hasfocus) {
                    DateDialog datePicker = new DateDialog(view);
                    FragmentManager t = getFragmentManager();
                    FragmentTransaction ft = t.beginTransaction();
                    datePicker.show(ft, "DatePicker");
                }
            }
        });
    }

    /**
     * The `View` argument is ignored; the button is looked up by id, so the layout must contain
     * `button15`.
     */
    public void orderh(View v){
        final Button b = (Button) findViewById(R.id.button15);
        b.setEnabled(false);
        String url ="https://ads.example/aho.php";
        RequestQueue queue= Volley.newRequestQueue(this);
        StringRequest strRequest= new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply, success or not, is shown as raw text and closes the screen,
                        // so the button is never re-enabled on this path.
                        Toast.makeText(Main3Activity.this, response, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a transport failure keeps the screen open and lets the user retry.
                Toast.makeText(getApplicationContext(),"لا يوجد اتصال بالانترنت",Toast.LENGTH_SHORT).show();
                b.setEnabled(true);
            }
        }){

            @Override
            protected Map<String,String> getParams() {
                // User and password come from `session`, as stored by the login or activation
                // flow, not from this screen.
                session session = new session(Main3Activity.this);
                String user = session.getuser();
                String password = session.getpassword();
                Map<String,String>  params=new HashMap<>();
                params.put("user",user);
                params.put("password",password);
                EditText date = (EditText) findViewById(R.id.txtdate);
                EditText days = (EditText) findViewById(R.id.editText6);
                params.put("h_id",h_id);
                params.put("days",days.getText().toString());
                // The date is sent as the field's text under the key `od`, exactly as typed or
                // filled in.
                params.put("od",date.getText().toString());

                return  params;
            }
        };
        queue.add(strRequest);

    }

}
