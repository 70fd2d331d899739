package jp.co.fentero.javacat.Lconv;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Mcc.CodeCheck: 1 Shift_JIS, 2 EUC-JP, 3 JIS, 4 UTF-16 (BOM), 5 UTF-8, 0 unknown; the flag is
 * Dtest's -f letter.
 */
public class CodeCheckTest {

	private static int check(byte[] b, int flag) {
		Mcc m = new Mcc(flag);
		return m.CodeCheck(b, b.length, 0, new int[2]);
	}

	private static int check(String file) throws Exception {
		return check(Files.readAllBytes(Paths.get("src/test/resources/text/" + file)), 0);
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	@Test
	public void utf8WithAndWithoutBom() throws Exception {
		assertEquals(5, check("utf8.txt"));
		assertEquals(5, check("utf8bom.txt"));
	}

	/** EUC before Shift_JIS unless a CR follows; -f picks a code that fits; a cut or bad byte drops it. */
	@Test
	public void priority() throws Exception {
		assertEquals(1, check(bytes(0xa5, 0xa2, 0xa5, 0xa4, '\r', '\n'), 0));
		assertEquals(1, check(Files.readAllBytes(Paths.get("src/test/resources/text/sjis.txt")), 'e'));
		byte[] ascii = "abc\n".getBytes("US-ASCII");
		assertEquals(2, check(ascii, 0));
		assertEquals(3, check(ascii, 'j'));
		assertEquals(5, check(ascii, '8'));
		assertEquals(1, check(bytes('a', 0xb1), 0));
		assertEquals(0, check(bytes('a', 0x80, 'b'), 0));
	}
}
