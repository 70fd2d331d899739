package jp.co.fentero.javacat.Lconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

import jp.co.fentero.javacat.Dtf.Dhktf;

/**
 * Character codes the way Dtest runs them: Dhktf has Mcc guess the input code and Jis convert it
 * to UCS through the Ccc tables and Dpucc; Dhkmcc then writes the -o code as Dtest.buf_out does.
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

	/** Dtest.buf_out: the length pass, the conversion pass, then char2byte. */
	private static byte[] output(String s, char oflag) {
		Dhkmcc cc = new Dhkmcc();
		char[] data = s.toCharArray();
		int ucho = data.length * 2;
		int sz = oflag == 's' ? cc.ucslen2sjis(data, 0, ucho) : oflag == 'e' ? cc.ucslen2euc(data, 0, ucho)
				: oflag == 'j' ? cc.ucslen2jis(data, 0, ucho) : oflag == 'u' ? cc.ucslen2unicode(data, 0, ucho)
				: cc.ucslen2utf8(data, 0, ucho);
		char[] out = new char[sz];
		switch (oflag) {
		case 's': cc.ucs2sjis(data, 0, ucho, out); break;
		case 'e': cc.ucs2euc(data, 0, ucho, out); break;
		case 'j': cc.ucs2jis(data, 0, ucho, out); break;
		case 'u': cc.ucs2unicode(data, 0, ucho, out); break;
		default: cc.ucs2utf8(data, 0, ucho, out); break;
		}
		byte[] b = new byte[sz];
		cc.char2byte(out, sz, b);
		return b;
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

	@Test
	public void eachOutputCodeWritesItsBytes() {
		String s = "漢ｱa\n";
		assertArrayEquals(bytes(0x8a, 0xbf, 0xb1, 'a', '\r', '\n'), output(s, 's'));
		assertArrayEquals(bytes(0xb4, 0xc1, 0x8e, 0xb1, 'a', '\n'), output(s, 'e'));
		assertArrayEquals(bytes(0x1b, '$', 'B', 0x34, 0x41, 0x1b, '(', 'I', 0x31, 0x1b, '(', 'J', 'a', '\n'),
				output(s, 'j'));
		assertArrayEquals(bytes(0xff, 0xfe, 0x22, 0x6f, 0x71, 0xff, 'a', 0, '\r', 0, '\n', 0), output(s, 'u'));
		assertArrayEquals(bytes(0xe6, 0xbc, 0xa2, 0xef, 0xbd, 0xb1, 'a', '\r', '\n'), output(s, '8'));
	}

	/** A JIS X 0213 base+mark pair and U+2000B become one internal code each and come back whole. */
	@Test
	public void jisX0213PairAndNonBmpCharacterRoundTrip() throws Exception {
		String s = "\u304b\u309a\ud840\udc0b\n";
		String text = extract(s.getBytes("UTF-8"), '8');
		assertEquals("\uf1a0\uf1b9\n", text);
		assertEquals(new String(s.replace("\n", "\r\n").getBytes("UTF-8"), "ISO-8859-1"),
				new String(output(text, '8'), Charset.forName("ISO-8859-1")));
	}
}
