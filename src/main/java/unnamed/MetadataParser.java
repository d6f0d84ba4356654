package unnamed;

import java.util.Vector;

/**
 * Reads a text reply: the status code on the first line, then one record per line with its fields
 * separated by '|'. Empty fields are kept; "\r\n" and a trailing newline are accepted.
 */
public final class MetadataParser
{
	public static int getStatusCode(final String response)
	{
		return Integer.parseInt(line(split(response, '\n')[0]));
	}

	/**
	 * The records after the status line, or an empty array.
	 */
	public static String[] splitRecords(final String response)
	{
		final String[] lines = split(response, '\n');
		int count = lines.length - 1;
		if (count > 0 && lines[count].length() == 0) {
			count--;
		}
		final String[] records = new String[count];
		for (int i = 0; i < count; i++) {
			records[i] = line(lines[i + 1]);
		}
		return records;
	}

	public static String[] splitFields(final String record)
	{
		return split(record, '|');
	}

	private static String line(final String text)
	{
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	private static String[] split(final String text, final char separator)
	{
		final Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		final String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
