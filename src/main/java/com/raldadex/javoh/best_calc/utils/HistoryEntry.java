/*
 * Mutable holder for one history row, made of an int id and four independent strings, each with
 * its own setter and getter. Nothing ties the fields together, so whoever fills an entry must set
 * every field it needs. HistoryDatabase.loadResults hands these back, and the calculator test
 * reads getExpression on the first one returned.
 */
package com.raldadex.javoh.best_calc.utils;

/**
 * One saved calculation: id defaults to 0 and the text fields to null. date and result stay as
 * strings with no parsing or checking.
 */
public class HistoryEntry {

	private int id;
	private String expression;
	private String date;
	private String result;
	private String rawExpression;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void setRawExpression(String rawExpression) {
		this.rawExpression = rawExpression;
	}

	public String getRawExpression() {
		return rawExpression;
	}
}
