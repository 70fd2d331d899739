/*
 * Converts day counts back to calendar dates. fromOneOneOne counts days since 0001-01-01 as 365
 * per earlier year, plus the year/4 − year/100 + year/400 leap corrections, plus the day of the
 * year. dateConvert resets a calendar to 1970-01-01 and adds the gap between a target count and
 * that date's own count. oneThousandNineHundredDateConvert adds a fixed offset to its input before
 * the same conversion. isLeapYear and dateValidCheck return 1 or 0 so the result can pick the
 * leap-year row of DAYS_IN_MONTH.
 */
package jp.co.fentero.javacommon.Cbase;

import java.util.GregorianCalendar;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

public class ComDate extends Common implements InterBasicCommon {

	// 月ごとの日数（添字0は未使用、[0]:平年 [1]:閏年）
	private static final int[][] DAYS_IN_MONTH = {
			{ 0,
			31, 28, 31, 30, 31, 30,
			31, 31, 30, 31, 30, 31 },

			{ 0,
			31, 29, 31, 30, 31, 30,
			31, 31, 30, 31, 30, 31 }
	};


	private static int isLeapYear(int year) {

		GregorianCalendar c = new GregorianCalendar();
		if(c.isLeapYear(year) == true){
			return 1;
		}

		return 0;
	}


  private static long julianDate(GregorianCalendar theDate) {
		return theDate.get(GregorianCalendar.DAY_OF_YEAR);
  }


	private static int dateValidCheck(GregorianCalendar cal) {
  	int leap = 0;

  	if(cal.isLeapYear(cal.get(GregorianCalendar.YEAR)) == true){
  		leap = 1;
  	}

  	if ( (cal.get(GregorianCalendar.YEAR) < 1) ||
			(cal.get(GregorianCalendar.MONTH) < 0) ||
			(cal.get(GregorianCalendar.MONTH) > 11) ||
			(cal.get(GregorianCalendar.DAY_OF_MONTH) < 1) ||
			(cal.get(GregorianCalendar.DAY_OF_MONTH) > DAYS_IN_MONTH[leap][cal.get(GregorianCalendar.MONTH) + 1]) ) {
  		return 0;
		}

		return 1;
	}


	/**
	 * 0001年1月1日からの通算日数を求める
	 *
	 * @return	long
	 */
  private static long fromOneOneOne(GregorianCalendar cal) {
  	long julianday = 0;

    long year = cal.get(GregorianCalendar.YEAR) - 1;

    // For 1970-01-01, year is 1969: 718685 + 492 − 19 + 4 + 1 = 719163.
    julianday = year*365 + year/4 - year/100 + year/400 + julianDate(cal);

    return julianday;
  }


  /**
	 * convert date 
	 * 
	 * @param	cal
	 * @param	clearancedDay
   *
	 * @return	int
	 */
  private int dateConvert(GregorianCalendar cal, long clearancedDay) {
		int status = 0;

		// clearancedDay is a day count as returned by fromOneOneOne; step from 1970-01-01.
		cal.clear();
		cal.set(1970, GregorianCalendar.JANUARY, 1);
		cal.add(GregorianCalendar.DAY_OF_MONTH, (int) (clearancedDay - fromOneOneOne(cal)));

    return status;
  }


  private int oneThousandNineHundredDateConvert(GregorianCalendar cal, long julianday){
    int status = 0;

    julianday = julianday + 693594;

    status = dateConvert(cal, julianday);

    return status;
  }

}
