/*
 * Classifies a byte buffer as type 14, 15 or 16 through three header checks, then extracts its
 * text. proc and prop decode the input with Mcc for code 1, 2, 3 or 5 into two bytes per char,
 * with the low byte first. They bind that buffer to mlMp through Lim.init, then pass it to loop or
 * to the Html helper. loop, space and out read chars through Lim.getchar rather than from their
 * array argument, so Lim.init must run before them. Extracted text goes to the caller's Mp through
 * mp_set.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacat.Lbase.Ucs;
import jp.co.fentero.javacat.Lconv.Mcc;


public class Ml implements InterCommon {

	Asc mlAsc = null;
	Mp mlMp = null;
	Mcc mlMcc = null;
	Html mlHtml = null;
	Ucs mlUcs = null;

	private String className = "Ml";

	/**
	 * Selects whether sortByCharacterCode re-enters proc or prop for each candidate code.
	 */
	private static final int MODE_PROC = 1;
	private static final int MODE_PROP = 2;

	/**
	 * Output goes to the caller's Mp; the Html helper gets this instance back.
	 */
	public Ml(Mp mp, Mcc mcc) {
		mlMp = mp;
		mlMcc = mcc;
		mlAsc = new Asc();
		mlHtml = new Html(this);
		mlUcs = new Ucs();
	}

	/**
	 * Returns the type of the first check that matches, in the order XML (14), HTML (15), SGML
	 * (16), or 0 when none matches. With code 3 the first 3 bytes are skipped.
	 */
	public int head(int code, byte[] odata, int osiz) {

		int lim = 0;

		if (code == 3) {
			lim = 3;		// 先頭3バイトを飛ばす
		}

		if (xmlhead(odata, lim, osiz - lim) != 0) {
			return 14;
		}

		if (mlHtml.head(odata, lim, osiz - lim) != 0) {
			return 15;
		}


		if (sgmlhead(odata, lim, osiz - lim) != 0) {
			return 16;
		}

		return 0;
	}


	/**
	 * Returns 14 when there are at least 5 bytes and look_for_string returns 0 or less; returns 0
	 * otherwise.
	 */
	private int xmlhead(byte[] da, int lim, int siz) {

		if (siz < 5)
			return (0);

		if (mlAsc.look_for_string(da, lim, siz, "<?xml") > 0) {
			return (0);
		}

		return (14);
	}

	/**
	 * Needs at least 20 bytes, then accepts a doctype or sgml declaration that the lower-case
	 * search finds at byte offset 0 to 10. A declaration after 4 leading bytes still gives 16; one
	 * at offset 11 does not.
	 */
	private int sgmlhead(byte[] da, int lim, int siz) {

		int pos;

		if (siz < 20) {
			return 0;
		}

		pos = mlAsc.look_for_string_lower(da, lim, siz, "<!doctype");

		if (0 <= pos && pos <= 10) {

			return (16);
		}

		pos = mlAsc.look_for_string_lower(da, lim, siz, "<!sgml");
		if (0 <= pos && pos <= 10) {
			return 16;
		}

		return (0);
	}

	// The upper 16 bits of kanji_code hold a bit set of candidate codes: 1 = SJIS, 2 = EUC, 4 = JIS, 8 = UTF-8
	private int sortByCharacterCode(int proc_or_prop, int terdata, int kanji_code, byte[] odata, int osiz) {

		int code_list;

		// Example: kanji_code 0x0005000D gives code_list 5, so the SJIS (1) and JIS (3) passes run
		// in that order. Each pass writes its own output, and the return value is always 0.
		code_list = (kanji_code >> 16) & 0xFFFF;

		if ((code_list & 1) > 0) {
			if (proc_or_prop == MODE_PROC) {
				proc(terdata, 1, odata, osiz);
			} else {
				prop(terdata, 1, odata, osiz);
			}
		}

		if ((code_list & 2) > 0) {
			if (proc_or_prop == MODE_PROC) {
				proc(terdata, 2, odata, osiz);
			} else {
				prop(terdata, 2, odata, osiz);
			}
		}

		if ((code_list & 4) > 0) {
			if (proc_or_prop == MODE_PROC) {
				proc(terdata, 3, odata, osiz);
			} else {
				prop(terdata, 3, odata, osiz);
			}
		}

		if ((code_list & 8) > 0) {
			if (proc_or_prop == MODE_PROC) {
				proc(terdata, 5, odata, osiz);
			} else {
				prop(terdata, 5, odata, osiz);
			}
		}

		return 0;
	}

	public int proc(int terdata, int kanji_code, byte[] odata, int osiz) {

		int int_sjislen = 0;
		int int_euclen = 0;
		int int_jislen = 0;
		int int_utf8len = 0;

		// Only the low 16 bits pick the check here. Low bits 13 hand the candidate set in the high
		// bits to sortByCharacterCode.
		switch (kanji_code & 0xFFFF) {
		case 1:
			int_sjislen = mlMcc.SjisCheck(odata, 0, osiz);
			break;
		case 2:
			int_euclen = mlMcc.EucCheck(odata, 0, osiz);
			break;
		case 3:
			int_jislen = mlMcc.JisCheck(odata, 0, osiz);
			break;
		case 5:
			int_utf8len = mlMcc.Utf8Check(odata, 0, osiz);
			break;
		case 13:

			sortByCharacterCode(MODE_PROC, terdata, kanji_code, odata, osiz);
			return 0;
		}


		// Also reached when the low bits match none of the cases, since all four lengths are still
		// 0.
		if (int_sjislen <= 0 && int_euclen <= 0 && int_jislen <= 0 && int_utf8len <= 0) {
			return 0;
		}

		int len = 0;
		char[] ucs2 = null;

		// The buffer holds twice the check length in chars, and the converter's count becomes len.
		switch (kanji_code) {
		case 1:

			ucs2 = new char[int_sjislen * 2];
			len = mlMcc.sjis2ucs(odata, 0, osiz, ucs2);
			break;

		case 2:

			ucs2 = new char[int_euclen * 2];
			len = mlMcc.euc2ucs(odata, 0, osiz, ucs2);
			break;

		case 3:

			ucs2 = new char[int_jislen * 2];
			len = mlMcc.jis2ucs(odata, 0, osiz, ucs2);
			break;

		case 5:

			ucs2 = new char[int_utf8len * 2];
			len = mlMcc.utf82ucs(odata, 0, osiz, ucs2);
			break;
		}

		if (len <= 0) {
			return 0;
		}

		// The last char of the converter's count is dropped, and the byte length is two per
		// remaining char. For example, a count of 11 gives 10 chars and 20 bytes.
		len--;

		byte[] ucs_dat;
		int int_osiz;

		ucs_dat = mlMcc.char2byte(ucs2, len);
		int_osiz = len * 2;

		int res;
		res = 0;

		// space and out read through Lim.getchar, so this binding must come before loop or
		// mlHtml.proc.
		Lim.init(mlMp, ucs_dat, int_osiz);


		// Types 14 and 16 share the tag-text loop, 15 goes to the Html helper, and any other type
		// returns 0.
		switch (terdata) {
		case 14:
			res = loop(ucs_dat, 0, int_osiz);
			break;
		case 15:
			res = mlHtml.proc(ucs_dat, int_osiz);
			break;
		case 16:
			res = loop(ucs_dat, 0, int_osiz);
			break;
		}


		ucs_dat = null;

		return res;
	}

	public int prop(int terdata, int kanji_code, byte[] odata, int osiz) {

		int int_sjislen = 0;
		int int_euclen = 0;
		int int_jislen = 0;
		int int_utf8len = 0;


		// Only HTML (15) has a property pass; every other type returns 0 at once.
		if (terdata != 15) {
			return 0;
		}


		switch (kanji_code & 0xFFFF) {
		case 1:
			int_sjislen = mlMcc.SjisCheck(odata, 0, osiz);
			break;
		case 2:
			int_euclen = mlMcc.EucCheck(odata, 0, osiz);
			break;
		case 3:
			int_jislen = mlMcc.JisCheck(odata, 0, osiz);
			break;
		case 5:
			int_utf8len = mlMcc.Utf8Check(odata, 0, osiz);
			break;
		case 13:

			sortByCharacterCode(MODE_PROP, terdata, kanji_code, odata, osiz);
			return 0;
		}


		if (int_sjislen <= 0 && int_euclen <= 0 && int_jislen <= 0 && int_utf8len <= 0) {
			return 0;
		}


		try {
			int len = 0;
			char[] ucs2 = null;

			switch (kanji_code) {
			case 1:

				ucs2 = new char[int_sjislen * 2];
				len = mlMcc.sjis2ucs(odata, 0, osiz, ucs2);
				break;

			case 2:

				ucs2 = new char[int_euclen * 2];
				len = mlMcc.euc2ucs(odata, 0, osiz, ucs2);
				break;

			case 3:

				ucs2 = new char[int_jislen * 2];
				len = mlMcc.jis2ucs(odata, 0, osiz, ucs2);
				break;

			case 5:

				ucs2 = new char[int_utf8len * 2];
				len = mlMcc.utf82ucs(odata, 0, osiz, ucs2);
				break;
			}

			// Unlike proc, a zero length is not rejected, so an empty buffer still reaches
			// mlHtml.prop. Any exception is logged and turned into 0.
			if (len > 0) {
				len--;
			}

			byte[] ucs_dat = mlMcc.char2byte(ucs2, len);
			osiz = len * 2;
			Lim.init(mlMp, ucs_dat, osiz);
			return mlHtml.prop(terdata, kanji_code, ucs_dat, osiz);

		} catch (Exception e) {
			Log.logWrite(e.getMessage(), className, "SEVERE");
			return 0;
		}

	}

	/**
	 * Returns the offset from lim of the first match of c, or siz when there is none. The data
	 * byte must equal c's first char exactly, and then n bytes of the data, lower-cased, must
	 * equal c.
	 */
	protected int look_for_ucsstr(byte[] s, int lim, int siz, String c, int n) {

		int pos;

		pos = 0;

		byte[] cmp = new byte[n];


		Asc.tolower(c, n);

		for (pos = 0; pos <= siz - n; pos++) {

			// Stops at the array end even when siz would reach past it.
			if (lim + pos >= s.length)
				break;

			if (s[lim + pos] == c.charAt(0)) {
				if (0 == Clib.memcmp(Asc.tolower(s, lim + pos, n), 0, Clib.String2Bytes(c), 0, n)) {
					return pos;
				}
			}
		}

		return siz;
	}

	/**
	 * Same search as look_for_ucsstr, but for a pattern widened to two bytes per char. Returns a
	 * byte offset from lim, or siz when there is no match.
	 */
	protected int look_for_ucsstr_ex(byte[] s, int lim, int siz, String c, int n) {

		int pos = 0;


		// Pattern in UCS-2 little endian form: each character followed by a zero byte
		String str = new String();
		// For "-->" with n 3 the pattern is 6 bytes long, so the scan stops at siz - 6.
		for (int i = 0; i < n; i++) {
			str += c.charAt(i);
			str += (char) 0;
		}


		Asc.tolower(str, n * 2);
		byte[] cmp = new byte[n * 2];

		for (pos = 0; pos <= siz - n * 2; pos++) {
			if (lim + pos >= s.length)
				break;
			if (s[lim + pos] == c.charAt(0)) {
				if (0 == Clib.memcmp(Asc.tolower(s, lim + pos, n * 2), 0, Clib.String2Bytes(str), 0, n * 2)) {
					return pos;
				}
			}
		}

		return siz;
	}

	/**
	 * Byte patterns that loop compares against. ml_ptn3 is 18 bytes, which matches the 18 * 1 step
	 * loop uses to pass over it.
	 */
	byte[] ml_ptn1 = { 0x3c, 0x00, 0x21, 0x00, 0x2d, 0x00, 0x2d, 0x00 };
	byte[] ml_ptn2 = { 0x2d, 0x00, 0x2d, 0x00, 0x3e, 0x00 };
	byte[] ml_ptn3 = { 0x3c, 0x00, 0x21, 0x00, 0x5b, 0x00, 0x43, 0x00, 0x44, 0x00, 0x41, 0x00, 0x54, 0x00, 0x41, 0x00,
			0x5b, 0x00 };
	byte[] ml_ptn4 = { 0x5d, 0x00 };

	protected int loop(byte[] da, int lim, int siz) {

		int pos;

		pos = 0;
		while (pos < siz) {

			// CDATA section: output its content as text
			int result = mlUcs.look_for_a_short2(da, lim + pos, siz - pos, (short) '<');
			if (pos + result <= siz - 18 * 1) {

				if (0 == Clib.memcmp(da, lim + pos + result, ml_ptn3, 0, ml_ptn3.length)) {

					int term_siz;
					term_siz = mlUcs.look_for_a_short2(da, lim + pos + result + 18 * 1, siz - (pos + result + 18 * 1),
							(short) '>');
					term_siz += 8;

					int cdata_siz;

					// Content is output only when ml_ptn4 matches at pos + term_siz * 2; otherwise
					// pos is unchanged and the tag-text step below runs.
					if (0 == Clib.memcmp(da, lim + pos + term_siz * 2, ml_ptn4, 0, ml_ptn4.length)) {


						cdata_siz = term_siz - 9;
						ml_do(da, lim + pos + 18 * 1, cdata_siz * 2 - 2);
						pos += (20 + cdata_siz * 2);
					}
				}
			}

			// Text between the end of a tag and the start of the next one
			int tag_end = mlUcs.look_for_a_short2(da, lim + pos, siz - pos, (short) '>');
			// Results here count two-byte units, and the loop ends when no text follows the last
			// '>'. Example from pos 0: tag_end 2 and text_siz 2 give start_point 6, output 4 bytes
			// and leave pos at 10, on the next '<'.
			if (pos + tag_end * 2 + 2 >= siz) {
				break;
			}


			int start_point;
			start_point = pos + tag_end * 2 + 2;
			int text_siz = mlUcs.look_for_a_short2(da, lim + start_point, siz - start_point, (short) '<');

			Log.logWrite(" ml_loop\tn" , tag_end * 2, className, "INFO");
			Log.logWrite(" ml_loop\tn2", text_siz * 2, className, "INFO");

			ml_do(da, lim + start_point, text_siz * 2);
			pos += tag_end * 2 + 2 + text_siz * 2;

			// Skip a comment
			if (pos + 6 < siz) {
				if (0 == Clib.memcmp(da, lim + pos, ml_ptn1, 0, ml_ptn1.length)) {


					int end_point;
					end_point = look_for_ucsstr_ex(da, lim + pos, siz - pos, "-->", 3);
					// end_point equals siz - pos when the terminator is missing, so pos stays put.
					// Otherwise pos moves two bytes before "-->", and the next '>' search lands on
					// its '>', so nothing inside the comment is output.
					if (pos + end_point < siz) {

						pos += end_point - 2;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Writes a text run followed by code 10 to mlMp, unless the run is blank.
	 */
	private void ml_do(byte[] da, int start, int line_siz) {

		if (space(da, start, line_siz) != 0) {
			return;
		}
		out(da, start, line_siz);
		mlMp.mp_set(10);
	}

	/**
	 * Returns 1 when every char is tab, newline, carriage return or space, when line_siz is 0, or
	 * when a read fails. A trailing odd byte returns 0, so line_siz 3 after one blank char is not
	 * blank.
	 */
	private int space(byte[] s, int start, int line_siz) {

		int pos;
		int code;

		pos = 0;
		while (pos < line_siz) {

			if ((pos + 2 - 1) >= line_siz) {
				return 0;
			}

			try {
				// Reads through Lim from the buffer bound by Lim.init, not from s. The byte at
				// offset + 1 is the high half.
				code = (Lim.getchar(mlMp, start + pos + 1) << 8) | Lim.getchar(mlMp, start + pos);
			} catch (JavaCatExceptions e) {
				return 1;
			}

			switch (code) {
			case '\t':
			case '\n':
			case '\r':
			case ' ':
				pos += 2;
				break;

			default:
				return 0;
			}
		}

		return 1;
	}

	/**
	 * Sends each two-byte char to mlMp. Carriage returns are dropped, other control chars pass
	 * through, and a trailing odd byte is ignored.
	 */
	private void out(byte[] s, int start, int line_siz) {

		int pos;
		int c;
		int len[] = new int[2];

		len[0] = 0;
		len[1] = 0;
		pos = 0;
		while (pos < line_siz) {
			if (pos + 2 - 1 >= line_siz)
				break;
			try {
				c = (Lim.getchar(mlMp, start + pos + 1) << 8) | Lim.getchar(mlMp, start + pos);
				pos++;
				pos++;
			} catch (JavaCatExceptions e2) {
				return;
			}

			if (c < ' ') {
				if (c == '\r')
					continue;
			} else if (c == '&') {
				// On a match, the len[0] bytes of the entity name after '&' are skipped; otherwise
				// the '&' stays.
				int e = entity(s, start + pos, line_siz - pos, len);
				if (e != 0) {
					c = e;
					pos += len[0];
				}
			}
			mlMp.mp_set(c);
		}
		return;
	}

	/**
	 * Parallel to et_code: entry i, in two-byte form, maps to et_code[i]. Both arrays must keep
	 * the same order and the same length of six.
	 */
	private static final byte[][] et_str = { { 'l', 0, 't', 0, ';', 0 }, { 'g', 0, 't', 0, ';', 0 },
			{ 'a', 0, 'm', 0, 'p', 0, ';', 0 }, { 'a', 0, 'p', 0, 'o', 0, 's', 0, ';', 0 },
			{ 'q', 0, 'u', 0, 'o', 0, 't', 0, ';', 0 }, { 'n', 0, 'b', 0, 's', 0, 'p', 0, ';', 0 }, };

	private static final int et_code[] = { '<', '>', '&', '\'', '"', ' ', };

	/**
	 * Tries the entries in order, each only if it fits in max bytes. Returns the first match's
	 * code with its byte length in len[0], or 0 with len[0] set to 0 when none matches.
	 */
	public int entity(byte[] s, int start, int max, int[] len) {
		int c;

		len[0] = 0;

		for (int i = 0; i < et_str.length; i++) {
			if (et_str[i].length <= max) {
				if (0 == Clib.memcmp(s, start, et_str[i], 0, et_str[i].length)) {
					len[0] = et_str[i].length;
					c = et_code[i];
					return (c);
				}
			}
		}
		return (0);
	}
}
