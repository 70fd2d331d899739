/*
 * Pulls Shift-JIS text out of an OLE stream read through the parent Ole's Mp, writing the
 * converted characters back into that Mp. proc skips streams shorter than 256 bytes and otherwise
 * runs out. out splits the data into NUL-separated runs, keeps only the runs that sjis_check
 * accepts as text ending in a line feed, and converts each kept run with sjis. The two look_for
 * helpers measure runs and gaps and stop at the first unreadable position.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOle;
import jp.co.fentero.javacat.Lconv.Ccc;

/******************************************************************************
 * Word統合モード（OLE内の。wordドキュメント）の処理
 *
 ******************************************************************************/
public class Awd implements InterOle
{
  private String className = "Awd";
  Mp   awdMp  = null;
  /**
   * Conversion tables created per instance and used for both validation and output.
   */
  Ccc  awdCcc = null;

  /**************************************************************************
   * コンストラクタ
   *
   * 引数
   *    miflib = 親object
   *
   **************************************************************************/
  public Awd(Ole miflib)
  {
    awdMp  = miflib.oleMp;
    awdCcc = new Ccc();
  }

  /** OLEディレクトリエントリ処理
   *
   **************************************************************************/
  public int proc(byte[] buf, int max_len )
  {
    // The result is always 0; output goes only to awdMp.
    int retval=0;

    if (max_len<256)	return(retval);

    out(buf,max_len);

    return(retval);
  }

  /**************************************************************************
   * NULLで区切られた各区間をチェックして出力
   *
   **************************************************************************/
  private void 	out(byte[] buf, int max_len )
  {
    int nowp,len,next;

    // Each pass skips NUL bytes, measures the following non-NUL run, and starts the next pass at
    // the end of that run. A zero length, including one caused by an unreadable byte, ends the
    // scan.
    for (nowp = look_for_not_null(0,max_len); nowp < max_len;
         nowp = next + look_for_not_null(next,max_len-next)) {
      len = look_for_null(nowp,max_len-nowp);
      if (len == 0) break;
      if (sjis_check(nowp,len) != 0)
        sjis(nowp,len);
      next = nowp+len;
    }
  }

  /**************************************************************************
   * Wordのデータチェック
   *
   **************************************************************************/
  private int sjis_check(int sid, int max_len ) {
    int i,ich1=0,ich2=0,is_linefeed=0;
    int code;

    // A run is accepted only if every byte fits Shift-JIS text: printable ASCII, CR, LF,
    // half-width kana, or a valid lead and trail pair whose character converts to both Unicode and
    // the ieuc form. The pairs 0x81A1 and 0x8148 pass without conversion.
    for (i=0;i<max_len;i++) {
      try {
        if (Lim.checkGetchar(awdMp,sid+i,className))
          ich1 = Lim.getchar(awdMp,sid+i); /* 8 bit data */
        else
          ich1 = -1;
      } catch (JavaCatExceptions ecz) {
        ich1 = -1;
      }
      if (ich1 < 0x81) {
        if ((ich1 != 0x0a)&&(ich1 != 0x0d)) {
          if (ich1 < 0x20)		return 0;
          if (ich1 > 0x7e)		return 0;
        }
      } else if (ich1 == 0xa0) {		return 0;
      } else if ((ich1 > 0xa0) && (ich1 < 0xe0)) {
        continue;
      } else if (ich1 >= 0xfd) {		return 0;
      } else {
        i++;
        try {
          if (Lim.checkGetchar(awdMp,sid+i,className))
            ich2 = Lim.getchar(awdMp,sid+i); /* 8 bit data */
          else
            ich2 = -1;
        } catch (JavaCatExceptions ecz2) {
          ich2 = -1;
        }
        if (i>=max_len)				return 0;
        if (ich2 < 0x40)			return 0;
        if (ich2 == 0x7f)			return 0;
        if (ich2 > 0xfc)			return 0;

        code = (ich1<<8) | ich2;
        if ((code==0x81a1)||(code==0x8148)) continue;

        if ((code = awdCcc.sjis2ucs(code))==0) 	return 0;
        if ((awdCcc.ucs2ieuc(code)==0))		return 0;
      }
    }

    // The run must also end with a line feed, because ich1 holds the last byte examined as a lead:
    // the run 41 42 0A gives 1, and 41 42 gives 0.
    if (ich1 == 0x0a)	is_linefeed = 1;
    return (is_linefeed);
  }

  /**************************************************************************
   * Wordのデータ表示
   *
   **************************************************************************/
  private void 	sjis(int sid, int max_len )
  {
    int i=0,ich1=0,ich2=0;
    int jc=0;

    while (i<max_len) {
      try {
        if (!Lim.checkGetchar(awdMp,sid+i,className))
          return;
        ich1 = Lim.getchar(awdMp,sid+i); /* 8 bit data */
      } catch (JavaCatExceptions ecz1) {
        return;
      }
      if (ich1 < 0x20) {
        if (ich1 == 0x0d) {
          i++;
          continue;
        }
        jc = awdCcc.sjis2ucs(ich1);
      } else if (ich1 < 0x80) {
        // A backslash is written as a line feed and also swallows the byte after it, because i is
        // advanced twice.
        if (ich1 == '\\') {
          ich1 = 0x0a;
          i++;
        }
        jc = awdCcc.sjis2ucs(ich1);
      } else if ((ich1 < 0xa0) || (ich1 >= 0xe0)) {
        if (i+1 >= max_len)		return;
        try {
          if (!Lim.checkGetchar(awdMp,sid+i+1,className))
            return;
          ich2 = (ich1<<8) | Lim.getchar(awdMp,sid+i+1);
        } catch (JavaCatExceptions ecz2) {
          return;
        }
        jc = awdCcc.sjis2ucs(ich2);
        i++;
      } else {
        // Half-width bytes 0xD0 to 0xDF are written as spaces.
        if ((ich1 >= 0xd0)&&(ich1 < 0xe0))
          ich1 = ' ';
        jc = awdCcc.sjis2ucs(ich1);
      }
      awdMp.mp_set(jc);
      i++;
    }
  }

 /**************************************************************************
  * NULL を検索
  *
  **************************************************************************/
 private int look_for_null(int nowp, int rest )
  {
    int i,ich=0;

    // Returns the offset of the first NUL, rest when there is none, and 0 when a position cannot
    // be read, which out treats as the end.
    for (i=0;i<rest;i++) {
      try {
        if (Lim.checkGetchar(awdMp,nowp+i,className))
          ich = Lim.getchar(awdMp,nowp+i);
        else
          return(0);
      } catch (JavaCatExceptions ecz) {
        return(0);
      }
      if (ich==0)				return(i);
    }
    return(i);
  }
  /**************************************************************************
   * NULL 以外を検索
   *
   **************************************************************************/
  private int look_for_not_null(int nowp, int rest )
  {
    int i,ich=0;

    // Runs the same scan for the first non-NUL byte. An unreadable position also gives 0, so out
    // starts a run there, and look_for_null then returns 0.
    for (i=0;i<rest;i++) {
      try {
        if (Lim.checkGetchar(awdMp,nowp+i,className))
          ich = Lim.getchar(awdMp,nowp+i);
        else
          return(0);
      } catch (JavaCatExceptions ecz) {
        return(0);
      }
      if (ich != 0)				return(i);
    }
    return(i);
  }
}
