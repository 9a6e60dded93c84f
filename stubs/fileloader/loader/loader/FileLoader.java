package fileloader.loader.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for an image-loader library (not served here): copies the given pictures into the app's cache,
 * scaled down when a side exceeds MAX_SIDE, on a worker thread; a failed copy is tried again up to the retry
 * count; onStart, onSuccess and onError are called on the main thread.
 */
public class FileLoader {
    private static final int MAX_SIDE = 2048;
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final Context context;
    private final List<File> files;
    private int retryCount;

    private FileLoader(Context context, List<File> files) {
        this.context = context.getApplicationContext();
        this.files = files;
    }

    public static FileLoader create(Context context, File file) {
        return new FileLoader(context, Collections.singletonList(file));
    }

    public static FileLoader create(Context context, List<File> files) {
        return new FileLoader(context, new ArrayList<>(files));
    }

    /** Further tries after a failed one. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void start(FileLoadCallback callback) {
        callback.onStart();
        load(copies -> callback.onSuccess(copies.get(0)), callback::onError);
    }

    public void start(FilesLoadCallback callback) {
        callback.onStart();
        load(callback::onSuccess, callback::onError);
    }

    private interface Answer<T> {
        void on(T value);
    }

    private void load(Answer<List<File>> success, Answer<Throwable> error) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    List<File> copies = new ArrayList<>();
                    for (File file : files) copies.add(copy(file));
                    main.post(() -> success.on(copies));
                    return;
                } catch (Exception e) {
                    if (attempt >= retryCount) {
                        main.post(() -> error.on(e));
                        return;
                    }
                }
            }
        });
    }

    private File copy(File file) throws IOException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not a picture: " + file);
        File out = new File(context.getCacheDir(), "loaded_" + System.nanoTime() + "_" + file.getName());
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2;
        if (sample == 1) {
            try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
            }
            return out;
        }
        BitmapFactory.Options scaled = new BitmapFactory.Options();
        scaled.inSampleSize = sample;
        Bitmap bitmap = decode(file, scaled);
        if (bitmap == null) throw new IOException("not a picture: " + file);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
