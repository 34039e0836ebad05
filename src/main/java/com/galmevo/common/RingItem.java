package com.galmevo.common;

/**
 * 铃声: its name, its uri (a raw resource or a media file), its length text, and whether it is chosen.
 * Two items are the same ring when their uris are equal.
 */
public class RingItem {
	public String name;
	public String uri;
	public String lenDesc;
	public boolean selected;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RingItem)) {
			return false;
		}
		return uri == null ? ((RingItem) o).uri == null : uri.equals(((RingItem) o).uri);
	}

	@Override
	public int hashCode() {
		return uri == null ? 0 : uri.hashCode();
	}
}
