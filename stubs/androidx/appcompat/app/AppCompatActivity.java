/* Stand-in for androidx.appcompat.app.AppCompatActivity: the served one asks for a Theme.AppCompat
 * theme, which the app's AppTheme (Theme.Sherlock.Light) is not, and rests on the served
 * androidx.fragment, not on the support-v4 stand-ins; a FragmentActivity whose support action bar
 * wraps the platform one. */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) supportActionBar = new ActionBar(this);
        return supportActionBar;
    }
}
