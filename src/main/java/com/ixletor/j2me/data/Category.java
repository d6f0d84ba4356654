package com.ixletor.j2me.data;

import com.ixletor.j2me.toolkit.util.ArrayList;

import unnamed.MetadataParser;

/**
 * A folder of contents.
 */
public class Category extends Content
{
	public ArrayList items = new ArrayList();

	public Category(final String id, final String name)
	{
		super(id, name);
		contentType = 48;
	}

	public final void add(final Content content)
	{
		items.add(content);
	}

	/**
	 * Returns a new list of the children whose contentType equals type.
	 */
	public final ArrayList filterByType(final int type)
	{
		final ArrayList list = new ArrayList();
		for (int i = 0; i < items.size; i++) {
			if (((Content) items.get(i)).contentType == type) {
				list.add(items.get(i));
			}
		}
		return list;
	}

	/**
	 * Rows whose type (field 3) is in the 0x30 family become categories from fields 0 and 2, the
	 * others media records. The rows are not added to parent.
	 */
	public static ArrayList parseList(final String response, final Category parent)
	{
		final String[] records = MetadataParser.splitRecords(response);
		final ArrayList list = new ArrayList(records.length);
		for (int i = 0; i < records.length; i++) {
			final String[] fields = MetadataParser.splitFields(records[i]);
			final int type = Integer.parseInt(fields[3]);
			final Content content = (type & 0xF0) == 48 ? new Category(fields[0], fields[2]) : (Content) new Media(fields, 0);
			content.contentType = type;
			content.category = parent;
			list.add(content);
		}
		return list;
	}
}
