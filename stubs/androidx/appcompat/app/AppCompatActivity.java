/* Stand-in for androidx.appcompat.app.AppCompatActivity (not served): a FragmentActivity whose
 * support action bar wraps the platform one; Z1() is the obfuscated getSupportActionBar(). */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) supportActionBar = new ActionBar(this);
        return supportActionBar;
    }

    public ActionBar Z1() {
        return getSupportActionBar();
    }
}
