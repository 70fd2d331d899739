package jp.co.fentero.javacat.Ltf;

public class XlsTime {
	public int hour;
	public int minute;
	public int second;

	public XlsTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}
}
