/*
 * Keeps user, password and active flag in the app's default SharedPreferences; the getters give an
 * empty string for a key never set.
 */
package pro.torvolia.project.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class session {
    private SharedPreferences prefs;

    public session(Context cntx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
    }

    public void setuser(String user) {
        // apply() writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        prefs.edit().putString("user", user).apply();
    }

    public void setpassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public void setactive(String active) {
        prefs.edit().putString("active", active).apply();
    }

    public String getuser() {
        return prefs.getString("user", "");
    }

    public String getpassword() {
        return prefs.getString("password", "");
    }
}
