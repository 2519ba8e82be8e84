/* Stand-in for androidx.appcompat.app.ActionBar under the other version's obfuscated member names (C,
 * Y, m0, b0, V), which the served appcompat lacks; it drives the activity's platform action bar when
 * there is one. */
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

public class ActionBar {
    private final Activity activity;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    private android.app.ActionBar bar() {
        return activity.getActionBar();
    }

    /** hide */
    public void C() {
        if (bar() != null) bar().hide();
    }

    /** setDisplayHomeAsUpEnabled */
    public void Y(boolean enabled) {
        if (bar() != null) bar().setDisplayHomeAsUpEnabled(enabled);
    }

    /** setHomeButtonEnabled */
    public void m0(boolean enabled) {
        if (bar() != null) bar().setHomeButtonEnabled(enabled);
    }

    /** setDisplayShowCustomEnabled */
    public void b0(boolean enabled) {
        if (bar() != null) bar().setDisplayShowCustomEnabled(enabled);
    }

    /** setCustomView */
    public void V(View view) {
        if (bar() != null) bar().setCustomView(view);
    }
}
