// Stand-in for the Dropbox Chooser (library not served on Maven Central) - there is no Dropbox
// app to pick from, so launch() opens nothing; a result reads the link from the returned intent.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {

    public enum ResultType {
        PREVIEW_LINK
    }

    public DbxChooser(String appKey) {
    }

    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    public void launch(Activity activity, int requestCode) {
    }

    public static class Result {
        private final Uri m_link;

        public Result(Intent intent) {
            m_link = intent != null ? intent.getData() : null;
        }

        public Uri getLink() {
            return m_link;
        }

        public String getName() {
            return m_link != null ? m_link.getLastPathSegment() : null;
        }
    }
}
