package jp.co.fentero.javacat.Dtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * DocuWorks, Oasys, Lotus (Word Pro, Freelance, 1-2-3) and Ichitaro through Dhktf, as Dtest drives it,
 * behind the licence check. The samples and their maker, make_samples.py, are in
 * src/test/resources/other/; DocuWorks needs XDW_PATH=stubs/xdw2text in the configuration.
 */
public class OtherFormatsTest {
	private static final String CONF = "conf/javacat.properties";
	private static final String DIR = "src/test/resources/other/";
	private static final String[] FILES = { "docuworks.xdw", "oasys.oa2", "wordpro.lwp", "freelance.prz",
			"lotus.wk1", "taro.jsw", "taro_ole.jtd" };

	private static String text(Dhktf d, int type) throws Exception {
		assertEquals(-1, d.init(CONF));
		assertTrue(d.open() > 0);
		assertEquals(type, d.detect_type(0, 0, 0));
		if (d.getSize() == 0)
			return "";
		assertEquals(0, d.read_text(type));
		return new String(d.getData(), 0, d.getSize());
	}

	private static String text(String file, int type) throws Exception {
		return text(new Dhktf(DIR + file), type);
	}

	@Test
	public void docuworks() throws Exception {
		assertEquals("DocuWorks文書\n\n", text("docuworks.xdw", 22));
	}

	@Test
	public void oasys() throws Exception {
		assertEquals("Oasysで書いた短い文書です\n", text("oasys.oa2", 7));
	}

	@Test
	public void wordPro() throws Exception {
		assertEquals("WordPro文書です\n\n", text("wordpro.lwp", 9));
	}

	@Test
	public void freelance() throws Exception {
		assertEquals("Freelance図形\n", text("freelance.prz", 24));
	}

	@Test
	public void lotus123() throws Exception {
		assertEquals("Lotus 1-2-3のセル\n", text("lotus.wk1", 23));
	}

	@Test
	public void ichitaroOld() throws Exception {
		assertEquals("一太郎の文書です\n", text("taro.jsw", 11));
	}

	/** A run of 256 0xff bytes ends the text, also when it ends the file. */
	@Test
	public void ichitaroOldFillerAtTheEnd() throws Exception {
		byte[] b = Files.readAllBytes(Paths.get(DIR + "taro.jsw"));
		byte[] f = Arrays.copyOf(b, b.length + 256);
		Arrays.fill(f, b.length, f.length, (byte) 0xff);
		assertEquals("一太郎の文書です\n", text(new Dhktf(f, f.length), 11));
	}

	@Test
	public void ichitaroOle() throws Exception {
		assertEquals("前半の項目後半の項目は二十文字ちょうどになるように書いた\n統合文書\n", text("taro_ole.jtd", 6));
	}

	@Test
	public void cutShortGivesNoText() throws Exception {
		int[] cut = { 32, 34, 130, 60, 34, 2050, 1536 };
		for (int f = 0; f < FILES.length; f++) {
			byte[] b = Arrays.copyOf(Files.readAllBytes(Paths.get(DIR + FILES[f])), cut[f]);
			assertEquals(FILES[f], "", text(new Dhktf(b, b.length), 0));
		}
	}
}
