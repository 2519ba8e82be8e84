/* Stand-in for androidx.fragment.app.Fragment: the other version calls the manager and transactions by
 * obfuscated names the served androidx.fragment lacks, so these names rest on support-v4 19.1.0: the
 * support-v4 Fragment. */
package androidx.fragment.app;

public class Fragment extends android.support.v4.app.Fragment {
}
