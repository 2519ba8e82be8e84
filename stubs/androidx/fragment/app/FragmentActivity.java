/* Stand-in for androidx.fragment.app.FragmentActivity (the served one hands out a manager without the
 * other version's obfuscated names): the support-v4 FragmentActivity, whose manager is handed out
 * through the androidx wrapper. */
package androidx.fragment.app;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
    private FragmentManager fragmentManager;

    @Override
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) fragmentManager = new FragmentManager(super.getSupportFragmentManager());
        return fragmentManager;
    }
}
