/* Stand-in for androidx.appcompat.app.AppCompatActivity: the served one has no Z1() (the obfuscated
 * getSupportActionBar() the other version calls) and rests on the served androidx.fragment, not on the
 * support-v4 stand-ins; a FragmentActivity whose support action bar wraps the platform one. */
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
