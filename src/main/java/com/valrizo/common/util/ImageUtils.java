/*
 * Loads bitmaps from files and encodes a bitmap as Base64 JPEG text at quality 90.
 */
package com.valrizo.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {
    public static Bitmap getBitmap(File file) {
        return file == null ? null : getBitmap(file.getPath());
    }

    public static Bitmap getBitmap(String path) {
        // decodeFile returns null when the file is missing or cannot be decoded, so callers must
        // check the result.
        return BitmapFactory.decodeFile(path);
    }

    /** The bitmap as JPEG, Base64-encoded without line breaks. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
