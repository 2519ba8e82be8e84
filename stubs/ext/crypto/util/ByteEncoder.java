/* Stand-in for the key encoder ext.crypto.util.ByteEncoder (another version's library): hex, as spongycastle's Hex. */
package ext.crypto.util;

public final class ByteEncoder {
    public static byte[] encode(byte[] data) {
        return org.spongycastle.util.encoders.Hex.encode(data);
    }
}
