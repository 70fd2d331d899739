/*
 * Classifies a number-format string into a type code and renders cell values by that code.
 * analyze_format_string stores the code for an xf index in a FormatRecord, and print_number
 * fetches it through xf2fmt and appends text to the caller's buffer. Bits 0xf00 select date and
 * time output. Other values are rounded with BigDecimal and given an optional currency prefix, a
 * body chosen by the low byte, and a percent sign.
 */
package jp.co.fentero.javacat.Ltf;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class XlsFormatter extends ExcelFormatter{

	@Override
	protected FormatRecord analyze_format_string(int xf, String fmtstring) {
		int fmttype = 0;
		int start_fraction_cnt = 0;
		int end_fraction_cnt = 0;

		// The first match wins, so a format holding both h and m is a time, and General is tested
		// before every other marker.
		if( fmtstring.indexOf("General") != -1 ){
			fmttype = RK_DOUBLE;		// General (標準), as LibreOffice stores it under its own index
		}
		else if( fmtstring.indexOf("#\\") != -1 ){
			if(  fmtstring.indexOf("=99999999") != -1 ){
				fmttype = 6;			// tel
			}
			else{
				fmttype = 2;			// fraction
			}
		}
		else if( fmtstring.indexOf("0E+") != -1 ){
			fmttype = 3;				// science digit
		}
		else if( fmtstring.indexOf("h") != -1 ){
			fmttype = 0x200;			// time
			if( fmtstring.indexOf("y") != -1 ){
				// 0x500 sets the year and date bits together, so a format with h and y gives
				// 0x700: year, date and time.
				fmttype |= 0x500;		// year + date
			}
		}
		else if( fmtstring.indexOf("m") != -1 ){
			fmttype = 0x100;			// date
			if( fmtstring.indexOf("y") != -1 ){
				fmttype |= 0x400;		// year
			}
		}
		else if( fmtstring.indexOf("=999") != -1 ){
			fmttype = 7;				// zipcode
			if(  fmtstring.indexOf("=99999999") != -1 ){
				fmttype = 6;			// tel
			}
		}
		else if( fmtstring.indexOf("%") != -1 ){
			fmttype |= 0x4000;			// percent
		}
		// Currency is tried only when nothing above matched, so date, percent or fraction formats
		// get no prefix.
		if( fmttype == 0 ){
			if( fmtstring.indexOf("\"\\\"") != -1 ){
				fmttype |= 0x1000;		// yen
			}
			else if( fmtstring.indexOf("\\$") != -1 ){
				fmttype |= 0x2000;		// dollar
			}
		}
		return new FormatRecord(xf, fmttype, start_fraction_cnt, end_fraction_cnt);
	}

	@Override
	protected void print_number(double value, int fmtidx, StringBuffer out) {
		FormatRecord fmt = xf2fmt(fmtidx);
		StringBuffer sb = new StringBuffer();

		long		ivalue = 0;
		Date		dateobj = null;
		BigDecimal 	bigdec = null;
		BigDecimal 	bigdec2 = null;
		String str;
		double		double_value = 0;
		int dashIdx, pointIdx;
		int Cnt;
		int exp, extra;
		long area, xch, ych;
		String[]	array;

		if( fmt == null )
			return;

		// 日付もしくは時刻型の場合 
		if( ( fmt.fmt_type & 0xf00 ) != 0 ){
			if( date_mode == 1 ){
				// Subtracts a fixed day offset that depends on date_mode and converts days to
				// milliseconds for Date, read as UTC.
				dateobj = new Date( (long)(( value - NUMBER_OF_DAYS_1904_TO_1970 ) * MILISEC_IN_A_DAY) ); 	// UTC 基準
			}
			else{
				dateobj = new Date( (long)(( value - NUMBER_OF_DAYS_1900_TO_1970 ) * MILISEC_IN_A_DAY) );	// UTC 基準
			}

			// For 0x700 the pieces join into "%1$tY/%1$tm/%td %1$tT", which is the date followed
			// by the clock time.
			if( (fmt.fmt_type & 0x400) != 0 ){
				sb.append("%1$tY/");
			}
			if( (fmt.fmt_type & 0x100) != 0 ){
				sb.append("%1$tm/%td");
			}
			if( (fmt.fmt_type & 0x200) != 0 ){
				if( sb.length() > 0 ){
					sb.append(" ");			// ordinary split with one space
				}
				sb.append("%1$tT");
			}
			// A UTC calendar matches how the Date was built, so the local zone does not shift the
			// printed time.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTime(dateobj);
			out.append(String.format(sb.toString(), cal));
		}
		// それ以外の場合 
		else{

			// パートセントの場合 
			if( ( fmt.fmt_type & 0x4000 ) != 0 ){		// parcent
				value = value * 100;
			}
			else if( fmt.fmt_type == 2 ){		// fraction
				// Fractions are shown as hundredths: 0.25 becomes 25 here and prints as "25/100"
				// below.
				value = value * 100;
			}

			bigdec = new BigDecimal(value);

			// タイプがパーセントの場合 
			if( (fmt.fmt_type & 0x4000) != 0 ){
				// Percent rounds half-even to whole numbers: 0.125 becomes 12.5, then 12, shown as
				// "12%".
				bigdec2 = bigdec.setScale(0, BigDecimal.ROUND_HALF_EVEN);
			}
			// タイプが科学数字列以外の場合 
			else if( fmt.fmt_type != 3 ){
				bigdec2 = bigdec.setScale(fmt.maxFractionCnt, BigDecimal.ROUND_HALF_UP);
			}
			// それ以外の場合 
			else{
				bigdec2 = bigdec;
			}
			double_value = bigdec2.doubleValue();
			ivalue = bigdec2.longValue();
			str = new Double(double_value).toString();
			
			// ドルマークがある場合 
			if( ( fmt.fmt_type & 0x2000 ) != 0 ){
				out.append("$");
			}
			// 円マークがある場合 
			else if( ( fmt.fmt_type & 0x1000 ) != 0 ){
				out.append("\\");
			}

			// 数値の種類別のフォーマット調整 
			switch( fmt.fmt_type & 0xff ){
			case 0:
			case 2:		// fraction

				// 指数表記の場合は桁を展開する 
				if( ( double_value != ivalue ) && ( ( dashIdx = str.indexOf('E') ) != -1 ) && ( ( pointIdx = str.indexOf('.') ) != -1 ) ){

					// Expands the E notation that Double.toString uses for large values. With one
					// fraction digit kept, 12345678.5 gives "1.23456785E7", which has 8 mantissa
					// digits and exponent 7, so "12345678" is written and the fraction is dropped.
					exp = new Integer(str.substring(dashIdx + 1));

					Cnt = dashIdx - pointIdx - 1;

					extra = exp;
					if( extra > Cnt ){
						extra = Cnt;
					}
					out.append(str.substring(0, pointIdx));
					out.append(str.substring(pointIdx + 1, pointIdx + extra + 1));
					for( ; extra < exp; extra++){
						out.append("0");
					}
				}
				else{
					out.append(String.format("%d", ivalue));
				}
				// 分数の場合 
				if( ( fmt.fmt_type & 0xff ) == 2 ){
					out.append("/100");
				}
				break;
			case 3:		// science digit

				// With minFractionCnt 2, 12345 formats as "1.23E+04", and cutting the plus sign
				// gives "1.23E04".
				sb.append(String.format("%%.%dE", fmt.minFractionCnt));
				str = String.format(sb.toString(), double_value);
				// 指数に+記号がある場合は取り除く 
				if( ( ( dashIdx = str.indexOf('E') ) != -1 ) && ( str.charAt( dashIdx + 1 ) == '+' ) ){
					array = str.split("\\x2b");
					str = array[0] + array[1];
				}
				out.append(str);
				break;
			case 6:		// tel
				// The eight low digits form two groups and the next two an area code: 312345678
				// gives "(03)-1234-5678", while 12345678 has area 0 and gives "1234-5678".
				xch = ivalue / 10000;
				ych = ivalue % 10000;
				if( (area = xch / 10000 % 100) == 0 ){
					out.append(String.format("%04d-%04d", xch % 10000, ych));
				}
				else{
					out.append(String.format("(%02d)-%04d-%04d", area, xch % 10000, ych));
				}
				break;
			case 7:		// zipcode
				// The last four digits follow a dash: 1234567 gives "123-4567".
				xch = ivalue / 10000;
				ych = ivalue % 10000;
				out.append(String.format("%03d-%04d", xch, ych));
				break;
			default:
				// General (標準) は必要な桁だけ出す: 1.25 は "1.25"、3 は "3"
				if( fmt.fmt_type == RK_DOUBLE && fmt.maxFractionCnt == 0 ){
					// This uses the unrounded value, so 1/3 prints "0.3333333333"; sb stays empty
					// here, so the format below appends nothing more.
					out.append(bigdec.setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
				}
				// パートセントの場合 
				else if( ( fmt.fmt_type & 0x4000 ) != 0 ){
					sb.append(String.format("%%.%df", 0));
				}
				else{
					sb.append(String.format("%%.%df", fmt.minFractionCnt));
				}

				out.append(String.format(sb.toString(), double_value));
				break;
			}
			// パートセントの場合 
			if( ( fmt.fmt_type & 0x4000 ) != 0 ){
				out.append("%");
			}
		}
	}

}
