/* Stand-in for androidx.core.content.ContextCompat under its obfuscated name e_2 (the served
 * androidx.core has no such name). */
package androidx.core.content;

import android.content.Context;

public class e_2 {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
