/*
 * Static converters for spreadsheet cell encodings: serial day numbers to dates from 1900 or 1904,
 * day fractions to clock times, and packed rk integers to doubles.
 */
package jp.co.fentero.javacat.Ltf;

/**
 *  Xlsで参照する情報モジュール.
 *  Javaファイル名	:XlsUtil.java
 *  (2)serial number to date 変換<br>
 *  (3)serial number to time 変換<br>
 *  (4)rk to num 変換<br>
 *  (5)isLeapYear チェック<br>
 *
 */
public class XlsUtil
{
	protected static final int MODE18991231 = 0;
	protected static final int MODE19040101 = 1;
 
	private static final int[] days_in_month =  { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
 
	private static boolean
	isLeapYear(int y) {
		return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
	}
 
	public static XlsDate
	get_date(int num, int date_mode)
	{
		XlsDate ret = new XlsDate();
		if (date_mode == MODE19040101) {
			ret.year = 1904;
		} else {
			ret.year = 1900;
			num--;
		}
 
		ret.day = 1;
		ret.month = 1;
 
		// Year 1900 counts as leap, so in the 1900 mode serial 60 falls through the month loop to
		// num == -1 and returns February 29, 1900.
		while (num >= 365) {
			num -= 365;
			if (isLeapYear(ret.year) || (ret.year == 1900))
				num--;
			ret.year++;
		}
		if (num == -1) {
			ret.year--;
			ret.month = 12;
			ret.day = 31;
			return ret;
		}
 
		while (num >= days_in_month[ret.month]) {
			num -= days_in_month[ret.month];
			if (ret.month == 2 && (isLeapYear(ret.year) || (ret.year == 1900)))
				num--;
			ret.month++;
		}
		if (num == -1) {
			ret.month = 2;
			ret.day = 29;
			return ret;
		}
		ret.day += num;
		return ret;
	}
 
	public static XlsTime
	get_time(double num)
	{
		XlsTime ret = new XlsTime(0, 0, 0);
		long secs;
 
		if (num < (double)0.0)
			return ret;
		if (num >= (double)1.0)
			num -= (long)num;
		// Rounds to the nearest second: 0.5 gives 43200 seconds, which is 12:00:00.
		secs = (long)(num * 86400 + 0.5);
		while (secs >= 3600) {
			ret.hour++;
			secs -= 3600;
		}
		while (secs >= 60) {
			ret.minute++;
			secs -= 60;
		}
		ret.second = (int)secs;
		return ret;
	}
 
	public static double
	rk2num(long rk)
	{
		double ret = 0;
		// Bit 1 marks an integer in the upper bits; otherwise those bits are the high half of a
		// double. Bit 0 then divides by 100, so 403 gives 100 / 100 = 1.0.
		if ( (rk & 2) != 0) {
			ret = (double)(rk >> 2);
		} else {
			ret = Double.longBitsToDouble(((rk & ~3L) << 32));
		}
		if ( (rk & 1) != 0)
			ret = ret / 100;
		return ret;
	}
}
