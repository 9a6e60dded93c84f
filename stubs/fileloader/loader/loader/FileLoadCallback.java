package fileloader.loader.loader;

import java.io.File;

/** Part of the image-loader stand-in (see FileLoader): the answer for one picture, on the main thread. */
public interface FileLoadCallback {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
