package jp.co.fentero.javacat.Mpdf;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import jp.co.fentero.javacat.Include2.InterMpdf;

/**
 * Reads the tokens of the PDF object syntax from a stream. Names and strings are stored with a
 * trailing 0 that their length counts; commands are stored without it.
 */
public class Tokenizer implements InterMpdf {

	/** 1 for PDF white space, 2 for a delimiter, 0 for a regular character */
	static byte[] Dhkpdf_character_map = new byte[256];
	static {
		byte[] space = { 0, 9, 10, 12, 13, 32 };
		for (int i = 0; i < space.length; i++) Dhkpdf_character_map[space[i]] = 1;
		String delim = "()<>[]{}/%";
		for (int i = 0; i < delim.length(); i++) Dhkpdf_character_map[delim.charAt(i)] = 2;
	}

	private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]{1,9}");
	private static final Pattern REAL = Pattern.compile("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)");

	private Tokenizer() {
	}

	/**
	 * Returns the next token, built in reuse where its class fits, or null at the end of input.
	 * Only the word "stream" is consumed, not the line end after it.
	 */
	static T_Object getToken(T_Stream str, T_Object reuse) {
		int c;
		if (reuse == null) reuse = new T_Object();
		do {
			c = str.GetC();
			if (c == '%') {
				while (c != -1 && c != '\n' && c != '\r') c = str.GetC();
			}
			if (c == -1) return null;
		} while (Dhkpdf_character_map[c] == 1);

		switch (c) {
		case '(':
			return literalString(str, reuse);
		case '/':
			return name(str, reuse);
		case '<':
			c = str.GetC();
			if (c == '<') return command(reuse, "<<");
			if (c != -1) str.UngetC(c);
			return hexString(str, reuse);
		case '>':
			c = str.GetC();
			if (c == '>') return command(reuse, ">>");
			if (c != -1) str.UngetC(c);
			return command(reuse, ">");
		case ')':
		case '[':
		case ']':
		case '{':
		case '}':
			return command(reuse, String.valueOf((char) c));
		}

		Buf word = new Buf();
		while (c != -1 && Dhkpdf_character_map[c] == 0) {
			word.add(c);
			c = str.GetC();
		}
		if (c != -1) str.UngetC(c);
		String s = new String(word.b, 0, word.n, StandardCharsets.ISO_8859_1);
		if (INTEGER.matcher(s).matches()) return T_ObjectInteger.Reset(reuse, Integer.parseInt(s));
		if (REAL.matcher(s).matches()) return T_ObjectReal.Reset(reuse, Double.parseDouble(s));
		if (s.equals("true")) return T_ObjectBoolean.Reset(reuse, 1);
		if (s.equals("false")) return T_ObjectBoolean.Reset(reuse, 0);
		if (s.equals("null")) return T_ObjectNull.Reset(reuse);
		return T_ObjectCommand.Reset(reuse, word.terminated(0), word.n);
	}

	private static T_Object command(T_Object reuse, String cmd) {
		Buf b = new Buf();
		for (int i = 0; i < cmd.length(); i++) b.add(cmd.charAt(i));
		return T_ObjectCommand.Reset(reuse, b.terminated(0), b.n);
	}

	private static T_Object name(T_Stream str, T_Object reuse) {
		Buf b = new Buf();
		int c = str.GetC();
		while (c != -1 && Dhkpdf_character_map[c] == 0) {
			if (c == '#') {
				int h = hexValue(str.GetC());
				int l = hexValue(str.GetC());
				if (h >= 0 && l >= 0) c = h * 16 + l;
			}
			b.add(c);
			c = str.GetC();
		}
		if (c != -1) str.UngetC(c);
		return T_ObjectName.Reset(reuse, b.terminated(1), b.n + 1);
	}

	private static T_Object literalString(T_Stream str, T_Object reuse) {
		Buf b = new Buf();
		int depth = 1;
		int c;
		while ((c = str.GetC()) != -1) {
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (--depth == 0) break;
			} else if (c == '\r') {
				// an end of line in the string is a single line feed
				c = str.GetC();
				if (c != '\n' && c != -1) str.UngetC(c);
				c = '\n';
			} else if (c == '\\') {
				c = str.GetC();
				if (c == -1) break;
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case '\r':
					// a backslash at the end of a line continues the string
					c = str.GetC();
					if (c != '\n' && c != -1) str.UngetC(c);
					continue;
				case '\n':
					continue;
				default:
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int i = 0; i < 2; i++) {
							c = str.GetC();
							if (c < '0' || c > '7') {
								if (c != -1) str.UngetC(c);
								break;
							}
							v = v * 8 + c - '0';
						}
						c = v & 0xff;
					}
					break;
				}
			}
			b.add(c);
		}
		return T_ObjectString.Reset(reuse, b.terminated(1), b.n + 1);
	}

	private static T_Object hexString(T_Stream str, T_Object reuse) {
		Buf b = new Buf();
		int c, v, half = -1;
		while ((c = str.GetC()) != -1 && c != '>') {
			if ((v = hexValue(c)) < 0) continue;
			if (half < 0) {
				half = v;
			} else {
				b.add(half * 16 + v);
				half = -1;
			}
		}
		// an odd last digit is followed by 0
		if (half >= 0) b.add(half * 16);
		return T_ObjectString.Reset(reuse, b.terminated(1), b.n + 1);
	}

	private static int hexValue(int c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		return -1;
	}

	/** growing byte buffer of a token */
	private static class Buf {
		byte[] b = new byte[64];
		int n = 0;

		void add(int c) {
			if (n == b.length) b = Util.expandTable(b, n, n * 2);
			b[n++] = (byte) c;
		}

		/** a new array of the bytes and a 0, with spare more zero bytes after it */
		byte[] terminated(int spare) {
			byte[] r = new byte[n + 1 + spare];
			System.arraycopy(b, 0, r, 0, n);
			return r;
		}
	}
}
