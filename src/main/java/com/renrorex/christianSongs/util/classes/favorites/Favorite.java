/*
 * Mutable bean that DatabaseHandler fills column by column when reading and reads when inserting.
 * id stays 0 until it is set from a stored row, and number is text to match its TEXT column.
 */
package com.renrorex.christianSongs.util.classes.favorites;

/**
 * A saved hymn: its row id in the database, language code, hymn number and the date it was added.
 */
public class Favorite {

	private int id;
	private String language_code;
	private String number;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLanguage_code() {
		return language_code;
	}

	public void setLanguage_code(String language_code) {
		this.language_code = language_code;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
