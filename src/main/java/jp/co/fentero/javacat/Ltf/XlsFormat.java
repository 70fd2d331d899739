/*
 * Turns spreadsheet number-format records into java.text formatters and uses them to render cell
 * values. Format strings given to store_fmt are scanned by analyze_format_string into a bit set of
 * the RK_ constants, and generate_formatter turns that bit set into a DecimalFormat, a
 * SimpleDateFormat or null; init_fmt_table registers the built-in format ids the same way through
 * setfmt. store_xf records the format id of each XF entry in arrival order, and xf2fmt resolves an
 * XF number through xf_table and idx2fmt_table to a slot in format_table. print_number formats a
 * double with that slot's formatter, first converting serial day numbers to dates. Both setfmt and
 * store_fmt append at format_num, which init_fmt_table leaves at 164, so calling init_fmt_table
 * first keeps built-in ids in slots 0 to 53 and stored formats from slot 164 on.
 */
package jp.co.fentero.javacat.Ltf;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.co.fentero.javacat.Include2.InterXls;
import jp.co.fentero.javacat.Lbase.Log;

/**
 * The constructor does no setup, so until init_fmt_table or store_fmt fills slot 0, xf2fmt can
 * return null.
 */
public class XlsFormat implements InterXls {
  // 定数定義
  private static final int MAX_FORMAT = 1000;
  /**
   * Sizes xf_table and idx2fmt_table at 65536 entries each, enough for any 16-bit XF number or
   * format id.
   */
  private static final int MAX_XF = 0xffff;
  // フォーマット型識別用定数
  private static final int RK_NUMBER_MASK = (int)0xff;
  private static final int RK_INTEGER = 0;  
  private static final int RK_DOUBLE = 1;  
  private static final int RK_FRACTION = 2;  
  private static final int RK_SCIENTIFIC = 3;
  private static final int RK_TEL = 6;  
  private static final int RK_POSTCODE = 7;  
  /**
   * Any bit under this mask sends generate_formatter down the date path, and a '#', '0' or ',' in
   * a format string clears them all again.
   */
  private static final int RK_DATE_MASK = (int)0xf00;  
  private static final int RK_DATE = (int)0x100;  
  private static final int RK_TIME = (int)0x200;  
  private static final int RK_DATE_YY = (int)0x400;  
  /**
   * The currency and percent flags sit above the date bits, so they can be added to a kind, as in
   * RK_DOLL + RK_DOUBLE = 0x2001.
   */
  private static final int RK_YEN = (int)0x1000;
  private static final int RK_DOLL = (int)0x2000;
  private static final int RK_PERCENT = (int)0x4000;
  
  private static final TimeZone tz = TimeZone.getTimeZone("Tokyo");
  private static final long NUMBER_OF_DAYS_1900_TO_1970 = 25569L;//1970まで経過時間
  private static final long NUMBER_OF_DAYS_1904_TO_1970 = 24107L;//1970まで経過時間 1904
  /**
   * 24 * 60 * 60 * 1000 = 86400000, which still fits in an int before widening to long.
   */
  private static final long MILISEC_IN_A_DAY = 24 * 60 * 60 * 1000;
  // 日付の解釈方法 1: 1904年モード、 0: 1900年モード
  protected static final int MODE19040101 = 1;
  /**
   * print_number only checks for MODE19040101; any other date_mode value, including the initial 0,
   * means 1900 mode.
   */
  protected static final int MODE18991231 = 0;
    
  // フォーマットリスト
  private int format_num;
  /**
   * Slots are filled in registration order, not by format id; idx2fmt_table supplies the slot for
   * an id.
   */
  private FormatRecord format_table[] = new FormatRecord[MAX_FORMAT+1];
  // Xfインスタンス
  private int xf_num;
  /**
   * Entry n holds the format id of the nth XF stored since the last init_xf.
   */
  private int xf_table[] = new int[MAX_XF+1];
  // フォーマットインデックス取得用
  private int idx2fmt_table[] = new int[MAX_XF+1];    
  // エクセルのバージョンによる解釈差異対応
  protected int date_mode;
  private static final String className = "XlsFormat"; 

  /**
   * コンストラクタ
   */
  protected XlsFormat() {
  }
  
  /**
   * xfからフォーマットインスタンスを取得する。
   * @param xfno Xf番
   * @return フォーマットインスタンス
   */
  protected FormatRecord xf2fmt(int xfno) {
    int index = 0;
    
    if (xfno < 0 || xfno >= xf_num) {
        // An XF number outside the stored range falls back to slot 0.
        return format_table[index];            
    }
    int xfid = xf_table[xfno];
    // Resolves in two hops: after init_fmt_table, if the first stored XF is 0x1b, xf2fmt(0) reads
    // xfid 0x1b and idx2fmt_table[0x1b] = 23, the 24th built-in registered. Ids never registered
    // still hold the array default 0 and so also land on slot 0.
    if (xfid < idx2fmt_table.length) {
      index = idx2fmt_table[xfid];         
    }
    if (index < 0 || index >= format_num) {
        index = 0;    
    }
    Log.logWrite("xf2fmt - xf", xfno, className, "INFO");
    Log.logWrite("xfid", xfid, className, "INFO");
    // A slot number can exceed the array when store_fmt ran past its capacity, since format_num
    // keeps counting; such lookups get slot 0.
    if (index < format_table.length) {
      return format_table[index];
    } else {
      return format_table[0];  
    } 
  }
  
  /**
   * Xfインデックス格納
   * @param xf Xfインデックス
   */
  protected void store_xf(int xf)
  {
	  // XF entries past 65536 are dropped without notice; init_xf restarts the count so later
	  // calls overwrite old entries.
	  if (xf_num < xf_table.length) {
      xf_table[xf_num] = xf;
      xf_num++;
    }
  }

  /**
   * フォーマット（フォーマットIDと、フォーマットの解析結果）を格納する。
   * @param idx フォーマットID
   * @param s フォーマット文字列
   */
  protected void store_fmt(int idx, String s) {
    Log.logWrite("store_fmt - index", idx, className, "INFO");
    Log.logWrite("fmtstr", s, className, "INFO");
    // The string is parsed once here; only the resulting formatter is kept, not the text.
    FormatRecord record = new FormatRecord(idx, analyze_format_string(s));
    // format_num advances even when the record could not be stored, so ids registered after the
    // table fills map to slots past its end.
    if (format_num < format_table.length) {
      format_table[format_num] = record; 
    }
    // Storing the same id twice points the id at the newer slot; the older record stays in the
    // table but is no longer reached through this id.
    if (idx < idx2fmt_table.length) {
      idx2fmt_table[idx] = format_num;
    }
    format_num++;
  }

  /**
   * Passing 0 for both digit counts makes RK_DOUBLE keep the DecimalFormat default fraction
   * digits.
   */
  private void setfmt(int index, int fmtid) {
    Format f = generate_formatter(fmtid, 0, 0);
    if (format_num < format_table.length) {
      format_table[format_num] = new FormatRecord(index, f);
    }
    if (index < idx2fmt_table.length) {
      idx2fmt_table[index] = format_num;
    }
    format_num++;
  }

  /**
   * min_num and max_num are the fraction-digit bounds used by the RK_DOUBLE and RK_SCIENTIFIC
   * kinds.
   */
  private void setfmt(int index, int fmtid, int min_num, int max_num) {
    Format f = generate_formatter(fmtid, min_num, max_num);  
    if (format_num < format_table.length) {
      format_table[format_num] = new FormatRecord(index, f);
    }
    if (index < idx2fmt_table.length) {
      idx2fmt_table[index] = format_num;
    }
    format_num++;
  }

  private Format generate_formatter(int fmtid, int min_num, int max_num) {
    // 日付時間の判定
    DateFormat dateftr = null;
    DecimalFormat numftr = null;
    Format formatter = null;
    // Date bits take precedence: if any is set, the currency, percent and kind bits are ignored.
    if ((fmtid & RK_DATE_MASK) != 0) { // 日付/時間
      // The pattern is assembled from the flags, e.g. RK_DATE + RK_TIME + RK_DATE_YY gives
      // "yyyy/MM/dd HH:mm:ss" and RK_TIME alone gives "HH:mm:ss".
      StringBuffer format = new StringBuffer();
      // 年
      if ((fmtid & RK_DATE_YY) != 0)       format.append("yyyy/");
      // 月日        
      if ((fmtid & RK_DATE) != 0)          format.append("MM/dd");
      // 時間
      if ((fmtid & RK_TIME) != 0) {
        if (format.length() != 0)          format.append(" ");
        format.append("HH:mm:ss");
      }
      dateftr = SimpleDateFormat.getInstance();
      ((SimpleDateFormat)dateftr).applyPattern(format.toString());
      // Every date formatter renders in the shared static tz zone.
      dateftr.setTimeZone(tz);
      formatter = dateftr;
    } else {
      // Starts from the locale's default decimal pattern, which the branches below adjust.
      numftr = new DecimalFormat();
      numftr.setGroupingUsed(false);   // 基本カンマを出力しない

      // Only one of yen, dollar or percent is applied, in that order of priority.
      if ((fmtid & RK_YEN) != 0) {   // 円
        numftr.setPositivePrefix("\uFFE5");
        numftr.setNegativePrefix("\uFFE5");
      } else if ((fmtid & RK_DOLL) != 0) {  //ドル
        numftr.setPositivePrefix("$");
        numftr.setNegativePrefix("$");
      } else if ((fmtid & RK_PERCENT) != 0) {  // パーセント
        numftr.setPositiveSuffix("%");
        numftr.setNegativeSuffix("%");
        // With the multiplier, 0.25 under RK_PERCENT (integer kind) prints as "25%", and 0.1234
        // under RK_PERCENT + RK_DOUBLE with 2, 2 prints as "12.34%".
        numftr.setMultiplier(100);
      }
      switch (fmtid & RK_NUMBER_MASK) {
        case RK_INTEGER:  // 整数
          // 1234.0 prints as "1234"; grouping was turned off above.
          numftr.setMaximumFractionDigits(0); 
          break;
        case RK_DOUBLE:     // 実数
          // Bounds of 0 leave the default fraction digits in place instead of forcing none.
          if (max_num > 0) numftr.setMaximumFractionDigits(max_num); 
          if (min_num > 0) numftr.setMinimumFractionDigits(min_num);
          break; 
        case RK_FRACTION:     // 分数 TODO:未処理の分数可能性あり
          // Renders hundredths, e.g. 0.25 prints as "25 / 100".
          numftr.setPositiveSuffix(" / 100");
          numftr.setNegativeSuffix(" / 100");
          numftr.setMaximumFractionDigits(0);
          numftr.setMultiplier(100);
          break;
        case RK_SCIENTIFIC:     // 科学型
          // applyPattern replaces any prefix or suffix set above; with 2, 2 digits, 12345 prints
          // as "1.23E4".
          numftr.applyPattern("0.00E0");
          numftr.setGroupingUsed(false);
          numftr.setMaximumFractionDigits(max_num); 
          numftr.setMinimumFractionDigits(min_num);          
          break;
        case RK_TEL:            // 電話番号
        case RK_POSTCODE:       // 郵便番号
          break;
        default:
          // A null formatter makes print_number append nothing for the value.
          numftr = null; // 未対応の型はフォーマッタなし
      }
      formatter = numftr;
    }
    return formatter;
  }

  /**
   * フォーマットに関する初期化処理
   * @return 終了コード
   */
  protected int init_fmt_table() {
	
	  // Each call takes the next slot, so built-in id 0x00 is slot 0 and ids skipped in this list
	  // stay mapped to slot 0.
	  setfmt(0x00, RK_DOUBLE);
	  setfmt(0x01, RK_INTEGER);                // "0"
	  setfmt(0x02, RK_DOUBLE, 2, 2);           // "0.00"
	  setfmt(0x03, RK_INTEGER);                // "#,##0"
	  setfmt(0x04, RK_DOUBLE, 2, 2);           // "#,##0.00"
	  setfmt(0x05, RK_DOLL);                   // "\\#,##0;[Red]\\\\(#,##0)"
	  setfmt(0x06, RK_DOLL);                   // "\\#,##0;[Red]\\\\(#,##0)"
	  setfmt(0x07, RK_DOLL + RK_DOUBLE, 2, 2);        // "\\#,##0.00;\\\\(#,##0.00)"
	  setfmt(0x08, RK_DOLL + RK_DOUBLE, 2, 2);        // "\\#,##0.00;[Red]\\\\(#,##0.00)"
	  setfmt(0x09, RK_PERCENT);                // "0%"
	  setfmt(0x0a, RK_PERCENT + RK_DOUBLE, 2, 2);       // "0.00%"
	  setfmt(0x0b, RK_SCIENTIFIC, 2, 2);    // "0.00E+00"
	  setfmt(0x0c, RK_FRACTION);               // "??/??;?"
	  setfmt(0x0d, RK_FRACTION);               // "??/??"
	  setfmt(0x0e, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x0f, RK_DATE + RK_DATE_YY);      // "d-mmm-yy;@"
	  setfmt(0x10, RK_DATE);                   // "d-mmm";@
	  setfmt(0x11, RK_DATE + RK_DATE_YY);      // "mmm-yy;@
	  setfmt(0x12, RK_TIME);                   // "h:mm AM/PM;@
	  setfmt(0x13, RK_TIME);                   // "h:mm:ss AM/PM;@
	  setfmt(0x14, RK_TIME);                   // "h:mm"
	  setfmt(0x15, RK_TIME);                   // "h:mm:ss"
	  setfmt(0x16, RK_DATE + RK_TIME + RK_DATE_YY); // "m/d/yy hh:mm"
	  setfmt(0x1b, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x1c, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x1d, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x1e, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x1f, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x20, RK_TIME);                   // "mm:ss"
	  setfmt(0x21, RK_TIME);                   // "[h]:mm:ss"
	  setfmt(0x22, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x23, RK_DATE);                   // "m/d/yy;@"
	  setfmt(0x24, RK_DATE + RK_DATE_YY);      // "m/d/yy;@"
	  setfmt(0x25, RK_INTEGER);                // "#,##0;\\\\(#,##0)"
	  setfmt(0x26, RK_INTEGER);                // "#,##0;\\\\(#,##0)"
	  setfmt(0x27, RK_DOUBLE, 2, 2);
	  setfmt(0x28, RK_DOUBLE, 2, 2);
	  setfmt(0x29, RK_INTEGER);                // "#,##0;[Red]\\\\(#,##0)"
	  setfmt(0x2a, RK_DOLL);
	  setfmt(0x2b, RK_DOUBLE, 2, 2);
	  setfmt(0x2c, RK_DOLL + RK_DOUBLE, 2, 2);
	  setfmt(0x2d, RK_TIME);
	  setfmt(0x2e, RK_TIME);
	  setfmt(0x2f, RK_TIME);
	  setfmt(0x30, RK_SCIENTIFIC, 1, 1);    // "0.00E+00"
	  setfmt(0x32, RK_DATE + RK_DATE_YY);
	  setfmt(0x33, RK_DATE + RK_DATE_YY);
	  setfmt(0x34, RK_DATE + RK_DATE_YY);
	  setfmt(0x35, RK_DATE);                   // "m/d/yy;@"
	  setfmt(0x36, RK_DATE + RK_DATE_YY);
	  setfmt(0x37, RK_DATE + RK_DATE_YY);
	  setfmt(0x38, RK_DATE);                   // "m/d/yy;@"
	  setfmt(0x39, RK_DATE + RK_DATE_YY);
	  setfmt(0x3a, RK_DATE + RK_DATE_YY);
	 
	  // Moves the next free slot to 164, so formats added later by store_fmt start there and slots
	  // 54 to 163 stay empty.
	  format_num = 0xa4;

	  // The result code is 0 on every path.
	  return 0;
  }

  /**
   * Xfクリア
   */
  public void init_xf() {
    // Only the count is reset; old entries are overwritten by later store_xf calls.
    xf_num = 0;
  }
  
  /**
   * フォーマット文字列の解析
   * @param fmtstr フォーマット文字列
   * @return フォーマット
   */
  private Format analyze_format_string(String fmtstr) {
    Format formatter = null;
    int fmtid = 0;
    // PARENSES marks text inside [ ], QUOTATION_MARK text inside double quotes; most characters
    // act only at TOP.
    int TOP=0, QUOTATION_MARK = 2, PARENSES = 1;
    int mode = TOP;
    int p = 0;
    int max_digits_after_dot = 0;
    int min_digits_after_dot = 0;
    char fmt[] = fmtstr.toCharArray();
    int len = fmt.length;
    Log.logWrite("analyze_format_string: fmtstr", fmtstr, className, "INFO");
    // The outer loop runs exactly once; its only exit is the break after the try block.
    while (true) {      
      /* 以後[ ... ]とあるのは非基本フォーマット */
      try {
      // Each case leaves p on the last character it consumed, and the ++p at the end of the loop
      // moves past it.
      while (p < len) {
          switch (fmt[p]) {
              case '#': 
              case '0': 
              case ',':  /* Format option */
                if (mode == TOP) {
                  // Digit placeholders turn a date format back into a number; the kind bits stay 0
                  // (integer) unless a '.' is seen.
                  fmtid &= ~RK_DATE_MASK;
                  int n = count_chars(fmt, p + 1, "0#,");
                  p += n;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '.':  /* Deciamal digit control. */
                if (mode == TOP) {
                  // For "0.00" the first '0' consumes nothing more, then '.' sets RK_DOUBLE,
                  // counts two '0's as minimum and zero '#'s as extra, and leaves p on the last
                  // '0'.
                  fmtid = (fmtid & ~RK_NUMBER_MASK) | RK_DOUBLE;
                  min_digits_after_dot = count_chars(fmt, p + 1, "0");
                  max_digits_after_dot = min_digits_after_dot;
                  max_digits_after_dot += count_chars(fmt, p + 1 + min_digits_after_dot, "#");
                  p+= max_digits_after_dot;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              // ';' does not start a new flag set, so the flags of all sections are merged.
              case ' ':
              case ';':
              case '@':
                if (mode != TOP && mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '*':  /* Fill with chars */
                // 本来パディングであるが、出力はしない
                if (mode == TOP) {
                  // Skips the fill character after '*' so it is not parsed as a format code.
                  p++;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '$':
                // A bare '$' is only logged; inside brackets or quotes, as in "[$$-409]", it
                // selects dollars.
                if (mode == TOP) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                else if (mode == PARENSES || mode == QUOTATION_MARK) {
                  fmtid |= RK_DOLL;
                }
                else {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '\\': /* Escape character */
              case '\uFFE5':
                if (mode == TOP) {
                  /* \\とあるのは円記号のエスケイプ表現 */
                  if (++p < len) {
                    if (fmt[p] == '\\') {
                      fmtid |= RK_YEN;
                    }
                    else if (fmt[p] == '$') {
                      fmtid |= RK_DOLL;
                    }
                  }
                }
                else if (mode == PARENSES) {
                }
                else if (mode == QUOTATION_MARK) {
                  // A backslash or yen sign inside quotes selects yen; inside brackets it is
                  // ignored.
                  fmtid |= RK_YEN;
                }
                else {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '?': /* ????/?? <- fraction */
                if (mode == TOP) {
                  // For "??/??" the first '?' counts one more, finds '/' at 2 and moves p there,
                  // sets RK_FRACTION, then skips the two denominator '?'s, ending at 4.
                  int n = count_chars(fmt, p + 1, "?");
                  if (p + n + 1 < len) {
                    if (fmt[p+n+1] == '/') {  // WANT: warning?
                      p = (p + n) + 1;
                      if (p + 1 < len) { // WANT: warning?
                        // Assigns rather than ORs, so every flag gathered earlier is discarded.
                        fmtid = RK_FRACTION;
                        char c = fmt[p+1];
                        if (c == '?') // WANT: warning?
                          p += count_chars(fmt, p + 1, "?");
                        else {
                          if (('0' <= c) && (c <= '9')) {
                            p += count_chars(fmt, p + 1, "0123456789");
                          }
                        } 
                      }
                    } 
                  }
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '_':  /* Pad */
                if (mode == TOP) {
                  p++;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '[':
                if (mode == TOP) {
                  mode = PARENSES;
                } 
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case ']':
                if (mode == PARENSES) {
                  mode = TOP;
                } 
                else if (mode == QUOTATION_MARK) {
                }
                else {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '"':
                if (mode == TOP) {
                  mode = QUOTATION_MARK;
                }
                else if (mode == QUOTATION_MARK) {
                  mode = TOP;
                }
                else if (mode == PARENSES) {
                }
                else {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case '+':  /* sign format */
              case 'e':  /* TODO:科学型を構文解析でどう取り扱うか？？？ */
              case 'E':
                if (mode == TOP) {
                  // Replaces only the kind: "0.00E+00" ends as RK_SCIENTIFIC with 2 and 2 fraction
                  // digits from the '.' case.
                  fmtid = (fmtid & ~RK_NUMBER_MASK) | RK_SCIENTIFIC;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'G':
              case 'g':
                if (mode == TOP) {
                  // The search ignores case and matches "GENERAL" starting at p. A
                  // match drops all flags gathered so far.
                  if (fmtstr.regionMatches(true, p, "GENERAL", 0, 7)) {
                    fmtid = 0;
                    p = p + 7;
                  } else {
                    // Any other G run is treated as an era-style date with year, skipping
                    // following G, g, E and e.
                    fmtid |= RK_DATE | RK_DATE_YY;
                    p = p + count_chars(fmt, p + 1, "GgEe");
                  }
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'D':
              case 'd':
              case 'Y': 
              case 'y':
                if (mode == TOP) {
                  fmtid |= RK_DATE;
                  // The run starts at the current character and may include months and slashes:
                  // "yyyy/mm/dd" is one run of 10 and sets RK_DATE and RK_DATE_YY.
                  int n = count_chars(fmt, p, "DdYyMm/");
                  if ((locate_char(fmt, p, p + n, 'y') != -1) 
                      ||(locate_char(fmt, p, p + n, 'Y') != -1)
                      ) {
                    fmtid |= RK_DATE_YY;
                  }
                  // Leaves p on the run's last character.
                  p += n - 1;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'M':
              case 'm':
                /* mm... continue month */
                if (mode == TOP) {
                  // For "mmm-yy" the run is 3, so RK_DATE is set; one or two m's count only when
                  // followed by '/' (month) or ':' (minutes).
                  int n = count_chars(fmt, p, "Mm");
                  // A run reaching the end of the string sets no flag, so a trailing "mm" is
                  // ignored.
                  if (p + n < len) {
                    if (n > 2) { // mmmm or mmmmm
                      fmtid |= RK_DATE;
                    }
                    else if (fmt[p+n] == '/') { // WANT: warning?
                      /* mm/ continue month */
                      p++;
                      fmtid |= RK_DATE;
                    }
                    else if (fmt[p+n] == ':') {// WANT: warning?
                      /* m: continue minutes */
                      p++;
                      fmtid |= RK_TIME;
                    }
                    p += (n - 1);
                  }
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'S':
              case 's':
              case 'H':
              case 'h':
                if (mode == TOP) {
                  fmtid |= RK_TIME;
                  // Swallows the rest of a time run, so "h:mm:ss" is consumed in one step.
                  int n = count_chars(fmt, p + 1, "HhMmSs:");
                  p += n;
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'Q':
              case 'q': /* Quarter */
                if (mode == TOP) {
                  fmtid |= RK_DATE | RK_DATE_YY;
                  p = p + (count_chars(fmt, p + 1, "Qq"));
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              case 'A':
              case 'a':
              case '%':
                if (mode == TOP) {
                  if (fmt[p] == '%') {
                    fmtid |= RK_PERCENT;
                  }
                  else {
                    // indexOf searches from p onward, so four more characters are skipped whenever
                    // either spelling appears anywhere in the rest of the string.
                    if ((fmtstr.indexOf("AM/PM", p) != -1) || (fmtstr.indexOf("am/pm", p) != -1)) {
                      p = p + 4;
                    }
                  }
                }
                else if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;
              default:
                // Any other character outside brackets and quotes, such as '-' in "mmm-yy", is
                // only logged.
                if (mode != PARENSES && mode != QUOTATION_MARK) {
                  Log.logWrite("analyze format string: error!! pos", p, className, "INFO");
                }
                break;

          } // end case
          ++p;
      } //  end while      
      } //  end try
      catch (Exception e) { 
      
      }
      
      break;
    }// end while

    Log.logWrite("analyze format string:fmtid", Integer.toHexString(fmtid), className, "INFO");
    Log.logWrite("minDigitsAfterDot", min_digits_after_dot, className, "INFO");
    Log.logWrite("maxDigitsAfterDot", max_digits_after_dot, className, "INFO");
    formatter = generate_formatter(fmtid, min_digits_after_dot, max_digits_after_dot);    
    return formatter;
  }
    
  /**
   * 先頭から文字集合に含まれる文字が連続する個数をカウント
   * @param s 文字列
   * @param offset 文字列先頭番号
   * @param matchset 文字集合
   * @return 連続個数
   */
  int count_chars(char s[], int offset, String matchset) {
    // Returns 0 when offset is at or past the end, e.g. count_chars of "0.00" from 2 over "0" is 2
    // and from 4 is 0.
    char set[] = matchset.toCharArray();
    int s_len = s.length;
    int set_len = set.length;
    int i = offset;
    for (; i < s_len; i++) {
      boolean matched = false;
      for (int j = 0; j < set_len; j++) {    	  
        if (s[i] == set[j]) {
          matched = true;
          break;
        }
      }
      if (matched == false) {
        break;
      }
    }
    return (i - offset);
  }

  /**
   * 文字がはじめてヒットした文字列内の場所を返す。
   * @param s 文字列
   * @param offset 開始位置
   * @param max 終了位置
   * @param c 文字
   * @return 文字位置
   */
  private static int locate_char(char s[], int offset, int max, char c) {
    int maxchar = s.length;;
     // Searches the half-open range from offset up to the smaller of max and the array length; -1
     // means not found.
     maxchar = ((maxchar < max) ? maxchar : max);     
    for (int i = offset; i < maxchar; i++) {
      if (s[i] == c) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 数値フォーマットを実施する。
   * @param num 数値実体
   * @param index_xf xfインデックス
   * @param sbuf 出力バッファ
   */
  protected void print_number(double num, int index_xf, StringBuffer sbuf) {
    Log.logWrite("print number - num", num, className, "INFO");
    Log.logWrite("index_xf", index_xf, className, "INFO");
    // Unknown or out-of-range XF numbers resolve to slot 0 inside xf2fmt.
    Format formatter = xf2fmt(index_xf).formatter;
    // Only date formatters get the serial-day conversion; number formatters receive the raw value.
    if (formatter instanceof DateFormat){
      Date date = null;
      // Subtracting 25569, or 24107 in 1904 mode, turns a serial day count into days since the
      // Java epoch. Example: serial 25570.5 in 1900 mode gives 1.5 days, which is 129600000 ms.
      // date_mode starts at 0, which is 1900 mode.
      if (date_mode == MODE19040101) { // WANT:severalization?
        // The value is rounded to the nearest millisecond.
        date = new Date(Math.round((num - NUMBER_OF_DAYS_1904_TO_1970) * MILISEC_IN_A_DAY));
      } 
      else {
        date = new Date(Math.round((num - NUMBER_OF_DAYS_1900_TO_1970) * MILISEC_IN_A_DAY));
      }
      // The text follows the pattern chosen in generate_formatter, in the tz zone.
      sbuf.append(((DateFormat)formatter).format(date));    	
    }
    else if (formatter instanceof NumberFormat){
      sbuf.append(((NumberFormat)formatter).format(num));
    }
    return;
  }

  /**
   * 電話番号の形式を調整する。
   * @param num 番号
   * @return 調整結果
   */
  private String setbuf_tel(int num) {
    int tmp = num;
    // Splits the digits into groups: 312345678 gives area 3, center 1234 and last group 5678, i.e.
    // "3-1234-5678".
    int area = (tmp / 100000000) % 100;
    int center = (tmp / 10000) % 10000;
    int keiyo = tmp % 10000;
    StringBuffer retstr = new StringBuffer();
    // An area of 0 is left out, and groups are not zero-padded: 12340012 gives "1234-12".
    if (area != 0) {
      retstr.append(area).append("-");
    }
    retstr.append(center).append("-").append(keiyo);
    return retstr.toString();
  }
  

/**
 * クラス内クラス、フォーマットインデックス保持
 */
  private class FormatRecord {
    /**
     * The format id as registered, the same value used as the key into idx2fmt_table.
     */
    public int index;
    /**
     * Stays null for kinds generate_formatter does not support.
     */
    public Format formatter = null;
      
    public FormatRecord(int index) {
      this.index = index;
    }
    public FormatRecord(int index, Format formatter) {
      this.index = index;
      this.formatter = formatter;
    }
  }
}
