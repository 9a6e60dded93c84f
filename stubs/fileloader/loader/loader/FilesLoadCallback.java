/*
 * Three callbacks for a multi-file load: start, the resulting files, or the failure.
 */
package fileloader.loader.loader;

import java.io.File;
import java.util.List;

/** Part of the image-loader stand-in (see FileLoader): the answer for several pictures, in their order. */
public interface FilesLoadCallback {
    void onStart();

    void onSuccess(List<File> files);

    void onError(Throwable e);
}
