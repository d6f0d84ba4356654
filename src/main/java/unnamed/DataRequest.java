/*
 * Sends server actions as HTTP requests on background threads and keeps responses in a ring-buffer
 * cache keyed by action name. load looks in the cache first when caching is enabled and hands a
 * hit straight to the handler; on a miss it starts an HttpRequest thread that is also kept in the
 * static listener list. The cache and listeners are static and shared by all instances, and the
 * constructor resets the cache, so creating a new instance drops everything cached. addEntry
 * places each entry right after the last one, wrapping at the buffer end, and evictOldest frees
 * from the front, so entries stay in insertion order.
 */
package unnamed;

import java.util.Vector;

public class DataRequest 
{
	/**
	 * Ring buffer; each entry holds one span of it that may wrap from the end back to index 0.
	 */
	private static byte[] cacheBuffer;

	/**
	 * Buffer length minus the sizes of all entries.
	 */
	private static int freeBytes;

	private static Vector cacheEntries;

	public String serverUrl = "http://127.0.0.1/";

	public String method = "GET";

	private static Vector listeners = new Vector();

	public DataRequest(String packageName, int cacheSize,
			String serverUrl, String method) {

		// A negative size becomes 0; with an empty buffer only empty data can be added.
		cacheBuffer = new byte[Math.max(0, cacheSize)];
		freeBytes = cacheBuffer.length;
		cacheEntries = new Vector();

		if (serverUrl != null) {
			this.serverUrl = serverUrl;
		}

		// Assigned even when null, unlike serverUrl.
		this.method = method;
	}

	public static void addListener(HttpRequest listener) {
		listeners.addElement(listener);
	}

	public static void removeListener(HttpRequest listener) {
		listeners.removeElement(listener);
	}

	public static void addToCache(String actionName, byte[] data) {
		if (data != null) {
			CacheEntry entry = new CacheEntry(actionName);
			addEntry(entry, data);
		}
	}

	public static byte[] getFromCache(String actionName) {
		byte[] result = null;
		CacheEntry entry = null;
		// Linear search; with duplicate names the first, oldest entry is returned.
		for (int i = 0, n = cacheEntries.size(); i < n; i++) {
			entry = (CacheEntry) cacheEntries.elementAt(i);
			if (entry.name.equals(actionName)) {
				break;
			}
			entry = null;
		}

		if (entry != null) {
			result = new byte[entry.size];

			// the entry may wrap around the end of the ring buffer
			int bytesFirst = Math.min(cacheBuffer.length - entry.offset, entry.size);
			System.arraycopy(cacheBuffer, entry.offset, result, 0, bytesFirst);
			int bytesSecond = entry.size - bytesFirst;
			if (bytesSecond > 0) {
				System.arraycopy(cacheBuffer, 0, result, bytesFirst,
						bytesSecond);
			}
		}
		return result;
	}

	public static boolean addEntry(CacheEntry entry, byte[] response) {

		// The oldest entries are dropped until the data fits; it gives up when the cache is empty
		// or the oldest entry has offset -1.
		while (freeBytes < response.length) {
			if (!evictOldest()) {
				return false;
			}
		}

		if (freeBytes < response.length) {
			Log.debug("No enough free space in cache, free:"
				+ freeBytes + " need:" + response.length);
			return false;
		}

		CacheEntry lastEntry = null;
		int offset = 0;
		int n = cacheEntries.size();
		// The length check keeps the modulo below from dividing by zero.
		if (n > 0 && cacheBuffer.length > 0) {
			lastEntry = (CacheEntry) cacheEntries.elementAt(n - 1);
			// The next entry starts where the last one ends: offset 90 plus size 25 in a 100 byte
			// buffer gives 15.
			offset = (lastEntry.offset + lastEntry.size) % cacheBuffer.length;
		}

		int bytesFirst = Math.min(cacheBuffer.length - offset, response.length);
		System.arraycopy(response, 0, cacheBuffer, offset, bytesFirst);

		int bytesSecond = response.length - bytesFirst;
		if (bytesSecond > 0) {
			System.arraycopy(response, bytesFirst, cacheBuffer, 0, bytesSecond);
		}

		// The offset is set only after the bytes are copied; until then the entry keeps its -1.
		entry.offset = offset;
		entry.size = response.length;

		cacheEntries.addElement(entry);

		freeBytes -= entry.size;

		Log.debug("Cache free space after add action("+ entry.name +"): "
			+ freeBytes);
		return true;
	}

	public static boolean evictOldest() {
		if (cacheEntries.size() == 0) {
			Log.debug("Nothing to be deleted.");
			return false;
		}

		CacheEntry entry = (CacheEntry) cacheEntries.elementAt(0);
		// An entry with offset -1 stops eviction, and with it any add that needs more room.
		if (entry.offset == -1) {
			Log.debug("Pending action can not be deleted.");
			return false;
		}

		cacheEntries.removeElementAt(0);
		freeBytes += entry.size;

		Log.debug("Cache free space after delete action("+ entry.name +"): "
				+ freeBytes);
		return true;
	}

	public final void load(ResponseHandler handler, boolean cacheEnabled, int actionId, String actionName, Object params, int timeoutSecs) {
		
		byte data[] = null;
		if (cacheEnabled) {
			data = getFromCache(actionName);
		}

		if (data != null) {
			if (handler != null) {
				handler.handleResponse(actionId, data, params, null);
			}
		} else {
			// A cache miss returns at once; the response comes later from the started thread.
			System.gc();
			HttpRequest listener = new HttpRequest(handler, cacheEnabled, actionId,
					serverUrl, method, actionName, params, timeoutSecs);
			addListener(listener);
			new Thread(listener).start();
		}
	}

	/**
	 * Only the most recently added listener is told; its cancel result is returned, or false when
	 * there are none.
	 */
	public static boolean notifyLastListener(boolean canceled) {
	    int n = listeners.size();
	    if (n > 0)
	      return ((HttpRequest)listeners.elementAt(n - 1)).cancel(canceled);
	    return false;
	}

	/**
	 * Replaces space, CR, LF and the listed punctuation with %XX escapes. Letters, digits and any
	 * character not listed, such as '&' or '=', are copied unchanged, so "a b&c" becomes
	 * "a%20b&c".
	 */
	public static final String urlEncode(String text) {
		char[] charList = text.toCharArray();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < charList.length; i++) {
			switch (charList[i]) {
			case ' ':
				stringBuffer.append("%20");
				break;
			case '!':
				stringBuffer.append("%21");
				break;
			case '\"':
				stringBuffer.append("%22");
				break;
			case '#':
				stringBuffer.append("%23");
				break;
			case '$':
				stringBuffer.append("%24");
				break;
			case '%':
				stringBuffer.append("%25");
				break;
			case '\'':
				stringBuffer.append("%27");
				break;
			case '(':
				stringBuffer.append("%28");
				break;
			case ')':
				stringBuffer.append("%29");
				break;
			case '*':
				stringBuffer.append("%2A");
				break;
			case '+':
				stringBuffer.append("%2B");
				break;
			case ',':
				stringBuffer.append("%2C");
				break;
			case '-':
				stringBuffer.append("%2D");
				break;
			case '.':
				stringBuffer.append("%2E");
				break;
			case '/':
				stringBuffer.append("%2F");
				break;
			case ':':
				stringBuffer.append("%3A");
				break;
			case ';':
				stringBuffer.append("%3B");
				break;
			case '<':
				stringBuffer.append("%3C");
				break;
			case '>':
				stringBuffer.append("%3E");
				break;
			case '?':
				stringBuffer.append("%3F");
				break;
			case '@':
				stringBuffer.append("%40");
				break;
			case '[':
				stringBuffer.append("%5B");
				break;
			case '\\':
				stringBuffer.append("%5C");
				break;
			case ']':
				stringBuffer.append("%5D");
				break;
			case '^':
				stringBuffer.append("%5E");
				break;
			case '_':
				stringBuffer.append("%5F");
				break;
			case '`':
				stringBuffer.append("%60");
				break;
			case '{':
				stringBuffer.append("%7B");
				break;
			case '|':
				stringBuffer.append("%7C");
				break;
			case '}':
				stringBuffer.append("%7D");
				break;
			case '~':
				stringBuffer.append("%7E");
				break;
			case '\n':
				stringBuffer.append("%0A");
				break;
			case '\r':
				stringBuffer.append("%0D");
				break;
			default:
				stringBuffer.append(charList[i]);
			}
		}
		return stringBuffer.toString();
	}
}
