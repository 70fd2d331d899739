/*
 * Scans a buffer for length-prefixed runs of 16-bit characters. When every character in a run
 * converts through Ccc.ucs2sjis, it feeds the characters to the shared Mp, followed by 0xa. The
 * constructor takes the Ccc and Mp from an Ole. loop must run first, since it calls Lim.init on
 * that Mp before any getlong, getchar or pos_chk reads through it. Control goes from loop to
 * sw_out, which runs ucs_check before ucs, so nothing is emitted for a run that fails the check.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Lconv.Ccc;

/**
 * 日本語スイッチモジュール
 * 
 */
public class Sw {
	/** member **/
	private Mp swMp = null;
	private Ccc swCcc = null;
	private static final String className = "Sw";

	/**
	 * 
	 * @param inOle
	 *            the Ole to take Ccc and Mp from
	 */
	public Sw(Ole inOle) {
		this.swCcc = inOle.oleCcc;
		this.swMp = inOle.oleMp;
	}

	/**
	 * スイッチ処理loop
	 * 
	 * @param inBuff
	 * @param inLen
	 */
	public void loop(byte[] inBuff, int inLen) {
		int first;
		int i, j;
		// **末尾から64byteは処理しない**//
		if (inLen < 64) {
			return;
		}
		jp.co.fentero.javacat.Dtf.Lim.init(swMp, inBuff, inLen);
		for (i = 0; i < inLen - 64; i++) {
			try {
				first = jp.co.fentero.javacat.Dtf.Lim.getlong(swMp, i);
			} catch (JavaCatExceptions e) {
				// A failed read becomes -1, whose low 24 bits 0xffffff do not match the marker, so
				// that offset is passed over.
				first = -1;
			}

			switch (first & 0xffffff) {
			case 0xfffeff:
				/** high byte is length **/
				int len = (int) first >> 24;
				if (len > 0) {
					if (jp.co.fentero.javacat.Dtf.Lim.pos_chk(swMp, i, len) < 0)
						continue;
					if (jp.co.fentero.javacat.Dtf.Lim.pos_chk(swMp, i + 4, len * 2) < 0)
						continue;
					sw_out(i + 4, len * 2);
					// Advances by the character bytes only, so with the loop's i++ scanning
					// resumes at i+len*2+1.
					i += len * 2;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * swout(loopからcall メインのスイッチ部
	 * 
	 * @param inPos
	 * @param inLen
	 * @return
	 */
	private int sw_out(int inPos, int inLen) {
		if (jp.co.fentero.javacat.Dtf.Lim.pos_chk(swMp, inPos, inLen) < 0) {
			return 0;
		}
		/**ucs**/
		if (ucs_check(swMp.lim_buf, inPos, inLen) != 0) {
			ucs(swMp.lim_buf, inPos, inLen);
			// The 0xa value closes each emitted run in Mp.
			swMp.mp_set(0xa);
			return 1;
		}
		return 0;
	}

	/**
	 * sw_ucs check
	 * 
	 * @param inBuff
	 * @param inPos
	 * @param inLen
	 * @return
	 */
	private int ucs_check(byte[] inBuff, int inPos, int inLen) {
		int i, first;
		// Only whole pairs are checked, so an odd trailing byte is ignored. Any pair that ucs2sjis
		// maps to 0 rejects the whole run.
		for (i = 0; i < inLen - 1; i += 2) {
			try {
				// The byte at the higher offset is the high byte: bytes 0x42,0x30 give 0x3042.
				first = jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i + 1)) << 8
						| jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i));
			} catch (JavaCatExceptions e) {
				first = -1;
			}

			if (swCcc.ucs2sjis(first) == 0) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * マルチパット出力
	 * 
	 * @param inBuff
	 * @param inPos
	 * @param inLen
	 */
	private void ucs(byte[] inBuff, int inPos, int inLen) {

		int i, first;
		for (i = 0; i < inLen - 1; i += 2) {
			try {
				first = jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i + 1)) << 8
						| jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i));
			} catch (JavaCatExceptions e) {
				// Unlike the check, a read failure here is still sent to Mp, as -1.
				first = -1;
			}

			swMp.mp_set(first);
		}
		return;
	}

	/**
	 * 
	 * @param inBuff
	 * @param inPos
	 * @param inLen
	 * @return
	 */
	@SuppressWarnings("unused")
	private int ascout(byte[] inBuff, int inPos, int inLen) {
		// Follows the same check-then-emit order as sw_out, but for single-byte characters.
		if (asc_check(inBuff, inPos, inLen) != 0) {
			asc(inBuff, inPos, inLen);
			swMp.mp_set(0xa);
			return 1;
		}
		return 0;
	}

	/**
	 * 
	 * @param inBuff
	 * @param inPos
	 * @param inLen
	 * @return
	 */
	private int asc_check(byte[] inBuff, int inPos, int inLen) {
		int i, first;
		for (i = 0; i < inLen; i++) {
			try {
				first = jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i));
			} catch (JavaCatExceptions e) {
				// A read failure rejects the run outright.
				return 0;
			}
			// Only printable ASCII, 0x20 through 0x7e, passes.
			if (first < 0x20 || first >= 0x7f) {
				return 0;
			}
		}

		return 1;
	}

	/**
	 * 
	 * @param inBuff
	 * @param inPos
	 * @param inLen
	 */
	private void asc(byte[] inBuff, int inPos, int inLen) {
		int i, first;
		for (i = 0; i < inLen; i++) {
			try {
				first = jp.co.fentero.javacat.Dtf.Lim.getchar(swMp, (inPos + i));
			} catch (JavaCatExceptions e) {
				first = -1;
			}
			swMp.mp_set(first);
		}
		return;
	}

}
