/*
 * Runs one HTTP GET or POST on its own thread and reports the outcome at most once to a
 * ResponseHandler, whether the body arrived, the request failed, the timer expired or cancel was
 * called. The constructor starts the timeout Timer, so the limit counts from construction rather
 * than from run. run builds the URL from the base URL and query, sends the request, reads the body
 * into memory, optionally stores it with DataRequest.addToCache, and then unregisters itself with
 * DataRequest.removeListener. Every reporting path first calls finish, which lets only the first
 * of them through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpRequest implements Runnable {
    /**
     * Receives handleResponse(id, data, tag, error), where error is null on success, a message
     * string for timeout or user cancel, or the caught exception.
     */
    private ResponseHandler callback;
    private boolean cacheResponse;
    private int id;
    private String baseUrl;
    private String method;
    private String query;
    private Object tag;

    private Timer timeoutTimer;
    private boolean finished = false;

    public HttpRequest(ResponseHandler callback, boolean cacheResponse, int id,
        String baseUrl, String method, String query, Object tag, int timeout)
    {
        this.callback = callback;
        this.cacheResponse = cacheResponse;
        this.id = id;
        this.baseUrl = baseUrl;
        this.method = method;
        this.query = query;
        this.tag = tag;

        // A timeout of zero or less creates no Timer, so only run or cancel can end the request.
        if (0 < timeout) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                public void run() {
                    // If run or cancel has already finished, the timer reports nothing.
                    if (finish()) {
                        if (HttpRequest.this.callback != null) {
                            HttpRequest.this.callback.handleResponse(HttpRequest.this.id, null,
                                HttpRequest.this.tag, "Time out.");
                        }
                    }
                }
            }, timeout);
        }
    }

    /**
     * Marks the request finished without closing the connection: run carries on, but its later
     * finish calls return false, so it stays silent. Passing true suppresses the report. Returns
     * false if the request had already finished.
     */
    public boolean cancel(boolean isTimeout) {
        if (finish()) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            if (!isTimeout) {
                if (callback != null) {
                    callback.handleResponse(id, null, tag, "User cancled.");
                }
            }

			return true;
        }
		
		return false;
    }

    /**
     * Sets finished. Only the first caller gets true, so only one path reports.
     */
    private synchronized boolean finish() {
        boolean first = !finished;
        finished = true;
        return first;
    }

    public void run() {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        byte[] response = null;

        try {
            String fullUrl = baseUrl;
            String httpParams = query;
            // Example: the query "/items?id=3" adds "/items" to the base URL and leaves "id=3" as
            // the parameters.
            int seperator = query.indexOf('?');

            // a path before '?' is appended to the base URL
            if (0 < seperator) {
                fullUrl += query.substring(0, seperator);
                httpParams = query.substring(query.indexOf('?') + 1);
            }

            // Parameters are encoded for both methods; GET carries them in the URL and POST in the
            // body.
            httpParams = DataRequest.urlEncode(httpParams);

            if (method.equals("GET")) {
                fullUrl += "?" + httpParams;
            }

            conn = (HttpConnection)Connector.open(fullUrl, Connector.READ_WRITE, true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Content-Language", "enUS");

            if (method.equals("POST")) {
                conn.setRequestProperty("Content-Length",
                    String.valueOf(httpParams.length()));

                byte[] httpRequest = httpParams.getBytes();
                os = ((OutputConnection)conn).openOutputStream();
                os.write(httpRequest, 0, httpRequest.length);
                os.close();
                os = null;
            }   

            Log.debug(method + ": " + fullUrl);

            int responseCode = conn.getResponseCode();

            Log.debug(method + " responseCode: " + responseCode);

            if (responseCode == HttpConnection.HTTP_OK) {
                // A negative length means the server sent none, hence the fallback below.
                int totalLength = (int)conn.getLength();

                if (totalLength < 0) {
                    totalLength = 20000; // length unknown: use a default buffer size
                }

                Log.debug(method + " contentLength: " + totalLength);
                
                long free = Runtime.getRuntime().freeMemory();

                // Requires 64 KB of headroom beyond the body, so a 30000-byte body needs at least
                // 95536 free bytes. Otherwise response stays null and is still reported as a
                // success with no data.
                if ((free >= totalLength + 65536)) {
                    is = ((InputConnection)conn).openDataInputStream();

                    response = new byte[totalLength];
                    int index = 0;
                    int readLength = 0;

                    // Reads until the buffer is full or the stream ends; a body longer than
                    // totalLength is cut at that size.
                    while ((readLength = is.read(response, index, totalLength -
                        index)) > 0) { index += readLength; }

                    // Trims the buffer when fewer bytes arrived than expected, so the array length
                    // equals the bytes read.
                    if (index < response.length) {
                        byte[] temp = new byte[index];

                        System.arraycopy(response, 0, temp, 0, index);
                        response = temp;
                    }

                    is.close();
                    is = null;
                } else {
                    response = null;
                }
                
                conn.close();
                conn = null;

                // The cache is keyed by the full query string, and a null response from the memory
                // check is stored as well.
                if (cacheResponse) {
                    DataRequest.addToCache(query, response);
                }

                if (finish()) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }

                    if (callback != null) {
                        callback.handleResponse(id, response, tag, null);
                    }
                }
            } else {
		conn.close();
		conn = null;
		
                // Turns a non-200 status into an exception, so the catch below reports it like any
                // other failure.
                throw new Exception("HTTP=" + responseCode);
            }
        } catch (Exception e) {
            Log.error(e.getMessage(), e);

            // response is null here unless the failure came after the body was read, for example
            // from DataRequest.addToCache.
            if (finish()) {
                if (callback != null) {
                    callback.handleResponse(id, response, tag, e);
                }
            }
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {}

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {}

            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {}

            // A failure or an earlier timeout skips the cancel above.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            // Runs after success and failure alike, so the request is unregistered once run ends.
            DataRequest.removeListener(this);
        }
    }
}
