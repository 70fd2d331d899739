package jp.co.fentero.javacat.Dtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The configuration keys as Dhktf.init reads them (call numbers 1 MAX_FILE_SIZE ... 12). */
public class LibconfTest {
	private static final String REQUIRED = "MAX_FILE_SIZE=1000\nMAX_BUF_SIZE=2000\nDIRECTORY=conf\n"
			+ "HTML_HEAD=h/%s.head\nHTML_FOOT=h/%s.foot\nXML_HEAD=x/%s.head\nXML_FOOT=x/%s.foot\n";

	private static int init(Libconf l, String text) {
		return l.init(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void requiredOnceOptionalMayBeAbsent() {
		Libconf l = new Libconf();
		assertEquals(0, init(l, "# comment\n" + REQUIRED));
		assertEquals(0, l.get_num(9));
		assertNull(l.get_string(3));
	}

	@Test
	public void refusedFiles() throws Exception {
		Libconf l = new Libconf();
		assertEquals(-1, l.init("missing.properties"));
		File empty = File.createTempFile("empty", ".properties");
		empty.deleteOnExit();
		assertEquals(-1, l.init(empty.getPath()));
		assertEquals(-1, init(l, REQUIRED.replace("DIRECTORY=conf\n", "")));
		assertEquals(-1, init(l, REQUIRED + "MAX_BUF_SIZE=3\n"));
		assertEquals(-1, init(l, REQUIRED + "UNKNOWN=1\n"));
		assertEquals(-1, init(l, REQUIRED.replace("=1000", "=1k")));
		assertEquals(-1, init(l, REQUIRED + "LOG_FILE=a\nLOG_FILE=b\n"));
	}

	/** A MAX_FILE_SIZE past the int range loads, and open takes a small file under it. */
	@Test
	public void maxFileSizeAboveTwoGigabytes() throws Exception {
		File conf = File.createTempFile("big", ".properties");
		conf.deleteOnExit();
		String props = new String(Files.readAllBytes(Paths.get("conf/javacat.properties")), StandardCharsets.UTF_8);
		Files.write(conf.toPath(), props.replaceAll("MAX_FILE_SIZE=\\d+", "MAX_FILE_SIZE=3000000000")
				.replace("DIRECTORY=conf", "DIRECTORY=" + new File("conf").getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
		Dhktf d = new Dhktf("src/test/resources/text/sjis.txt");
		assertEquals(-1, d.init(conf.getPath()));
		assertEquals(33, d.open());
		d.close();
	}
}
