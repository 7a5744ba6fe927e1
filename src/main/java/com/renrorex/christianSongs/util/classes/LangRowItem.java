/*
 * Immutable pair of display strings that FavouritesAdapter shows in a row, the date above the
 * title.
 */
package com.renrorex.christianSongs.util.classes;

/**
 * One row of the favourites list: the date a hymn was added and its title.
 */
public class LangRowItem {

	private String date;
	private String title;

	public LangRowItem(String date, String title) {
		this.date = date;
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}
}
