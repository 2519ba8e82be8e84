/* Stand-in for an obfuscated AsyncTask-like class of another version's library: h = doInBackground
 * on a worker thread, u = onPostExecute on the main thread, i = execute. */
package f.m.c;

import android.os.Handler;
import android.os.Looper;

public abstract class a<P, Pr, R> {
    protected abstract R h(P... params);

    protected void u(R result) {}

    @SafeVarargs
    public final void i(final P... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = h(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        u(result);
                    }
                });
            }
        }).start();
    }
}
