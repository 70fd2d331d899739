package jp.co.fentero.javacat.Lbase;

/**
 * ASCII 文字列・バイト列の検索と変換。
 * 「見つからない」ときは、Mcc.look_for_a_char や Ucs.look_for_a_short と同じく
 * 与えられた長さ(len)を返す。
 */
public class Asc
{

	/* 区切り文字列(separator)までの長さ。なければ len */
	public int look_for_a_separator(String str, int off, int len, String separator) {
		int i = str.indexOf(separator, off);
		if (i < 0 || i - off > len)
			return len;
		return i - off;
	}

	/* str が name(ファイル名)を指していれば 0、そうでなければ -1 */
	public int check_string(String str, String name) {
		if (str.equals(name) || str.endsWith("/" + name) || str.endsWith("\\" + name))
			return 0;
		return -1;
	}

	/* 改行(CR/LF)までの長さ。なければ len */
	public int look_for_newline(byte[] buf, int off, int len) {
		int i;
		for (i = 0; i < len && off + i < buf.length; i++) {
			if (buf[off + i] == '\r' || buf[off + i] == '\n')
				return i;
		}
		return len;
	}

	/* off から続く改行(CR/LF, 空行を含む)のバイト数 */
	public int look_for_nlskip(byte[] buf, int off, int len) {
		int i;
		for (i = 0; i < len && off + i < buf.length; i++) {
			if (buf[off + i] != '\r' && buf[off + i] != '\n')
				break;
		}
		return i;
	}

	/* 文字 c の位置(off からの相対)。なければ len */
	public int look_for_a_char(byte[] buf, int off, int len, int c) {
		int i;
		for (i = 0; i < len && off + i < buf.length; i++) {
			if (buf[off + i] == (byte)c)
				return i;
		}
		return len;
	}

	public int look_for_a_char(String str, int off, int len, char c) {
		int i;
		for (i = 0; i < len && off + i < str.length(); i++) {
			if (str.charAt(off + i) == c)
				return i;
		}
		return len;
	}

	/* 英小文字を大文字にする(先頭 len バイト) */
	public void toupper(byte[] buf, int len) {
		for (int i = 0; i < len && i < buf.length; i++) {
			if (buf[i] >= 'a' && buf[i] <= 'z')
				buf[i] -= 'a' - 'A';
		}
	}

	/* 先頭 len 文字を英小文字にした文字列 */
	public static String tolower(String str, int len) {
		if (len > str.length())
			len = str.length();
		return str.substring(0, len).toLowerCase(java.util.Locale.ROOT) + str.substring(len);
	}

	/* buf[off] から len バイトを英小文字にした新しい配列(配列の外は 0) */
	public static byte[] tolower(byte[] buf, int off, int len) {
		byte[] r = new byte[len];
		for (int i = 0; i < len && off + i < buf.length; i++) {
			byte b = buf[off + i];
			r[i] = (b >= 'A' && b <= 'Z') ? (byte)(b + ('a' - 'A')) : b;
		}
		return r;
	}

	/* 文字列 str の位置(off からの相対)。なければ len */
	public int look_for_string(byte[] buf, int off, int len, String str) {
		return look_for(buf, off, len, str, false);
	}

	/* 大文字小文字を区別せずに look_for_string */
	public int look_for_string_lower(byte[] buf, int off, int len, String str) {
		return look_for(buf, off, len, str.toLowerCase(java.util.Locale.ROOT), true);
	}

	private int look_for(byte[] buf, int off, int len, String str, boolean lower) {
		int n = str.length();
		for (int i = 0; i + n <= len && off + i + n <= buf.length; i++) {
			int j;
			for (j = 0; j < n; j++) {
				byte b = buf[off + i + j];
				if (lower && b >= 'A' && b <= 'Z')
					b += 'a' - 'A';
				if (b != (byte)str.charAt(j))
					break;
			}
			if (j == n)
				return i;
		}
		return len;
	}

	/* 先頭 len 文字の数値(0x.. は16進, それ以外は10進)。数字でなければそこまで */
	public short get_number(String str, int len) {
		int i = 0, base = 10, v = 0;
		if (len > str.length())
			len = str.length();
		while (i < len && (str.charAt(i) == ' ' || str.charAt(i) == '\t'))
			i++;
		if (i + 1 < len && str.charAt(i) == '0' && (str.charAt(i + 1) == 'x' || str.charAt(i + 1) == 'X')) {
			base = 16;
			i += 2;
		}
		for (; i < len; i++) {
			int d = Character.digit(str.charAt(i), base);
			if (d < 0)
				break;
			v = v * base + d;
		}
		return (short)v;
	}

	/* 1バイト1文字の文字列 */
	public String toString(byte[] buf, int len) {
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = (char)(buf[i] & 0xff);
		return new String(c);
	}

	/* off から len 文字の行にある空白区切りの項目の数(3まで) */
	public int get_tripple(String str, int off, int len) {
		int end = Math.min(off + len, str.length());
		if (off >= end)
			return 0;
		String[] w = str.substring(off, end).trim().split("[ \t]+");
		if (w.length == 1 && w[0].length() == 0)
			return 0;
		return Math.min(w.length, 3);
	}
}
