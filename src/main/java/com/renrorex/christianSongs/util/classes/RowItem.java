/*
 * Immutable search-list row: a title and a drawable resource id. The tests expect volume_on for
 * hymns with audio and volume_muted otherwise.
 */
package com.renrorex.christianSongs.util.classes;

/**
 * One row of the search list: a hymn title and the drawable that tells whether it has audio.
 */
public class RowItem {

	private int imageId;
	private String title;

	public RowItem(int imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public int getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
}
