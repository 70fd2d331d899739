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

	/** An empty file is reported and skipped (DtestByte before init). */
	@Test
	public void emptyFile() throws Exception {
		File f = File.createTempFile("empty", ".txt");
		f.deleteOnExit();
		assertTrue(stderr(Dtest::main, "-r", CONF, f.getPath()).startsWith("file is not! file name:" + f.getPath() + ":\n"));
		assertEquals("open: " + f.getPath() + " : No such file or directory\n", stderr(DtestByte::main, "-r", CONF, f.getPath()));
	}
}
