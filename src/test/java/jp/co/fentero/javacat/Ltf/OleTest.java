package jp.co.fentero.javacat.Ltf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;

import jp.co.fentero.javacat.Dtf.Dhktf;

/**
 * Word, Excel and PowerPoint (OLE compound files) through Dhktf, as Dtest drives it, behind the
 * licence check (text cut at 200 characters). The samples and their maker, make_samples.py, are in
 * src/test/resources/ole/.
 */
public class OleTest {
	private static final String DIR = "src/test/resources/ole/";
	private static final String BOOK = "Sheet1\nSheet2\n"
			+ "&C&\"Times New Roman,Regular\"&12&A\n&C&\"Times New Roman,Regular\"&12Page &P\n"
			+ "名前,数,値\nりんご,3,1.25\nりんご,10,2.5,\n"
			+ "&C&\"Times New Roman,Regular\"&12&A\n&C&\"Times New Roman,Regular\"&12Page &P\nSecond,7\n";
	private static final String BIG = "Big start 長い文書\nLine 1 of the long document 長い文書の行です。\n";

	/** Dtest's calls from init to getData; flag is Dtest's openflag (-p 0x1, -X 0x10). */
	private static String text(Dhktf d, int flag) throws Exception {
		assertEquals(-1, d.init("conf/javacat.properties"));
		assertTrue(d.open() > 0);
		int ret = d.detect_type(flag, 0, 0);
		assertEquals(6, ret);
		assertEquals(0, d.read_text(ret));
		String s = new String(d.getData(), 0, d.getSize());
		d.close();
		return s;
	}

	private static String text(String file, int flag) throws Exception {
		return text(new Dhktf(DIR + file), flag);
	}

	@Test
	public void smallDocFromTheMiniStream() throws Exception {
		assertEquals("Hello 日本語 World\nSecond line テスト\n\n", text("small.doc", 0));
	}

	@Test
	public void bigDocStartsWithItsText() throws Exception {
		String s = text("big.doc", 0);
		assertTrue(s, s.startsWith(BIG));
		assertEquals(200, s.length());
	}

	/** Shared strings, General numbers, a row a line; the workbook stream is read once. */
	@Test
	public void xlsTwoSheets() throws Exception {
		assertEquals(BOOK, text("book.xls", 0));
	}

	/** Slide text only: no master, notes master or program tag strings. */
	@Test
	public void pptTwoSlides() throws Exception {
		assertEquals("Slide 1 タイトル\nBody 1 本文\nSlide 2 タイトル\nBody 2 本文\n", text("slides.ppt", 0));
	}

	@Test
	public void propertiesInTheHead() throws Exception {
		String s = text("small.doc", 0x1);
		assertTrue(s, s.startsWith("title: OLE Title\nsubject: Subj\nauthor: Taro\nkeywords: kw1\n"));
		assertTrue(s, s.contains("\nctime: 2020/01/0"));
		s = text("book.xls", 0x11);
		assertTrue(s, s.contains("<head>\n<title>\nOLE Title\n</title>\n<subject>\nSubj\n</subject>\n"
				+ "<author>\nTaro\n</author>\n<keywords>\nkw1\n</keywords>\n"));
	}

	@Test
	public void passwordGivesEncrypted() throws Exception {
		Dhktf d = new Dhktf(DIR + "enc.xls");
		d.init("conf/javacat.properties");
		d.open();
		assertEquals(-8, d.detect_type(0, 0, 0));
	}

	/** Big and mini stream chains and the FAT chain of the mini stream, every one laid out backwards. */
	@Test
	public void chainsAreFollowedNotTheBlockOrder() throws Exception {
		assertEquals(BOOK, text("fragmented.xls", 0));
		assertTrue(text("fragmented.doc", 0).startsWith(BIG));
	}

	/**
	 * small.doc grown here to 110 FAT blocks (7.2 MB): its blocks move past the 13952 that the
	 * header's 109 FAT blocks cover, and the 110th FAT block is listed in a DIFAT block.
	 */
	@Test
	public void fatBlocksPastTheHeadersList() throws Exception {
		ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(DIR + "small.doc"))).order(ByteOrder.LITTLE_ENDIAN);
		int n = in.capacity() / 512 - 1, fats = 110, all = fats * 128, base = all - n;
		ByteBuffer out = ByteBuffer.allocate(512 + all * 512).order(ByteOrder.LITTLE_ENDIAN);
		out.put(in.array(), 0, 512);
		int[] fat = new int[all];
		Arrays.fill(fat, -1);
		for (int j = 1; j < n; j++) {
			int next = in.getInt(512 + 4 * j);
			fat[base + j] = next > 0 ? next + base : next;
			out.position(512 + 512 * (base + j));
			out.put(in.array(), 512 + 512 * j, 512);
		}
		// FAT blocks 0 to 109, the DIFAT block 110 naming the last one
		out.putInt(0x2c, fats).putInt(0x30, in.getInt(0x30) + base).putInt(0x3c, in.getInt(0x3c) + base);
		out.putInt(0x44, fats).putInt(0x48, 1).putInt(512 + 512 * fats, fats - 1);
		for (int i = 1; i < 128; i++) out.putInt(512 + 512 * fats + 4 * i, i < 127 ? -1 : -2);
		for (int i = 0; i < fats; i++) {
			fat[i] = -3;
			if (i < 109) out.putInt(0x4c + 4 * i, i);
		}
		fat[fats] = -4;
		for (int i = 0; i < all; i++) out.putInt(512 + 4 * i, fat[i]);
		// the directory's big stream and mini stream starts move with their blocks
		for (int d = out.getInt(0x30); d >= 0; d = fat[d])
			for (int e = 512 + 512 * d; e < 1024 + 512 * d; e += 128)
				if (out.get(e + 66) == 5 || (out.get(e + 66) == 2 && out.getInt(e + 120) >= 4096))
					out.putInt(e + 116, out.getInt(e + 116) + base);
		assertEquals("Hello 日本語 World\nSecond line テスト\n\n", text(new Dhktf(out.array(), out.capacity()), 0));
	}

	@Test
	public void cutFileGivesBrokenNotACrash() throws Exception {
		byte[] b = Arrays.copyOf(Files.readAllBytes(Paths.get(DIR + "big.doc")), 5000);
		Dhktf d = new Dhktf(b, b.length);
		d.init("conf/javacat.properties");
		d.open();
		assertEquals(-6, d.detect_type(0, 0, 0));
	}

	/** A compressed ExOleObjStg: inflated (Inf) and read as a compound file of its own. */
	@Test
	public void pptEmbeddedWorkbook() throws Exception {
		String s = text("embed.ppt", 0);
		assertTrue(s, s.startsWith("Slide 1 タイトル\nBody 1 本文\n"));
		assertTrue(s, s.endsWith("\nInner cell\n"));
	}

	/** A \001Ole10Native stream holding a PDF goes to Pdf.docDump. */
	@Test
	public void nativePdf() throws Exception {
		assertEquals("PDF inside OLE\n", text("native.ole", 0));
	}

	/**
	 * DATEMODE 1: serials count from 1904-01-01. The cell is 2021-05-10 20:00.
	 */
	@Test
	public void date1904() throws Exception {
		assertTrue(text("d1904.xls", 0).endsWith("\n2021/05/10\n"));
	}

	/** The cell's own date whatever the default time zone, even UTC+14. */
	@Test
	public void dateInAnyTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		try {
			assertTrue(text("d1904.xls", 0).endsWith("\n2021/05/10\n"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
