/* Stand-in for the obfuscated event-bus @Subscribe annotation f.h.b.f.f_2 (another version's library);
 * f.h.b.f.EventBus delivers to methods that carry it. */
package f.h.b.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface f_2 {
}
