/*
 * Static helpers for turning bytes into a bitmap, a path into a File, a whole file into a byte
 * array, and a bitmap into a PNG in app storage. readFileByBytes builds on getFileByPath, so a
 * blank path and a missing file both come back as null.
 */
package com.gm.scan.wholes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files and pictures: null in, null out, and a failed read or write gives null. */
public class FastFileUtils {

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // An empty array returns null without calling the decoder.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static File getFileByPath(String path) {
        // A path of only spaces counts as blank, so it gives null just as null does.
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static byte[] readFileByBytes(String path) {
        File file = getFileByPath(path);
        if (file == null || !file.isFile()) return null;
        // The buffer is sized from the file's length at this moment, so a 10-byte file gets a
        // 10-byte array.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues at offset read until
            // the buffer is full; 6 then 4 bytes fill a 10-byte file in two calls.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // End of stream before the buffer is full gives null rather than a partly filled
                // array.
                if (n < 0) return null;
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes bitmap as a PNG into the app's pictures folder and returns its path. */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) return null;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so a pictures
        // folder under internal files is used.
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        // The millisecond time keeps names apart for saves at least one millisecond apart.
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".png");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; a false from compress also
            // gives null.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
