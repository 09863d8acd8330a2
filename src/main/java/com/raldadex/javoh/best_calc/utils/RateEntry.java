package com.raldadex.javoh.best_calc.utils;

/**
 * Plain holder: rank defaults to 0 and the text fields to null. value and date stay as strings
 * with no parsing or checking.
 */
public class RateEntry {

	private int rank;
	private String title;
	private String value;
	private String date;
	private String description;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
