package com.ixletor.j2me.data;

/**
 * A graphic (96) or ringtone (112) offered for sale in search results.
 */
public class BuyContent extends Content
{
	public String previewUrl;

	public BuyContent(final int type, final String id)
	{
		super(id, null);
		contentType = type;
	}

	public String toString()
	{
		return title;
	}
}
