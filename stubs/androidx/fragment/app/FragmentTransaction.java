/* Stand-in for androidx.fragment.app.FragmentTransaction: wraps a support-v4 transaction (see
 * FragmentActivity). */
package androidx.fragment.app;

public class FragmentTransaction extends android.support.v4.app.FragmentTransaction {
    private final android.support.v4.app.FragmentTransaction d;

    FragmentTransaction(android.support.v4.app.FragmentTransaction delegate) {
        d = delegate;
    }

    @Override public FragmentTransaction add(android.support.v4.app.Fragment p0, java.lang.String p1) { d.add(p0, p1); return this; }
    @Override public FragmentTransaction add(int p0, android.support.v4.app.Fragment p1) { d.add(p0, p1); return this; }
    @Override public FragmentTransaction add(int p0, android.support.v4.app.Fragment p1, java.lang.String p2) { d.add(p0, p1, p2); return this; }
    @Override public FragmentTransaction replace(int p0, android.support.v4.app.Fragment p1) { d.replace(p0, p1); return this; }
    @Override public FragmentTransaction replace(int p0, android.support.v4.app.Fragment p1, java.lang.String p2) { d.replace(p0, p1, p2); return this; }
    @Override public FragmentTransaction remove(android.support.v4.app.Fragment p0) { d.remove(p0); return this; }
    @Override public FragmentTransaction hide(android.support.v4.app.Fragment p0) { d.hide(p0); return this; }
    @Override public FragmentTransaction show(android.support.v4.app.Fragment p0) { d.show(p0); return this; }
    @Override public FragmentTransaction detach(android.support.v4.app.Fragment p0) { d.detach(p0); return this; }
    @Override public FragmentTransaction attach(android.support.v4.app.Fragment p0) { d.attach(p0); return this; }
    @Override public boolean isEmpty() { return d.isEmpty(); }
    @Override public FragmentTransaction setCustomAnimations(int p0, int p1) { d.setCustomAnimations(p0, p1); return this; }
    @Override public FragmentTransaction setCustomAnimations(int p0, int p1, int p2, int p3) { d.setCustomAnimations(p0, p1, p2, p3); return this; }
    @Override public FragmentTransaction setTransition(int p0) { d.setTransition(p0); return this; }
    @Override public FragmentTransaction setTransitionStyle(int p0) { d.setTransitionStyle(p0); return this; }
    @Override public FragmentTransaction addToBackStack(java.lang.String p0) { d.addToBackStack(p0); return this; }
    @Override public boolean isAddToBackStackAllowed() { return d.isAddToBackStackAllowed(); }
    @Override public FragmentTransaction disallowAddToBackStack() { d.disallowAddToBackStack(); return this; }
    @Override public FragmentTransaction setBreadCrumbTitle(int p0) { d.setBreadCrumbTitle(p0); return this; }
    @Override public FragmentTransaction setBreadCrumbTitle(java.lang.CharSequence p0) { d.setBreadCrumbTitle(p0); return this; }
    @Override public FragmentTransaction setBreadCrumbShortTitle(int p0) { d.setBreadCrumbShortTitle(p0); return this; }
    @Override public FragmentTransaction setBreadCrumbShortTitle(java.lang.CharSequence p0) { d.setBreadCrumbShortTitle(p0); return this; }
    @Override public int commit() { return d.commit(); }
    @Override public int commitAllowingStateLoss() { return d.commitAllowingStateLoss(); }
}
