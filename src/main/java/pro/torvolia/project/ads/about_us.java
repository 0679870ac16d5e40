/*
 * Empty AppCompatActivity, opened from the Main2Activity menu in the tests.
 */
package pro.torvolia.project.ads;

import android.support.v7.app.AppCompatActivity;

public class about_us extends AppCompatActivity {
}
