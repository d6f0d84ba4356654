package unnamed;

/**
 * Name and ring-buffer position of one cached response.
 */
public final class CacheEntry
{

	public String name;
	
	// -1 while the entry has no place in the cache buffer yet
	public int offset = -1;
	
	/**
	 * Byte length of the response.
	 */
	public int size;

    public CacheEntry(String name)
    {
        this.name = name;
    }
}
