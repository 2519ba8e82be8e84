/* Stand-in for androidx.annotation.RequiresApi under its obfuscated name t0 (not in the served jar). */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface t0 { int api(); }
