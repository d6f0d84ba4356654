/*
 * Runs HTTP requests on background threads and keeps a response cache shared by all instances. The
 * cache is one static ring buffer: writeEntry appends after the newest entry, wrapping to index 0,
 * and evicts from the head of entries, so entries stays in write order with each starting where
 * the previous one ended. getCached copies an entry back out across the same wrap. request answers
 * from the cache on the calling thread when it can, else registers an HttpRequestTask in
 * activeTasks and starts it on a new thread.
 */
package unnamed;

import java.util.Vector;

public class RequestManager 
{
    public String baseUrl = "http://127.0.0.1/";
    public String method = "GET";
    /**
     * Static, so all instances share one cache; it and entries stay null until a RequestManager is
     * built, so the cache methods need a prior construction.
     */
    private static byte[] ringBuffer;
    /**
     * Bytes of ringBuffer not held by any entry; writeEntry lowers it and evictOldest raises it.
     */
    private static int bytesFree;
    /**
     * CacheEntry records in write order; index 0 is the oldest and the next evicted.
     */
    private static Vector entries; 
    /**
     * Tasks registered by request, newest last; cancelActive reads only the last.
     */
    private static Vector activeTasks = new Vector();

    /**
     * cacheSize is in bytes, and a negative value gives 0. Each
     * construction replaces the static cache and discards everything in it. method is assigned
     * even when null.
     */
    public RequestManager( String name, int cacheSize, String baseUrl, String method )
    {
        ringBuffer = new byte[Math.max( 0, cacheSize )];
        bytesFree = ringBuffer.length;
        this.entries = new Vector();
        if (baseUrl != null) 
            this.baseUrl = baseUrl;
        this.method = method;
    }

    public static void addTask( HttpRequestTask task )
    {
        activeTasks.addElement( task );
    }

    public static void removeTask( HttpRequestTask task )
    {
        activeTasks.removeElement( task );
    }

    /**
     * Null data is ignored, and a write that finds no room is dropped silently. Storing a key
     * again adds a second entry; getCached returns the older one while it stays cached.
     */
    public static void putCached( String key, byte[] data )
    {
        if (data != null) 
            writeEntry( new CacheEntry( key ), data );
    }

    /**
     * Returns null when no entry name equals key. Ring of 10 bytes, entry at offset 8 with size 5:
     * bytes 8 and 9 are copied first, then 3 bytes from index 0.
     */
    public static byte[] getCached( String key )
    {
        byte[] data = null;
        CacheEntry entry = null;
        int entryCount = entries.size();
        for (int i = 0; i < entryCount; i++)
            if ((entry = (CacheEntry)entries.elementAt( i )).name.equals( key ))
                break; // finds entry with matching key
            else
                entry = null;
        if (entry != null)
        {
            data = new byte[entry.size];
            int bytesToEnd = Math.min( ringBuffer.length - entry.offset, entry.size );
            System.arraycopy( ringBuffer, entry.offset, data, 0, bytesToEnd );
            int wrappedBytes = entry.size - bytesToEnd;
            if (wrappedBytes > 0)
                System.arraycopy( ringBuffer, 0, data, bytesToEnd, wrappedBytes ); // part wrapped around to the buffer start
        }
        return data;
    }

    /**
     * Evicts oldest entries until data fits and returns false if eviction stops first. Ring of 10,
     * newest entry at offset 6 with size 3: the write starts at 9, putting 1 byte at index 9 and 3
     * at indices 0 to 2.
     */
    public static boolean writeEntry( CacheEntry cacheEntry, byte[] data )
    {
        int startIndex = 0;
        while (bytesFree < data.length) 
            if (!evictOldest())
                return false;
        if (bytesFree < data.length)
            return false; // no room
        int vectorSize;
        // The length check keeps the modulo off a zero-length ring; with no entries the write
        // starts at 0.
        if ((vectorSize = entries.size()) > 0 && ringBuffer.length > 0)
        {
            CacheEntry endEntry;
            startIndex = ((endEntry = (CacheEntry)entries.elementAt( vectorSize - 1 )).offset + endEntry.size) % ringBuffer.length; // first byte after the newest entry
        }
        int sizeToWrite = Math.min( ringBuffer.length - startIndex, data.length );
        System.arraycopy( data, 0, ringBuffer, startIndex, sizeToWrite );
        int wrappedBytes = data.length - sizeToWrite;
        if (wrappedBytes > 0)
            System.arraycopy( data, sizeToWrite, ringBuffer, 0, wrappedBytes ); // wrap the rest around to the buffer start
        cacheEntry.offset = startIndex;
        cacheEntry.size = data.length;
        entries.addElement( cacheEntry );
        bytesFree -= cacheEntry.size;
        return true;
    }

    /**
     * Returns false for an empty list or when the oldest entry's offset is -1, which also ends
     * writeEntry's eviction loop. Only bytesFree changes; the bytes stay until overwritten.
     */
    public static boolean evictOldest() // evicts the oldest entry
    {
        if (entries.size() == 0)
            return false;
        CacheEntry first;
        if ((first = (CacheEntry)entries.elementAt( 0 )).offset == -1)
            return false;
        entries.removeElementAt( 0 );
        bytesFree += first.size;
        return true;
    }

    /**
     * Cache lookup by content happens only when fromCache is true; a hit runs the handler at once
     * (skipped if caller is null) and returns null. A miss builds the task from this instance's
     * baseUrl and method, registers and starts it, and returns it.
     */
    public final Runnable request( ResponseHandler caller, boolean fromCache, int type, String content, Object userData, int timeout )
    {
        byte[] data;
        HttpRequestTask requestTask = null;
        if ((data = fromCache ? getCached( content ) : null) != null)
        {
            if (caller != null) 
                caller.handleResponse( type, data, userData, null );
        }
        else
        {
            System.gc();
            addTask( requestTask = new HttpRequestTask( caller, fromCache, type, baseUrl, method, content, userData, timeout ) );
            (new Thread( requestTask )).start();
        }
        return requestTask;
    }

    /**
     * False when no task is registered, otherwise the result of cancel on the newest one.
     */
    public static boolean cancelActive( boolean silent )
    {
        int taskCount;
        return (taskCount = activeTasks.size()) > 0 ? ((HttpRequestTask)activeTasks.elementAt( taskCount - 1 )).cancel( silent ) : false;
    }

    /**
     * Escapes CR, LF, space and the listed punctuation as %XX and copies every other char
     * unchanged, including letters, digits, '&', '=' and non-ASCII chars: "a b-c" becomes
     * "a%20b%2Dc". A null argument throws NullPointerException from toCharArray.
     */
    public static final String urlEncode( String plainText )
    {
        char[] plainTextArray = plainText.toCharArray();
        StringBuffer encodedText = new StringBuffer();
        for (int i = 0; i < plainTextArray.length; i++)
            switch (plainTextArray[i])
            {
                case '\r':
                    encodedText.append( "%0D" );
                    break;
                case '\n':
                    encodedText.append( "%0A" );
                    break;
                case ' ':
                    encodedText.append( "%20" );
                    break;
                case 33:
                    encodedText.append( "%21" );
                    break;
                case '"':
                    encodedText.append( "%22" );
                    break;
                case 35:
                    encodedText.append( "%23" );
                    break;
                case '$':
                    encodedText.append( "%24" );
                    break;
                case '%':
                    encodedText.append( "%25" );
                    break;
                case '\'':
                    encodedText.append( "%27" );
                    break;
                case '(':
                    encodedText.append( "%28" );
                    break;
                case ')':
                    encodedText.append( "%29" );
                    break;
                case '*':
                    encodedText.append( "%2A" );
                    break;
                case '+':
                    encodedText.append( "%2B" );
                    break;
                case ',':
                    encodedText.append( "%2C" );
                    break;
                case '-':
                    encodedText.append( "%2D" );
                    break;
                case '.':
                    encodedText.append( "%2E" );
                    break;
                case '/':
                    encodedText.append( "%2F" );
                    break;
                case ':':
                    encodedText.append( "%3A" );
                    break;
                case ';':
                    encodedText.append( "%3B" );
                    break;
                case '<':
                    encodedText.append( "%3C" );
                    break;
                case '>':
                    encodedText.append( "%3E" );
                    break;
                case '?':
                    encodedText.append( "%3F" );
                    break;
                case '@':
                    encodedText.append( "%40" );
                    break;
                case '[':
                    encodedText.append( "%5B" );
                    break;
                case '\\':
                    encodedText.append( "%5C" );
                    break;
                case ']':
                    encodedText.append( "%5D" );
                    break;
                case '^':
                    encodedText.append( "%5E" );
                    break;
                case '_':
                    encodedText.append( "%5F" );
                    break;
                case '`':
                    encodedText.append( "%60" );
                    break;
                case '{':
                    encodedText.append( "%7B" );
                    break;
                case '|':
                    encodedText.append( "%7C" );
                    break;
                case '}':
                    encodedText.append( "%7D" );
                    break;
                case '~':
                    encodedText.append( "%7E" );
                    break;
                default:
                    encodedText.append( plainTextArray[i] );
            }
        return encodedText.toString();
    }
}
