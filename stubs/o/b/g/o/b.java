/* Stand-in for the security provider under the obfuscated name o.b.g.o.b that the first commit's
 * RenlenixMapFragment puts back: the "SC" provider, whose algorithms are spongycastle's
 * BouncyCastleProvider's. */
package o.b.g.o;

import java.security.Provider;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class b extends Provider {
    public b() {
        this(new BouncyCastleProvider());
    }

    private b(Provider sc) {
        super(sc.getName(), sc.getVersion(), sc.getInfo());
        putAll(sc);
    }
}
