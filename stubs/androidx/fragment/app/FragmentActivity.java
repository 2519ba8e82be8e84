/* Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment is not in the build, see
 * Fragment): the support-v4 FragmentActivity, whose manager is handed out through the androidx
 * wrapper. */
package androidx.fragment.app;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
    private FragmentManager fragmentManager;

    @Override
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) fragmentManager = new FragmentManager(super.getSupportFragmentManager());
        return fragmentManager;
    }
}
