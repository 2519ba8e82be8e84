/* Stand-in for androidx.annotation.RequiresPermission under its obfuscated name w0 (not in the served jar). */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface w0 { String[] allOf(); }
