package jp.co.fentero.javacat.Lconv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.fentero.javacat.Dtf.Dhktf;

/**
 * Character codes the way Dtest runs them: Dhktf has Mcc guess the input code and Jis convert it
 * to UCS through the Ccc tables and Dpucc. DtestTest writes the -o codes through Dtest.buf_out.
 */
public class MccTest {
	private static final String TEXT = "漢字かなカナｶﾅ abc\n";

	/** Dtest's calls from init to getData (init gives -1 without a licence). */
	private static String extract(byte[] in, char fflag) throws Exception {
		Dhktf d = new Dhktf(in, in.length);
		d.init("conf/javacat.properties");
		d.open();
		int ret = d.detect_type(0, fflag, 0);
		d.read_text(ret);
		String s = new String(d.getData(), 0, d.getSize());
		d.close();
		return s;
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	@Test
	public void eachInputCodeGivesTheSameText() throws Exception {
		assertEquals("SJIS", TEXT, extract(TEXT.getBytes("MS932"), '\0'));
		assertEquals("EUC", TEXT, extract(TEXT.getBytes("EUC-JP"), '\0'));
		byte[] jis = bytes(0x1b, '$', 'B', 0x34, 0x41, 0x3b, 0x7a, 0x24, 0x2b, 0x24, 0x4a, 0x25, 0x2b, 0x25, 0x4a,
				0x1b, '(', 'I', 0x36, 0x45, 0x1b, '(', 'B', ' ', 'a', 'b', 'c', '\n');
		assertEquals("JIS", TEXT, extract(jis, '\0'));
		assertEquals("UTF-8", TEXT, extract(TEXT.getBytes("UTF-8"), '8'));
		byte[] le = TEXT.getBytes("UTF-16LE");
		byte[] bom = new byte[le.length + 2];
		bom[0] = (byte) 0xff;
		bom[1] = (byte) 0xfe;
		System.arraycopy(le, 0, bom, 2, le.length);
		assertEquals("UTF-16", TEXT, extract(bom, '\0'));
	}

	/** A JIS X 0213 base+mark pair and U+2000B become one internal code each (DtestTest writes them back). */
	@Test
	public void jisX0213PairAndNonBmpCharacterAsInternalCodes() throws Exception {
		assertEquals("\uf1a0\uf1b9\n", extract("\u304b\u309a\ud840\udc0b\n".getBytes("UTF-8"), '8'));
	}
}
