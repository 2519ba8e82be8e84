/* Stand-in for the maker's SDK (not available): user helpers; a user is verified when its verified field is "1" or "true". */
package framework.messaging.client.util;

import framework.messaging.client.backend.data.model.UserDto;

public final class UserUtils {
    public static boolean isVerified(UserDto user) {
        String v = user.getVerified();
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
