/* Stand-in for androidx.annotation.Nullable under its obfuscated name o0 (not in the served jar). */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface o0 {}
