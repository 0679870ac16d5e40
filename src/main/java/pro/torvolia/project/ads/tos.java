/*
 * Empty AppCompatActivity, opened from the Main2Activity menu.
 */
package pro.torvolia.project.ads;

import android.support.v7.app.AppCompatActivity;

public class tos extends AppCompatActivity {
}
