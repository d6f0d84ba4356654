package com.ixletor.j2me.data;

import com.ixletor.j2me.app;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Log;

/**
 * One item of the server catalogue. contentType holds the family in the high nibble (0x10 live,
 * 0x20 clip, 0x30 category, 0x60 graphic, 0x70 ringtone) and the kind in the low nibble (1 video,
 * 2 audio).
 */
public class Content
{
	private final String id;
	public String name;
	public int contentType;
	public Content category;
	public boolean subscribed;
	public String details;
	public String title;
	public String price;

	/**
	 * Decoded icons by store name and id; Boolean.FALSE marks an id not found in its store.
	 */
	private static final Hashtable icons = new Hashtable();

	public Content(final String id, final String name)
	{
		this.id = id;
		this.name = name;
	}

	public final String getId()
	{
		return id;
	}

	public final Content getCategory()
	{
		return category;
	}

	public final int getType()
	{
		return contentType & 0x0F;
	}

	public final int getStreamingType()
	{
		return contentType & 0xF0;
	}

	public String toString()
	{
		return name;
	}

	private String getIconStore()
	{
		return (contentType == 17 ? app.RS_TV_ICONS : contentType == 18 ? app.RS_RADIO_ICONS : app.RS_CATEGORY_ICONS)
				+ app.getLanguageSuffixForRS();
	}

	/**
	 * Returns null while the icon is still to be fetched. A stored icon is read once from its
	 * record store: records are a 16-byte space-padded id followed by the image bytes.
	 */
	public final Image getIcon()
	{
		final String store = getIconStore();
		Object icon = icons.get(store + id);
		if (icon == null) {
			try {
				final RecordStore rs = RecordStore.openRecordStore(store, false);
				for (int i = 1, n = rs.getNumRecords(); i <= n && icon == null; i++) {
					final byte[] data = rs.getRecord(i);
					if (data.length > 16 && new String(data, 0, 16).trim().equals(id)) {
						icon = Image.createImage(data, 16, data.length - 16);
					}
				}
				rs.closeRecordStore();
			} catch (final Exception e) {
			}
			icons.put(store + id, icon == null ? Boolean.FALSE : icon);
		}
		return icon instanceof Image ? (Image) icon : null;
	}

	/**
	 * Keeps and stores the icon; bytes that do not decode are dropped.
	 */
	public final void setIcon(final byte[] data)
	{
		try {
			final Image icon = Image.createImage(data, 0, data.length);
			final String store = getIconStore();
			icons.put(store + id, icon);
			final byte[] record = new byte[data.length + 16];
			final StringBuffer header = new StringBuffer(id);
			while (header.length() < 16) {
				header.append(' ');
			}
			System.arraycopy(header.toString().getBytes(), 0, record, 0, 16);
			System.arraycopy(data, 0, record, 16, data.length);
			final RecordStore rs = RecordStore.openRecordStore(store, true);
			rs.addRecord(record, 0, record.length);
			rs.closeRecordStore();
		} catch (final Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	public static void clearIconCache()
	{
		icons.clear();
		for (int i = 0; i < app.RS_ALL_ICONS.length; i++) {
			try {
				RecordStore.deleteRecordStore(app.RS_ALL_ICONS[i]);
			} catch (final Exception e) {
			}
		}
	}
}
