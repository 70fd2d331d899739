/*
 * Bounds-checked reads of fixed-width values from the read buffer an Mp holds in lim_buf, limited
 * by lim_size, plus one reader that works on a bare byte array. A caller first installs the buffer
 * with one of the init methods. Each getter then throws JavaCatExceptions for any start offset
 * whose whole value would not fit below the limit, and each matching check method applies the
 * identical bound but returns false, so a caller can test without catching. getshort, getlong,
 * getlong2, getlong3 and getdouble read little-endian, and getslong reads big-endian.
 */
package jp.co.fentero.javacat.Dtf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Include.InterDhktf;
import jp.co.fentero.javacat.Ltf.Str;

public class Lim implements InterDhktf {

	private static String className = "Lim";

	// limitにバッファとサイズを設定する
	@SuppressWarnings("unused")
	final public static void init(Mp mp, byte[] buf, int size) {

		// lim_buf is replaced on every call, but lim_size only when size is positive, so a size of
		// 0 or less keeps the previous limit for all later bounds checks.
		mp.lim_buf = buf;
		if (size > 0)
			mp.lim_size = size;
	}

	@SuppressWarnings("unused")
	// 読み込み用バッファを確保する
	final public static void init(Mp mp, byte[] buf, int pos, int len) {

		// With len 0 or less nothing happens and lim_buf and lim_size keep their earlier values.
		// Otherwise the len bytes from pos go into a new array, so later writes to buf do not
		// reach the Mp, and System.arraycopy throws IndexOutOfBoundsException if pos + len runs
		// past buf.
		if (len > 0) {
			byte[] tempBuffer = new byte[len];
			System.arraycopy(buf, pos, tempBuffer, 0, len);

			init(mp, tempBuffer, len);
		}
	}

	// getchar()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetchar(Mp mp, int ilen,
			final String fileName) {

		// Same bound as getchar, and fileName is not used. A one-byte read needs ilen in
		// 0..lim_size-1, so with lim_size 0 every offset fails.
		if (!(0 <= ilen && ilen <= mp.lim_size - 1)) {
			return false;
		}
		return true;
	}

	// 指定されたバッファから任意の位置から1バイト取り出す
	@SuppressWarnings("unused")
	final public static int getchar(Mp mp, int ilen) throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 1)) {
			throw new JavaCatExceptions("Limit Over: " + "getchar(cap=?, pos="
					+ ilen + ");");
		}
		return Str.abs(mp.lim_buf[ilen]);
	}

	// getshort()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetshort(Mp mp, int ilen,
			final String fileName) {

		// Two bytes are needed: with lim_size 10 the last valid start is 8, which reads bytes 8
		// and 9.
		if (!(0 <= ilen && ilen <= mp.lim_size - 2)) {
			return false;
		}
		return true;
	}

	// 指定バッファからint型の値を取り出す
	@SuppressWarnings("unused")
	final public static int getshort(Mp mp, int ilen) throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 2)) {
			throw new JavaCatExceptions("Limit Over: " + "getshort(cap=?, pos="
					+ ilen + ");");
		}
		// Little-endian: the byte at ilen + 1 fills bits 8-15 and the byte at ilen fills bits 0-7,
		// each first passed through Str.abs.
		return ((Str.abs(mp.lim_buf[ilen + 1]) << 8) | (Str
				.abs(mp.lim_buf[ilen + 0])));
	}

	// getlong()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetlong(Mp mp, int ilen,
			final String fileName) {

		// Four bytes need room, so the highest start is lim_size - 4; when lim_size is below 4 the
		// upper bound is negative and every offset is rejected.
		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			return false;
		}
		return true;
	}

	// getlong()
	@SuppressWarnings("unused")
	final public static int getlong(Mp mp, int ilen) throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			throw new JavaCatExceptions("Limit Over: " + "getlong(cap=?, pos="
					+ ilen + ");");
		}
		// Little-endian assembly: ilen + 3 supplies bits 24-31 and ilen supplies bits 0-7.
		return ((Str.abs(mp.lim_buf[ilen + 3])) << 24)
				| ((Str.abs(mp.lim_buf[ilen + 2])) << 16)
				| ((Str.abs(mp.lim_buf[ilen + 1])) << 8)
				| ((Str.abs(mp.lim_buf[ilen + 0])) << 0);
	}

	// getlong2()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetlong2(byte[] buf, int ilen,
			final String fileName) throws JavaCatExceptions {
		// 4byteの幅が必要なので
		if (!(0 <= ilen && ilen <= buf.length - 4)) {
			return false;
		}
		return true;
	}

	// getlong2()
	// 指定されたバッファから4byteを取得する
	@SuppressWarnings("unused")
	final public static int getlong2(byte[] buf, int ilen)
			throws JavaCatExceptions {
		// Unlike getlong, this reads from the given array and is bounded by its own length rather
		// than mp.lim_size, so it needs no prior init.
		if (!(0 <= ilen && ilen <= buf.length - 4)) {
			throw new JavaCatExceptions("Limit Over: "
					+ "getlong(cap=?, pos=" + ilen + ");");
		}
		return (Str.abs(buf[ilen + 3]) << 24) | (Str.abs(buf[ilen + 2]) << 16)
				| (Str.abs(buf[ilen + 1]) << 8) | (Str.abs(buf[ilen + 0]) << 0);
	}

	// getslong()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetslong(Mp mp, int ilen,
			final String fileName) {

		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			return false;
		}
		return true;
	}

	// 4byteをbig endianで取得する
	@SuppressWarnings("unused")
	final public static int getslong(Mp mp, int ilen) throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			throw new JavaCatExceptions("Limit Over: "
					+ "getslong(cap=?, pos=" + ilen + ");");
		}
		// Big-endian, the reverse of getlong: the byte at ilen fills bits 24-31 and ilen + 3 fills
		// bits 0-7.
		return ((Str.abs(mp.lim_buf[ilen + 0])) << 24)
				| ((Str.abs(mp.lim_buf[ilen + 1])) << 16)
				| ((Str.abs(mp.lim_buf[ilen + 2])) << 8)
				| ((Str.abs(mp.lim_buf[ilen + 3])));
	}

	// getlong3()の安全性チェック
	@SuppressWarnings("unused")
	public static boolean checkGetlong3(Mp mp, int ilen,
			final String fileName) {

		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			return false;
		}
		return true;
	}

	// バッファをunsignedしlongをlittle endianで求める
	@SuppressWarnings("unused")
	final public static long getlong3(Mp mp, int ilen) throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 4)) {
			throw new JavaCatExceptions("Limit Over: "
					+ "getslong(cap=?, pos=" + ilen + ");");
		}
		// Same little-endian order as getlong, but each byte goes through Str.abs2 and the result
		// is a long.
		return ((Str.abs2(mp.lim_buf[ilen + 3])) << 24)
				| ((Str.abs2(mp.lim_buf[ilen + 2])) << 16)
				| ((Str.abs2(mp.lim_buf[ilen + 1])) << 8)
				| ((Str.abs2(mp.lim_buf[ilen + 0])));
	}

	/**
	 * Eight-byte bound matching getdouble; fileName is not used.
	 */
	@SuppressWarnings("unused")
	public static boolean checkGetdouble(Mp mp, int ilen,
			final String fileName) {

		if (!(0 <= ilen && ilen <= mp.lim_size - 8)) {
			return false;
		}
		return true;
	}

	// getdoubleを行う。
	@SuppressWarnings("unused")
	final public static double getdouble(Mp mp, int ilen)
			throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - 8)) {
			throw new JavaCatExceptions("Limit Over: "
					+ "getdouble(cap=?, pos="
					+ ilen + ");");
		}
		long longbits = 0;
		// The loop runs from the highest offset down and shifts left by 8 before each byte, so
		// ilen + 7 ends in bits 56-63 and ilen in bits 0-7. Negative bytes get 256 added so the
		// sign does not spread into the upper bits. Example: bytes 00 00 00 00 00 00 F0 3F give
		// 0x3FF0000000000000, which longBitsToDouble turns into 1.0.
		for (int i = 7; i >= 0; i--) {
			longbits <<= 8;
			byte byteVal = mp.lim_buf[ilen + i];
			longbits |= (byteVal < 0) ? (long) (byteVal + 256) : byteVal;
		}
		return Double.longBitsToDouble(longbits);
	}

	// 指定バッファからint型の配列の大きさだけ値を取り出す
	@SuppressWarnings("unused")
	public static boolean checkGetvalue(Mp mp, int ilen,
			int[] interArray, final String fileName) {

		// An empty interArray passes for any ilen from 0 to lim_size.
		if (!(0 <= ilen && ilen <= mp.lim_size - interArray.length)) {
			return false;
		}
		return true;
	}

	// 指定バッファからint型の配列の大きさだけ値を取り出す
	@SuppressWarnings("unused")
	final public static void getvalue(Mp mp, int ilen, int[] interArray)
			throws JavaCatExceptions {
		if (!(0 <= ilen && ilen <= mp.lim_size - interArray.length)) {
			throw new JavaCatExceptions("Limit Over: "
					+ "getvalue(cap=?, pos=" + ilen + ");");
		}
		// Copies interArray.length bytes starting at ilen, one element per byte, each through
		// Str.abs; the reverse order of filling does not change the result.
		for (int i = interArray.length - 1; i >= 0; i--) {
			interArray[i] = Str.abs(mp.lim_buf[ilen + i]);
		}
	}

	/**
	 * Returns 0 when the arg2 bytes from arg1 lie inside the buffer, else -1. arg1 must be a valid
	 * index, arg2 at least 1, and arg1 + arg2 at most lim_size, while arg1 + arg2 >= 0 rejects
	 * sums that wrapped past Integer.MAX_VALUE. With lim_size 10, (9, 1) and (0, 10) give 0 and
	 * (9, 2) gives -1.
	 */
	final public static int pos_chk(Mp mp, int arg1, int arg2) {

		// pos=0, pos=mp_size-1は構わない
		if (arg1 >= 0 && arg1 < mp.lim_size && arg2 >= 1
				&& arg2 <= mp.lim_size && arg1 + arg2 >= 0
				&& arg1 + arg2 <= mp.lim_size) {
			return (0);
		} else {
			return (-1);
		}
	}

} // Lim End
