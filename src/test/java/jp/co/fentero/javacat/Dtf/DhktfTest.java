package jp.co.fentero.javacat.Dtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import jp.co.fentero.javacat.Lbase.Log;

/**
 * The jobs of Dtest, DtestByte and DtestObject through Dhktf, with the calls the programs make,
 * behind the licence check (init gives -1, text is cut at 200 characters). Samples are in
 * src/test/resources/text/; doc.rtf was written by LibreOffice from a two-paragraph HTML page.
 */
public class DhktfTest {
	private static final String CONF = "conf/javacat.properties";
	private static final String DIR = "src/test/resources/text/";

	/** Dtest from init to getData: flag is its openflag, fflag -f, zflag -k. */
	private static String text(Dhktf d, int flag, int fflag, int zflag) throws Exception {
		assertEquals(-1, d.init(CONF));
		assertTrue(d.open() > 0);
		int type = d.detect_type(flag, fflag, zflag);
		String s = "type " + type;
		if (type > 0 && d.getSize() > 0) {
			assertEquals(0, d.read_text(type));
			s = new String(d.getData(), 0, d.getSize());
		}
		d.close();
		return s;
	}

	private static String text(String file, int flag) throws Exception {
		return text(new Dhktf(DIR + file), flag, 0, 0);
	}

	private static String text(byte[] in, int flag, int fflag, int zflag) throws Exception {
		return text(new Dhktf(in, in.length), flag, fflag, zflag);
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	/** Dtest -s n (and DtestByte -s n): sxDetect and sxRead in place of detect_type and read_text. */
	private static String strings(Dhktf d, int n) {
		assertEquals(-1, d.init(CONF));
		int size = d.open();
		int ret = d.sxDetect(size, 0, n);
		assertEquals(1, ret);
		int usz = d.getSize();
		assertEquals(0, d.sxRead(size, ret, n));
		assertEquals(usz, d.getSize());
		String s = new String(d.getData(), 0, usz);
		d.close();
		return s;
	}

	@Test
	public void htmlBodyWithoutTagsOrComments() throws Exception {
		assertEquals("本文 & text <b>\n二行目\n", text("page.html", 0));
	}

	@Test
	public void xmlEntitiesCdataAndALoneAmpersand() throws Exception {
		assertEquals("日本語 & XML\na < b & c\nend\n", text("doc.xml", 0));
	}

	/** With -p Control writes two line breaks first; the RTF is still read from its own start. */
	@Test
	public void rtfFromLibreOffice() throws Exception {
		assertEquals("\n\n日本語のRTF文書。Second paragraph.\n\n", text("doc.rtf", 1));
	}

	/** A group in the second half of the file leaves the text after it in place. */
	@Test
	public void rtfTextAfterALateGroup() throws Exception {
		byte[] rtf = "{\\rtf1\\ansi Some text here before the {\\b bold} word and after.\\par}\n"
				.getBytes(StandardCharsets.US_ASCII);
		assertEquals("boldSome text here before the  word and after.\n", text(rtf, 0, 0, 0));
	}

	/** A unicode escape whose fallback is a letter, also after the delimiter space, gives its character. */
	@Test
	public void rtfUnicodeWithALiteralFallback() throws Exception {
		byte[] rtf = "{\\rtf1\\ansi\\uc1 \\u26085?\\u26412 ? text\\par}".getBytes(StandardCharsets.US_ASCII);
		assertEquals("日本 text\n", text(rtf, 0, 0, 0));
	}

	/** A comment that holds markup gives no text in HTML or XML. */
	@Test
	public void commentWithMarkupInside() throws Exception {
		byte[] html = "<html><body><p>one</p>\n<!-- <p>old</p> -->\n<p>two</p></body></html>\n".getBytes(StandardCharsets.US_ASCII);
		assertEquals("one\ntwo\n", text(html, 0, 0, 0));
		byte[] xml = "<?xml version=\"1.0\"?>\n<doc><t>one</t><!-- <t>old</t> --><t>two</t></doc>\n".getBytes(StandardCharsets.US_ASCII);
		assertEquals("one\ntwo\n", text(xml, 0, 0, 0));
	}

	/** -H and -X: the templates from DIRECTORY around the escaped text. */
	@Test
	public void htmlAndXmlTemplatesAroundTheText() throws Exception {
		byte[] in = "a<b&c\n".getBytes(StandardCharsets.US_ASCII);
		assertEquals("<html>\n<body>\na&lt;b&amp;c<br>\n</body>\n</html>\n", text(in, 0x20, 0, 0));
		assertEquals("<?xml version=\"1.0\"?>\n<doccat>\n<head>\n</head>\n<body>\n\n\na&lt;b&amp;c\n</body>\n</doccat>\n",
				text(in, 0x11, 0, 0));
	}

	/** -f decides between codes that both fit; -k makes half-width kana full-width. */
	@Test
	public void priorityAndKana() throws Exception {
		byte[] eucOrSjis = bytes(0xa5, 0xa2, 0xa5, 0xa4);
		assertEquals("アイ", text(eucOrSjis, 0, 0, 0));
		assertEquals("･｢･､", text(eucOrSjis, 0, 's', 0));
		byte[] kana = bytes(0xb1, 0xb2, 0xb3, 0xb6, 0xde, '\n');
		assertEquals("ｱｲｳｶﾞ\n", text(kana, 0, 0, 0));
		assertEquals("アイウガ\n", text(kana, 0, 0, 1));
	}

	/** A stray byte after the first 30 makes the code unknown: only -t (AutoShift) reads it. */
	@Test
	public void unknownCodeOnlyWithAutoShift() throws Exception {
		assertEquals("type 0", text("broken.txt", 0));
		assertEquals("日本語のテキストです。二行目。\nbad   byte\n三行目。\n", text("broken.txt", 0x100));
	}

	/** -t counts half-width kana for Shift_JIS, so a kana text is not read as EUC. */
	@Test
	public void autoShiftHalfWidthKana() throws Exception {
		String kana = "ｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄ\n";
		String k = new String(kana.getBytes("MS932"), StandardCharsets.ISO_8859_1);
		byte[] in = (k + k + "bad \u0080 byte\n").getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(kana + kana + "bad   byte\n", text(in, 0x100, 0, 0));
	}

	/** -t on UTF-8 cut off inside its last character: the text before it is kept. */
	@Test
	public void autoShiftUtf8CutAtTheEnd() throws Exception {
		byte[] in = bytes(0xe6, 0x97, 0xa5, 0xe6, 0x9c, 0xac, 0xe8, 0xaa, 0x9e, '\n', 0xe3, 0x81, 0x8b, 0xe3, 0x81);
		assertEquals("日本語\nか", text(in, 0x100, 0, 0));
	}

	/** -s 4 (ASCII and Shift_JIS) on a file and, as DtestByte hands it, on its bytes. */
	@Test
	public void binaryStringsFromFileAndBytes() throws Exception {
		String expected = "Hello binary world\nSecond string here\n";
		assertEquals(expected, strings(new Dhktf(DIR + "strings.bin"), 4));
		byte[] b = Files.readAllBytes(Paths.get(DIR + "strings.bin"));
		assertEquals(expected, strings(new Dhktf(b, b.length), 4));
	}

	/** init() takes javacat.properties from the class path, or the setters' values after setDirectory. */
	@Test
	public void initWithoutAPath() throws Exception {
		String cp = System.getProperty("java.class.path");
		Dhktf d = new Dhktf(DIR + "sjis.txt");
		try {
			System.setProperty("java.class.path", cp + File.pathSeparator + CONF);
			assertEquals(-1, d.init());
		} finally {
			System.setProperty("java.class.path", cp);
		}
		assertEquals(33, d.open());
		d.close();

		d = new Dhktf(DIR + "sjis.txt");
		d.setDirectory("conf");
		d.setMaxTextSize(5);
		assertEquals(-1, d.init());
		assertEquals(33, d.open());
		int type = d.detect_type(0, 0, 0);
		assertEquals(1, type);
		assertEquals(0, d.read_text(type));
		assertEquals("日本語のテキ", new String(d.getData(), 0, d.getSize()));
		d.close();
	}

	/** DtestObject: one Dhktf, setFile per input, a file over MAX_FILE_SIZE, close at the end. */
	@Test
	public void oneDhktfOverSeveralFiles() throws Exception {
		Dhktf d = new Dhktf();
		assertEquals(-1, d.init(CONF));
		assertEquals(0, d.setFile(DIR + "euc.txt"));
		assertEquals(33, d.open());
		assertEquals(2, d.detect_type(0, 0, 0));
		byte[] b = Files.readAllBytes(Paths.get(DIR + "jis.txt"));
		assertEquals(0, d.setFile(b, b.length));
		assertEquals(39, d.open());
		assertEquals(3, d.detect_type(0, 0, 0));
		assertEquals(0, d.read_text(3));
		assertEquals("日本語のテキスト。\nEnglish line.\n", new String(d.getData(), 0, d.getSize()));
		assertEquals(0, d.setFile(DIR + "utf8.txt"));
		d.setParam(42, 1024 * 1024, 0);
		assertEquals(-5, d.open());
		d.close();
		d.close();
	}

	/** LOG_FILE opens the log in init: SEVERE lines always, the others with -l only. */
	@Test
	public void logFile() throws Exception {
		File dir = Files.createTempDirectory("log").toFile();
		File log = new File(dir, "javacat.log");
		File conf = new File(dir, "javacat.properties");
		String props = new String(Files.readAllBytes(Paths.get(CONF)), StandardCharsets.UTF_8);
		Files.write(conf.toPath(), (props + "LOG_FILE=" + log.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		Dhktf d = new Dhktf(DIR + "page.html");
		d.setDebugLogFlg(true);
		try {
			assertEquals(-1, d.init(conf.getPath()));
			Log.logWrite("debug line", "Dtest", "INFO");
			d.setDebugLogFlg(false);
			Log.logWrite("no debug line", "Dtest", "INFO");
			Log.logWrite("severe line", "Dtest", "SEVERE");
		} finally {
			d.setDebugLogFlg(false);
		}
		// ComLog writes each field as a C string, with its NUL
		String s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).replace("\0", "");
		assertTrue(s, s.contains("  INFO  Dtest debug line\n"));
		assertFalse(s, s.contains("no debug line"));
		assertTrue(s, s.contains("  SEVERE  Dtest severe line\n"));
	}
}
