/* Stand-in for the maker's SDK (not available): an AsyncTask-like task: doInBackground on a worker thread, onPostExecute on the main thread. */
package lib.core.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask<P, Pr, R> {
    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {}

    @SafeVarargs
    public final void execute(final P... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
