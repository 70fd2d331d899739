/*
 * Filters and decodes Japanese-text byte buffers. Two byte arrays are used: sp is the source and
 * dp is the destination, and both start as the mp_qbuf array of the Mp given to the constructor.
 * The make* methods copy into dp only the bytes or byte groups that fit one encoding rule and
 * return a count. The del* methods then clear line breaks or short runs in dp, using strlen,
 * ucslen and strlen3 to measure the runs. The check* and levelOne* methods measure or score a byte
 * array without writing to it, while access2ucs and the *2ucs methods decode a byte array and pass
 * each value to sxMp.mp_set. All conversion goes through the Ccc instance, and each byte is
 * widened to 0..255 by makeIntFromByteSp before it is compared.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.Sxtab;
import jp.co.fentero.javacat.Include2.InterSx;
import jp.co.fentero.javacat.Lconv.Ccc;

public class Sxl extends Str implements InterSx
{
	protected Ccc ccc = null;
	/**
	 * Source buffer for the make* methods, delIfExist, ifCopy and checkAscii; until a setter
	 * replaces sp or dp it is the same array as dp, so writes through dp show up here.
	 */
	protected byte[] sp = null;
	protected byte[] dp = null;
	/**
	 * Receives every decoded value from access2ucs and the *2ucs methods through mp_set.
	 */
	protected Mp sxMp = null;
	private String className = "Sxl";

public Sxl(Mp sxMp){
	this.sxMp = sxMp;
	this.ccc = new Ccc();
	// Because sp and dp share one array, a make* call with equal offsets rewrites kept bytes in
	// place and leaves rejected bytes as they were.
	this.sp = sxMp.mp_qbuf;
	this.dp = sxMp.mp_qbuf;
}

public byte[] getSp() {
	return sp;
}

public void setSp(byte[] sp) {
	this.sp = sp;
}

public void setSp(int bufferSize) {
	// A fresh zero-filled array of the given size, which also ends the sharing with dp.
	this.sp = new byte[bufferSize];
}

public byte[] getDp() {
	return dp;
}

public void setDp(byte[] dp) {
	this.dp = dp;
}

public void setDp(int bufferSize) {
	this.dp = new byte[bufferSize];
}

/**
 * Walks spLen bytes of sp as a ring, wrapping an index past the end by a single subtraction of
 * sp.length, so offset plus length must stay below twice the length; with length 100, spBufOff 98
 * and i 3 it reads sp[1]. Bytes 0x20–0x7E, ESC and TAB are copied to the same relative slot of dp.
 * LF and CR are counted in the result but not written, and any other byte is skipped without
 * touching dp.
 */
public int makeAscii(int spBufOff,  int dpBufOff, int spLen) {
	// sp buffer 中の ASCII 文字列を dp buffer にコピーする
	int r = 0;
	int mixed = 0;
	int sxKyo = -1;
	int HEX_FLAG = 0;
	int c = 0;

	for(int i=0; i<spLen; i++) {
		int sp_bufNo = spBufOff + (i);
		if(sp_bufNo >= sp.length)sp_bufNo -= sp.length;
		c = makeIntFromByteSp( sp[sp_bufNo] );
		if((c >= 32 && c < 0x7f) || c == 27 || c == 9) {
			int dp_bufNo = dpBufOff + (i);
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = (byte) c;
			r++;
		} else if(c == 10 || c == 13) {
			r++;
		}
	}

	return( r );
}

/**
 * Keeps only bytes 0xA5–0xDF, copying each to the matching dp slot with the same one-step wrap as
 * makeAscii, and returns how many were kept.
 */
public int makeSkana(int spBufOff, int dpBufOff, int spLen){
	int r = 0;
	int kus = 0;
	int HEX_FLAG = 0;
	int c = 0;

	for(int i=0; i<spLen; i++) {
		int sp_bufNo = spBufOff + (i);
		if(sp_bufNo >= sp.length)sp_bufNo -= sp.length;
		c = makeIntFromByteSp( sp[sp_bufNo] );
		if(c > 0xa4 && c < 0xe0) {
			int dp_bufNo = dpBufOff + (i);
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = sp[sp_bufNo];
			r++;
		}
	}

	return( r );
}

/**
 * Looks for a 0x8E byte followed by a byte in 0xA5–0xDF. Each byte of a pair wraps on its own, so
 * a pair may straddle the end of sp or dp. The result counts pairs, not bytes.
 */
public int makeEkana(int spBufOff, int dpBufOff, int spLen) {
	int r = 0;
	int kyo = 0;
	int sxKyu = 0;
	int HEX_FLAG = 0;
	int dmlen = 0;
	int c = 0;
	int n = 0;

	// The bound spLen-1 lets the last byte act only as a second byte; after a match the extra i++
	// skips that byte so it is not read again as a lead.
	for(int i=0; i<spLen-1; i++) {
		int sp_i = spBufOff + (i);
		if(sp_i >= sp.length)sp_i -= sp.length;
		int sp_j = sp_i + 1;
		if(sp_j >= sp.length)sp_j -= sp.length;
		c = makeIntFromByteSp( sp[sp_i] );
		n = makeIntFromByteSp( sp[sp_j] );
		if(c == 142 && n > 0xa4 && n < 0xe0) {
			int dp_bufNo = dpBufOff + (i);
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = (byte) c;
			dp_bufNo++;
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = (byte) n;
			i++;
			r++;
		}
	}

	return( r );
}

/**
 * Reads two-byte units low byte first, so bytes 0x42 0x30 give 0x3042. A unit is kept when
 * ccc.ucs2sjis returns a positive value other than 0x20, with a real 0x0020 input also kept.
 * Indexes are not wrapped, so both offsets plus spLen must lie inside the arrays. Returns units
 * kept; an odd last byte is ignored.
 */
public int makeUcs(int spBufOff, int dpBufOff, int spLen) {
	int ucs;
	int sjisCode;
	int r = 0;
	int kyo = 0;
	int sxKyu = 0;

	for(int i=0; i<spLen-1; i+=2) {
		kyo = makeIntFromByteSp( sp[spBufOff+i] );
		sxKyu = makeIntFromByteSp( sp[spBufOff+i+1] );
		ucs = kyo | (sxKyu << 8);
		sjisCode = ccc.ucs2sjis( ucs );
		if(sjisCode > 0 && (sjisCode != 0x20 || ucs == 0x20)) {
			dp[dpBufOff+i] = sp[spBufOff+i];
			dp[dpBufOff+i+1] = sp[spBufOff+i+1];
			r++;
		}
	}

	return( r );
}

/**
 * Reads units high byte first and writes each kept unit into dp with its bytes swapped, giving the
 * low-byte-first order that makeUcs reads. The result counts bytes, two per kept unit. A unit
 * whose bytes would fall past the end of either array is skipped.
 */
public int makeUcsr(int spBufOff, int dpBufOff, int spLen) {
	int ucs;
	int r=0;

	for(int i=0; i<spLen-1; i+=2) {
		ucs = ((makeIntFromByteSp(sp[spBufOff+i]) << 8) | makeIntFromByteSp(sp[spBufOff+i+1]) );

		int dt = ccc.ucs2sjis( ucs );
		if(dt > 0 && (dt != 0x20 || ucs == 0x20)) {
			// byte order is swapped while copying
			if( dpBufOff+i+1 < dp.length && spBufOff+i+1 < sp.length ){
				dp[dpBufOff+i] = sp[spBufOff+i+1];
				dp[dpBufOff+i+1] = sp[spBufOff+i];
				r+=2;
			}
		}
	}

	return( r );
}

/**
 * Keeps pairs whose two bytes both lie in 0xA1–0xFE, stepping by two from spBufOff, so the pairing
 * depends on the start offset; 0xB0 0xA2 is kept while 0x41 0xB0 is not. Returns pairs kept.
 */
public int makeEuc(int spBufOff, int dpBufOff, int spLen) {
	int r = 0;
	int kyo = 0;
	int sxKyu = 0;

	for(int i=0; i<spLen-1; i+=2) {
		kyo = makeIntFromByteSp( sp[spBufOff+i] );
		sxKyu = makeIntFromByteSp( sp[spBufOff+i+1] );
		if((kyo < 0xa1 || kyo > 0xfe)|| (sxKyu < 0xa1 || sxKyu > 0xfe)) {
			continue;
		}
		dp[dpBufOff+i] = sp[spBufOff+i];
		dp[dpBufOff+i+1] = sp[spBufOff+i+1];
		r++;
	}
	return( r );
}

/**
 * Joins each pair high byte first (0x88 0x9F gives 0x889F) and keeps it when ccc.sjis2ucs returns
 * a positive value, under the 0x25a0 rule noted below.
 */
public int makeSjis(int spBufOff, int dpBufOff, int spLen) {
	int r = 0;
	int kyo = 0;
	int sxKyu = 0;
	int val = 0;

	for(int i=0; i<spLen-1; i+=2) {
		kyo = makeIntFromByteSp( sp[spBufOff+i] );
		sxKyu = makeIntFromByteSp( sp[spBufOff+i+1] );
		val = kyo << 8 | sxKyu;
		// sjis2ucs gives 0x25a0 for a code it has no character for (0x81a1 is that character).
		int mi = ccc.sjis2ucs( val );
		if( mi > 0 && (mi != 0x25a0 || val == 0x81a1 )) {
			dp[dpBufOff+i] = sp[spBufOff+i];
			dp[dpBufOff+i+1] = sp[spBufOff+i+1];
			r++;
		}
	}

	return( r );
}

/**
 * Keeps only three-byte groups made of a lead in 0xE0–0xEF and two bytes of the form 10xxxxxx.
 * Groups are tested at offsets 0, 3, 6 and so on from spBufOff, so a sequence that starts off that
 * grid is never copied. Returns groups kept.
 */
public int makeUtf8(int spBufOff, int dpBufOff, int spLen) {
	int r = 0;
	int kyo = 0;
	int sxKyu = 0;
	int sxSan = 0;

	for(int i=0; i<spLen-2; i+=3) {
		kyo = makeIntFromByteSp( sp[spBufOff+i] );
		sxKyu = makeIntFromByteSp( sp[spBufOff+i+1] );
		sxSan = makeIntFromByteSp( sp[spBufOff+i+2] );
		if((kyo & 0xf0) != 0xe0 ||
					(sxKyu & 0xc0) != 0x80 ||	(sxSan & 0xc0) != 0x80) {
			continue;
		}
		dp[dpBufOff+i] = sp[spBufOff+i];
		dp[dpBufOff+i+1] = sp[spBufOff+i+1];
		dp[dpBufOff+i+2] = sp[spBufOff+i+2];
		r++;
	}
	return( r );
}

/**
 * Clears every LF and CR in spLen bytes of dp, wrapping once past the end, and returns how many of
 * the other bytes are nonzero.
 */
public int delAsciiNl(int dpBufOff, int spLen) {
	int r = 0;
	int t = 0;
	int kyo = 0;
	int kusCount = 0;
	int HEX_FLAG = 0;

	for(int i=0; i<spLen; i++) {
		int dp_bufNo = dpBufOff + i;
		if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
		kyo = makeIntFromByteSp( dp[dp_bufNo] );
		if(kyo == '\n') {
			dp_bufNo = dpBufOff + i;
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = 0x00;
		} else if(kyo == '\r') {
			dp_bufNo = dpBufOff + i;
			if(dp_bufNo >= dp.length)dp_bufNo -= dp.length;
			dp[dp_bufNo] = 0x00;
		} else if(kyo != 0) {
			r++;
		}
	}

	return( r );
}



/**
 * Maps dpLen bytes of dp through the inherited MAIL_GOMI table, indexed by the unsigned byte
 * value, so the table needs 256 entries; no wrap is applied.
 */
public void delAsciiGomi(int dpBufOff, int dpLen){

	int kyo = 0;
	int r = 0;

	for(int i=0; i<dpLen; i++) {
		kyo = makeIntFromByteSp( dp[dpBufOff+i] );
		dp[dpBufOff+i] = (byte) MAIL_GOMI[kyo];
	}
}

/**
 * Uses sp as a mask: where sp holds a nonzero byte, the dp byte at the same relative position is
 * cleared. Elsewhere each nonzero dp byte is counted, so the result is the number of dp bytes left
 * in positions that sp did not claim.
 */
public int delIfExist(int spBufOff, int dpBufOff, int spLen) {
	int kyo = 0;
	int r = 0;

	for(int i=0; i<spLen; i++) {
		kyo = makeIntFromByteSp( sp[spBufOff+i] );
		if(kyo > 0) {
			dp[dpBufOff+i] = 0;
		} else if(dp[dpBufOff+i] != 0){
			r++;
		}
	}
	return( r );
}

/**
 * Treats dp as runs of nonzero bytes separated by zeros. Runs no longer than lessThanSize are
 * cleared, and longer runs add their length to the result. For example,
 * 'a','b',0,'c','d','e','f',0 with lessThanSize 3 clears "ab" and returns 4.
 */
public int delLessThanN(int dpBufOff, int spLen, int lessThanSize) {
	// 文字列を size 以下だったら 0 にするもの
	int r = 0;
	int kyo = 0;
	int t = 0;

	for(int i=0; i<spLen; i++) {
		t = strlen( dpBufOff+i, spLen-i);
		if(t <= 0)continue;
		if( t <= lessThanSize) {
			for(int j=0; j<t; j++) {
				int dpJ = dpBufOff + i + j;
				if(dpJ >= dp.length)dpJ -= dp.length;
				dp[dpJ] = 0;
			}
		} else {
			r += t;
		}
		// Moves i to the last byte of the run just handled, so the loop's i++ lands after it; at a
		// zero byte t is 0 and the continue above advances by one.
		i += (t-1);
	}
	return( r );
}

/**
 * Does the same pruning as delLessThanN on two-byte units. ucslen returns bytes, so val is a byte
 * limit, and i += t-2 plus the loop step of 2 moves i just past the run.
 */
public int delUcsLessThanN(int dpBufOff, int spLen, int val) {
	int val2 = 0;
	int t =0;

	int r = 0;

	for(int i=0; i<spLen-1; i+=2) {
		t = ucslen( dpBufOff+i, spLen-i);
		if(t <= 0)continue;
		if( t <= val) {
			for(int j=0; j<t; j++) {
				int dpJ = dpBufOff + i + j;
				if(dpJ >= dp.length)dpJ -= dp.length;
				dp[dpJ] = 0;
			}
		} else {
			r += t;
		}
		i += (t-2);
	}
	return( r );
}

/**
 * Does the same pruning on three-byte groups measured by strlen3, with val again a byte limit.
 * After a zero group the scan steps by one byte, so a later run can be measured from an offset
 * that is not a multiple of three.
 */
public int delUtfLessThanN(int dpBufOff, int tmpLen, int val) {

	int val2 = 0;
	int t =0;

	int r = 0;

	for(int i=0; i<tmpLen-2; i++) {
		t = strlen3( dpBufOff+i, tmpLen-i);
		if(t <= 0)continue;
		if( t <= val) {
			for(int j=0; j<t; j++) {
				int dpJ = dpBufOff + i + j;
				if(dpJ >= dp.length)dpJ -= dp.length;
				dp[dpJ] = 0;
			}
		} else {
			r += t;
		}
		i += (t-1);
	}
	return( r );
}


/**
 * Counts dp bytes from dpBufOff up to the first zero, capped at spLen. The while loop subtracts
 * dp.length as often as needed, so an offset beyond a single wrap still resolves.
 */
public int strlen(int dpBufOff, int spLen) {

	int val = 0;
	int t = 0;

	for(t=0; t<spLen; t++) {
		int dpBufNo = dpBufOff + (t);
		while (dpBufNo >= dp.length) {
			dpBufNo -= dp.length;
			if (dpBufNo < dp.length) break;
		}
		if( makeIntFromByteSp(dp[dpBufNo]) == 0) {
			return( t );
		}
	}

	return( t );
}

/**
 * Steps two bytes at a time and returns an even byte count up to the first unit whose combined
 * value is zero, or spLen rounded down to even if none is found. When the first byte sits in the
 * last slot of dp, the second byte is read from slot 0.
 */
public int ucslen(int dpBufOff, int spLen) {

	int t = 0;
	int val = 0;

	for(t=0; t<spLen-1; t+=2) {
		int kyo = dpBufOff + (t);
		int sxKyu = dpBufOff + (t+1);
		while (kyo >= dp.length) {
			kyo -= dp.length;
			sxKyu = kyo+1;
			if (kyo < dp.length) break;
		}
		if (sxKyu >= dp.length) {
			sxKyu = 0;
		}
		val = makeIntFromByteSp(dp[kyo] << 8) | makeIntFromByteSp(dp[sxKyu]);

		if( val == 0 ) {
			return( t );
		}
	}

	return( t );
}

/**
 * Works like ucslen with three-byte groups. It returns a multiple of three up to the first group
 * whose combined value is zero, or else the largest multiple of three not above spLen. Groups that
 * cross the end of dp continue at slots 0 and 1.
 */
public int strlen3(int dpBufOff, int spLen) {

	int t = 0;

		int val = 0;

		for(t=0; t<spLen-2; t+=3) {
			int kyo = dpBufOff + (t);
			int sxKyu = dpBufOff + (t+1);
			int sxSan = dpBufOff + (t+2);
			while (kyo >= dp.length) {
				kyo -= dp.length;
				sxKyu = kyo+1;
				sxSan = kyo+2;
				if (kyo < dp.length) break;
			}
			if (sxKyu >= dp.length) {
				sxKyu = 0;
				sxSan = 1;
			}
			if (sxSan >= dp.length) {
				sxSan = 0;
			}
			val = makeIntFromByteSp(dp[kyo] << 16) | makeIntFromByteSp(dp[sxKyu] << 8) |
				makeIntFromByteSp(dp[sxSan]);

			if( val == 0 ) {
				return( t );
			}
		}

	return( t );
}


/**
 * val starts at -1, so a zero in the first position only switches the mode. In 16-bit mode a unit
 * is read low byte first and tested through ccc.ucs2sjis. The result is the offset where the scan
 * stopped, and it includes the zero bytes that switched the mode. For example, 'A',0,0x42,0x30,0,0
 * from 8-bit mode returns 5 if 0x3042 maps to 0x20 or above.
 */
public int accesslen(byte[] bPtr, int fromIndex, int length, int multibyteFlag) {
	// 最初に見つかったコントロールコード(DEL(0x7f) を含む)
	// が出現するまでのバイト数を返す。
	// 0x00 が出現するたびに 8bit と 16bit の判定を切り替える。
	int val = -1;
	int val2 = 0;
	int val3 = 0;
	int t = 0;

	for( t = 0; t < length ; ) {
		val2 = val;
		val = makeIntFromByteSp(bPtr[fromIndex+t]);

		if(multibyteFlag>0) {
			if(val==0){
				if(val2==0){
					// 0 が２つ続いたら文字列の終わりとして扱う。
					break;
				}
				multibyteFlag = 0;
				t++;
				continue;
			}
			val = makeIntFromByteSp(bPtr[fromIndex+t+1]) << 8;
			val |= makeIntFromByteSp(bPtr[fromIndex+t]);
			val2 = ccc.ucs2sjis(val);
			if(val2 < 0x20) {
				// コントロールコードの検出
				break;
			}
			t+=2;
		} else {
			if(val == 0){
				if(val2 == 0){
					break;
				}
				multibyteFlag = 1;
				t++;
				continue;
			}
			if(val < 0x20 || val >= 0x7f) {
				// コントロールコードの検出
				break;
			}
			t++;
		}
	}
	return( t );
}


/**
 * Positions where sp is zero keep whatever dp already held; neither offset is wrapped.
 */
public void ifCopy(int dpBufOff, int spBufOff, int tmpLen) {
        // sp のうち 0 でないバイトだけを dp にコピーする

        int len = 0;
        int val = 0;

        for( int i = 0; i < tmpLen; i++ ) {
            val = makeIntFromByteSp(sp[spBufOff+i]);
            if(val > 0) {
                dp[dpBufOff+i] = (byte) val;
            }
        }
	}


/**
 * Counts low-byte-first units whose ccc.ucs2sjis result, split into a lead and a trail byte,
 * passes levelOneKanjiSjis. A result below 0x100 arrives with lead 0 and is judged by that
 * method's single-byte rule.
 */
public int levelOneStringUcs( byte[] ucsPtr, int fromIndex, int toLen ) {
	int pos;
	int val;
	int retval_ml = 0;
	int status;

	for(pos=0;pos<toLen-1;pos+=2) {
		val = (makeIntFromByteSp(ucsPtr[fromIndex+pos+1])<<8) | makeIntFromByteSp(ucsPtr[fromIndex+pos]);
		val = ccc.ucs2sjis(val);
		status = levelOneKanjiSjis(val>>8, val&0xff);
		if(status > 0){
			retval_ml++;
		}
	}

	return( retval_ml );
}

	/**
	 * Counts pairs that levelOneKanjiEuc accepts; that method returns only 0 or 2, so a status
	 * above 1 means accepted.
	 */
	public int levelOneStringEuc(byte[] sxPtr, int toStrPtr, int toLen) {
		int pos;
		int retval_ml = 0;
		int status;

		for(pos=0;pos<toLen-1;pos+=2) {
			status = levelOneKanjiEuc(makeIntFromByteSp(sxPtr[toStrPtr+pos]), makeIntFromByteSp(sxPtr[toStrPtr+pos+1]));
			if(status > 1) {
				retval_ml++;
			}
		}

		return( retval_ml );
	}

	/**
	 * Counts Shift_JIS pairs in the same way through levelOneKanjiSjis, which also returns only 0
	 * or 2.
	 */
	public int levelOneStringSjis(byte[] sxPtr, int toStrPtr, int toLen) {
		int pos;
		int retval_ml = 0;
		int status;

		for(pos=0;pos<toLen-1;pos+=2) {
			int sxKyu = makeIntFromByteSp(sxPtr[toStrPtr+pos]);
			int sxSan = makeIntFromByteSp(sxPtr[toStrPtr+pos+1]);
			status = levelOneKanjiSjis(sxKyu, sxSan);
			if(status > 1) {
				retval_ml++;
			}
		}
		return( retval_ml );
	}

	/**
	 * Counts three-byte groups at offsets 0, 3, 6 and so on that levelOneKanjiUtf8 accepts; it
	 * returns 3 when it accepts a group.
	 */
	public int levelOneStringUtf8(byte[] sxPtr,int toStrPtr,int toLen) {
		int pos;
		int retval_ml = 0;
		int status;

		for(pos=0;pos<toLen-2;pos+=3) {
			int sxKyu = makeIntFromByteSp(sxPtr[toStrPtr+pos]);
			int sxSan = makeIntFromByteSp(sxPtr[toStrPtr+pos+1]);
			int sxSi = makeIntFromByteSp(sxPtr[toStrPtr+pos+2]);
			status = levelOneKanjiUtf8(sxKyu, sxSan, sxSi);
			if(status > 0) {
				retval_ml++;
			}
		}

		return( retval_ml );
	}


	/**
	 * Accepts a lead of 0xA4, 0xA5 or 0xB0–0xCF together with a trail in 0xA1–0xFE. For example,
	 * 0xB0 0xA1 gives 2 and 0xA6 0xA1 gives 0.
	 */
	public int levelOneKanjiEuc( int kyo, int sxKyu ) {
		if(kyo<0xa4) {
			return( 0 );
		}
		if(kyo>=0xa6&&kyo<=0xaf) {
			return( 0 );
		}
		if(kyo>=0xd0) {
			return( 0 );
		}
		if(sxKyu<0xa1||sxKyu>0xfe) {
			return( 0 );
		}
		return( 2 );
	}

	/**
	 * A lead of 0 marks a single byte, which is accepted when it is 0x20–0x7E or 0xA4–0xDF.
	 * Otherwise the lead must be 0x81–0x83 or 0x88–0x9F, and the trail 0x40–0xFC other than 0x7F.
	 * For example, 0x88 0x9F gives 2 and 0x84 0x40 gives 0.
	 */
	public int levelOneKanjiSjis(int kyo, int sxKyu) {
		if(kyo==0 && ((sxKyu>=0x20&&sxKyu<0x7f)||(sxKyu>=0xa4&&sxKyu<0xe0))) {
			return( 2 );
		}
		if(kyo<0x81) {
			return( 0 );
		}
		if(kyo>=0x84&&kyo<=0x87) {
			return( 0 );
		}
		if(kyo>=0xa0) {
			return( 0 );
		}
		if(sxKyu<0x40||sxKyu>0xfc) {
			return( 0 );
		}
		if(sxKyu==0x7f) {
			return( 0 );
		}
		return( 2 );
	}


	/**
	 * Decodes the group into a 16-bit value, so 0xE3 0x81 0x82 gives (3<<12)|(1<<6)|2 = 0x3042. It
	 * converts that value with ccc.ucs2sjis and passes the high and low byte of the result to
	 * levelOneKanjiSjis.
	 */
	public int levelOneKanjiUtf8(int kyo, int sxKyu, int sxSan) {
		int mit;
		int mit2;
		if((kyo&0xf0)!=0xe0) {
			return( 0 );
		}
		if((sxKyu&0xc0)!=0x80) {
			return( 0 );
		}
		if((sxSan&0xc0)!=0x80) {
			return( 0 );
		}
		mit = ((kyo&0xf)<<12)|((sxKyu&0x3f)<<6)|(sxSan&0x3f);
		mit2 = ccc.ucs2sjis(mit);
		if(levelOneKanjiSjis(mit2>>8, mit2&0xff)==0) {
			return( 0 );
		}

		return( 3 );
	}

	/**
	 * Runs the same mode-switching scan as accesslen but hands each accepted character to
	 * sxMp.mp_set: the byte in 8-bit mode, or the low-byte-first unit in 16-bit mode. Zero bytes
	 * that switch the mode are not passed on, and a unit that would start on the last byte ends
	 * the scan.
	 */
	public void access2ucs(byte[] bPtr, int fromIndex, int length, int multiFlag) {
		int val = -1;
		int val2 = -1;
		int val3 = -1;
		int t = 0;

		for( t = 0; t < length ; ) {
			val2 = val;
			val = makeIntFromByteSp(bPtr[fromIndex+t]);

			if(multiFlag>0) {
				if(val == 0){
					// 0 が２つ続いたら文字列の終わりとして扱う。
					if(val2 == 0){
						break;
					}
					multiFlag = 0;
					t++;
					continue;
				}
				if(t+1>=length){
					break;
				}
				val = makeIntFromByteSp(bPtr[fromIndex+t+1]) << 8;
				val |= makeIntFromByteSp(bPtr[fromIndex+t]);
				val2 = ccc.ucs2sjis(val);
				if(val2 < 0x20) {
					// コントロールコードの検出
					break;
				}
				t+=2;
			} else {
				if(val == 0){
					if(val2 == 0){
						break;
					}
					multiFlag = 1;
					t++;
					continue;
				}
				if(val < 0x20 || val >= 0x7f) {
					// コントロールコードの検出
					break;
				}
				t++;
			}
			// Reached only for an accepted character, because every rejection path either breaks
			// out of the loop or continues past this call.
			sxMp.mp_set(val);
		}
	}

	/**
	 * Decodes low-byte-first units until a zero unit or the end of toLen. Printable units go to
	 * sxMp.mp_set, while 0xFEFF and other control units are dropped without resetting crlfSet.
	 * Returns the bytes consumed. For example, 0x0D 0x00 0x0A 0x00 0x41 0x00 emits 0x0D and then
	 * 0x41.
	 */
	public int ucs2ucs(byte[] bPtr, int fromIndex, int toLen) {
		int val = 0;
		int t = 0;
		boolean crlfSet = false;

		for( t = 0; t < toLen-1 ; ) {
			val = (makeIntFromByteSp(bPtr[fromIndex+t+1]) << 8) | makeIntFromByteSp(bPtr[fromIndex+t]);
            if(val == 0){
                break;
            }
            if(val == 0xfeff){
            	// byte order mark
            } else if(val < 0x20){
            	if(val == 0x0a || val == 0x0d){
            		// consecutive CR/LF are emitted only once
            		if(!crlfSet){
            			sxMp.mp_set(val);
            		}
    				crlfSet  = true;
    			}
            } else {
            	sxMp.mp_set(val);
            	crlfSet = false;
            }
            t+=2;
        }

		return( t );
	}

	/**
	 * Works the same way as ucs2ucs, but reads units high byte first; the emitted values are the
	 * same 16-bit numbers.
	 */
	public int ucsr2ucs(byte[] bPtr, int fromIndex, int toLen) {
		int val = 0;
		int t = 0;
		boolean crlfSet = false;

		for(t = 0; t < toLen-1 ;) {
			val = (makeIntFromByteSp(bPtr[fromIndex+t]) << 8) | makeIntFromByteSp(bPtr[fromIndex+t+1]);
            if(val == 0){
            	break;
            }

            if(val == 0xfeff){
            	// byte order mark
            } else if(val < 0x20){
            	if(val == 0x0a || val == 0x0d){
            		// consecutive CR/LF are emitted only once
    				if(!crlfSet){
    					sxMp.mp_set(val);
    				}
    				crlfSet = true;
    			}
            } else {
            	sxMp.mp_set(val);
            	crlfSet = false;
            }
            t+=2;
        }

		return( t );
	}

	/**
	 * Decodes a stream whose character set is chosen by three-byte escape sequences. After ESC ( B
	 * or ESC ( J, single bytes go through ccc.sjis2ucs; after ESC ( I, a byte is or'ed with 0x80
	 * and passed to ccc.ieuc2ucs. After ESC $ @, ESC $ B or ESC & @, bytes 0x21–0x7E are taken in
	 * pairs for ccc.ieuc2ucs. Decoding starts in the single-byte state, and the result is the
	 * offset where it stopped.
	 */
	public int jis2ucs(byte[] bPtr, int fromIndex, int bLen) {

		int val = 0;
		int val2 = 0;
		int val3 = 0;
		int csa = 0;
		int t = 0;
		int step = 0;
		boolean crlfSet = false;

		for(t = 0; t < bLen ; t += step) {
			step = 0;
			val2 = 0;
			val = makeIntFromByteSp(bPtr[fromIndex + t]);
			new String(bPtr);
			if(val == 0x80) {
				break;
			}


			if(val < 0x20) {
				if(val == 0x1b) {
					// escape sequence switches the character set
					if(bLen - t < 3) {
						break;
					}

					if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '$' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == '@') {
						csa = 1978;
					} else if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '$' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == 'B') {
						// ESC $ B keeps state 1990 if that state is already active and otherwise
						// selects 1983; the same two-byte branch handles both states.
						if(csa == 1990) {
							csa = 1990;
						} else {
							csa = 1983;
						}
					} else if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '&' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == '@') {
						csa = 1990;
					} else if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '(' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == 'B') {
						csa = 0;
					} else if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '(' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == 'J') {
						csa = 0;
					} else if(makeIntFromByteSp(bPtr[fromIndex + t+1]) == '(' && makeIntFromByteSp(bPtr[fromIndex + t+2]) == 'I') {
						csa = 1;
					} else {
						break;
					}
					step = 3;
				} else {
					if(val != '\t' && val != '\n' && val != '\r') {
						break;
					}
					step = 1;
					val2 = val;
				}
			} else if(val > 0x7e) {
				break;
			} else {
				switch(csa) {
					case 0:
						val2 = ccc.sjis2ucs(val);
						step = 1;
						break;

					case 1:
						// JISX0201 (HANKAKU KANA=IEUC)
						val2 = ccc.ieuc2ucs(val|0x80);
						step = 1;
						break;

					case 1978: // old JIS
					case 1983: // JISX0208
					case 1990:
					case 212:  // JISX0212
						if(bLen - t < 2) {
							// This break leaves only the switch; step stays 0, so the check after
							// the output block ends the whole scan at this offset.
							break;
						}
						val3 = makeIntFromByteSp(bPtr[fromIndex + t+1]);
						if(val3 > 0x20 && val3 < 0x7f) {
							val2 = ccc.ieuc2ucs((val<<8)|val3);
							step = 2;
						}
						break;

					default:
						break;
				}
			}

			if(val2 > 0) {

				// A 0x20 result for a byte other than space is dropped, but decoding continues.
				if(val2 == 0x20 && val != 0x20) {
				}
				else if(val2 == 0x0a || val2 == 0x0d) {
					// consecutive CR/LF are emitted only once
					if(!crlfSet){
						sxMp.mp_set(val2);
	            	}
    				crlfSet = true;
    			} else {

        			sxMp.mp_set(val2);
        			crlfSet = false;
			    }
            }
			// step stays 0 when nothing was recognised, such as an incomplete pair, a bad second
			// byte or an unhandled state, so the scan stops here instead of repeating the same
			// offset.
			if(step<=0) break;
		}

		return( t );
	}

	/**
	 * Decodes EUC bytes. LF is the only control byte accepted, and 0x20–0x7E go through
	 * ccc.sjis2ucs. 0x8E followed by 0xA1–0xDF passes the second byte to ccc.ieuc2ucs, and a lead
	 * in 0xA1–0xFE takes the next byte as a pair. Any failure stops the loop, including a
	 * non-positive result or a 0x20 result for a non-space byte. The return value is the offset of
	 * the first byte not consumed.
	 */
	public int euc2ucs(byte[] bPtr, int fromIndex, int bLen) {
		int val = 0;
		int val2 = 0;
		int val3 = 0;
		int t = 0;
		boolean crlfSet = false;

		for(t = 0; t < bLen ;t++) {
			val = 0;
			val2 = 0;

			val = makeIntFromByteSp( bPtr[fromIndex+t]);
			if(val < 0x20) {
				val = makeIntFromByteSp( bPtr[fromIndex+t]);
				if(val != '\n') {
					break;
				}
				val2 = val;
			} else if(val < 0x7f) {
				val2 = ccc.sjis2ucs(val);
			} else if(val < 0xa1) {
				if(val != 0x8e || t + 1>= bLen) {
					break;
				}
				val3 = makeIntFromByteSp( bPtr[fromIndex+t+1]);
				if(val3 <= 0xa0 || val3 >= 0xe0) {
					break;
				}
				val2 = ccc.ieuc2ucs(val3);
				t++;
			} else if(val < 0xff) {
				if(t + 1 >= bLen) {
					break;
				}
				val3 = makeIntFromByteSp( bPtr[fromIndex+t+1]);
				val2 = (val << 8) | val3;
				// Clears bit 7 of both bytes, so 0xB0 0xA2 becomes 0x3022 before it reaches
				// ccc.ieuc2ucs.
				val2 &= 0b0111111101111111;
				val2 = ccc.ieuc2ucs(val2);
				t++;
			} else {
				break;
			}

			if(val2 <= 0 || (val2 == 0x20 && val != 0x20)) {
				break;
			}
			if(val2 == 0x0a || val2 == 0x0d) {
				// consecutive CR/LF are emitted only once
				if(!crlfSet){
					sxMp.mp_set(val2);
            	}
				crlfSet = true;
			} else {
			    sxMp.mp_set(val2);
				crlfSet = false;
			}
        }

		return( t );
	}

	/**
	 * Converts bytes below 0x81 and bytes 0xA1–0xDF on their own. Any other byte is joined high
	 * byte first with the next one, so 0x88 0x9F gives 0x889F, and such a byte in the last
	 * position stops the scan. The stop and CR/LF rules are those of euc2ucs, and the result is
	 * the offset of the first byte not converted.
	 */
	public int sjis2ucs(byte[] bPtr, int fromIndex, int bLen)
	{

		int val = 0;
		int val2 = 0;
		int val3 = 0;
		int t = 0;
		boolean crlfSet = false;



		for(t = 0; t < bLen ; t++) {
			val = 0;
			val2 = 0;

			val = makeIntFromByteSp( bPtr[fromIndex+t]);
			if(val < 0x81) {
				val2 = ccc.sjis2ucs(val);
			} else if(val > 0xa0 && val < 0xe0) {
				val2 = ccc.sjis2ucs(val);
			} else if(t + 1 < bLen) {
				val3 = makeIntFromByteSp( bPtr[fromIndex+t+1]);
				val2 = ccc.sjis2ucs((val << 8) | val3);
				t++;
			} else {
				break;
			}

			if(val2 <= 0 || (val2 == 0x20 && val != 0x20)) {
				break;
			}
			if(val2 == 0x0a || val2 == 0x0d) {
				// consecutive CR/LF are emitted only once
				if(!crlfSet){
					sxMp.mp_set(val2);
            	}
				crlfSet = true;
			} else {
			    sxMp.mp_set(val2);
				crlfSet = false;
			}
        }

		return( t );
	}

	/**
	 * Decodes bytes below 0x7F through ccc.sjis2ucs. A 0xC0–0xDF lead takes one continuation byte,
	 * so 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9, and a 0xE0–0xEF lead takes two. Decoding stops at
	 * 0x7F, 0x80, a stray continuation byte, 0xF0 and above, or a truncated sequence; the result
	 * is the offset reached.
	 */
	public int utf82ucs(byte[] bPtr, int fromIndex, int dLen) {
		int val = 0;
		int val2 = 0;
		int val3 = 0;
		int val4 = 0;
		int t = 0;
		int t2 = 0;
		boolean crlfSet = false;

		for(t = 0; t < dLen; ) {
			val = 0;
			val2 = 0;
			val3 = 0;

			val = makeIntFromByteSp( bPtr[fromIndex+t]);
			if(val < 0x7f) {
				val2 = ccc.sjis2ucs(val);
				t++;
			} else if(val < 0x81) {
				break;
			} else if((val & 0xe0) == 0xc0) {
				if(t + 1 >= dLen) {
					break;
				}
				val3 = makeIntFromByteSp( bPtr[fromIndex+t+1]);
				if((val3 & 0xc0) != 0x80) {
					break;
				}
				val2 = ((val & 0x1f) << 6) | (val3 & 0x3f);
				t+=2;
			} else if((val & 0xf0) == 0xe0) {
				if(t + 2 >= dLen) {
					break;
				}
				val3 = makeIntFromByteSp( bPtr[fromIndex+t+1]);
				if((val3 & 0xc0) != 0x80) {
					break;
				}
				val4 = makeIntFromByteSp( bPtr[fromIndex+t+2]);
				if((val4 & 0xc0) != 0x80) {
					break;
				}
				val2 = ((val & 0xf) << 12) | ((val3 & 0x3f) << 6) | (val4 & 0x3f);
				t += 3;
			} else {
				break;
			}

			if(val2 > 0) {
				if(val2 == 0x20 && val != 0x20) {
				} else if(val2 == 0x0a || val2 == 0x0d) {
					// consecutive CR/LF are emitted only once
					if(!crlfSet){
						sxMp.mp_set(val2);
	            	}
    				crlfSet = true;
    			} else {
				    sxMp.mp_set(val2);
    				crlfSet = false;

    			}
            }
            // Ends the loop if a pass left t where the previous pass did, which guards against a
            // pass that consumed no bytes.
            if(t == t2) {
            	break;
            }
            t2 = t;
        }

		return( t );
	}


	/**
	 * Walks fourteen consecutive Sxtab entries starting at index, pairing entry index+k with type
	 * label k from printTsxp, so sxHead must hold at least index+14 entries.
	 */
	public void printSxp(Sxtab[] sxHead, int index, int aw)
	{
		int mix;

		for( mix =0; mix < 14; mix++ ) {
			printTsxp(mix);
			int curp   = sxHead[index] .getSxCurpos();
			int start  = sxHead[index] .getSxPosSt();
			int end    = sxHead[index] .getSxPosEnd();
			int pfx    = sxHead[index] .getSxN();

			if( curp < 0 || start < 0 || end < 0 || pfx < 0) {
			}
			if(  isZero( sxHead[index].getSxBuf(), index, aw ) != 0) {
				sxHead[index].getSxBuf();
			}
			index++;
		}
	}

	/**
	 * Builds the label "[Buf dump type (name)]" plus a tab for type codes 0–13; any other code
	 * gets an empty name.
	 */
	public void printTsxp(int type)
	{
		 StringBuffer buf = new StringBuffer();
		 
		 buf.append("[Buf dump type ");

			switch( type ) {
		case 0: { buf.append("(ascii)");break;}
		case 1: { buf.append("(skana)");break;}
		case 2: { buf.append("(ekana)");break;}
		case 3: { buf.append("(ucs0 )");break;}
		case 4: { buf.append("(ucs1 )");break;}
		case 5: { buf.append("(ucsr0)");break;}
		case 6: { buf.append("(ucsr1)");break;}
		case 7: { buf.append("(euc0 )");break;}
		case 8: { buf.append("(euc1 )");break;}
		case 9: { buf.append("(sjis0)");break;}
		case 10: { buf.append("(sjis1)");break;}
		case 11: { buf.append("(utf80)");break;}
		case 12: { buf.append("(utf81)");break;}
		case 13: { buf.append("(utf82)");break;}
		default: break;
		}

		 buf.append("]\t");

	}

	/**
	 * Adds the bytes as signed Java values, so 0xFF counts as -1; a null array gives 0.
	 */
	public int isZero(byte[] bPtr, int hPos, int tPos)
	{
        // 対象に指定したメモリブロックのバイト値の合計を返す
        // (すべてゼロなら 0)
        int i;
        int sum = 0;
        if( bPtr != null ) {
            for( i = 0; i < tPos; i++ ) {
                sum += bPtr[hPos+i];
            }
        }
        return sum;
	}


	/**
	 * Reads sp directly from index i with no wrap and returns tPos when every byte qualifies.
	 */
	public int checkAscii(int i, int tPos)
	{
        // 先頭から ASCII (ESC, TAB, LF, CR を含む) として扱えるバイト数を返す
        int len = 0;
        int val = 0;

        for( len = 0; len < tPos; len++ ) {
            val = makeIntFromByteSp( sp[i+len]);
            if( (val >= 0x20 && val < 0x7f) || val == 27 ||
                    val == 9 || val == '\n' || val == '\r' )
            {
                continue;
            }
            break;
        }
        return len;
	}


	/**
	 * Reads low-byte-first units and stops at the first one, other than 0xFEFF, that ccc.ucs2sjis
	 * maps to 0. The result counts accepted bytes. The scan ends once tPos bytes are covered, so
	 * for a positive tPos the result is at most tPos rounded up to even.
	 */
	public int checkUcs(byte[] bPtr, int hPos, int tPos, int iHex)
	{
        int sjis = 0;
        int i = 0;

        for( i = 0; i < tPos + iHex; ) {
            int xi1 = hPos + i;
            int xi2 = xi1 + 1;
            sjis = makeIntFromByteSp(bPtr[xi2]) << 8;
            sjis |= makeIntFromByteSp(bPtr[xi1]);
            if( sjis != 0xfeff && ccc.ucs2sjis(sjis) == 0 ) {
                break;
            }
            i += 2;
            if( i >= tPos ) {
                break;
            }
        }
        return i;
	}


	/**
	 * Reads units high byte first, with no 0xFEFF exception. The scan continues while a unit maps
	 * to a nonzero value and i is at most tPos. When tPos+iHex allows it, the result can therefore
	 * exceed tPos by two.
	 */
	public int checkUcsr(byte[] ptr, int hPos, int tPos, int iHex)
	{
        int i;
        int sjis = 0;

        for( i = 0; i < tPos + iHex; i+=2 ) {
        	int xi1 = hPos + i;
            int xi2 = xi1 + 1;
            sjis = (makeIntFromByteSp(ptr[xi1]) << 8);
            sjis |= makeIntFromByteSp(ptr[xi2]);
            sjis = ccc.ucs2sjis(sjis);
            if( sjis != 0 && i <= tPos ) {
                continue;
            }
            break;
        }
        return( i );
	}


	/**
	 * Applies the byte rules of euc2ucs without emitting anything and returns how many bytes form
	 * characters that convert to a positive value. It stops once tPos is reached, so a final pair
	 * can carry the result one byte past tPos.
	 */
	public int checkEuc(byte[] bPtr, int hPos, int tPos, int iHex)
	{
        int i = 0;
        int val = 0;
        int len = 0;
        int gaiji[] = new int[1];

        for(i=0; i<tPos+iHex ;) {
            val = 0;
            len = 0;
            gaiji[0] = 0;

            val = makeIntFromByteSp( bPtr[hPos+i]);
            if(val < 0x20) {
                if(makeIntFromByteSp(bPtr[hPos+i]) != '\n') {
                    break;
                }
                len = 1;
                gaiji[0] = val;
            } else if(val < 0x7f) {
                len = 1;
                gaiji[0] = ccc.sjis2ucs(val);
            } else if(val < 0xa1) {
                if(val != 0x8e) {
                    break;
                }
                val = makeIntFromByteSp( bPtr[hPos+i+1]);
                if(val <= 0xa0 || val >= 0xe0) {
                    break;
                }
                len = 2;
                gaiji[0] = ccc.ieuc2ucs(val);
            } else if(val < 0xff) {
                int val2 = makeIntFromByteSp( bPtr[hPos+i+1]);
                val = ((val << 8) | val2) & 0b0111111101111111;
                gaiji[0] = ccc.ieuc2ucs(val);
                len = 2;
            } else {
                break;
            }
            if(gaiji[0] > 0) {
                i += len;
            } else {
                break;
            }
            if(i >= tPos) {
                break;
            }
        }
        return( i );
	}


	/**
	 * Uses the byte grouping of sjis2ucs and stops on a zero conversion or once tPos is reached.
	 * Unlike sjis2ucs, it accepts any nonzero result, including a 0x20 result for a non-space
	 * byte.
	 */
	public int checkSjis(byte[] bPtr, int hPos, int tPos, int iHex)
	{
        int i;
        int kotonoha = 0;
        int j[] = new int[1];
        int len = 0;

        for( i = 0; i < tPos + iHex; ) {
            kotonoha = 0;
            len = 0;
            j[0] = 0;

            int val = makeIntFromByteSp( bPtr[i+hPos]);
            if( val < 0x81 ) {
                j[0] = ccc.sjis2ucs(val);
                len = 1;
            } else if(val > 0xa0 && val < 0xe0) {
                j[0] = ccc.sjis2ucs( val );
                len = 1;
            } else {
                val = makeIntFromByteSp( bPtr[hPos+i+1]);
                val = (makeIntFromByteSp(bPtr[i+hPos]) << 8) | val;
                j[0] = ccc.sjis2ucs(val);
                len = 2;
            }
            if(j[0] != 0) {
                i += len;
            } else {
                break;
            }
            if(i >= tPos) {
                break;
            }
        }

        return( i );
	}


	/**
	 * Measures how many bytes decode under the rules of utf82ucs with a positive result, stopping
	 * once dLen is reached; fail only widens the loop bound.
	 */
	public int checkUtf8(byte[] bPtr, int fromIndex, int dLen, int fail)
	{
        // UTF-8のコードチェックを行うもの
        int i = 0;
        int kotonoha = 0;
        int j[] = new int[1];
        int len = 0;

        for(i=0; i<dLen+fail;) {
            kotonoha = 0;
            len = 0;
            j[0] = 0;

            int xi1 = fromIndex + i;
            int xi2 = xi1 + 1;
            int xi3 = xi2 + 1;
            int val = makeIntFromByteSp( bPtr[xi1]);
            if(val < 0x7f) {
                j[0] = ccc.sjis2ucs(val);
                len = 1;
            } else if(val < 0x81) {
                break;
            } else if((val&0xe0) == 0xc0) {
                int val2 = makeIntFromByteSp( bPtr[xi2]);
                if((val2&0xc0) != 0x80) {
                    break;
                }
                j[0] = ((val&0x1f)<<6)|(val2&0x3f);
                len = 2;
            } else if((val&0xf0) == 0xe0) {
                int val2 = makeIntFromByteSp( bPtr[xi2]);
                if((val2&0xc0) != 0x80) {
                    break;
                }
                int val4 = makeIntFromByteSp( bPtr[xi3]);
                if((val4&0xc0) != 0x80) {
                    break;
                }
                j[0] = ((val&0xf)<<12)|((val2&0x3f)<<6)|(val4&0x3f);
                len = 3;
            } else {
                break;
            }
            if(j[0] > 0 && len != 0) {
                i += len;
            } else {
                break;
            }
            if(i >= dLen) {
                break;
            }
        }

        return( i );
	}


	/**
	 * Widens a signed byte to 0..255, so (byte)0xE3, stored as -29, becomes 227.
	 */
	protected int makeIntFromByteSp(byte b){
		return makeIntFromByteSp((int)b);
	}

	protected int makeIntFromByteSp(int c){
		// Adds 256 only to a negative value; a value already in 0..255 passes through unchanged.
		if(c < 0)c = 256 + c;
		return c;
	}

}
