/*
 * Maps Excel XF entries to number-format records that tell a subclass how to print a cell value.
 * init_fmt_table registers the built-in format indices through setfmt. store_fmt registers custom
 * ones with the record made by the subclass's analyze_format_string. Both put the record in the
 * next format_table slot and note that slot in idx2fmt_table under the format index. store_xf
 * appends each XF's format index to xf_table, and xf2fmt follows XF number to format index to
 * slot, falling back to slot 0 (General) whenever a step is out of range.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.TimeZone;

import jp.co.fentero.javacat.Include2.InterXls;

// *****************************************************************************************
// *                                                                                       *
// * Excel フォーマット処理                                                                *
// *                                                                                       *
// *                                                                                       *
// *****************************************************************************************
public abstract class ExcelFormatter implements InterXls
{
    /**
     * format_table has MAX_FORMAT+1 slots; registrations past that are counted but not stored.
     */
    protected static final int MAX_FORMAT = 1000;
    /**
     * xf_table and idx2fmt_table get MAX_XF+1 = 65536 entries, so any 16-bit index fits.
     */
    protected static final int MAX_XF = 65535;
    /**
     * The numeric kinds below are plain values, not bits, sharing the low byte; RK_DOLL|RK_DOUBLE
     * keeps kind 0x01 under this mask.
     */
    protected static final int RK_NUMBER_MASK = 0x000000FF;// フォーマット用途マスク
    protected static final int RK_INTEGER = 0x00;// 整数
    protected static final int RK_DOUBLE = 0x01;// 小数点
    protected static final int RK_FRACTION = 0x02;// 分数
    protected static final int RK_SCIENTIFIC= 0x03;// 指数
    protected static final int RK_TEL = 0x06;// 日本語電話
    protected static final int RK_POSTCODE = 0x07;// 日本語郵便番号

    /**
     * Date and time flags are separate bits, so format 0x16 sets RK_DATE|RK_TIME|RK_DATE_YY =
     * 0x700.
     */
    protected static final int RK_DATE_MASK = 0x00000F00;
    protected static final int RK_DATE = 0x00000100;// 日付 yyyy-mm-dd
    protected static final int RK_TIME = 0x00000200;// 時間 hh-mm-ss
    protected static final int RK_DATE_YY = 0x00000400;// 日付 yy-mm-dd

    /**
     * Currency and percent marks sit above the date bits and combine with a numeric kind, for
     * example RK_PERCENT|RK_DOUBLE = 0x4001.
     */
    protected static final int RK_YEN = 0x00001000;// 日本円表記
    protected static final int RK_DOLL = 0x00002000;// ドル表記
    protected static final int RK_EURO = 0x00008000;// ユーロ表記
    protected static final int RK_PERCENT = 0x00004000;// パーセント表記

    /**
     * index is the format index the record was registered under; the two counts give the fraction
     * digit range, both 2 for the 0.00 formats.
     */
    protected class FormatRecord
    {
      public int index;// format index
      public int fmt_type;// fmt id or format property
      public int maxFractionCnt;// 少数点表示用
      public int minFractionCnt;// 少数点表示用
    
      public FormatRecord(int index,int fmt_type,int maxFractionCnt,int minFractionCnt)
      {
        this.index = index;
        this.fmt_type = fmt_type;
        this.maxFractionCnt=maxFractionCnt;
        this.minFractionCnt=minFractionCnt;
      }
    }

    protected static final TimeZone tz = TimeZone.getTimeZone("Tokyo"); 
    /**
     * The two day counts differ by 25569 - 24107 = 1462 days.
     */
    protected static final long NUMBER_OF_DAYS_1900_TO_1970  = 25569l;
    protected static final long NUMBER_OF_DAYS_1904_TO_1970  = 24107l;

    /**
     * 86,400,000 ms per day; MILISEC_IN_JPTIME is a 9-hour offset of 32,400,000 ms.
     */
    protected static final long MILISEC_IN_A_DAY             = 86400000l;
    protected static final long MILISEC_IN_JPTIME            = 9*60*60*1000l;
    /**
     * Values held in date_mode.
     */
    protected static final int  MODE19040101                 = 1;
    protected static final int  MODE18991231                 = 0;

    protected int format_num;
    /**
     * Slot n holds the n-th registration, not format index n; after init_fmt_table, slots 54 to
     * 163 stay null.
     */
    protected FormatRecord[] format_table;
    protected int xf_num;
    /**
     * Entry k is the format index of the k-th stored XF; only the first xf_num entries count.
     */
    protected int[] xf_table;
    /**
     * Maps a format index to its format_table slot; unregistered indices read 0 and so resolve to
     * General.
     */
    protected int idx2fmt_table[];
    protected int date_mode;                                                    // 現在の利用モード
    protected static final String className = "ExcelFormatter";

    // ---------------------------------------------------------------------------------------
    // * 初期化
    // ---------------------------------------------------------------------------------------
      protected ExcelFormatter()
      {
    	  // Java 用初期化 ---------------------------------------------
    	  format_table = new FormatRecord[MAX_FORMAT+1];
    	  // The arrays are sized once and never reallocated; format_num starts at 0, so
    	  // init_fmt_table fills slots from 0 and must run before any store_fmt.
    	  xf_table = new int[MAX_XF+1];
    	  idx2fmt_table = new int[MAX_XF+1];
      }

    // ---------------------------------------------------------------------------------------
    // * 初期化
    // ---------------------------------------------------------------------------------------
      public void init_xf()
      {
        // Only the count is reset; old entries stay, but xf2fmt ignores any entry at or beyond
        // xf_num.
        xf_num=0;
      }

    // ---------------------------------------------------------------------------------------
    // * xf to fmt
    // ---------------------------------------------------------------------------------------
    protected FormatRecord xf2fmt(int val)
    {
	    int i=0;

	    // Example after init_fmt_table: with XF 3 stored as 0x0E, xf_table[3] = 0x0E, and
	    // idx2fmt_table[0x0E] = 14 because 0x00 to 0x16 take slots 0 to 22 in order; slot 14 is
	    // RK_DATE|RK_DATE_YY.
	    if (val<0 || val>=xf_num) return format_table[0];
	    val=xf_table[val];

	    // 準備が足りない時
	    if (val<idx2fmt_table.length)
	    {
	    	i=idx2fmt_table[val];// フォーマットテーブル参照先
	    }

	    // A slot number can exceed the table when format_num ran past MAX_FORMAT during
	    // registration; that record was never stored, so General is returned.
	    if (i<format_table.length)
	    {
	    	return format_table[i];
	    }
	
	    return format_table[0];
    }

    // ---------------------------------------------------------------------------------------
    // * xf
    // ---------------------------------------------------------------------------------------
    protected void store_xf(int xf)
    {
	    // XFs beyond 65536 are dropped and later resolve to General through xf2fmt's range check.
	    if (xf_num<xf_table.length)
	    {
	    	xf_table[xf_num]=xf;
	    	xf_num++;
	    }
    }

    // ---------------------------------------------------------------------------------------
    // * フォーマット保存 と 可能なら属性を設定
    // ---------------------------------------------------------------------------------------
    protected void store_fmt(int index,String str)
    {
    	FormatRecord format_record;

    	// For custom strings the subclass decides the whole record, including fmt_type.
    	format_record=analyze_format_string(index,str);
    	// フォーマットテーブル情報
    	if (format_num<format_table.length)
    	{
    		format_table[format_num]=format_record;
    	}

    	// コード変換用テーブル格納
    	if (index<idx2fmt_table.length)
    	{
    		// A repeated index is remapped to the newest slot, and the older record stays in the
    		// table unused.
    		idx2fmt_table[index]=format_num;
    	}

    	// Incremented even when the table is full, so slot numbers stay equal to registration
    	// counts.
    	format_num++;
    }

    // ---------------------------------------------------------------------------------------
    // * フォーマット保存 と 固定属性設定
    // ---------------------------------------------------------------------------------------
    protected void setfmt(int index,int val)
    {
      FormatRecord format_record;

      // Fixed formats carry no fraction digit range.
      format_record=new FormatRecord(index, val, 0, 0);
      if (format_num<format_table.length)
      {
    	  format_table[format_num]=format_record;
      }
      if (index<idx2fmt_table.length)
      {
    	  idx2fmt_table[index]=format_num;
      }
      format_num++;
    }

    // ---------------------------------------------------------------------------------------
    // * フォーマット保存 と 固定属性設定
    // ---------------------------------------------------------------------------------------
      protected void setfmt(int index,int val,int min,int max)
      {
    	  FormatRecord format_record;

        // The constructor takes max before min, so the arguments are swapped here to match; every
        // call in init_fmt_table passes equal values.
        format_record=new FormatRecord(index, val, max, min);
        if (format_num<format_table.length)
        {
          format_table[format_num]=format_record;
        }
        if (index<idx2fmt_table.length)
        {
          idx2fmt_table[index]=format_num;
        }
        format_num++;
      }

    // ---------------------------------------------------------------------------------------
    // * 装飾情報格納(I)
    // *
    // ---------------------------------------------------------------------------------------
      protected int init_fmt_table()
      {
        // Registration order sets the slots: 0x00 gets slot 0, and 0x1B, after the 23 entries 0x00
        // to 0x16, gets slot 23; indices 0x17 to 0x1A and 0x31 are never registered and resolve to
        // General.
        setfmt(0x0000,RK_DOUBLE);// General（通常/標準）
        setfmt(0x0001,RK_INTEGER);// 0
        setfmt(0x0002,RK_DOUBLE,2,2);// 0.00
        setfmt(0x0003,RK_INTEGER);// #,##0
        setfmt(0x0004,RK_DOUBLE,2,2);// #,##0.00
        setfmt(0x0005,RK_DOLL);// $#,##0_);($#,##0)
        setfmt(0x0006,RK_DOLL);// $#,##0_);[Red]($#,##0)
        setfmt(0x0007,RK_DOLL|RK_DOUBLE,2,2);// $#,##0.00_);($#,##0.00)
        setfmt(0x0008,RK_DOLL|RK_DOUBLE,2,2);// $#,##0.00_);[Red]($#,##0.00)
        setfmt(0x0009,RK_PERCENT);// 0%
        setfmt(0x000A,RK_PERCENT|RK_DOUBLE,2,2);// 0.00%
        setfmt(0x000B,RK_SCIENTIFIC,2,2);// 0.00E+00
        setfmt(0x000C,RK_FRACTION);// # ?/?
        setfmt(0x000D,RK_FRACTION);// # ??/??
        setfmt(0x000E,RK_DATE|RK_DATE_YY);// m/d/yyyy
        setfmt(0x000F,RK_DATE|RK_DATE_YY);// d-mmm-yy
        setfmt(0x0010,RK_DATE);// d-mmm -- 10
        setfmt(0x0011,RK_DATE|RK_DATE_YY);// mmm-yy
        setfmt(0x0012,RK_TIME);// h:mm AM/PM
        setfmt(0x0013,RK_TIME);// h:mm:ss AM/PM
        setfmt(0x0014,RK_TIME);// h:mm
        setfmt(0x0015,RK_TIME);// h:mm:ss
        setfmt(0x0016,RK_DATE|RK_TIME|RK_DATE_YY);// m/d/yyyy h:mm

        setfmt(0x001B,RK_DATE|RK_DATE_YY);// m/d/yyyy
        setfmt(0x001C,RK_DATE|RK_DATE_YY);// d年m月の日付形式; yyyy年m月の日付形式; yyyy/m; yyyy-m-dd; m/d/yyyy
        setfmt(0x001D,RK_DATE|RK_DATE_YY);// d年m月の日付形式; yyyy年m月の日付形式; yyyy/m; yyyy-m-dd; m/d/yyyy
        setfmt(0x001E,RK_DATE|RK_DATE_YY);// d年m月の日付形式; yyyy年m月の日付形式; yyyy/m; yyyy-m-dd; m/d/yyyy
        setfmt(0x001F,RK_DATE|RK_DATE_YY);// d年m月の日付形式; yyyy年m月の日付形式; yyyy/m; yyyy-m-dd; m/d/yyyy
        setfmt(0x0020,RK_TIME);// h時mm分
        setfmt(0x0021,RK_TIME);// h時mm分;h"時"mm"分";p1period
        setfmt(0x0022,RK_DATE|RK_DATE_YY);// m月d日yy
        setfmt(0x0023,RK_DATE);// m月d日yy表示形式
        setfmt(0x0024,RK_DATE|RK_DATE_YY);// m月d日yy表示形式

        setfmt(0x0025,RK_INTEGER);// 暗黙/#,##0_);赤色+()/黒(#,##0)
        setfmt(0x0026,RK_INTEGER);// 暗黙/#,##0_);()/黒(#,##0)
        setfmt(0x0027,RK_DOUBLE,2,2);// 暗黙/#,##0.00_);赤色+()/黒(#,##0)
        setfmt(0x0028,RK_DOUBLE,2,2);// 暗黙/#,##0.00_);赤色+()/黒(#,##0)

        setfmt(0x0029,RK_INTEGER);
        setfmt(0x002A,RK_DOLL);
        setfmt(0x002B,RK_DOUBLE,2,2);
        setfmt(0x002C,RK_DOLL|RK_DOUBLE,2,2);

        setfmt(0x002D,RK_TIME);// mm:ss
        setfmt(0x002E,RK_TIME);// mm:ss+dd
        setfmt(0x002F,RK_TIME);// mm:ss.0
        setfmt(0x0030,RK_SCIENTIFIC,1,1);

        setfmt(0x0032,RK_DATE|RK_DATE_YY);
        setfmt(0x0033,RK_DATE|RK_DATE_YY);
        setfmt(0x0034,RK_DATE|RK_DATE_YY);
        setfmt(0x0035,RK_DATE);
        setfmt(0x0036,RK_DATE|RK_DATE_YY);
        setfmt(0x0037,RK_DATE|RK_DATE_YY);
        setfmt(0x0038,RK_DATE);
        setfmt(0x0039,RK_DATE|RK_DATE_YY);
        setfmt(0x003A,RK_DATE|RK_DATE_YY);

        // 以降は、Excel準拠で可能な範囲で解釈
        format_num=0x00A4;
        // Before this, the 54 built-ins fill slots 0 to 53; after it, store_fmt records take slots
        // from 164 on, and slots 54 to 163 are never mapped.
        return 0;
      }

    // ---------------------------------------------------------------------------------------
    // * 装飾情報格納(II)
    // *
    // ---------------------------------------------------------------------------------------
      protected abstract FormatRecord analyze_format_string(int idx,String str);

    // ---------------------------------------------------------------------------------------
    // * 変換
    // *
    // ---------------------------------------------------------------------------------------
      protected abstract void print_number(double num,int fmt,StringBuffer sb);

    // ---------------------------------------------------------------------------------------
    // * 変換
    // *
    // ---------------------------------------------------------------------------------------
      protected String setbuf_tel(int val)
      {
        // Splits the decimal digits into groups of two, four and four: 312345678 gives a1 3, a2
        // 1234, a3 5678 and the text 3-1234-5678.
        int a1= (val/100000000) % 100;// [市外局番]
        int a2=(val/10000) % 10000;// ****
        int a3= val % 10000;// ****

        StringBuffer sb=new StringBuffer();
        // A zero first group is left out, and no group is zero-padded, so 3000012 gives 300-12.
        if (  a1!= 0)
        {
          sb.append(a1).append("-");
        }

        sb.append(a2).append("-").append(a3);

        return sb.toString();
      }
}
