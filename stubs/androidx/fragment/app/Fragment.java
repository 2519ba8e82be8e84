/* Stand-in for androidx.fragment.app.Fragment (androidx.fragment is not in the build: these names rest
 * on support-v4 19.1.0, as the AppCompatActivity stand-in does): the support-v4 Fragment. */
package androidx.fragment.app;

public class Fragment extends android.support.v4.app.Fragment {
}
