/* Stand-in for androidx.fragment.app.Fragment (not served): the support-v4 Fragment. */
package androidx.fragment.app;

public class Fragment extends android.support.v4.app.Fragment {
}
