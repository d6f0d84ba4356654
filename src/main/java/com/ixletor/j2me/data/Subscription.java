/*
 * Builds the list of purchasable plans from a text reply: MetadataParser splits the reply into
 * records after the status line and each record into fields, and each record fills a new
 * Subscription in reply order.
 */
package com.ixletor.j2me.data;

import com.ixletor.j2me.toolkit.util.ArrayList;

import unnamed.MetadataParser;

/**
 * A purchasable plan; getId() is the plan id.
 */
public class Subscription extends Content
{
	private Subscription(final String id, final String name)
	{
		super(id, name);
	}

	/**
	 * Skips the trailing 3-field payment-info record of a purchase offer.
	 */
	public static ArrayList parseList(final String response)
	{
		final String[] records = MetadataParser.splitRecords(response);
		final ArrayList list = new ArrayList(records.length);
		for (int i = 0; i < records.length; i++) {
			// planId|name|title|description|price|subscribed("1")
			final String[] fields = MetadataParser.splitFields(records[i]);
			if (i == records.length - 1 && fields.length == 3) {
				break;
			}
			final Subscription subscription = new Subscription(fields[0], fields[1]);
			subscription.title = fields[2];
			subscription.details = fields[3];
			subscription.price = fields[4];
			// Any value other than exactly "1", such as "0" or an empty field, leaves the plan
			// unsubscribed.
			subscription.subscribed = fields[5].equals("1");
			list.add(subscription);
		}
		return list;
	}
}
