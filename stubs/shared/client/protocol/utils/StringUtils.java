/* Stand-in for the maker's SDK (not available): string helpers. */
package shared.client.protocol.utils;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
