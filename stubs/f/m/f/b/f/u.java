/* Stand-in for an obfuscated settings holder of another version's library: A() is the web server's
 * base URL, taken from the app's own setting (Properties.WEBSERVER_ADDRESS_SSL). */
package f.m.f.b.f;

public class u {
    public static String A() {
        String address = com.renlenix.spotbroslib.property.Properties.WEBSERVER_ADDRESS_SSL;
        return address != null ? address : "";
    }
}
