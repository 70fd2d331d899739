/*
 * Guesses whether a buffer holds Japanese text and in which encoding, then converts that text line
 * by line. head is a quick gate over at most the first 512 bytes. proc scores up to 65536 bytes
 * for each encoding, picks the best score, and only then runs astx_do, which walks the lines and
 * hands each one to line for conversion by the injected Jis and Mcc objects. The byte scans read
 * through Lim.getchar on astxMp, while buf.length bounds them, so both must describe the same
 * data. Lines that fail their check fall back to ascii, which writes into that same Mp.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lconv.Mcc;

/******************************************************************************
 * Text File : 文字コード自動判別テキスト処理
 *
 ******************************************************************************/
final public class Astx implements InterCommon
{
 /*
  * 文字コード定数
  */
  static final public int ASTX_JIS 	 = 0;
  /**
   * These are indices into proc's score array saa and the values scx can take. The loop in proc
   * scans indices 0 to 4, so these five must stay contiguous.
   */
  static final public int ASTX_EUC 	 = 1;
  static final public int ASTX_SJIS 	 = 2;
  static final public int ASTX_UCS 	 = 3;
  static final public int ASTX_UTF 	 = 4;

  /**
   * DHKUCC_IEK carries the same value, 0, as ASTX_JIS.
   */
  static final public int DHKUCC_IEK	 = ASTX_JIS;

  /**
   * Passed to Lim.checkGetchar along with each position checked.
   */
  private String className = "Astx";

  /**
   * Line splitter used by astx_do; it is created in the constructor, while the other three objects
   * are supplied by the caller.
   */
  Asc  i_Asc;
  /**
   * Source of every byte the scans read, and the sink for ascii's fallback output.
   */
  Mp  	astxMp;
  Mcc 	astxMcc;
  Jis 	astxJis;

  /****************************************************************************
   * コンストラクタ
   *
   ****************************************************************************/
  public Astx(Mp xMp, Mcc xMcc, Jis xJis )
  {
    astxMp 	 	 = xMp;
    astxMcc 	=	 xMcc;
    astxJis		 = xJis;
    i_Asc        = new Asc();
  }

  /****************************************************************************
   * head proc entry
   *
   * 引数
   *   buf		バッファ
   *   xcode	ファイルサイズ（先頭512byteまでで判定）
   *
   * 返り値
   *    0		該フォーマットでない場合
   *    18		一致
   *
   ****************************************************************************/
  public int head(byte[] buf, int xcode )
  {
    try {

      // 末尾の改行コード（0D/0A）のチェック
      if (!Lim.checkGetchar(astxMp,xcode-1,className))
        return (0);
      // The last byte is checked first; if it is 0, the byte before it is used instead, so a
      // single trailing NUL does not hide a final newline. Data ending in 0D or 0A is accepted
      // without any further scan.
      int num = Lim.getchar(astxMp,xcode-1);
      if ( num == 0 ) {
        if (!Lim.checkGetchar(astxMp,xcode-2,className))
          return (0);
        num = Lim.getchar(astxMp,xcode-2);
      }
      if ((num == 0x0a) || (num == 0x0d)) return (18);

      // Only the first 512 bytes are sampled, and each test below must exceed a quarter of them.
      // With xcode 1000 the limit is 128, so 100 printable ASCII bytes plus 40 counted EUC
      // characters give 140 and match. Space, tab and newlines do not count as ASCII.
      int fsize = Math.min(512,xcode);

      int s = 0;

      // Asciiか？
      if ((s = count_ascii(buf,fsize)) > (fsize/4))
        return (18);

      // EUCか
      if ((s+check_euc(buf,fsize)) > (fsize/4))
        return (18);
      // SJISか
      if ((s+check_sjis(buf,fsize)) > (fsize/4))
        return (18);
      // UTF-8か？
      if ((s+check_utf(buf,fsize)) <= (fsize/4))
        return (0);
      return (18);
    } catch (JavaCatExceptions e) {
        // A read failure makes the data count as not matching instead of propagating the
        // exception.
        return (0);
    }
  }

  /****************************************************************************
   * proc unit entry
   * 引数
   *   buf		バッファ
   *   xcode	ファイルサイズ
   *
   * 返り値
   *    0		該フォーマットでない場合
   *    それ以外	判別した文字コードの値
   *
   ****************************************************************************/
  public int proc(byte[] buf, int xcode )
  {
    int scx	 = -1;
    int i  = 0,s=0;
    int smax = -1;
    // Holds one score per ASTX_ constant; entries that are never assigned stay 0.
    int[] saa = new int[5];

    int retval = 0;

    // まず処理判定をする
    int fsize = Math.min(xcode,65536);

    // 一致数を計算
    int s0 = count_ascii(buf,fsize);		// Asciiの文字数
    // A missing FF FE mark gives -1 for UCS, and only then is JIS tried. A byte with the high bit
    // set makes JIS -1 as well, which leaves the three 8-bit encodings to be scored. When UCS or
    // JIS succeeds, the other entries stay 0.
    saa[ASTX_UCS] = check_ucs(buf,fsize);

    if (saa[ASTX_UCS] < 0) {
      saa[ASTX_JIS] = check_jis(buf,fsize);
      if (saa[ASTX_JIS]<0) {
        s = check_utf(buf,fsize);
        // UTF-8 counts double: with 200 ASCII bytes and 50 UTF-8 characters its score is 300,
        // while EUC with 50 characters scores 250.
        saa[ASTX_UTF	]= (s*2)+s0;		// UTFを優先してあげる
        saa[ASTX_EUC		]= s0+check_euc(buf,fsize);
        saa[ASTX_SJIS	]= s0+check_sjis(buf,fsize);
      } else {
        saa[ASTX_JIS] += s0;
      }
    }

    // The strict < keeps the first maximum, so on a tie the lower index wins (JIS before EUC
    // before SJIS).
    for (i=0;i<5;i++) {
      if (smax<saa[i]) {
        smax	= saa[scx=i];
      }
    }

    if (scx<0)					return 0;			// 判別できない

    if (smax < 0) 				return 0;

    // The winner must reach 30% of the scored size: for fsize 1000, a best score of 299 is
    // rejected and 300 is accepted.
    if (smax < ((fsize*3)/10))	return 0;

    // A result code is returned only when astx_do reports a positive total. The codes 17 to 21 are
    // separate from the ASTX_ indices, which only select the conversion.
    s = astx_do(buf,xcode,scx);

    if (s>0) {
      switch (scx) {
      case ASTX_JIS : retval = 19; 	break;
      case ASTX_EUC : retval = 18; 	break;
      case ASTX_SJIS: retval = 17; 	break;
      case ASTX_UCS : retval = 20; 	break;
      case ASTX_UTF : retval = 21; 	break;
      }
    }
    return (retval);
  }

  /**************************************************************************
   * 文字コード変換処理
   *
   **************************************************************************/
  private int astx_do(byte[] buf, int fsize, int scx )
  {
    int lxp,nlx=0,nlcnt=0;
    int size = 0;

    int nowp = 0;
    int rest = fsize;

    // Each pass takes one line: lxp bytes up to the newline plus nlx newline bytes. It converts
    // that whole span with line and advances past both, so the loop ends when rest reaches 0. The
    // return value is the sum of what line reports for each span.
    while (rest>0) {
      lxp  = i_Asc.look_for_newline(buf,nowp,rest);
      nlx  = i_Asc.look_for_nlskip(buf,(nowp+lxp),(rest-lxp));
      nlcnt= line(buf,nowp,(lxp+nlx),scx);
      nowp = (nowp+lxp+nlx);
      rest = (rest-lxp-nlx);
      size+=nlcnt;

    }

    return(size);
  }

  /**************************************************************************
   * 文字コード変換処理（1行）
   *
   * 変換できなかった行はASCIIとして出力し、行の長さを返す
   *
   **************************************************************************/
  private int  line(byte[] buf, int nowp, int lxp, int scx )
  {
    int     a=0;

    // Every case except UCS tries JisCheck first, so escape-coded JIS lines are converted as JIS
    // whichever encoding won. The variable a ends up holding the result of the last check made.
    switch (scx) {
    case ASTX_JIS: // -------------------------------------------------
      if ((a=astxMcc.JisCheck(buf,nowp,lxp)) >0) {
        astxJis.jis2ucs(buf,nowp,lxp);
      }
      break;

    case ASTX_EUC:	// ------------------------------------------------
      if ((a=astxMcc.JisCheck(buf,nowp,lxp)) >0) {
        astxJis.jis2ucs(buf,nowp,lxp);
      } else if ((a=astxMcc.EucCheck(buf,nowp,lxp)) >0) {
        astxJis.euc2ucs(buf,nowp,lxp);
      }
      break;

    case ASTX_SJIS:// -------------------------------------------------
      if ((a=astxMcc.JisCheck(buf,nowp,lxp)) >0) {
        astxJis.jis2ucs(buf,nowp,lxp);
      } else if ((a=astxMcc.SjisCheck(buf,nowp,lxp)) >0) {
        astxJis.sjis2ucs(buf,nowp,lxp);
      }
      break;

    case ASTX_UCS: // -------------------------------------------------
      if ((a=astxMcc.UnicodeCheck(buf,nowp,lxp)) >0) {
        astxJis.unicode2ucs(buf,nowp,lxp);
      }
      break;

    case ASTX_UTF: // -------------------------------------------------
      if ((a=astxMcc.JisCheck(buf,nowp,lxp)) >0) {
        astxJis.jis2ucs(buf,nowp,lxp);
      } else if ((a=astxMcc.Utf8Check(buf,nowp,lxp)) >0) {
        astxJis.utf82ucs(buf,nowp,lxp);
      }
      break;
    }
    // A negative last check sends the line to ascii and reports the line's full length. A result
    // of 0 writes nothing and adds 0 to astx_do's total.
    if (a<0) {
      this.ascii(buf,nowp,lxp);
      a = lxp;
    }

    return(a);
  }

  /**************************************************************************
   * ASCII文字列処理
   *
   **************************************************************************/
  private void 	ascii(byte[] buf, int nowp, int lxp )
  {
    int ch =0;

    // Reads through astxMp rather than buf, writing one character per input byte. Printable bytes
    // 33 to 126 are copied and 0x0A is kept, while space, tab, CR, all other bytes and unreadable
    // positions become a space.
    for (int i=0;i<lxp;i++) {

      try {
        if (Lim.checkGetchar(astxMp,nowp+i,className))
          ch = Lim.getchar(astxMp,nowp+i);
        else
          ch = -1;
      } catch (JavaCatExceptions ecp) {
          ch = -1;
      }
      if ((ch>32)&&(ch < 127)) {
        astxMp.mp_set(ch);
      } else if (ch==0x0a) {
        astxMp.mp_set(0x0a);
      } else {
        astxMp.mp_set(' ');
      }
    }
    return;
  }

  /**************************************************************************
   * ASCII文字数の計数
   *
   **************************************************************************/
  private int count_ascii(byte[] buf, int fsize )
  {
    int i;
    int s=0;
    int ch;

    // Counts bytes from 33 to 126 in the first fsize positions; space is excluded and unreadable
    // positions count as nothing.
    for (i=0;i<fsize;i++) {
      try {
        if (Lim.checkGetchar(astxMp,i,className))
          ch = Lim.getchar(astxMp,i);
        else
          ch = -1;
      } catch (JavaCatExceptions ecp) {
          ch = -1;
      }
      if ((ch>32)&&(ch < 127))
        s++;
    }
    return(s);
  }

  /**************************************************************************
   * Unicode 形式か（先頭が FF FE のもの）
   *
   * Unicodeコード(UCS-2)で記録されたテキストファイル。テキストファイルの先頭に、UTF-16のコードで
   * "FFFE" (ビッグエンディアンマシンでは"FEFF")の値が付けられる事が多い。
   *
   **************************************************************************/
  private int check_ucs(byte[] buf, int fsize ) {
    int s   = 0;
    int id=0;
    int ich1,ich2;

    // Returns -1 unless the data starts with FF FE and fsize is even; otherwise it counts the
    // character pairs after the mark.
    if (fsize < 2)				return -1;

    try {
      if (!Lim.checkGetchar(astxMp,id,className)) return (-1);
      if (Lim.getchar(astxMp,id) != 0x0ff)	return (-1);
      if (!Lim.checkGetchar(astxMp,id+1,className)) return (-1);
      if (Lim.getchar(astxMp,id+1) != 0x0fe)	return (-1);
    } catch (JavaCatExceptions ecp) {
      return (-1);
    }

    id	 = id+2;

    // An odd sample size rejects UCS outright, so the even cap of 65536 passes, but an odd file
    // shorter than that never scores as UCS.
    if ((fsize%2)!=0)		return -1;
    fsize = fsize-2;

    for (int i=0;i<fsize;i+=2)
    {
      try {
        if (buf.length <= id) break;
        ich1 = Lim.getchar(astxMp,id++);
        ich2 = Lim.getchar(astxMp,id++);
        int code = 0;
        // Pairs are read low byte first, so bytes 41 00 give 0x0041. CR and any code that ucs2sjis
        // maps to 0x8145 are not counted.
        if (((code = (ich2<<8)|ich1) != 0x0d)&&
            (astxMcc.mccCcc.ucs2sjis(code) != 0x8145))
            s++;
      } catch (JavaCatExceptions ecp) {
        break;
      }
    }
    return s;
  }

  /**************************************************************************
   * UTF-8 形式か
   *
   * ＵＴＦ－８では、UNICODE が１バイトのシーケンスで表されているのとき、最上位ビットは０
   *   00000000-01111111  = 0x0000-0x007F  (1バイト表示)
   * 継続するバイトは
   *   10000000-10111111
   *
   **************************************************************************/
  private int check_utf( byte[] buf, int fsize ) {
    int i,id=0;
    int s=0;
    int ich,ich2,ich3;
    int code;

    for (i=0;i<fsize;i++) {
      if (buf.length <= id) break;

      try {
        ich = Lim.getchar(astxMp,id++); /* 8 bit data */
      } catch (JavaCatExceptions ecp) {
        ich = -1;
      }
      // Only multi-byte sequences can score, because code stays 0 for control and ASCII bytes. The
      // 2-byte lead C3 with A9 gives 0xE9, and the 3-byte lead E3 with 81 82 gives 0x3042.
      // Four-byte leads and stray continuation bytes are skipped. A wrong continuation byte is
      // consumed along with its lead, and the next scan starts after it.
      code=0;
      if (ich < 0x20) {
        if ((ich < 0x09)|| ((ich > 0x0f) && (ich < 0x20)) || (ich == 0x0d)) {
          continue;
        }
      } else if (ich < 0x80) {
        if (ich > 0x7e)				continue;
      } else if ((ich&0xe0) == 0xc0) {
        i++;
        // A sequence cut off by fsize ends the scan and returns the count so far.
        if (i>=fsize)				return (s);
        try {
          ich2 = Lim.getchar(astxMp,id++);
        } catch (JavaCatExceptions ecp) {
          continue;
        }
        if ((ich2&0xc0)!=0x80) continue;
        code = ((ich2&0x3f)|((ich&0x1f)<<6));
      } else if ((ich&0xf0) == 0xe0) {
        i++;
        if (i>=fsize) 	return (s);
        try {
          ich2 = Lim.getchar(astxMp,id++);
        } catch (JavaCatExceptions ecp) {
          continue;
        }
        if ((ich2&0xc0) != 0x80) continue;
        i++;
        if (i>=fsize) 	return (s);
        try {
          ich3 = Lim.getchar(astxMp,id++);
        } catch (JavaCatExceptions ecp2) {
          continue;
        }
        if ((ich3&0xc0) != 0x80) continue;
        code = (((ich2&0x3f)<<6)|(ich3&0x3f)|
          ((ich&0xf)<<12));
      } else {
        continue;
      }
      if (code>0) {
        if (astxMcc.mccCcc.ucs2sjis(code) != 0x8145) {
          s++;
        }
      }
    }

    return s;
  }

  /**************************************************************************
   * Shift-JIS 形式か
   *
   * Microsoft社のWindows を中心としたパソコンのオペレーティングシステムで使われている符号化方式
   *   0xa0 および 0xfd以降は先頭バイトにならない
   *
   **************************************************************************/
  private int check_sjis(byte[] buf, int fsize ) {
    int i,id=0;
    int s=0;
    int ich1,ich2;
    int code;

    for (i=0;i<fsize;i++) {
      if (buf.length <= id) break;
      try {
        ich1 = Lim.getchar(astxMp,id++); /* 8 bit data */
      } catch (JavaCatExceptions ecp) {
        ich1=-1;
      }
      code = 0;
      if (ich1<0x81) {
        if (ich1 < 0x09)			continue;
        // 0x1A ends the scan when it is the last sampled byte and is skipped otherwise.
        if (ich1 == '\032')			{ /* ^Z with SJIS*/
          if (i == (fsize-1))		break;
          else					continue;
        }
        if ((ich1 > 0x0f) && (ich1 < 0x20))		continue;
        if (ich1 > 0x7e)			continue;
        if (ich1 == 0x0d)			continue;
      } else if (ich1 == 0xa0) {		continue;
      } else if ((ich1 > 0xa0) && (ich1 < 0xe0)) {
        // Half-width bytes 0xA1 to 0xDF are converted on their own, one character each.
        code = astxMcc.mccCcc.sjis2ucs(ich1);
      } else if (ich1 >= 0xfd) {		continue;	/* cannot shift */
      } else {
        // Any other lead byte takes a trail byte from 0x40 to 0xFC other than 0x7F; an invalid
        // trail is consumed and skipped.
        i++;
        if (i>=fsize)				return (s);
        try {
          ich2 = Lim.getchar(astxMp,id++);/* 8 bit data */
        } catch (JavaCatExceptions ecp1) {
          ich2 = -1;
        }
        if ((ich2 < 0x40)||(ich2==0x7f)||(ich2>0xfc))	continue;
        code = astxMcc.mccCcc.sjis2ucs((ich1<<8)|ich2);
      }
      if (code>0) {
        // A character counts when its round trip through ucs2sjis does not give 0x81A1.
        if (astxMcc.mccCcc.ucs2sjis(code) != 0x81a1) {
          s++;
        }
      }
    }
    return s;
  }

  /**************************************************************************
   * EUC 形式か
   *
   *  Linuxや Unixで使用される漢字コード（日本語EUC）
   *    0x00-0x80
   *    0xa0-0xff
   *
   **************************************************************************/
  private int check_euc(byte[] buf, int fsize ) {
    int i,s=0,id=0;
    int ich1,ich2;
    int code=0;

    for (i=0;i<fsize;i++) {
      if (buf.length <= id) break;
      try {
        ich1=Lim.getchar(astxMp,id++);	/* 8 bit data */
      } catch (JavaCatExceptions ecp) {
        ich1=-1;
      }
      code=0;
      // Bytes without the high bit are ASCII and never score. An unreadable byte, read as -1, has
      // the high bit set; it takes the next byte with it and is then skipped by the range test
      // below.
      if ((ich1&0x80)==0) {
        if ((ich1<0x09) || (ich1 > 0x0f) && (ich1 < 0x20))continue;
        if (ich1 > 0x7e)			continue;
        if (ich1 == 0x0d)			continue;
        /* ascii */
      } else {
        i++;
        if (i>=fsize)				return (s);
        try {
          ich2 = Lim.getchar(astxMp,id++);/* 8 bit data */
        } catch (JavaCatExceptions ecp1) {
          ich2 = -1;
        }
        // Prefix 8E marks a half-width kana, whose trail byte must be 0xA1 to 0xDF.
        if (ich1==0x8e) {		/* 半角カナ */
          if ((ich2 < 0xa1)||(ich2 >= 0xe0))	continue;
          code = ich2;
        } else {
          // Leads 8F, 90 and 91 start a three-byte sequence: the lead is dropped, and the next two
          // bytes form the pair.
          if ((ich1==0x8f)||(ich1==0x90)||(ich1==0x91)) {
            i++;
            if (i>=fsize)			return (s);
            ich1 = ich2;
            try {
              ich2 = Lim.getchar(astxMp,id++);/* 8 bit data */
            } catch (JavaCatExceptions ecp2) {
              ich2 = -1;
            }
          }
          if (((ich1 < 0xa1) || (ich1 >= 0xff)) ||
              ((ich2 < 0xa1) || (ich2 >= 0xff))) continue;
          // Both bytes must be 0xA1 to 0xFE and are folded to 7 bits with the second byte placed
          // high, so A4 A2 gives 0x2224.
          code=(((ich2<<8)|ich1)&0x7f7f);
        }
      }
      if (code>0) {
        if (astxMcc.mccCcc.ucs2sjis(code) != 0x8145) {
          s++;
        }
      }
    }
    return s;
  }

  /**************************************************************************
   * JIS 形式か
   *
   * 日本国内のインターネット（ＪＩＳ）上でデータのやり取りをするための符号化方式
   *
   **************************************************************************/
  private int check_jis(byte[] buf, int fsize ) {
    int i,s=0,id=0;
    int ich1,ich2,ich3;
    int code=0;
    int jc = 0;
    // curcs holds the set chosen by the last escape sequence. It is 0 for ASCII and Roman, 1 for
    // half-width kana, or a JIS X 0208 year or 212 for the two-byte sets; it starts at 0.
    int curcs = '\0';

    for (i = 0 ; i < fsize ; i++) {
      if (buf.length <= id) break;
      try {
        ich1 = Lim.getchar(astxMp,id++);
      } catch (JavaCatExceptions ecz) {
        ich1 = -1;
      }
      jc = 0;
      // Any byte with the high bit set, including an unreadable one read as -1, rejects JIS with
      // -1.
      if ((ich1&0x80)>0)				return (-1);
      if (ich1 == 0x1b) {
        // An escape needs two more bytes; an escape cut off by fsize returns the count so far.
        if (++i >= fsize)				return (s);
        try {
          ich2 = Lim.getchar(astxMp,id++);
        } catch (JavaCatExceptions ecz2) {
          ich2 = -1;
        }
        if (++i >= fsize) 				return (s);
        try {
          ich3 = Lim.getchar(astxMp,id++);
        } catch (JavaCatExceptions ecz2) {
          ich3 = -1;
        }

        if((ich2 == '$') && (ich3 == '@')) 		curcs = 1978;	// JIS X 0208 - 1978
        else if((ich2 == '$') && (ich3 == 'B')) {
          if(curcs == 1990)  	curcs = 1990;	// JIS X 0208 - 1990
          else					curcs = 1983;	// JIS X 0208 - 1983
        }
        else if((ich2 == '&')&&(ich3 == '@'))	curcs = 1990;	// JIS X 0208 - 1990
        else if((ich2 == '(')&&(ich3 == 'B')) 		curcs = 0;
        else if((ich2 == '(')&&(ich3 == 'J')) 		curcs = 0;
        else if((ich2 == '(')&&(ich3 == 'I')) 		curcs = 1;
        else if((ich2 == '$')&&(ich3 == '(')) {
          // ESC $ ( reads a fourth byte to pick the set; any other byte, like any unmatched
          // escape, leaves curcs unchanged.
          if (++i >= fsize)			return (s);
          try {
            ich2 = Lim.getchar(astxMp,id++);
          } catch (JavaCatExceptions ecz2) {
            ich2 = -1;
          }
          if(ich2 == 'D')					curcs = 212;  // JIS X 0212 - 1990
          else if(ich2 == 'B')				curcs = 1990; // JIS X 0208 - 1990
          else if(ich2 == '@')				curcs = 1990; // JIS X 0208 - 1990
        }
      } else if (ich1 == 0x0d)	{					continue;
      } else if ((ich1 >= 0x09) && ((ich1 <= 0x0f) || (ich1 >= 0x20)) && (ich1 <= 0x7e)) {
        // In kana mode each byte scores alone with its high bit set. In a two-byte set a trail
        // byte from 0x21 to 0x7E is required, so 30 22 after ESC $ B gives 0x3022. In ASCII mode
        // jc stays 0 before the lookup.
        switch (curcs) {
        case 1: jc = ich1 | 0x80; break; /* jisk */
        case 1978:
        case 1983:
        case 1990:
        case 212:
          i++;
          if (i >= fsize)				return (s);

          try {
            ich2 = Lim.getchar(astxMp,id++);
          } catch (JavaCatExceptions ecz2) {
            ich2 = -1;
          }
          if ((ich2 <= 0x20)||(ich2 >= 0x7f))			continue;

          jc = ((ich1 << 8) | ich2)&0x7f7f;
          break;
        default:
          break;
        }
        // Every printable byte or pair that reaches this point is looked up, then counted unless
        // ucs2sjis gives 0x8145.
        code = astxMcc.mccCcc.ieuc2ucs(jc);
        if (astxMcc.mccCcc.ucs2sjis(code)!=0x8145) {
          s++;
        }
      }
    }
    return s;
  }
}
