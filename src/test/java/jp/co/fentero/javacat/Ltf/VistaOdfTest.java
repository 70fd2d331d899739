package jp.co.fentero.javacat.Ltf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.fentero.javacat.Dtf.Dhktf;

import org.junit.Test;

/**
 * OOXML, XPS and ODF documents through Dhktf, as Dtest drives it, behind the licence check (text
 * cut at 200 characters); then the rules they rest on: the type from the part names, the Excel
 * number formats and the error codes that come back to Control. The samples and their maker,
 * make_samples.sh, are in src/test/resources/ooxml/ and src/test/resources/odf/.
 */
public class VistaOdfTest {
	private static final String CONF = "conf/javacat.properties";
	private static final String DIR = "src/test/resources/";
	private static final String ODF = "application/vnd.oasis.opendocument.";

	/** Dtest's calls from init to getData; flag is its openflag. Gives "type text", or "type N". */
	private static String text(Dhktf d, String conf, int flag) throws Exception {
		assertEquals(-1, d.init(conf));
		assertTrue(d.open() > 0);
		int type = d.detect_type(flag, 0, 0);
		String s = type + " ";
		if (type > 0) {
			assertEquals(0, d.read_text(type));
			s += new String(d.getData(), 0, d.getSize());
		}
		d.close();
		return s;
	}

	private static String text(String file, int flag) throws Exception {
		return text(new Dhktf(DIR + file), CONF, flag);
	}

	/** The shipped configuration with OFFICE_EXTRACT_CONTROL set to n. */
	private static String conf(int n) throws Exception {
		File f = File.createTempFile("javacat", ".properties");
		f.deleteOnExit();
		String s = new String(Files.readAllBytes(Paths.get(CONF)), StandardCharsets.UTF_8);
		s = s.replaceAll("(?m)^OFFICE_EXTRACT_CONTROL=.*\n", "") + "OFFICE_EXTRACT_CONTROL=" + n + "\n";
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** A package of the given part names and contents, as bytes through Dhktf with -p. */
	private static String zip(String... parts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (int i = 0; i < parts.length; i += 2) {
				z.putNextEntry(new ZipEntry(parts[i]));
				z.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return text(new Dhktf(b.toByteArray(), b.size()), CONF, 1);
	}

	private static String odf(String mediaType, String manifest) throws Exception {
		return zip("content.xml", "<x/>", "meta.xml", "<x/>", "styles.xml", "<x/>", "META-INF/manifest.xml",
				"<manifest:manifest><manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\""
				+ mediaType + "\"/>" + manifest + "</manifest:manifest>");
	}

	@Test
	public void docx() throws Exception {
		assertEquals("2305 日本語の文書\nEnglish text\n", text("ooxml/text.docx", 0));
	}

	/** The sheet name (an entity in the XML), then a row a line; LibreOffice's "General" and a date format. */
	@Test
	public void xlsx() throws Exception {
		assertEquals("2306 表&1\n日本語,English,\n1,2.5,\n2024/05/06,\n&C&\"Times New Roman,Regular\"&12&A\n"
				+ "&C&\"Times New Roman,Regular\"&12Page &P\n", text("ooxml/sheet.xlsx", 0));
	}

	@Test
	public void pptxTwoSlides() throws Exception {
		assertEquals("2307 一枚目 Slide one\n二枚目 Slide two\n\n\n", text("ooxml/slides.pptx", 0));
	}

	@Test
	public void xlsb() throws Exception {
		assertEquals("2309 表&1\n日本語,English,\n1,2.5,\n2024/05/06,\n\n", text("ooxml/sample.xlsb", 0));
	}

	/** Page 2 is UTF-16 and has more Japanese than ASCII, so its UTF-8 form is the longer. */
	@Test
	public void xpsUtf8AndUtf16Pages() throws Exception {
		String s = text("ooxml/sample.xps", 0);
		assertTrue(s, s.startsWith("2308 \n一頁目 Page one\n二頁目 Page two 日本語の文章です。"));
	}

	@Test
	public void odt() throws Exception {
		assertEquals("2311 日本語の文書\nEnglish text\n", text("odf/text.odt", 0));
	}

	@Test
	public void ods() throws Exception {
		assertEquals("2313 --表&1\n日本語,English\n1,2.5\n2024-05-06\n", text("odf/sheet.ods", 0));
	}

	@Test
	public void odp() throws Exception {
		assertEquals("2312 一枚目 Slide one\n二枚目 Slide two\n\n\n", text("odf/slides.odp", 0));
	}

	/** core.xml dates are UTC and come out in Japan time; meta.xml dates are taken as they are. */
	@Test
	public void properties() throws Exception {
		String s = text("ooxml/text.docx", 1);
		assertTrue(s, s.contains("\nauthor: 著者 Author\nkeywords: 鍵 key\n"));
		assertTrue(s, s.contains("\nctime: 2020/01/02 12:04:05\nmtime: 2024/05/06 16:08:09\ntitle: 題名 Title\n\n\n日本語"));
		assertEquals("2311 author: 著者 Author\nkeywords: 鍵 key\nctime: 2020/01/02 03:04:05\n"
				+ "mtime: 2024/05/06 07:08:09\ntitle: 題名 Title\n\n\n日本語の文書\nEnglish text\n", text("odf/text.odt", 1));
	}

	@Test
	public void propertiesInTags() throws Exception {
		String s = text("ooxml/text.docx", 0x11);
		assertTrue(s, s.startsWith("2305 <?xml version=\"1.0\"?>\n<doccat>\n<head>\nsoftware: "));
		assertTrue(s, s.contains("\nauthor: 著者 Author\n"));
		s = text("odf/text.odt", 0x11);
		assertTrue(s, s.contains("<head>\nauthor: 著者 Author\n") && s.contains("title: 題名 Title\n</head>\n<body>\n"));
		s = text("odf/text.odt", 0x21);
		assertTrue(s, s.startsWith("2311 <html>\n<head>\nauthor:&nbsp;著者&nbsp;Author<br>\n"));
	}

	/** An .xlsx and a Word 97 file in a .docx; a spreadsheet and the same Word file in an .odt. */
	@Test
	public void embeddedObjects() throws Exception {
		String extract = conf(0), leave = conf(1);
		String s = text(new Dhktf(DIR + "ooxml/embed.docx"), extract, 0);
		assertTrue(s, s.startsWith("2305 外側 Outer\n\n\nS\n内側 Inner,\n") && s.endsWith("OLE埋込 inner\n\n"));
		assertEquals("2305 外側 Outer\n\n\n", text(new Dhktf(DIR + "ooxml/embed.docx"), leave, 0));
		assertEquals("2311 外側 Outer\n\n\nS\n内側 Inner\nOLE埋込 inner\n\n", text(new Dhktf(DIR + "odf/embed.odt"), extract, 0));
		assertEquals("2311 外側 Outer\n\n\n", text(new Dhktf(DIR + "odf/embed.odt"), leave, 0));
	}

	@Test
	public void brokenZip() throws Exception {
		assertEquals("-3 ", text("ooxml/broken.docx", 0));
	}

	@Test
	public void noPartNameGivesNoType() throws Exception {
		assertEquals("0 ", zip("word/other.xml", "<x/>", "META-INF/manifest.xml", "<manifest:manifest/>"));
	}

	@Test
	public void errorCodesBackToControl() throws Exception {
		assertEquals("-6 ", zip("word/document.xml", "<w:document><w:body>"));
		assertEquals("-10 ", odf(ODF + "text", "<manifest:file-entry manifest:full-path=\"content.xml\">"
				+ "<manifest:encryption-data manifest:checksum=\"x\"/></manifest:file-entry>"));
	}

	/**
	 * Links on two sheets after a drawing's relationship, a quote and an escaped entity in a
	 * drawing, and more charts than sheets.
	 */
	@Test
	public void xlsxLinksDrawingAndCharts() throws Exception {
		String link = "<worksheet><sheetData/><hyperlinks><hyperlink ref=\"A1\" r:id=\"rId2\" location=\"L%d\"/></hyperlinks></worksheet>";
		String rels = "<Relationships><Relationship Id=\"rId1\" Target=\"d\"/><Relationship Id=\"rId2\" Target=\"http://h/%d\"/></Relationships>";
		String chart = "<c:chartSpace><c:ser><c:v>Chart %d</c:v></c:ser></c:chartSpace>";
		assertEquals("2306 \n\nA\nB\nhttp://h/1#L1,\n\"say \"hi\"\",\na &lt; b,\nChart 1,http://h/2#L2,\nChart 3,",
				zip("xl/workbook.xml", "<workbook><sheets><sheet name=\"A\"/><sheet name=\"B\"/></sheets></workbook>",
				"xl/worksheets/sheet1.xml", String.format(link, 1), "xl/worksheets/_rels/sheet1.xml.rels", String.format(rels, 1),
				"xl/worksheets/sheet2.xml", String.format(link, 2), "xl/worksheets/_rels/sheet2.xml.rels", String.format(rels, 2),
				"xl/drawings/drawing1.xml", "<xdr:wsDr><a:p><a:t>say \"hi\"</a:t></a:p><a:p><a:t>a &amp;lt; b</a:t></a:p></xdr:wsDr>",
				"xl/charts/chart1.xml", String.format(chart, 1), "xl/charts/chart3.xml", String.format(chart, 3)));
	}

	private static String number(XlsxFormatter f, double v, int xf) {
		StringBuffer b = new StringBuffer();
		f.print_number(v, xf, b);
		return b.toString();
	}

	/** Formats as LibreOffice writes them; times whatever the default time zone. */
	@Test
	public void numberFormats() throws Exception {
		XlsxFormatter f = new XlsxFormatter();
		f.init_fmt_table();
		f.init_xf();
		String[] codes = { "hh:mm:ss", "0.00", "0%" };
		for (int i = 0; i < codes.length; i++) {
			f.store_fmt(164 + i, codes[i]);
			f.store_xf(164 + i);
		}
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("12:00:00", number(f, 0.5, 0));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("1.50", number(f, 1.5, 1));
		assertEquals("25%", number(f, 0.25, 2));
	}
}
