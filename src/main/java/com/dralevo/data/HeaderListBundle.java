/*
 * Holds a list of items alongside parallel arrays of section headers, per-header counts and
 * per-header visibility flags. Any null header-side array is replaced by an empty one, so callers
 * can read lengths without null checks. Items are stored exactly as given and may be null.
 */
package com.dralevo.data;

import java.util.Arrays;

public class HeaderListBundle<DataType> {
	private final String[] headers;
	private final DataType[] items;
	private final Integer[] headersCounts;
	private final Boolean[] visibleTags;

	public HeaderListBundle(DataType[] items, String[] headers, Integer[] headersCounts, Boolean[] visibleTags) {
		this.items = items;
		this.headers = headers == null ? new String[0] : headers;
		this.headersCounts = headersCounts == null ? new Integer[0] : headersCounts;
		this.visibleTags = visibleTags == null ? new Boolean[0] : visibleTags;
	}

	public HeaderListBundle(DataType[] items, String[] headers, Integer[] headersCounts) {
		this.items = items;
		this.headers = headers == null ? new String[0] : headers;
		this.headersCounts = headersCounts == null ? new Integer[0] : headersCounts;
		if (headers != null) {
			// When no flags are passed, every header starts visible, with one flag per header.
			visibleTags = new Boolean[headers.length];
			Arrays.fill(this.visibleTags, true);
		} else {
			visibleTags = new Boolean[0];
		}
	}

	public String[] getHeaders() {
		return headers;
	}

	public Integer[] getHeadersCounts() {
		return headersCounts;
	}

	public DataType[] getItems() {
		return items;
	}

	public Boolean[] getVisibleTags() {
		return visibleTags;
	}
}
