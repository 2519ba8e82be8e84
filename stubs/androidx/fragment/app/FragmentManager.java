/* Stand-in for androidx.fragment.app.FragmentManager: wraps the support-v4 manager (see
 * FragmentActivity). */
package androidx.fragment.app;

public class FragmentManager extends android.support.v4.app.FragmentManager {
    private final android.support.v4.app.FragmentManager d;

    FragmentManager(android.support.v4.app.FragmentManager delegate) {
        d = delegate;
    }

    @Override public FragmentTransaction beginTransaction() { return new FragmentTransaction(d.beginTransaction()); }
    @Override public boolean executePendingTransactions() { return d.executePendingTransactions(); }
    @Override public android.support.v4.app.Fragment findFragmentById(int p0) { return d.findFragmentById(p0); }
    @Override public android.support.v4.app.Fragment findFragmentByTag(java.lang.String p0) { return d.findFragmentByTag(p0); }
    @Override public void popBackStack() { d.popBackStack(); }
    @Override public boolean popBackStackImmediate() { return d.popBackStackImmediate(); }
    @Override public void popBackStack(java.lang.String p0, int p1) { d.popBackStack(p0, p1); }
    @Override public boolean popBackStackImmediate(java.lang.String p0, int p1) { return d.popBackStackImmediate(p0, p1); }
    @Override public void popBackStack(int p0, int p1) { d.popBackStack(p0, p1); }
    @Override public boolean popBackStackImmediate(int p0, int p1) { return d.popBackStackImmediate(p0, p1); }
    @Override public int getBackStackEntryCount() { return d.getBackStackEntryCount(); }
    @Override public android.support.v4.app.FragmentManager.BackStackEntry getBackStackEntryAt(int p0) { return d.getBackStackEntryAt(p0); }
    @Override public void addOnBackStackChangedListener(android.support.v4.app.FragmentManager.OnBackStackChangedListener p0) { d.addOnBackStackChangedListener(p0); }
    @Override public void removeOnBackStackChangedListener(android.support.v4.app.FragmentManager.OnBackStackChangedListener p0) { d.removeOnBackStackChangedListener(p0); }
    @Override public void putFragment(android.os.Bundle p0, java.lang.String p1, android.support.v4.app.Fragment p2) { d.putFragment(p0, p1, p2); }
    @Override public android.support.v4.app.Fragment getFragment(android.os.Bundle p0, java.lang.String p1) { return d.getFragment(p0, p1); }
    @Override public java.util.List<android.support.v4.app.Fragment> getFragments() { return d.getFragments(); }
    @Override public android.support.v4.app.Fragment.SavedState saveFragmentInstanceState(android.support.v4.app.Fragment p0) { return d.saveFragmentInstanceState(p0); }
    @Override public boolean isDestroyed() { return d.isDestroyed(); }
    @Override public void dump(java.lang.String p0, java.io.FileDescriptor p1, java.io.PrintWriter p2, java.lang.String[] p3) { d.dump(p0, p1, p2, p3); }
}
