/*
 * Holds a year, month and day, which start at 9999, 99 and 99 until a caller assigns them.
 */
package jp.co.fentero.javacat.Ltf;

public class XlsDate {
	public int year;
	public int month;
	public int day;
	public XlsDate() {
		this.year = 9999;
		this.month = 99;
		this.day = 99;
	}
}
