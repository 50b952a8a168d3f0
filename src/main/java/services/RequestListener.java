/*
 * Callback for a request's outcome: one success method that receives a Response, and four error
 * variants. Each method also receives the caller's state object.
 */
package services;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestListener {
    void onResponse(Response response, Object state);

    void onFileNotFound(FileNotFoundException error, Object state);

    void onIoError(IOException error, Object state);

    void onError(String message, Object state);

    void onMalformedUrl(MalformedURLException error, Object state);
}
