/*
 * Static helpers read unsigned little-endian 16- and 32-bit values from byte arrays and compare
 * byte runs as unsigned values. Instance methods write two-byte markers and widen text into
 * big-endian two-byte units. Signed bytes are lifted into 0–255 by abs before use, so comparisons
 * and assembled values never see negative bytes. Reads past an array's end leave zero or the
 * previous value in place instead of indexing out of range.
 */
package jp.co.fentero.javacat.Ltf;

/**
 * <pre>
 * 文字列比較モジュール
 * 符号なしbyteで比較
 * </pre>
 */
public class Str {
	private static final String className = "Str";

	/**
	 *<pre>
	 * 文字列比較(単文字)
	 *</pre>
	 */
	public int ncmp(byte[] a, int ioff, byte[] b, int hikazu, int len) {
		// Compares up to len bytes of a from ioff against b from hikazu and returns the difference
		// of the first unequal pair, or of the last pair read, so 0 means equal. A side whose
		// index runs past its array keeps its previous value: a={1,2}, b={1} gives x=2, y=1 at i=1
		// and returns 1.
		int x, y;
		x = y = 0;
		for (int i = 0; i < len; i++) {
			if ((i + ioff) < a.length)
				x = abs(a[i + ioff]);
			if ((i + hikazu) < b.length)
				y = abs(b[i + hikazu]);
			if (x != y)
				break;
		}
		return x - y;
	}

	/**
	 *<pre>
	 * 文字列比較(比較先はint配列)
	 *</pre>
	 */
	public static final int intcmp(byte[] a, int ioff, int[] b, int len) {
		int x, y;
		x = y = 0;

		// Once i passes b's end the mismatch test is off, so bytes of a beyond b's length never
		// count and the result is 0.
		for (int i = 0; i < len; i++) {
			if ((i + ioff) < a.length)
				x = abs(a[i + ioff]);
			if (i < b.length)
				y = b[i];
			if ((x != y) && (i < b.length))
				return x - y;
		}
		return 0;
	}

	/**
	 * 文字列からshortを返す(enlittle)
	 */
	public static final int retshort(byte[] a, int off) {
		int x;
		byte i, j;
		x = i = j = 0;
		if (off + 1 < a.length) {
			i = a[off + 0];
			j = a[off + 1];
			// Little-endian: bytes {0x34, 0x12} give 0x1234. If fewer than two bytes remain from
			// off, the result is 0.
			x = (abs(i) << 0) + (abs(j) << 8);
		}
		return x;
	}

	/**
	 * 文字列からshortを返す(char[])
	 */
	public static final short retshort(char[] a, int off) {
		int i, j, x;
		x = i = j = 0;
		if (off + 1 < a.length) {
			i = a[off + 0];
			j = a[off + 1];
			x = (i << 0) + (j << 8);
		}
		return (short) x;
	}

	/**
	 * 文字列からlong(4byte)を返す(enlittle)
	 */
	public static final int retlong(byte[] a, int off) {
		int x, z;
		byte i, j, k, l;
		x = z = i = j = k = l = 0;

		if ((off + 3) < a.length) {
			i = a[off + 0];
			j = a[off + 1];
			k = a[off + 2];
			l = a[off + 3];
			// Bytes {1,0,0,0x80} give 1 + (128<<24), which overflows int to a negative number;
			// abs(int) recovers the unsigned value.
			x = (abs(i) << 0) + (abs(j) << 8) + (abs(k) << 16) + (abs(l) << 24);
		}
		return x;
	}

	/**
	 * unsignedに変換
	 */
	public static final int abs(byte a) {
		int x;
		if (a < 0)
			x = a + 256;
		else
			x = a;
		return x;
	}

	public static final long abs2(byte a) {
		long x;
		if (a < 0)
			x = a + 256;
		else
			x = a;
		return x;
	}

	/**
	 * 2byteunsignedに変換
	 */
	public static final int abs(char a) {
		int x;
		int i, j;
		i = j = 0;
		i = abs((byte) (a >> 8));
		j = abs((byte) a);
		x = (i << 8) + j;
		return a;
	}

	/**
	 * 4byteunsignedに変換
	 */
	public static final long abs(int a) {
		long x = 0;
		// Rebuilds the 32 bits byte by byte through abs2, so the long holds them unsigned: -1
		// becomes 4294967295.
		for (int i = 3; i >= 0; i--) {
			x |= (abs2((byte) (a >> (8 * i)))) << (8 * i);
		}
		return x;
	}

	/*** overset section ***/
	/** no=0x00,0x0a **/
	public void set_cr(byte[] a, int off) {
		if ((off + 1) < a.length) {
			a[off] = 0;
			a[off + 1] = 10;
		}
	}

	/** no=0x00,0x2c **/
	public void set_comma(byte[] a, int off) {
		if ((off + 1) < a.length) {
			a[off] = 0;
			a[off + 1] = 44;
		}
	}

	/** ucs2uxへ変換 : u is unsigned**/
	public void swap_u2u(byte[] a, int x, byte[] b, int y, int len) {
		int z = y;
		int k = len;
		int t;
		try {
			while (len > 0) {
				// Stops once fewer than two of the len source bytes, counted from the original y,
				// remain.
				if (y + 2 > z + k)
					break;
				t = retshort(b, y);
				// Control codes below 32 become 10. Each unit is written high byte first, the
				// reverse of the little-endian read.
				if (t < 32)
					t = 10;
				a[x++] = (byte) (t >> 8 & 0xff);
				a[x++] = (byte) (t & 0xff);
				y += 2;
				len -= 2;
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/** ascii から ux へ変換**/
	public void swap_a2u(byte[] a, int x, byte[] b, int y, int len) {
		int t;
		try {
			while (len > 0) {
				// Each source byte becomes a two-byte unit whose high byte is 0, so a needs 2*len
				// bytes from x.
				t = abs(b[y++]);
				if (t < 32)
					t = 10;
				a[x++] = (byte) (t >> 8 & 0xff);
				a[x++] = (byte) (t & 0xff);
				len--;
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

}
