/*
 * Common contract for deferred image steps; operate returns the resulting bitmap.
 */
package com.renlenix.asynctasks;

import android.graphics.Bitmap;

interface ImageOperation {

    static final int NUMRETRIES = 2;

    Bitmap operate();
}
