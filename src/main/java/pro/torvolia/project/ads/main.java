/*
 * Launcher that forwards at once to Main2Activity and finishes itself, so Back from there does not
 * return here.
 */
package pro.torvolia.project.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class main extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent login = new Intent(this, Main2Activity.class);
        startActivity(login);
        finish();
    }
}
