package unnamed;

/**
 * One now-playing row of a radio channel: name|value|extra.
 */
public final class MetaData
{
	public String name;
	public String value;
	public String extra;

	public MetaData(final String name, final String value, final String extra)
	{
		this.name = name;
		this.value = value;
		this.extra = extra;
	}

	public String toString()
	{
		return name + "=" + value + " (" + extra + ")";
	}
}
