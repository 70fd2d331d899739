package jp.co.fentero.javacat.Mpdf;

import java.nio.charset.Charset;

/**
 * The ToUnicode maps of the predefined simple-font encodings. Each call gives a new map of the
 * 256 codes, which its font may change and delete.
 */
public class ToUnicodeMaps {

	/** StandardEncoding from code 161 on, "-" where it has no glyph */
	private static final String STANDARD_HIGH = "exclamdown cent sterling fraction yen florin section"
		+ " currency quotesingle quotedblleft guillemotleft guilsinglleft guilsinglright fi fl - endash"
		+ " dagger daggerdbl periodcentered - paragraph bullet quotesinglbase quotedblbase quotedblright"
		+ " guillemotright ellipsis perthousand - questiondown - grave acute circumflex tilde macron breve"
		+ " dotaccent dieresis - ring cedilla - hungarumlaut ogonek caron emdash - - - - - - - - - - - - - -"
		+ " - - AE - ordfeminine - - - - Lslash Oslash OE ordmasculine - - - - - ae - - - dotlessi - -"
		+ " lslash oslash oe germandbls";

	private ToUnicodeMaps() {
	}

	public static T_ToUnicode getWinAnsiEncoding() {
		return fromCharset("windows-1252");
	}

	public static T_ToUnicode getMacRomanEncoding() {
		return fromCharset("x-MacRoman");
	}

	public static T_ToUnicode getStandardEncoding() {
		int[] map = new int[256];
		for (int c = 32; c < 127; c++) map[c] = c;
		map['\''] = 0x2019;
		map['`'] = 0x2018;
		String[] high = STANDARD_HIGH.split(" ");
		for (int i = 0; i < high.length; i++) {
			for (int j = 0; T_NameToUnicodeMap.name[j] != null; j++) {
				if (T_NameToUnicodeMap.name[j].equals(high[i])) map[161 + i] = T_NameToUnicodeMap.u[j];
			}
		}
		return fromTable(map);
	}

	/**
	 * MacExpertEncoding's glyphs are small capitals, old-style figures and the like; they are
	 * given the plain characters they stand for.
	 */
	public static T_ToUnicode getMacExpertEncoding() {
		int[] map = new int[256];
		String plain = " ,-.0123456789:;abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < plain.length(); i++) map[plain.charAt(i)] = plain.charAt(i);
		map['/'] = 0x2044;
		return fromTable(map);
	}

	private static T_ToUnicode fromCharset(String charset) {
		int[] map = new int[256];
		byte[] codes = new byte[256];
		for (int c = 0; c < 256; c++) codes[c] = (byte) c;
		String s = new String(codes, Charset.forName(charset));
		// control codes and codes the charset leaves undefined map to nothing
		for (int c = 32; c < 256; c++) map[c] = (s.charAt(c) == 0xfffd) ? 0 : s.charAt(c);
		return fromTable(map);
	}

	private static T_ToUnicode fromTable(int[] map) {
		T_ToUnicode u = ToUnicode.New(null, null);
		u.map = map;
		u.map_size = map.length;
		return u;
	}
}
