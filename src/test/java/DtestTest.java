import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Dtest, DtestByte and DtestObject from the command line, up to where they stop without a licence.
 */
public class DtestTest {
	private static final String CONF = "conf/javacat.properties";

	private interface Main {
		void run(String[] args) throws Exception;
	}

	private static final Main[] MAINS = { Dtest::main, DtestByte::main, DtestObject::main };

	/** What a program writes to standard error. */
	private static String stderr(Main m, String... args) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true, "UTF-8"));
		try {
			m.run(args);
		} finally {
			System.setErr(err);
		}
		return b.toString("UTF-8");
	}

	@Test
	public void versionLicenceStateAndStops() throws Exception {
		for (Main m : MAINS) {
			String s = stderr(m, "-V");
			assertTrue(s, s.contains("TF Library for Java  : Version") && s.contains("License flag : -1"));
			assertEquals("Property File Read error : missing.properties\n", stderr(m, "-r", "missing.properties", "x"));
			s = stderr(m, "-r", CONF, "src/test/resources/text/sjis.txt");
			assertTrue(s, s.startsWith("conf file read error occured. See your conf file.\n"));
		}
	}

	/** A value-taking option given last, or with an empty value, prints the usage and stops. */
	@Test
	public void optionWithoutItsValue() throws Exception {
		for (Main m : MAINS) {
			for (String[] args : new String[][] { { "-r", CONF, "-o" }, { "-f", "", "x" } }) {
				String s = stderr(m, args);
				assertTrue(s, s.contains("License flag : -1") && !s.contains("conf file"));
			}
		}
	}

	/** -s takes 0 to 7; another value prints the usage and stops. */
	@Test
	public void binaryModeOutOfRange() throws Exception {
		String s = stderr(Dtest::main, "-s", "8", "-r", CONF, "x");
		assertTrue(s, s.contains("-s n binary extract( set no. sx Flag 0..7 )") && !s.contains("conf file"));
	}

	/** The options' bits in openflag, and an -o letter buf_out does not know, which writes nothing. */
	@Test
	public void optionBitsAndOutputCode() throws Exception {
		int oflag = Dtest.oflag;
		Dtest.openflag = 0;
		try {
			stderr(Dtest::main, "-p", "-X", "-H", "-t", "-T", "-o", "8", "-r", "missing.properties");
			assertEquals(0x331, Dtest.openflag);
			assertEquals('8', Dtest.oflag);
			Dtest.oflag = 'x';
			assertEquals(-1, new Dtest().buf_out("abc".toCharArray(), 3));
		} finally {
			Dtest.openflag = 0;
			Dtest.oflag = oflag;
		}
	}

	/** What buf_out writes to standard output for the -o code. */
	private static String stdout(int code, String text) throws Exception {
		PrintStream out = System.out;
		int oflag = Dtest.oflag;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			Dtest.oflag = code;
			assertEquals(0, new Dtest().buf_out(text.toCharArray(), text.length()));
		} finally {
			System.setOut(out);
			Dtest.oflag = oflag;
		}
		return b.toString("ISO-8859-1");
	}

	private static String latin1(String s, String charset) throws Exception {
		return new String(s.getBytes(charset), "ISO-8859-1");
	}

	/** -o s, e, j, u and 8; a JIS X 0213 pair and U+2000B, as internal codes, come back whole. */
	@Test
	public void eachOutputCodeWritesItsBytes() throws Exception {
		String s = "漢ｱa\n";
		assertEquals(latin1("漢ｱa\r\n", "MS932"), stdout('s', s));
		assertEquals(latin1("漢ｱa\n", "EUC-JP"), stdout('e', s));
		assertEquals("\u001b$B4A\u001b(I1\u001b(Ja\n", stdout('j', s));
		assertEquals("\u00ff\u00fe" + latin1("漢ｱa\r\n", "UTF-16LE"), stdout('u', s));
		assertEquals(latin1("漢ｱa\r\n", "UTF-8"), stdout('8', s));
		assertEquals(latin1("\u304b\u309a\ud840\udc0b\r\n", "UTF-8"), stdout('8', "\uf1a0\uf1b9\n"));
	}

	/** An empty file is reported and skipped (DtestByte before init). */
	@Test
	public void emptyFile() throws Exception {
		File f = File.createTempFile("empty", ".txt");
		f.deleteOnExit();
		assertTrue(stderr(Dtest::main, "-r", CONF, f.getPath()).startsWith("file is not! file name:" + f.getPath() + ":\n"));
		assertEquals("open: " + f.getPath() + " : No such file or directory\n", stderr(DtestByte::main, "-r", CONF, f.getPath()));
	}
}
