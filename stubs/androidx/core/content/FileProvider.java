/* Stand-in for androidx.core.content.FileProvider (not served): the support-v4 FileProvider does the work. */
package androidx.core.content;

public class FileProvider extends android.support.v4.content.FileProvider {
}
