package com.ixletor.j2me.data;

import com.ixletor.j2me.toolkit.util.ArrayList;

import unnamed.MetadataParser;

/**
 * A channel or clip.
 */
public class Media extends Content
{
	public String url;
	public boolean purchased;
	public String channelNumber;
	public boolean rated;
	public int voteCount;
	/**
	 * Average score 0..100, 20 per star.
	 */
	public int rating;

	public Media(final String id, final String name)
	{
		super(id, name);
	}

	/**
	 * Reads a record id|parentId|name|type|channelNumber|flag|signedRateCount|rating; the type is
	 * ORed with base (0x10 live, 0x20 clip) unless it is a full type code, and a positive rate count means rated.
	 */
	public Media(final String[] fields, final int base)
	{
		super(fields[0], fields[2]);
		final int type = Integer.parseInt(fields[3]);
		contentType = type < 16 ? base | type : type;
		channelNumber = fields[4];
		subscribed = fields[5].equals("1");
		final int count = Integer.parseInt(fields[6]);
		rated = count > 0;
		voteCount = Math.abs(count);
		rating = Integer.parseInt(fields[7]);
	}

	public final void setChannelNumber(final String channelNumber)
	{
		this.channelNumber = channelNumber;
	}

	public final void setDetails(final String details)
	{
		this.details = details;
	}

	public final boolean isVideo()
	{
		return getType() == 1;
	}

	public static ArrayList parseChannelList(final String response)
	{
		return parseList(response, 16, null);
	}

	/**
	 * The clips are not added to the category; the caller keeps the returned list.
	 */
	public static ArrayList parseList(final String response, final Category category)
	{
		return parseList(response, 32, category);
	}

	private static ArrayList parseList(final String response, final int base, final Category category)
	{
		final String[] records = MetadataParser.splitRecords(response);
		final ArrayList list = new ArrayList(records.length);
		for (int i = 0; i < records.length; i++) {
			final Media media = new Media(MetadataParser.splitFields(records[i]), base);
			media.category = category;
			list.add(media);
		}
		return list;
	}
}
