package jp.co.fentero.javacat.Mpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import jp.co.fentero.javacat.Dtf.Dhktf;

import org.junit.Test;

/**
 * PDF text and properties through Dhktf, as Dtest drives it, behind the licence check; then the
 * tokenizer and the decryption rules they rest on. The samples and their maker, make_samples.py,
 * are in src/test/resources/pdf/.
 */
public class PdfTest {
	private static final String CONF = "conf/javacat.properties";
	private static final String DIR = "src/test/resources/pdf/";
	private static final String HELLO = "Hello World\nSecond line\n";

	/** Dtest's steps after init; flag is its openflag (1 for -p). A failed detection gives "type N". */
	private static String read(Dhktf d, int flag) throws Exception {
		int type = d.detect_type(flag, 0, 0);
		if (type <= 0) return "type " + type;
		assertEquals(0, d.read_text(type));
		return new String(d.getData(), 0, d.getSize());
	}

	private static String text(String file, String pw, int flag) throws Exception {
		Dhktf d = new Dhktf(DIR + file);
		assertEquals(-1, d.init(CONF));
		assertTrue((pw == null ? d.open() : d.open(pw, pw.length())) > 0);
		return read(d, flag);
	}

	@Test
	public void libreOfficeEmbeddedSubsetFonts() throws Exception {
		String s = text("lo.pdf", null, 0);
		assertTrue(s, s.startsWith("Hello World") && s.contains("日本語テキスト"));
	}

	@Test
	public void flateObjectAndCrossReferenceStreams() throws Exception {
		assertEquals(HELLO, text("objstm.pdf", null, 0));
	}

	@Test
	public void japaneseFontsNotEmbeddedThroughCMaps() throws Exception {
		// UniJIS-UCS2-H, 90ms-RKSJ-H, and Identity-H with its own ToUnicode before Adobe-Japan1-UCS2
		assertEquals("日本語\n日本語\n漢字\n", text("jp.pdf", null, 0));
	}

	@Test
	public void encryptedWithUserPassword() throws Exception {
		assertEquals(HELLO, text("rc4.pdf", "user", 0));
		assertEquals(HELLO, text("aes256.pdf", "user", 0));
		assertEquals("type -7", text("rc4.pdf", "wrong", 0));
		assertEquals("type -7", text("aes256.pdf", "wrong", 0));
	}

	@Test
	public void layoutModeOnAndOff() throws Exception {
		Dhktf d = new Dhktf(DIR + "layout.pdf");
		assertEquals(-1, d.init(CONF));
		d.setLayOutFlg(true);
		assertTrue(d.open() > 0);
		assertEquals(HELLO, read(d, 0));
		d.setLayOutFlg(false);
		assertEquals("Second line\nHello World\n", read(d, 0));
	}

	@Test
	public void properties() throws Exception {
		String props = "title: A fifty character title for the encrypted document\nauthor: Taro Yamada\n"
				+ "ctime: 2024/01/02 03:04:05\nsoft_label: Hand written\n";
		assertEquals(props + "\n\n" + HELLO, text("props.pdf", null, 1));
		// AES-decrypted, the 50-character title shrinks below the short buffer of its string
		assertTrue(text("aes256.pdf", "user", 1).contains("title: A fifty character title"));
		// unopened document: the XMP dc:creator is the author
		assertEquals("author: Taro Yamada\n\n\n", text("xmp.pdf", null, 1));
	}

	private static String tokens(String pdf) {
		T_Stream str = T_StreamMemory.Create(pdf.getBytes(StandardCharsets.ISO_8859_1), pdf.length());
		StringBuilder sb = new StringBuilder();
		T_Object t = new T_Object();
		while ((t = Tokenizer.getToken(str, t)) != null) {
			sb.append(t.type).append(':');
			if (t.type == 1) sb.append(t.Get_Num());
			else if (t.type == 2) sb.append(t.Get_NumDoule());
			else if (t.type == 0) sb.append(t.Get_Value());
			else if (t.type != 8) sb.append(new String(t.Get_Str(), 0, t.Get_Length(), StandardCharsets.ISO_8859_1));
			sb.append(' ');
		}
		return sb.toString();
	}

	@Test
	public void tokenizer() throws Exception {
		assertEquals("11:<< 4:Type\0 4:A B\0 11:>> 11:[ 1:-12 2:0.5 2:-3.0 0:1 0:0 8: 11:] 11:R ",
				tokens("%comment\n<</Type/A#20B>>[-12 .5 -3. true false null]R"));
		// stray bytes come back as commands, up to the next delimiter
		assertEquals("11:\u00ff\u00fe 11:) 11:> 11:1x ", tokens("\u00ff\u00fe)> 1x"));
		assertEquals("3:a(b)c\n\t)\u0001S\0 ", tokens("(a(b)c\\n\\t\\)\\1\\123)"));
		assertEquals("3:xy\nz\0 ", tokens("(x\\\r\ny\r\nz)"));
		assertEquals("3:Hi\u00a0\0 3:\0 ", tokens("<48 69a>\n<>"));
		// the line after "stream" is left in the stream
		T_Stream str = T_StreamMemory.Create("stream\r\nDATA".getBytes(), 10);
		assertEquals(0, Tokenizer.getToken(str, new T_Object()).Compare("stream"));
		assertEquals(6, str.GetPos());
		assertNull(Tokenizer.getToken(T_StreamMemory.Create(" % only\n".getBytes(), 8), null));
	}

	@Test
	public void rijndaelKnownAnswer() throws Exception {
		// FIPS-197 appendix C.1
		long[] rk = new long[60];
		byte[] out = new byte[16];
		assertEquals(10, Rijndael.rijndaelSetupDecrypt(rk, 0, hex("000102030405060708090a0b0c0d0e0f"), 128));
		Rijndael.rijndaelDecrypt(rk, 0, 10, hex("69c4e0d86a7b0430d8cdb78070b4c55a"), 0, out, 0);
		assertArrayEquals(hex("00112233445566778899aabbccddeeff"), out);
	}

	/** A string whose length is off the AES block size is refused. */
	@Test
	public void aesStringOffTheBlockSizeIsRefused() throws Exception {
		int[] len = { 5 };
		assertEquals(1, AES.decodeString(new byte[16], 16, new byte[32], 20, new byte[32], len));
		assertEquals(0, len[0]);
	}

	private static String chars(T_Stream s) {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = s.GetC()) != -1; ) sb.append((char) c);
		return sb.toString();
	}

	/**
	 * A dynamic block, "Hello World\n", whose code lengths repeat a zero run (code 18) with code 16;
	 * its end-of-block code is 1 bit long and its longest 15, so a byte of the stored block
	 * "Second line\n" that follows is already buffered.
	 */
	@Test
	public void flateStoredBlockAfterDynamicBlock() throws Exception {
		byte[] z = hex("789c04e1db922449922ccbbed757d8e7c8075cfcb967a5ee731e088001e2ff1f10f15eedfbedaf7fff"
				+ "090c00f3ff5365636f6e64206c696e650a6ad00855");
		assertEquals(HELLO, chars(new FilterFlate().decodeStream(T_StreamMemory.Create(z, z.length), z.length)));
	}

	/** TIFF predictor 2 adds each component to the one on its left. */
	@Test
	public void tiffPredictor() throws Exception {
		byte[] row = { 1, 1, 1 }, nibbles = { 0x12 };
		assertEquals("\u0001\u0002\u0003", chars(FilterPredictor.decodeStream(T_StreamMemory.Create(row, 3), 3, 2, 1, 8, 3)));
		assertEquals("\u0013", chars(FilterPredictor.decodeStream(T_StreamMemory.Create(nibbles, 1), 1, 2, 1, 4, 2)));
	}

	/** Revision 3 with a 40-bit key and no file ID: the user password still opens it. */
	@Test
	public void rc4FortyBitRevision3WithoutId() throws Exception {
		T_Encryption enc = new T_Encryption();
		enc.r = 3;
		enc.length = 5;
		enc.p = -4;
		System.arraycopy(hex("3f406210e9b3815c6e95cc3e07be9ae4"), 0, enc.u, 0, 16);
		assertEquals(0, Encryption.check_user_passwd(enc, "user".getBytes(), 4, new byte[16]));
	}

	/** A ToUnicode entry maps a code to up to 16 values, in bfchar and in bfrange alike. */
	@Test
	public void toUnicodeMappingsLongerThanEight() throws Exception {
		String nine = "<004100420043004400450046004700480049>";
		String cmap = "1 beginbfchar <01> " + nine + " endbfchar 1 beginbfrange <02> <02> " + nine + " endbfrange";
		T_ToUnicode u = ToUnicode.parseCMap(T_StreamMemory.Create(cmap.getBytes(), cmap.length()), null);
		T_TextOutbuf ob = new T_TextOutbuf();
		TextOutbuf.txtbufferInit(ob);
		assertEquals(9, ToUnicode.toUnicodeCodeToUnicode(u, 1, ob));
		assertEquals(9, ToUnicode.toUnicodeCodeToUnicode(u, 2, ob));
		assertEquals('I', TextOutbuf.txtbufferTop(ob));
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
