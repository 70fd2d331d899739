/*
 * Turns Excel number-format strings into FormatRecord flag sets, then into Java formatters or
 * printed text. analyze_format_string scans the format once. A mode value tracks whether it is
 * outside text, inside quotes or inside brackets. It ORs date, time, year, escape, currency and
 * percent bits into fmt_type and puts the numeric kind in the low byte. count_chars and
 * locate_char measure runs of format letters. generate_formatter maps a record's bits to a
 * SimpleDateFormat or RoundingDecimalFormat, while print_number fetches the record for an xf index
 * through xf2fmt and writes date or number text straight into the caller's buffer.
 */
package jp.co.fentero.javacat.Ltf;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//**********************************************************************************************
//Excelの数値フォーマットに応じたJAVAフォーマッタを生成するためのユーティリティ
//**********************************************************************************************
public class XlsxFormatter extends ExcelFormatter {
	
	//======================================================================
	//Excel数値フォーマット文字列のデコードを行う
	//fmt_type: 下位8bit=数値の型(0:整数 1:小数 2:有理数 3:指数)
	//          0x100=日付 0x200=時刻 0x400=年あり
	//          0x1000=エスケープ付加 0x2000=通貨指定 0x4000=百分率
	//======================================================================
	@Override
	protected FormatRecord analyze_format_string(int i, String f) {
		char format[] = f.toCharArray();
		int idx;
		int len = format.length;
		int fraction_cnt_max = 0;
		int fraction_cnt_min = 0;
		FormatRecord fmt_rec = null;
		// mode is 0 outside quoting, '"' inside a quoted literal and '[' inside brackets; most
		// cases act only when mode is 0, so quoted or bracketed letters set no date or digit bits.
		int mode = 0;
		int fmt_type = 0;

		// An exception while scanning just ends the loop; the record is still built from the bits
		// gathered up to that point.
		try {
			for (idx = 0; idx < len; idx++) {
				switch (format[idx]) {
				// *→次の文字は繰り返し指定　１文字分読み飛ばし //TODO おそらく未実装
				case '*':
					if (mode == 0) {
						// Advancing idx here, together with the loop's own increment, skips the
						// character that follows.
						idx++;
					}
					break;

				// 次の1文字分を読み飛ばす
				case '_':
					if (mode == 0) {
						idx++;
					}
					break;

				// 引用符 文字列の開始・終了
				case '"':
					if (mode == 0) {
						mode = '"';
					} else if (mode == '"') {
						mode = 0;
					}
					break;

				// "&quot;"は引用符として扱う
				case '&':
					{
						// "&quot;" toggles quote mode just as '"' does, and its five remaining
						// chars are skipped.
						int chk_length = count_chars(format, idx + 1, "quot;");
						if (chk_length > 0) {
							if (mode == 0) {
								mode = '"';
							} else if (mode == '"') {
								mode = 0;
							}
							idx += chk_length;
						}
					}
					break;

				// 次の文字はそのまま表示する
				case '\\':
					if (mode == 0) {
						idx++;
						// Outside quotes only an escaped '\\' or '&' sets the escape bit, so "\\0"
						// leaves fmt_type unchanged.
						if (idx < len && (format[idx] == '\\' || format[idx] == '&')) {
							fmt_type |= 0x1000;
						}
					} else if (mode == '[') {
						;
					} else if (mode == '"') {
						fmt_type |= 0x1000;
					}
					break;

				// 通貨
				case '\u0081':
					if (format[idx + 1] == '\u008f') {
						if (mode == 0) {
							idx++;
							if (idx < len) {
								fmt_type |= 0x1000;
							}
						} else if (mode == '[') {
							;
						} else if (mode == '"') {
							fmt_type |= 0x1000;
						}
						break;
					}
					// 後続が一致しない場合は"$"と同じ扱い

				// "$"単体は通貨を指す
				case '$':
					// '$' sets the currency bit only inside brackets or quotes; a bare '$' changes
					// nothing.
					if (mode == 0) {
						;
					} else if (mode == '[') {
						fmt_type |= 0x2000;
					} else if (mode == '"') {
						fmt_type |= 0x2000;
					}
					break;

				// [ ]内の指定（色など）の開始
				case '[':
					if (mode == 0) {
						mode = '[';
					}
					break;

				// [ ]内の指定（色など）の終了
				case ']':
					if (mode == '[') {
						mode = 0;
					}
					break;

				// 百分率を意味する
				case '%':
					if (mode == 0) {
						fmt_type |= 0x4000;
					}
					break;

				// 日付型の画面フォーマット yyは2桁表示で年月日時分秒など
				case 'y':
				case 'Y':
				case 'd':
				case 'D':
					if (mode == 0) {
						fmt_type |= 0x100;
						// The run is measured from idx itself, so "yyyy/mm/dd" gives 10 and idx
						// lands on its last char; "dd/mm" (run 5, no 'y') sets only 0x100, while
						// any 'y' or 'Y' in the run adds the year bit.
						int chk_length = count_chars(format, idx, "DdYyMm/");
						if (locate_char(format, idx, idx + chk_length, 'y') != -1
							|| locate_char(format, idx, idx + chk_length, 'Y') != -1) {
							fmt_type |= 0x400;
						}
						idx += (chk_length - 1);
					}
					break;

				// 時刻型の画面フォーマット hhmmは2桁表示で時分秒など
				case 'h':
				case 'H':
				case 's':
				case 'S':
					if (mode == 0) {
						fmt_type |= 0x200;
						// Skips the rest of the time run, so "hh:mm:ss" advances idx by 7.
						idx += count_chars(format, idx + 1, "HhMmSs:");
					}
					break;

				// AM/PM指定は読み飛ばす
				case 'a':
				case 'A':
					if (mode == 0) {

						// indexOf searches to the end of the string, so an "AM/PM" anywhere later
						// also triggers the four-char skip here.
						if (f.indexOf("AM/PM", idx) != -1
								|| f.indexOf("am/pm", idx) != -1) {
							idx += 5 - 1;
						}
					}
					break;

				// Mは月または分を表す 後続の文字で判定する
				case 'm':
				case 'M':
					if (mode == 0) {
						// Three or more m's mean a date; one or two mean a date before '/' and a
						// time before ':'. For "mm:ss", idx goes 0→1→2 here and the loop moves on
						// to 's'. A run that reaches the end of the string sets no bit.
						int chk_length = count_chars(format, idx, "Mm");
						if (idx + chk_length < len) {					//終端ではない
							if (chk_length > 2) { //文字列の長さ３以上 → Date表現
								fmt_type |= 0x100;
								//フォーマット文字列はidx + chk_lengthから
							} else {
								if (format[idx + chk_length] == '/') { //１文字引っ張った先が/の場合、Date表現
									idx++;
									fmt_type |= 0x100;
									//フォーマット文字列はidx + chk_lengthから
								} else if (format[idx + chk_length] == ':') { //１文字引っ張った先が:の場合、Time表現
									idx++;
									fmt_type |= 0x200;
									//フォーマット文字列はidx + chk_lengthから
								}
							}
							idx += (chk_length - 1);
						}
					}
					break;

				// GENERALまたは元号の指定
				case 'g':
				case 'G':
					if (mode == 0) {
						if (f.toUpperCase().indexOf("GENERAL", idx) != -1) {
							// "General" in any case is the built-in format 0: the type becomes
							// RK_DOUBLE, other flags set so far are dropped, and the record gets index
							// 0 so that it prints as format 0 does. indexOf matches it anywhere from
							// idx onward, not only at idx.
							fmt_type = RK_DOUBLE;
							i = 0;
							idx += 7;
							break;
						}
						// Any other g/G starts an era spec, treated as a date with a year, and its
						// run is skipped.
						fmt_type |= (0x100 | 0x400);
						int chk_length = count_chars(format, idx + 1, "GgEe");
						idx += chk_length;
					}
					break;

				// 四半期の指定 年付きの日付として扱う
				case 'q':
				case 'Q':
					if (mode == 0) {
						fmt_type |= (0x100 | 0x400);
						int chk_length = count_chars(format, idx + 1, "Qq");
						idx += chk_length;
					}
					break;

					// 小数点
				case '.':
					if (mode == 0) {

						// The point makes the kind 1: leading '0's give the minimum fraction count
						// and the '#'s after them raise the maximum, so ".00##" gives min 2, max
						// 4, and idx skips all four.
						fmt_type = fmt_type & (~0xff);
						fmt_type |= 1;
						int l = idx + 1;

						fraction_cnt_min = count_chars(format, l, "0");
						l += fraction_cnt_min;

						fraction_cnt_max = fraction_cnt_min;
						fraction_cnt_max += count_chars(format, l, "#");

						idx += fraction_cnt_max;
					}
					break;

					// 数値の桁指定
				case '0':
				case '#':
				case ',':
					if (mode == 0) {
						// A digit placeholder clears the 0xf00 date, time and year bits set
						// earlier; date letters later in the string can set them again.
						fmt_type &= ~(0xf00); //日時の指定を解除する
						int chk_len = count_chars(format, idx + 1, "0#,");
						idx += chk_len;
					}
					break;

					// 指数表現
				case 'e':
				case '+':
				case 'E':
					if (mode == 0) {
						// '+' counts as well, so any '+' outside quotes makes the kind exponent
						// (3).
						fmt_type = (fmt_type & ~(0xff)) | 3;
					}
					break;
					// "/"有理数型を表現している
				case '?':
					if (mode == 0) {
						int l = count_chars(format, idx + 1, "?");
						// A run of '?' must be followed by '/'. Assigning 2 drops every other bit,
						// and the denominator, whether '?'s or digits, is then skipped.
						if (idx + l + 1 < len && format[idx + l + 1] == '/') {
							idx += l + 1;
							if (idx + 1 < len) {
								fmt_type = 2;
								switch (format[idx + 1]) {
								case '?':
									idx += count_chars(format, idx + 1, "?");
									break;
								case '1':
								case '2':
								case '3':
								case '4':
								case '5':
								case '6':
								case '7':
								case '8':
								case '9':
								case '0':
									idx += count_chars(format, idx + 1, "0123456789");
									break;
								}
							}
						}
					}
					break;
				}
			}
		} catch (Exception e) {

		}

		// i may have been reset to 0 by the "General" branch.
		fmt_rec = new FormatRecord(i, fmt_type, fraction_cnt_max, fraction_cnt_min);

		return fmt_rec;
	}

	//======================================================================
	//idxの位置からwhite_listsに含まれる文字が連続する数を返す
	//======================================================================
	private int count_chars(char[] chk_c, int idx, String white_lists) {
		// Returns the length of the run starting at idx made only of chars in white_lists, for
		// example ("yy/mm", 0, "DdYyMm/") gives 5; it gives 0 when idx is at or past the end or
		// the first char is not listed.
		char[] white_char = white_lists.toCharArray();
		int white_char_max = chk_c.length;
		int white_lists_max = white_char.length;
		int i;
		for (i = idx; i < white_char_max; i++) {
			boolean flg = false;
			for (int l = 0; l < white_lists_max; l++) {
				if (chk_c[i] == white_char[l]) {
					flg = true;
					break;
				}
			}
			if (flg == false) {
				break;
			}
		}

		return i - idx;
	}

	//======================================================================
	//idx_aからidx_bまでの範囲で指定の文字を探して位置を返す
	//存在しない場合に-1を返す
	//======================================================================
	private static int locate_char(char[] chk_c, int idx_a, int idx_b, char find_str) {
		// idx_b is exclusive and is clamped to the array length.
		if (chk_c.length < idx_b)
			idx_b = chk_c.length;

		for (int i = idx_a; i < idx_b; i++) {
			if (chk_c[i] == find_str) {
				return i;
			}
		}
		return -1;

	}

	//======================================================================
	//フォーマットタイプに応じた出力フオーマッタを生成する
	//======================================================================
	protected Format generate_formatter(int fmt_type, int minFractionCnt, int maxFractionCnt)
	{
		Format result = null;

		//日時ならば日時フォーマッタ作成
		if ((fmt_type & 0xf00) != 0) {
			StringBuffer format_str = new StringBuffer();
			//年の指定が存在したらyyyy/付加
			if ((fmt_type & 0x400) != 0) {
				format_str.append("yyyy/");
			}

			//日付の指定が存在したらMM/dd付加
			if ((fmt_type & 0x100) != 0) {
				format_str.append("MM/dd");
			}

			//時刻フォーマットを加える
			if ((fmt_type & 0x200) != 0) {
				if (format_str.length() != 0) {
					format_str.append(" ");
				}
				format_str.append("HH:mm:ss");
			}

			DateFormat dateForm = SimpleDateFormat.getInstance();

			((SimpleDateFormat) dateForm).applyPattern(format_str.toString());
			// The zone comes from the tz field.
			dateForm.setTimeZone(tz);

			result = dateForm;

		} else {	//日時以外 数値のみ

			RoundingDecimalFormat roundForm = new RoundingDecimalFormat();
			roundForm.setGroupingUsed(false);

			// Kind 0 shows no fraction; 1 floors at minFractionCnt; 2 prints value×100 with
			// "/100"; 3 uses an exponent pattern; 6 and 7 keep defaults; any other kind yields
			// null.
			switch (fmt_type & 0xff) {
			case 0:
				roundForm.setMaximumFractionDigits(0);
				break;

			case 1:
				if (maxFractionCnt > 0) {
					roundForm.setMaximumFractionDigits(maxFractionCnt);
				}
				if (minFractionCnt > 0) {
					roundForm.setMinimumFractionDigits(minFractionCnt);
					// The separator is forced to '.' whenever fraction digits are shown, whatever
					// the default locale uses.
					DecimalFormatSymbols dfs = new DecimalFormatSymbols();
					dfs.setDecimalSeparator('.');
					roundForm.setDecimalFormatSymbols(dfs);
				}
				roundForm.setRoundingScale(minFractionCnt);
				roundForm.setRoundingMode(BigDecimal.ROUND_FLOOR);
				break;

			case 2:
				roundForm.setPositiveSuffix("/100");
				roundForm.setNegativeSuffix("/100");
				roundForm.setMaximumFractionDigits(maxFractionCnt);
				roundForm.setRoundingScale(2);
				roundForm.setMultiplier(100);
				roundForm.setRoundingMode(BigDecimal.ROUND_HALF_EVEN);
				break;

			case 3:
				roundForm.applyPattern("0.00E00");

				roundForm.setGroupingUsed(false);
				roundForm.setMaximumFractionDigits(maxFractionCnt);
				roundForm.setMinimumFractionDigits(minFractionCnt);
				break;

			case 6:
			case 7:
				break;

			default:
				roundForm = null;
				break;
			}

			//ユーザー指定フォーマット中にエスケープがある場合に、疑似記述を適用する
			if ((fmt_type & 0x1000) != 0) {
				roundForm.setPositivePrefix("\\");
				roundForm.setNegativePrefix("\\");
			} else //ユーザー指定型（通貨等）付加されている場合
			if ((fmt_type & 0x2000) != 0) {
			} else //百分率の場合は100倍して%を付加する
			if ((fmt_type & 0x4000) != 0) {
				roundForm.applyPattern("0");
				roundForm.setRoundingScale(2);
				roundForm.setPositiveSuffix("%");
				roundForm.setNegativeSuffix("%");
				roundForm.setMultiplier(100);
			}

			result = roundForm;
		}

		return result;
	}

	//======================================================================
	//xf_indexの指すフォーマットに応じたフォーマットにしたがって出力する
	//======================================================================
	@Override
	protected void print_number(double retVal, int xf_index, StringBuffer out) {
		FormatRecord fmt_rec;
		StringBuffer buf = new StringBuffer();
		long lval = 0;
		long mval = 0;
		long sval = 0;

		double val = retVal;
		long val_int = 0;

		//フォーマット情報の取り出し
		fmt_rec = xf2fmt(xf_index);

		// An xf index with no record appends nothing.
		if (fmt_rec == null) {
			return;
		}

		//日付時刻型の場合に日付時刻フォーマットに変換
		if ((fmt_rec.fmt_type & 0xf00) != 0) {

			//日付＋時刻コンバートを行うかどうか
			Date dTemp;
			// date_mode 1 picks the 1904 epoch; the serial day count minus the days to 1970, times
			// ms per day, gives epoch milliseconds.
			if (this.date_mode == 1) {//1904 1/1 base
				dTemp = new Date((long) ((retVal - NUMBER_OF_DAYS_1904_TO_1970) * MILISEC_IN_A_DAY) - (3600000 * 9));
			} else { // 1900 1/1 base
				dTemp = new Date((long) ((retVal - NUMBER_OF_DAYS_1900_TO_1970) * MILISEC_IN_A_DAY) - (3600000 * 9));
			}
			// Every conversion reads the same Calendar argument, so bits 0x700 build
			// "%1$tY/%1$tm/%td %1$tT".
			if ((fmt_rec.fmt_type & 0x400) != 0) {
				buf.append("%1$tY/");
			}
			if ((fmt_rec.fmt_type & 0x100) != 0) {
				buf.append("%1$tm/%td");
			}

			if ((fmt_rec.fmt_type & 0x200) != 0) {
				if (buf.length() > 0) {
					buf.append(" ");
				}
				buf.append("%1$tT");
			}

			// The value above is Japan time, so it is printed in that zone whatever the default.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
			cal.setTime(dTemp);
			out.append(String.format(buf.toString(), cal));

		} else {	//数値のときは百分率表現を考慮する Javaの百分率は100倍した数値を使うように結果を変更する
			//TODO指数表現、百分率、有理数を色々考慮する必要あり　Javaのパターンが表現しにくい出力と分がかなりある
			//TODO　有理数型は少し処理がおかしい
			//百分率を使うならば数値を百倍する
			if ((fmt_rec.fmt_type & 0x4000) != 0 || fmt_rec.fmt_type == 2) {
				val = val * 100;
			}

			BigDecimal retValBigDecimal = new BigDecimal(val);

			//百分率の場合、小数点以下を丸める
			if ((fmt_rec.fmt_type & 0x4000) != 0) {
				// Percent values round half-even to a whole number, so 0.125 becomes 12.5 and then
				// 12.
				retValBigDecimal = retValBigDecimal.setScale(0, BigDecimal.ROUND_HALF_EVEN);
			} else if (fmt_rec.fmt_type != 3) {
				// General format with no fraction count gets 3 digits; this writes into the
				// record, so later calls on it see 3. For example 1.23456 rounds half-up to 1.235.
				if (fmt_rec.maxFractionCnt == 0 && fmt_rec.index == 0) {
					fmt_rec.maxFractionCnt = 3;
				}
				retValBigDecimal = retValBigDecimal.setScale(fmt_rec.maxFractionCnt, BigDecimal.ROUND_HALF_UP);
			}

			double retValDouble = retValBigDecimal.doubleValue();
			val_int = retValBigDecimal.longValue();

			// The Double text of the rounded value is used to see how many fraction digits it has.
			String dummyStr = new Double(retValDouble).toString();

			//エスケープ指定がある場合は先頭に\を付加する
			if ((fmt_rec.fmt_type & 0x2000) == 0 && (fmt_rec.fmt_type & 0x1000) != 0) {
				out.append("\\");
			}

			switch (fmt_rec.fmt_type & 0xff) {
			default:
				//百分率のときは小数点以下を表示しない
				if ((fmt_rec.fmt_type & 0x4000) != 0) {
					buf.append(String.format("%%.%df", 0));
					out.append(String.format(buf.toString(), retValDouble));
				} else { //そうではない場合桁指定を行う
					//0番フォーマットが使われているかつ整数のときは小数点以下を表示しない
					if (fmt_rec.index == 0 && val_int == retValDouble) {
						out.append(String.format("%d", val_int));
					} else {
						int extra_digit_idx = dummyStr.indexOf('.');
						// If the text has fewer fraction digits than the minimum it is
						// reformatted, so with min 2, 1.5 prints "1.50"; otherwise the text is
						// used as is.
						if (extra_digit_idx == -1 || dummyStr.length() - (extra_digit_idx + 1) < fmt_rec.minFractionCnt) {
							buf.append(String.format("%%.%df", fmt_rec.minFractionCnt));
							out.append(String.format(buf.toString(), retValDouble));
						} else {
							out.append(dummyStr);
						}
					}
				}
				break;
			case 3:
				// With min 2, 12345 formats as "1.23E+04". Only the exponent can carry '+', so
				// splitting there yields "1.23E04".
				buf.append(String.format("%%.%dE", fmt_rec.minFractionCnt));
				//正の指数のときは+記号が残ってしまうので取り除く
				String eStr = String.format(buf.toString(), retValDouble);
				int h = eStr.indexOf("E");
				if (h != -1 && eStr.charAt(h + 1) == '+') {
					String[] sp = eStr.split("\\x2b");
					eStr = sp[0] + sp[1];
				}
				out.append(eStr);
				break;
			case 0:
			case 2:
				{
					//指数表記になった数値は指数を展開して整数部分を出力する
					int e_idx = dummyStr.indexOf('E');
					int dot_idx = dummyStr.indexOf('.');
					// The long value differs from the double when the double is beyond the long
					// range. Then the E-notation digits are expanded, so "1.5E20" prints "15"
					// followed by 19 zeros.
					if (val_int != retValDouble && e_idx != -1 && dot_idx != -1) {
						int exponent = Integer.parseInt(dummyStr.substring(e_idx + 1));
						int digits = e_idx - dot_idx - 1;
						int n = exponent > digits ? digits : exponent;
						out.append(dummyStr.substring(0, dot_idx));
						out.append(dummyStr.substring(dot_idx + 1, dot_idx + n + 1));
						for (; n < exponent; n++) {
							out.append("0");
						}
					} else {
						out.append(String.format("%d", val_int));
					}
					if ((fmt_rec.fmt_type & 0xff) == 2) {
						out.append("/100");
					}
				}
				break;
			case 7:
				// Kind 7 prints two zero-padded groups, so 1234567 gives "123-4567".
				out.append(String.format("%03d-%04d", val_int / 10000, val_int % 10000));
				break;
			case 6:
				// Kind 6 splits the value into three groups: 312345678 gives lval 3, mval 1234 and
				// sval 5678, printed as "(03)-1234-5678". When lval is 0 the bracketed group is
				// dropped.
				lval = val_int / 100000000 % 100;
				mval = (val_int / 10000) % 10000;
				sval = val_int % 10000;
				if (lval != 0) {
					out.append(String.format("(%02d)-%04d-%04d", lval, mval, sval));
				} else {
					out.append(String.format("%04d-%04d", mval, sval));
				}
				break;
			}

			// The percent sign follows whatever the switch printed.
			if ((fmt_rec.fmt_type & 0x4000) != 0) {
				out.append("%");
			}
		}
	}
}
