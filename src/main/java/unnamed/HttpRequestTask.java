/*
 * Performs one HTTP GET or POST when run is called, and reports the outcome at most once to a
 * ResponseHandler as (requestId, body bytes or null, userData, error). Three paths can end a
 * request: the optional timeout TimerTask, cancel, and the end of run. Each goes through the
 * synchronized finish, so only the first to arrive may call the listener. run builds the URL from
 * baseUrl and the URL-encoded query and reads a 200 body into a byte array. It can store that body
 * in the RequestManager cache, keyed by the raw query, and it always removes itself from
 * RequestManager at the end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestTask implements Runnable {
    private ResponseHandler listener;
    private boolean saveToCache;
    private int requestId;
    private String baseUrl, method, query;
    private Object userData;
    private Timer timeoutTimer;
    private boolean finished = false;

    public HttpRequestTask(ResponseHandler listener, boolean saveToCache, int requestId, String baseUrl, String method, String query, Object userData, int timeout) {
        this.listener = listener;
        this.saveToCache = saveToCache;
        this.requestId = requestId;
        this.baseUrl = baseUrl;
        this.method = method;
        this.query = query;
        this.userData = userData;
        // timeout is in milliseconds, as Timer.schedule takes it. Zero or less creates no timer,
        // so only run or cancel can end the request.
        if (timeout <= 0) return;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            public final void run() {
                // After a timeout, run keeps going, but its later finish call returns false, so
                // its result is not passed to the listener.
                if (!finish()) return;
                if (HttpRequestTask.this.listener != null) HttpRequestTask.this.listener.handleResponse(HttpRequestTask.this.requestId, null, HttpRequestTask.this.userData, "Time out.");
            }
        }, timeout);
    }

    public final boolean cancel(boolean silent) {
        // Returns false if the request has already ended. When silent is true, no callback is
        // made.
        if (!finish()) return false;
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (!silent && listener != null) listener.handleResponse(requestId, null, userData, "User cancled.");
        return true;
    }

    /** Sets finished; true only for the first caller, which then owns the listener callback. */
    private synchronized boolean finish() {
        boolean first = !finished;
        finished = true;
        return first;
    }

    public final void run() {
        Object data = null;
        HttpConnection http = null;
        InputStream input = null;
        OutputStream output = null;
        Object error = null;
        try {
            String realBaseUrl = baseUrl;
            String realQuery = query;
            // A path part before '?' in the query belongs to the URL
            int splitIndex = query.indexOf('?');
            if (splitIndex > 0) {
                realBaseUrl += query.substring(0, splitIndex);
                realQuery = query.substring(splitIndex + 1);
            }
            realQuery = RequestManager.urlEncode(realQuery);
            // GET carries the encoded query in the URL, and POST sends it as the body.
            if (method.equals("GET")) realBaseUrl += "?" + realQuery;

            http = (HttpConnection) Connector.open(realBaseUrl, Connector.READ_WRITE, true);
            http.setRequestMethod(method);
            http.setRequestProperty("Connection", "close");
            http.setRequestProperty("Cache-Control", "no-cache");
            http.setRequestProperty("Pragma", "no-cache");
            http.setRequestProperty("Content-Language", "enUS");
            if (method.equals("POST")) {
                http.setRequestProperty("Content-Length", String.valueOf(realQuery.length()));
                byte[] requestBody = realQuery.getBytes();
                output = http.openOutputStream();
                output.write(requestBody, 0, requestBody.length);
                // Nulling the stream after closing it keeps finally from closing it again.
                output.close();
                output = null;
            }

            int response;
            // A 3xx answer without a Location header is polled until the server reports 200, for at most a second
            if ((response = http.getResponseCode()) % 300 < 100 && http.getHeaderField("Location") == null) {
                // The response code is read again every 100 ms.
                for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 1000 && response != 200; response = http.getResponseCode()) Thread.sleep(100);
            }

            if (response == 200) {
                byte[] buffer;
                int contentLength = (int) http.getLength();
                // Unknown length: use a fixed-size buffer
                if (contentLength < 0) contentLength = 20000;
                // The body is read only if free memory exceeds its length plus 64 KiB. Otherwise
                // data stays null, and the listener gets null data with a null error.
                if (Runtime.getRuntime().freeMemory() >= contentLength + 65536) {
                    int read, offset = 0;
                    input = http.openDataInputStream();
                    data = buffer = new byte[contentLength];
                    while ((read = input.read(buffer, offset, contentLength - offset)) > 0) offset += read;
                    // Example: an unknown length gives a 20000-byte buffer; if 3500 bytes arrive,
                    // a 3500-byte array is passed on.
                    if (offset < buffer.length) {
                        data = new byte[offset];
                        System.arraycopy(buffer, 0, data, 0, offset);
                    }
                    input.close();
                    input = null;
                }

                http.close();
                http = null;
                // The cache key is the original query, not the built URL, and data may be null
                // here.
                if (saveToCache) RequestManager.putCached(query, (byte[]) data);
            } else if (response % 300 < 100) {
                String redirectUrl = http.getHeaderField("Location");
                http.close();
                http = null;
                if (redirectUrl == null) throw new Exception("HTTP=" + response);
                else error = redirectUrl;
            } else {
                http.close();
                http = null;
                throw new Exception("HTTP=" + response);
            }
        } catch (Exception ex) {
            // Any failure, including the HTTP status exceptions thrown above, becomes the error
            // object passed to the listener.
            error = ex;
        } finally {
            if (http != null) try { http.close(); } catch (IOException ex) { }
            if (input != null) try { input.close(); } catch (IOException ex) { }
            if (output != null) try { output.close(); } catch (IOException ex) { }

            // Skipped when a timeout or cancel already reported. The timer is stopped and the task
            // deregisters itself either way.
            if (timeoutTimer != null) timeoutTimer.cancel();
            if (finish()) {
                if (listener != null) listener.handleResponse(requestId, (byte[]) data, userData, error);
            }
            RequestManager.removeTask(this);
        }
    }
}
