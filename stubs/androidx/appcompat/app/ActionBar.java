/* Stand-in for androidx.appcompat.app.ActionBar, part of the AppCompatActivity stand-in: it drives
 * the activity's platform action bar when there is one. */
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

    public void hide() {
        if (bar() != null) bar().hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (bar() != null) bar().setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (bar() != null) bar().setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        if (bar() != null) bar().setDisplayShowCustomEnabled(enabled);
    }

    public void setCustomView(View view) {
        if (bar() != null) bar().setCustomView(view);
    }
}
