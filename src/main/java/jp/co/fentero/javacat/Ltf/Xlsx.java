/*
 * Turns an XLSX workbook, held in memory as zip bytes, into delimited text written through mp, one
 * sheet at a time. proc walks the zip entries once. It parses shared strings and styles as soon as
 * they appear, keeps the workbook part, and files sheet, drawing, chart, comment and
 * sheet-relationship parts into lists by the number in their names. It then writes the sheet
 * names, and for each stored sheet its cell rows, header and footer, hyperlinks, drawing, chart
 * and comments, followed by drawing or chart parts beyond the sheet count. Cell text is decoded by
 * WorksheetSAXHandler using the shared-string list and the XlsxFormatter built from the styles
 * part, while contentBuff and the hyperlink list are scratch state reused by the inner parsers.
 * The tag-scanning parsers wrap JavaCatExceptions in JavaCatRuntimeExceptions, and a reached
 * output limit, reported by mp.maxTextOverCheck, either suppresses output or raises code -5.
 */
package jp.co.fentero.javacat.Ltf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Xlsx implements InterCommon {
	static final String XL_STYLES_XML = "xl/styles.xml";
	static final String XL_SHAREDSTRINGS_XML = "xl/sharedStrings.xml";
	static final String XL_WORKBOOK_XML = "xl/workbook.xml";
	
	/**
	 * Prefixes for numbered parts; getFileNumber is given a prefix and a suffix and returns -1 for
	 * entry names that do not fit them.
	 */
	static final String SHEETS_NAME = "xl/worksheets/sheet";
	static final String DRAWINGS_NAME = "xl/drawings/drawing";
	static final String CHARTS_NAME = "xl/charts/chart";
	static final String COMMENTS_NAME = "xl/comments";

	static final String FILE_EXTENSION = ".xml";
	static final String SHEETS_RELS_NAME = "xl/worksheets/_rels/sheet";
	static final String RELS_EXTENSION = ".xml.rels";

	/**
	 * Cell kinds chosen by WorksheetSAXHandler.detectCellType from a cell's t and s attributes;
	 * CELLTYPE_NA marks that no cell is open.
	 */
	static final int CELLTYPE_NUMBER = 5;
	static final int CELLTYPE_FORMATTEDNUMBER = 4;
	static final int CELLTYPE_STRING = 3;
	static final int CELLTYPE_SHAREDSTRING = 2;
	static final int CELLTYPE_UNKNOWN = 1;
	static final int CELLTYPE_NA = -1;
	
	private static final String className = "Xlsx";

	/**
	 * Output sink: mp_set takes one character code (0x0a newline, 0x2c comma, 0x22 quote, 0x20
	 * space, 0x23 '#'), and maxTextOverCheck returns 0 while more text may be written.
	 */
	Mp mp = null;
	Mcc mcc = null;
	Jis jis = null;
	
	/**
	 * One String per shared-string item in document order, so a cell's numeric value indexes it
	 * directly; entries holding a comma or quote are wrapped in quotes by doubleSharedStringList.
	 */
	ArrayList sharedStringList = null;
	ArrayList hyperLinksList = null;
	/**
	 * Created by prepareStyleList when the styles part is read; stays null when the archive has
	 * none.
	 */
	XlsxFormatter fmt;
	/**
	 * sheetList, drawingList, chartsList, commentsList and sheetRelsList hold raw part bytes at
	 * the index getFileNumber derives from the part name; slots are nulled once the part is
	 * written.
	 */
	ArrayList sheetList;
	ArrayList drawingList;
	ArrayList chartsList;
	ArrayList commentsList;
	ArrayList sheetRelsList;
	
	/**
	 * Kept from the zip loop until processWorkbook parses and drops it, so sheet names are written
	 * only after every entry has been read.
	 */
	byte[] workbookData = null;
	byte[] sharedStringData = null;
	
	/**
	 * 1000-byte scratch buffer shared by RowParser, the comment and header/footer parsers and the
	 * XlsxCommon drawing and chart parsers.
	 */
	byte[] contentBuff;

	/**
	 * contentBuff and the lists are created once, and proc does not empty sharedStringList, so
	 * state from an earlier call remains for the next. hyperLinksList is emptied before each sheet.
	 */
	public Xlsx(Mp mp, Mcc mcc, Jis jis) {
		this.mp = mp;
		this.mcc = mcc;
		this.jis = jis;
		this.contentBuff = new byte[1000];
		
		sharedStringList = new ArrayList();
		hyperLinksList = new ArrayList();
		sheetList = new ArrayList();
		drawingList = new ArrayList();
		chartsList = new ArrayList();
		commentsList = new ArrayList();
		sheetRelsList = new ArrayList();
	}
	
	/**
	 * Returns 0 on success, -1 when inData is null or no zip stream can be opened, or the code of
	 * a JavaCatExceptions caught in the block below.
	 */
	public int proc(byte[] inData, int inSize) {
		int rtn = 0;
		
		if(inData == null) {
			return -1;
		}

		ZipInputStream zis = null;
		byte[] workData = null;
		int targetId;

		try {
			zis = VistaOdfUtil.getZipStream(inData);
			if( zis == null) {
				return -1;
			}
			ZipEntry entry = null;
			// Each entry is matched first against the fixed names, then against the numbered
			// prefixes. The first match reads its bytes and moves on, and an entry matching none
			// is skipped unread. Shared strings and styles are parsed right here, so they are
			// ready before any sheet is decoded, whatever their order in the archive.
			while(true) {
				entry = VistaOdfUtil.getNextZipEntry(zis);
				if(entry == null) {
					break;
				}
				String entryName = entry.getName();
				if (entryName.compareTo(XL_SHAREDSTRINGS_XML) == 0) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					prepareSharedStringList(workData);
					continue;
				}
				if (entryName.compareTo(XL_STYLES_XML) == 0) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					prepareStyleList(workData);
					continue;
				}
				if (entryName.compareTo(XL_WORKBOOK_XML) == 0) {
					workbookData = VistaOdfUtil.getZipData(zis, entry);
					continue;
				}
				targetId = VistaOdfUtil.getFileNumber(entryName, SHEETS_NAME, FILE_EXTENSION);
				if (targetId != -1) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					// Parts are paired with sheets purely by this index: the drawing, chart,
					// comments or rels stored at index k are written with the sheet at index k.
					VistaOdfUtil.safeSetArrayList(sheetList, targetId, workData);
					continue;
				}
				targetId = VistaOdfUtil.getFileNumber(entryName, DRAWINGS_NAME, FILE_EXTENSION);
				if (targetId != -1) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					VistaOdfUtil.safeSetArrayList(drawingList, targetId, workData);
					continue;
				}
				targetId = VistaOdfUtil.getFileNumber(entryName, CHARTS_NAME, FILE_EXTENSION);
				if (targetId != -1) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					VistaOdfUtil.safeSetArrayList(chartsList, targetId, workData);
					continue;
				}
				targetId = VistaOdfUtil.getFileNumber(entryName, COMMENTS_NAME, FILE_EXTENSION);
				if (targetId != -1) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					VistaOdfUtil.safeSetArrayList(commentsList, targetId, workData);
					continue;
				}
				targetId = VistaOdfUtil.getFileNumber(entryName, SHEETS_RELS_NAME, RELS_EXTENSION);
				if (targetId != -1) {
					workData = VistaOdfUtil.getZipData(zis, entry);
					VistaOdfUtil.safeSetArrayList(sheetRelsList, targetId, workData);
					continue;
				}
			}

			// Sheet names come out first, each followed by a newline, before any cell text.
			processWorkbook();
			
			int sheetCnt = sheetList.size();
			// The drawing, chart and comment lists go through expandArrayList with the sheet
			// count, but sheetRelsList does not. A sheet whose index lies past the end of
			// sheetRelsList skips processHyperLinks entirely, so even its link locations are not
			// written.
			VistaOdfUtil.expandArrayList(drawingList, sheetCnt);
			VistaOdfUtil.expandArrayList(chartsList, sheetCnt);
			VistaOdfUtil.expandArrayList(commentsList, sheetCnt);
			for (int sheetId=0; sheetId < sheetCnt; sheetId++) {
				byte[] oneSheet = (byte[])sheetList.get(sheetId);
				// A null slot means no sheet part was stored at this index.
				if (oneSheet == null) {
					continue;
				}
				// Writes the sheet's rows and its odd header and footer through
				// WorksheetSAXHandler.
				processRow(oneSheet);
				// Cleared before prepareLolinks so this sheet's location/r:id pairs start at index
				// 0, the positions processRelationship and setContent read.
				hyperLinksList.clear();
				prepareLolinks(oneSheet);
				if (sheetRelsList.size() != 0 && sheetId < sheetRelsList.size()) {
					byte[] sheetRels = (byte[])sheetRelsList.get(sheetId);
					// A null rels slot at this index still reaches processHyperLinks, which then
					// writes the locations only.
					processHyperLinks(oneSheet, sheetRels);
					sheetRelsList.set(sheetId, null);
				}
				if (drawingList.size() != 0 && sheetId < drawingList.size()) {
					processDrawing((byte[])drawingList.get(sheetId));
					drawingList.set(sheetId, null);
				}
				if (chartsList.size() != 0 && sheetId < chartsList.size()) {
					processChart((byte[])chartsList.get(sheetId));
					chartsList.set(sheetId, null);
				}
				if (commentsList.size() != 0 && sheetId < commentsList.size()) {
					processComments((byte[])commentsList.get(sheetId));
					commentsList.set(sheetId, null);
				}
				// Dropping each part's reference once it is written lets its bytes be reclaimed
				// while later sheets are processed.
				sheetList.set(sheetId, null);
			}
			// Drawing and chart parts beyond the sheet count are written after the last sheet.
			for (int partId=sheetCnt; partId < drawingList.size(); partId++) {
				processDrawing((byte[])drawingList.get(partId));
				drawingList.set(partId, null);
			}
			for (int partId=sheetCnt; partId < chartsList.size(); partId++) {
				processChart((byte[])chartsList.get(partId));
				chartsList.set(partId, null);
			}
		}
		catch (JavaCatExceptions jce) {
			rtn = jce.getCode();
			return rtn;
		}

		return rtn;
	}
	/**
	 * Parses the stored workbook part for sheet names, then releases it.
	 */
	private void processWorkbook() {
		WorkBookParser workbook = new WorkBookParser(mp, jis);
		workbook.proc(workbookData);
		workbookData = null;
		return;
	}
	/**
	 * Relies on the fmt and sharedStringList set up during the zip loop.
	 */
	private void processRow(byte[] sheetData) {
		if (sheetData == null) {
			return;
		}
		WorksheetSAXHandler sheetHandler = new WorksheetSAXHandler(mp, jis, sharedStringList, fmt);
		VistaUtil.processVistaFile(sheetData, sheetHandler);

		return;
	}
	/**
	 * Writes the current sheet's hyperlinks from the pairs prepareLolinks put in hyperLinksList.
	 */
	private void processHyperLinks(byte[] sheetData, byte[] sheetRels) {
		if (sheetData == null) {
			return;
		}
		try {
			HyperLinksParser hyperLinksParser = new HyperLinksParser(mp, jis, hyperLinksList);
			// without a rels part only the link locations are written
			if (sheetRels == null) {
				hyperLinksParser.proc(sheetData);
			} else {
				hyperLinksParser.proc(sheetData, sheetRels);
			}
			// Slots are nulled rather than removed; the list is emptied before the next sheet's
			// locations are read.
			int hyperLinksLength = hyperLinksList.size();
			for (int i=0; i<hyperLinksLength; i++) {
				hyperLinksList.set(i, null);
			}
		}
		catch (JavaCatExceptions jce) {
			throw new JavaCatRuntimeExceptions(jce, jce.getCode());
		}
	
		return;
	}
	/**
	 * A fresh XlsxCommon parser is built for each part over the shared contentBuff; a null slot,
	 * such as a sheet without a drawing, does nothing.
	 */
	private void processDrawing(byte[] drwData) {
		if (drwData == null) {
			return;
		}
		XlsxCommon.DrawingSheetParser drawingSheetParser = new XlsxCommon.DrawingSheetParser(mp, jis, contentBuff);
		drawingSheetParser.parse(drwData);
		return;
	}
	/**
	 * Same pattern as processDrawing, for chart parts.
	 */
	private void processChart(byte[] chartData) {
		if (chartData == null) {
			return;
		}
		XlsxCommon.ChartSheetParser chartSheetParser = new XlsxCommon.ChartSheetParser(mp, jis, contentBuff);
		chartSheetParser.parse(chartData);
		return;
	}
	private void processComments(byte[] commentsData) {
		if (commentsData == null) {
			return;
		}
		CommentsSheetParser commentsSheetParser = new CommentsSheetParser(mp, jis);
		commentsSheetParser.proc(commentsData);
		return;
	}
	private void processHeadFoot(byte[] headFootData) {
		if (headFootData == null) {
			return;
		}
		HeadFootParser headFootParser = new HeadFootParser(mp, jis);
		headFootParser.proc(headFootData);
		return;
	}
	/**
	 * Collects the sheet's hyperlink location and r:id values into hyperLinksList and writes
	 * nothing itself.
	 */
	private void prepareLolinks(byte[] sheetData) {
		if (sheetData == null) {
			return;
		}
		LolinksParser lolinksParser = new LolinksParser(hyperLinksList);
		lolinksParser.proc(sheetData);
		return;
	}

	/**
	 * Scans the workbook part's sheets block with TagParser and writes each sheet element's name
	 * attribute followed by a newline. The sheet parser is re-initialised from the current sheets
	 * parser, so names are taken only from inside that block.
	 */
	class WorkBookParser {
		Mp mp;
		Jis jis;
		TagParser sheet = null;
		private final String TAG_S_SHEETS = "<sheets";
		private final String TAG_E_SHEETS = "</sheets>";
		private final String TAG_S_SHEET = "<sheet";
		private final String TAG_E_SHEET = "</sheet>";
		private final String ATTRIBUTE_NAME = "name=\"";
		
		private final String className = "WorkSheetParser";
		
		WorkBookParser(Mp mp, Jis jis) {
			this.mp = mp;
			this.jis = jis;
		}
		void proc(byte[] sheetInfo) {
			TagParser sheets = new TagParser(TAG_S_SHEETS, TAG_E_SHEETS);
			sheet = new TagParser(TAG_S_SHEET, TAG_E_SHEET);
			sheets.init(sheetInfo);
			try {
				while(sheets.isExistTag(sheetInfo)) {
					int sw = sheets.parseTag(sheetInfo);
					if (sw == 0) {
						processSheet(sheetInfo, sheets);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
		}
		private void processSheet(byte[] sheetInfo, TagParser sheets) {
			sheet.init(sheets);
			try {
				while(sheet.isExistTag(sheetInfo)) {
					sheet.parseTag(sheetInfo);
					// A sheet element without a name attribute produces no output and no newline.
					if (sheet.isExistAttr(sheetInfo, ATTRIBUTE_NAME)) {
						setContentData(sheetInfo);
						// Here the output limit only suppresses the newline; it raises no -5 code,
						// so sheet names are dropped without notice once the limit is reached.
						if (mp.maxTextOverCheck() == 0) {
							mp.mp_set(0x0a);
						}
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void setContentData(byte[] sheetInfo) throws JavaCatExceptions {
			// The last argument 0 takes the attribute value from its first byte; HyperLinksParser
			// passes 3 to skip an rId prefix.
			byte[] sheetName = sheet.getAttrValue(sheetInfo, ATTRIBUTE_NAME, 0);
			
			if (mp.maxTextOverCheck() == 0) {
				// The name goes through DhkXml.referenceConvert and Lim.init before jis.utf82ucs
				// writes its bytes up to the Clib.strlen length.
				DhkXml.referenceConvert(sheetName);
				Lim.init(mp, sheetName, Clib.strlen(sheetName));
				jis.utf82ucs(sheetName, 0, Clib.strlen(sheetName));
			}
			return;
		}
	}
	/**
	 * Tag-scanning cell reader. For each row, every cell's value text is written through
	 * setContent and the row ends with a newline, raising code -5 if the output limit is hit at
	 * that point. Shared-string entries are read as byte arrays, and the outer contentBuff serves
	 * as its copy buffer.
	 */
	class RowParser {
	
		Mp mp;
		Jis jis;
		ArrayList sharedStringList;
		XlsxFormatter fmt;
		
		TagParser row = null;
		TagParser c = null;
		TagParser v = null;
		private final String TAG_S_ROW = "<row";
		private final String TAG_E_ROW = "</row>";
		private final String TAG_S_C = "<c";
		private final String TAG_E_C = "</c>";
		private final String TAG_S_V = "<v";
		private final String TAG_E_V = "</v>";
		private final String ATTRIBUTE_S = "s=\"";
		private final String ATTRIBUTE_T = "t=\"";
		private final String className = "WorkSheetParser";
		
		RowParser(Mp mp, Jis jis, ArrayList sharedStringList, XlsxFormatter fmt) {
			this.mp = mp;
			this.jis = jis;
			this.sharedStringList = sharedStringList;
			this.fmt = fmt;
		}
		int proc(byte[] sheetData) {
			processRow(sheetData);
			return 0;
		}
		private void processRow(byte[] sheetData) {
			row = new TagParser(TAG_S_ROW, TAG_E_ROW);
			c = new TagParser(TAG_S_C, TAG_E_C);
			v = new TagParser(TAG_S_V, TAG_E_V);
			row.init(sheetData);
			try {
				while(row.isExistTag(sheetData)) {
					int sw = row.parseTag(sheetData);
					if (sw == 0) {
						processC(sheetData, row);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
		}
		private void processC(byte[] sheetData, TagParser row) throws JavaCatExceptions {
			// c is re-initialised from the current row parser for each row, and v from the current
			// cell parser, so each scan stays inside its parent element.
			c.init(row);
			try {
				while(c.isExistTag(sheetData)) {
					int sw = c.parseTag(sheetData);
					if (sw == 0) {
						processV(sheetData, c);
					}
				}
				if (mp.maxTextOverCheck() == 0) {
					mp.mp_set(0x0a);
				}
				else {
					throw new JavaCatExceptions("Limit Over : maxTextOverCheck", -5);
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void processV(byte[] sheetData, TagParser cNode) {
			v.init(cNode);
			try {
				while(v.isExistTag(sheetData)) {
					int sw = v.parseTag(sheetData);
					if (sw == 0) {
						setContent(sheetData, v);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void setContent(byte[] sheetData, TagParser vNode) throws JavaCatExceptions {
			// The value text spans inStartPoint to inEndPoint in sheetData; strPoint and strLen
			// feed the limit error messages, and strLen also feeds the str branch.
			int strPoint = vNode.inStartPoint;
			int strLen = vNode.inEndPoint - vNode.inStartPoint;
			// Zeroing first keeps the copied value zero-terminated for the Clib.strlen and strchr
			// calls below, since contentBuff still holds earlier bytes.
			Clib.memset(contentBuff, (byte)0);
			contentBuff = VistaOdfUtil.strnset(contentBuff, 0, sheetData, vNode.inStartPoint, (vNode.inEndPoint - vNode.inStartPoint));
			
			byte[] cellType = null;
			byte[] styleNo;
			int styleNum = 0;
			try {
				// t and s are read from the enclosing cell parser c, not from the value, so they
				// describe the cell whose value is being written.
				if (c.isExistAttr(sheetData, ATTRIBUTE_T)) {
					cellType = c.getAttrValue(sheetData, ATTRIBUTE_T, 0);
				}
				if (c.isExistAttr(sheetData, ATTRIBUTE_S)) {
					styleNo = c.getAttrValue(sheetData, ATTRIBUTE_S, 0);
					styleNum = Clib.atoi(styleNo, 0);
				}
				// Branch order is t="str", t="s", any style number above 0, then plain text judged
				// by its content; the length tests make the t matches exact.
				if (cellType != null && 0 == Clib.strncmp(cellType, 0, "str") && cellType.length == 3) {
					XlsxCommon.setContent(contentBuff, 0, strLen, mp, jis);
				}  else if (cellType != null && 0 == Clib.strncmp(cellType, 0, "s") && cellType.length == 1) {
					// For t="s" the value is a zero-based index into sharedStringList: a value of
					// 3 writes the fourth shared string.
					int pos = Clib.atoi(contentBuff, 0);
					byte[] tmpContent = (byte[])sharedStringList.get(pos);
					XlsxCommon.setContent(tmpContent, 0, Clib.strlen(tmpContent), mp, jis);
				}  else if (styleNum > 0) {
					double dval = Clib.atof(contentBuff, 0);
					StringBuffer formatNumBuff = new StringBuffer();
					fmt.print_number(dval, styleNum, formatNumBuff);
					byte[] tmpContent = null;
					try {
						tmpContent = formatNumBuff.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {
						throw new RuntimeException(e1);
					}
					XlsxCommon.setContent(tmpContent, mp, jis);
				} else if ( Clib.strchr(contentBuff, 0, ',') > 0 ) {
					if (mp.maxTextOverCheck() == 0) {
						DhkXml.referenceConvert(contentBuff);
						Lim.init(mp, contentBuff, Clib.strlen(contentBuff));
						if (Dhktf.getDelimitationBlankFlg()) {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x20);
						} else {
							mp.mp_set(0x22);
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x22);
							mp.mp_set(0x2c);
						}
					} else {
						throw new JavaCatExceptions("Limit Over :1 setExtractedData(point=" + strPoint + ", len=" + strLen + ");", -5);
					}
				} else if ( Clib.strchr(contentBuff, 0, '"') > 0 ) {
					if (mp.maxTextOverCheck() == 0) {
						DhkXml.referenceConvert(contentBuff);
						Lim.init(mp, contentBuff, Clib.strlen(contentBuff));
						if (Dhktf.getDelimitationBlankFlg()) {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x20);
						} else {
							mp.mp_set(0x22);
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x22);
							mp.mp_set(0x2c);
						}
					} else {
						throw new JavaCatExceptions("Limit Over :2 setExtractedData(point=" + strPoint + ", len=" + strLen + ");", -5);
					}
				} else if (Clib.strchr(contentBuff, 0, '.') > 0) {
					// Numbers with a fraction are cut at the dot before writing: 12.75 is written
					// as 12, followed by the delimiter.
					int idx = Clib.strchr(contentBuff, 0, '.');
					contentBuff[ idx ] = '\0';
					if (mp.maxTextOverCheck() == 0) {
						DhkXml.referenceConvert(contentBuff);
						Lim.init(mp, contentBuff, Clib.strlen(contentBuff));
						if (Dhktf.getDelimitationBlankFlg()) {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x20);
						} else {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x2c);
						}
					} else {
						throw new JavaCatExceptions("Limit Over :2 setExtractedData(point=" + strPoint + ", len=" + strLen + ");", -5);
					}
				} else {
					if (mp.maxTextOverCheck() == 0) {
						DhkXml.referenceConvert(contentBuff);
						Lim.init(mp, contentBuff, Clib.strlen(contentBuff));
						if (Dhktf.getDelimitationBlankFlg()) {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x20);
						} else {
							jis.utf82ucs(contentBuff, 0, Clib.strlen(contentBuff));
							mp.mp_set(0x2c);
						}
					} else {
						throw new JavaCatExceptions("Limit Over :3 setExtractedData(point=" + strPoint + ", len=" + strLen + ");", -5);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
	}

	/**
	 * Fills the shared hyperlink list from a sheet's hyperlinks block; only the first such block
	 * is read, because it is tested once with if rather than looped.
	 */
	class LolinksParser {
		TagParser hlinks = null;
		TagParser hlink = null;
		ArrayList LoList = null;
		
		private final String[] TAG_HYPERLINKS = { "<hyperlinks", "</hyperlinks>" };
		private final String[] TAG_HYPERLINK = { "<hyperlink", "</hyperlink>" };
		private final String ATTR_LOCATION = "location=\"";
		private final String ATTR_RID = "r:id=\"";
		
		LolinksParser(ArrayList lList) {
			LoList = lList;
		}
		void proc(byte[] sheetData) {
			hlinks = new TagParser(TAG_HYPERLINKS);
			hlinks.init(sheetData);
			hlink = new TagParser(TAG_HYPERLINK);

			try {
				if (hlinks.isExistTag(sheetData)) {
					int sw = hlinks.parseTag(sheetData);
					if (sw == 0) {
						processHyperLink(sheetData);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		void processHyperLink(byte[] sheetData) {
			hlink.init(hlinks);
			try {
				while (hlink.isExistTag(sheetData)) {
					hlink.parseTag(sheetData);
					byte[] val = null;
					if (hlink.isExistAttr(sheetData, ATTR_LOCATION)) {
						val = hlink.getAttrValue(sheetData, ATTR_LOCATION, 0);
					}
					// Every hyperlink takes two slots, its location and then its r:id, each null
					// when absent. HyperLinksParser.processRelationship pairs it with the
					// relationship of that Id.
					LoList.add(val);
					val = null;
					if (hlink.isExistAttr(sheetData, ATTR_RID)) {
						val = hlink.getAttrValue(sheetData, ATTR_RID, 0);
					}
					LoList.add(val);
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
	}

	/**
	 * Writes a sheet's hyperlinks from the pairs in LoList. With only the sheet bytes it writes
	 * the locations. With a rels part it resolves each r:id to that relationship's Target and
	 * writes the target, the location or both, one link per line.
	 */
	class HyperLinksParser {
		Mp mp;
		Jis jis;
		ArrayList LoList = null;
		
		TagParser ships = null;
		TagParser ship = null;
		private final String[] TAG_RELATIONSHIPS = { "<Relationships", "</Relationships>" };
		private final String[] TAG_RELATIONSHIP = { "<Relationship", "</Relationship>" };
		private final String ATTR_ID = "Id=\"";
		private final String ATTR_TARGET = "Target=\"";
		
		HyperLinksParser(Mp mp, Jis jis, ArrayList lList) {
			this.mp = mp;
			this.jis = jis;
			LoList = lList;
		}
		void proc(byte[] sheetData) throws JavaCatExceptions {
			int lSize = LoList.size();

			// Returns without output when every location is null. An empty list skips this check
			// and still gets the trailing newline below.
			for (int i=0; i<lSize; i+=2) {
				if (LoList.get(i) != null) {
					break;
				}
				if (i == (lSize - 2)) {
					return;
				}
			}
			lSize = LoList.size();
			for (int i=0; i<lSize; i+=2) {
				byte[] tmpStr = (byte[])LoList.get(i);
				if (tmpStr != null) {
					if (mp.maxTextOverCheck() == 0) {
						// Each location is written with its delimiter and a newline, and the block
						// ends with one more newline, so the link lines are followed by a blank
						// line.
						int len = Clib.strlen(tmpStr);
						Lim.init(mp, tmpStr, len);
						jis.utf82ucs(tmpStr, 0, len);
						if (Dhktf.getDelimitationBlankFlg()) {
							mp.mp_set(0x20);
						} else {
							mp.mp_set(0x2c);
						}
						mp.mp_set(0x0a);
					} else {
						throw new JavaCatExceptions("Limit Over : HyperLinksParser", -5);
					}
				}
			}
			if (mp.maxTextOverCheck() == 0) {
				mp.mp_set(0x0a);
			}
		}
		void proc(byte[] sheetData, byte[] sheetRels) {
			ships = new TagParser(TAG_RELATIONSHIPS);
			// Only the first Relationships element of the rels part is scanned.
			ships.init(sheetRels);
			ship = new TagParser(TAG_RELATIONSHIP);
			
			try {
				if (ships.isExistTag(sheetRels)) {
					int sw = ships.parseTag(sheetRels);
					if (sw == 0) {
						processRelationship(sheetData, sheetRels);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void processRelationship(byte[] sheetData, byte[] sheetRels) {
			int idCounter = 0;
			// ha maps a relationship number minus one to its Target bytes; it starts with 10 slots
			// and grows on demand.
			int arrSize = 10;
			byte[][] ha = new byte[arrSize][];

			ship.init(ships);
			try {
				while (ship.isExistTag(sheetRels)) {
					ship.parseTag(sheetRels);
					if (ship.isExistAttr(sheetRels, ATTR_ID)) {
						// Offset 3 skips the rId prefix, so Id="rId12" yields 12; any non-digit
						// left in the value aborts the part with code -6.
						byte[] sheetId = ship.getAttrValue(sheetRels, ATTR_ID, 3); //rIdは3文字固定
						int sheetIdLen = Clib.strlen(sheetId);
						boolean digitFlg = true;
						for (int i=0; i<sheetIdLen; i++) {
							if (! Clib.isdigit(sheetId[i])) {
								digitFlg = false;
							}
						}
						if (digitFlg) {
							idCounter = Clib.atoi(sheetId, 0);
						} else {
							throw new JavaCatExceptions("Id value not number", -6);
						}
					}
					if (ship.isExistAttr(sheetRels, ATTR_TARGET)) {
						byte[] target = ship.getAttrValue(sheetRels, ATTR_TARGET, 0);

						// Only Ids from 1 to the part's length in bytes are kept: Ids numbered
						// from 1 never pass it. ha grows to exactly the Id
						// when needed: length 10 and Id 14 give 10 + (14 - 10) = 14 slots.
						if (idCounter >= 1 && idCounter <= sheetRels.length) {
							if (idCounter > ha.length) {
								arrSize += (idCounter - ha.length);
								byte[][] tmp = new byte[arrSize][];
								System.arraycopy(ha, 0, tmp, 0, ha.length);
								ha = tmp;
							}
							ha[idCounter-1] = target;
						}
					}
				}
				// la holds each hyperlink's target at its location's slot: the relationship
				// named by its r:id, so other relationships (drawing, comments) are left out.
				byte[][] la = new byte[LoList.size()][];
				// Odd slots hold r:id values and even slots their locations. For the pair
				// ("Sheet2!A1", "rId4"), la[0] receives ha[3], the Target of rId4. An r:id outside
				// 1..ha.length leaves the slot null.
				for (int i=1; i<la.length; i+=2) {
					int rid = Clib.atoi((byte[])LoList.get(i), 3);
					if (rid >= 1 && rid <= ha.length) {
						la[i-1] = ha[rid-1];
					}
				}
				setContent(la);
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		/**
		 * Each link becomes one line: the target and location joined by '#' when both exist,
		 * otherwise whichever exists, then the delimiter and a newline. Lengths come from the
		 * arrays, not from a zero terminator, no trailing blank line is added, and writing stops
		 * without notice once the output limit is reached.
		 */
		private void setContent(final byte[][] ha) {
			int lSize = LoList.size();
			for (int i=0; i<lSize; i+=2) {
				// A hyperlink with neither a target nor a location is skipped.
				if (ha[i] != null || LoList.get(i) != null) {
					if (mp.maxTextOverCheck() == 0) {
						byte[] lcnt = (byte[])LoList.get(i);
						// For a Target book2.xlsx and a location Sheet1!A1 the line reads
						// book2.xlsx#Sheet1!A1, when the blank-delimiter flag is off.
						if (lcnt != null && ha[i] != null) {
							Lim.init(mp, ha[i], ha[i].length);
							jis.utf82ucs(ha[i], 0, ha[i].length);
							mp.mp_set(0x23);
							Lim.init(mp, lcnt, lcnt.length);
							jis.utf82ucs(lcnt, 0, lcnt.length);
							if (Dhktf.getDelimitationBlankFlg()) {
								mp.mp_set(0x20);
							} else {
								mp.mp_set(0x2c);
							}
							mp.mp_set(0x0a);
						} else if (ha[i] != null) {
							Lim.init(mp, ha[i], ha[i].length);
							jis.utf82ucs(ha[i], 0, ha[i].length);
							if (Dhktf.getDelimitationBlankFlg()) {
								mp.mp_set(0x20);
							} else {
								mp.mp_set(0x2c);
							}
							mp.mp_set(0x0a);
						} else if (lcnt != null) {
							Lim.init(mp, lcnt, lcnt.length);
							jis.utf82ucs(lcnt, 0, lcnt.length);
							if (Dhktf.getDelimitationBlankFlg()) {
								mp.mp_set(0x20);
							} else {
								mp.mp_set(0x2c);
							}
							mp.mp_set(0x0a);
						}
					}
				}
			}
			return;
		}
	}
	/**
	 * Writes the runs inside every comment's text element, with a newline after each run found;
	 * reaching the output limit raises -5.
	 */
	class CommentsSheetParser {
		Mp mp;
		Jis jis;
		TagParser t = null;
		private final String TAG_S_TEXT = "<text";
		private final String TAG_E_TEXT = "</text>";
		private final String TAG_S_T = "<t";
		private final String TAG_E_T = "</t>";
		private final String className = "CommensSheetParser";
		
		CommentsSheetParser(Mp mp, Jis jis) {
			this.mp = mp;
			this.jis = jis;
		}
		void proc(byte[] comments) {
			TagParser text = new TagParser(TAG_S_TEXT, TAG_E_TEXT);
			t = new TagParser(TAG_S_T, TAG_E_T);
			text.init(comments);
			try {
				while (text.isExistTag(comments)) {
					int sw = text.parseTag(comments);
					if (sw == 0) {
						processT(comments, text);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void processT(byte[] comments, TagParser text) {
			t.init(text);
			try {
				while (t.isExistTag(comments)) {
					int sw = t.parseTag(comments);
					if (sw == 0) {
						XlsxCommon.setXlsxContent(contentBuff, comments, t, mp, jis);
					}
					if (mp.maxTextOverCheck() == 0) {
						mp.mp_set(0x0a);
					}
					else {
						throw new JavaCatExceptions("Limit Over : maxTextOverCheck", -5);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
	}
	
	/**
	 * Within each headerFooter block, writes the oddHeader contents and then the oddFooter
	 * contents, each followed by a newline while the limit allows. Both child parsers are
	 * re-initialised from the current block, so each is searched only inside it.
	 */
	class HeadFootParser {
		Mp mp;
		Jis jis;
		TagParser oddHeader = null;
		TagParser oddFooter = null;
		private final String TAG_S_HEADFOOT = "<headerFooter";
		private final String TAG_E_HEADFOOT = "</headerFooter>";
		private final String TAG_S_ODDHEAD = "<oddHeader";
		private final String TAG_E_ODDHEAD = "</oddHeader>";
		private final String TAG_S_ODDFOOT = "<oddFooter";
		private final String TAG_E_ODDFOOT = "</oddFooter>";
		private final String className = "HeadFootParser";
		
		HeadFootParser(Mp mp, Jis jis) {
			this.mp = mp;
			this.jis = jis;
		}
		void proc(byte[] headFootData) {
			TagParser headFoot = new TagParser(TAG_S_HEADFOOT, TAG_E_HEADFOOT);
			oddHeader = new TagParser(TAG_S_ODDHEAD, TAG_E_ODDHEAD);
			oddFooter = new TagParser(TAG_S_ODDFOOT, TAG_E_ODDFOOT);
			
			headFoot.init(headFootData);
			try {
				while(headFoot.isExistTag(headFootData)) {
					int sw = headFoot.parseTag(headFootData);
					if (sw == 0) {
						oddHeader.init(headFoot);
						processOddHeadFoot(headFootData, oddHeader);
						oddFooter.init(headFoot);
						processOddHeadFoot(headFootData, oddFooter);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
		}
		private void processOddHeadFoot(byte[] headFootData, TagParser headerFooter) {
			try {
				while(headerFooter.isExistTag(headFootData)) {
					int sw = headerFooter.parseTag(headFootData);
					if (sw == 0) {
						XlsxCommon.setXlsxContent(contentBuff, headFootData, headerFooter, mp, jis);
						if (mp.maxTextOverCheck() == 0) {
							mp.mp_set(0x0a);
						}
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
	}
	
	/**
	 * Fills XlsxFormatter with TagParser scans as StylesSAXHandler does with SAX: numFmt id/code
	 * pairs go to store_fmt and each cellXfs xf numFmtId goes to store_xf, in document order.
	 */
	class StyleParser {
		Mp mp;
		Jis jis;
		XlsxFormatter fmt;
		TagParser numFmts = null;
		TagParser cellXfs = null;
		TagParser numFmt = null;
		TagParser xf = null;
		private final String TAG_S_NUMFMTS = "<numFmts";
		private final String TAG_E_NUMFMTS = "</numFmts>";
		private final String TAG_S_CELLXFS = "<cellXfs";
		private final String TAG_E_CELLXFS = "</cellXfs>";
		private final String TAG_S_NUMFMT = "<numFmt";
		private final String TAG_E_NUMFMT = "</numFmt>";
		private final String TAG_S_XF = "<xf";
		private final String TAG_E_XF = "</xf>";
		private final String ATTRIBUTE_NUMFMTID = "numFmtId=\"";
		private final String ATTRIBUTE_FORMATCODE = "formatCode=\"";
		private final String className = "StyleParser";
		
		StyleParser(Mp mp, Jis jis, XlsxFormatter fmt) {
			this.mp = mp;
			this.jis = jis;
			this.fmt = fmt;
		}
		void proc(byte[] styleData) {
			numFmts = new TagParser(TAG_S_NUMFMTS, TAG_E_NUMFMTS);
			cellXfs = new TagParser(TAG_S_CELLXFS, TAG_E_CELLXFS);

			numFmt = new TagParser(TAG_S_NUMFMT, TAG_E_NUMFMT);
			xf = new TagParser(TAG_S_XF, TAG_E_XF);

			// numFmts is scanned before cellXfs over the whole part, and each pass re-initialises
			// its parser from styleData.
			processFmtsXfs(styleData, numFmts);
			processFmtsXfs(styleData, cellXfs);
		}
		private void processFmtsXfs(byte[] styleData, TagParser fmtXf) {
			fmtXf.init(styleData);
			try {
				while(fmtXf.isExistTag(styleData)) {
					int sw = fmtXf.parseTag(styleData);
					if (sw == 0) {
						// The identity of the parser selects the child tag: numFmt children under
						// numFmts, xf children under cellXfs.
						if (fmtXf == numFmts) {
							numFmt.init(fmtXf);
							processFmtXf(styleData, numFmt);
						} else if (fmtXf == cellXfs) {
							xf.init(fmtXf);
							processFmtXf(styleData, xf);
						}
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void processFmtXf(byte[] styleData, TagParser fmtXfLatest) {
			try {
				while(fmtXfLatest.isExistTag(styleData)) {
					int sw = fmtXfLatest.parseTag(styleData);
					if (sw == 0) {
						getFmtIdAndCode(styleData, fmtXfLatest);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void getFmtIdAndCode(byte[] styleData, TagParser fmtXfLatest) {
			if (fmtXfLatest == numFmt) {
				byte[] numFmtId = null;
				byte[] formatCode = null;
				try {
					if (fmtXfLatest.isExistAttr(styleData, ATTRIBUTE_NUMFMTID)) {
						numFmtId = fmtXfLatest.getAttrValue(styleData, ATTRIBUTE_NUMFMTID, 0);
					}
					if (fmtXfLatest.isExistAttr(styleData, ATTRIBUTE_FORMATCODE)) {
						formatCode = fmtXfLatest.getAttrValue(styleData, ATTRIBUTE_FORMATCODE, 0);
					}
				}
				catch (JavaCatExceptions jce) {
					throw new JavaCatRuntimeExceptions(jce, jce.getCode());
				}
				int fmtId = Clib.atoi(numFmtId, 0);
				fmt.store_fmt(fmtId, Clib.Bytes2String(formatCode));
			} else if (fmtXfLatest == xf) {
				byte[] numFmtId = null;
				try {
					if (fmtXfLatest.isExistAttr(styleData, ATTRIBUTE_NUMFMTID)) {
						numFmtId = fmtXfLatest.getAttrValue(styleData, ATTRIBUTE_NUMFMTID, 0);
					}
				}
				catch (JavaCatExceptions jce) {
					throw new JavaCatRuntimeExceptions(jce, jce.getCode());
				}
				int fmtId = Clib.atoi(numFmtId, 0);
				fmt.store_xf(fmtId);
			}
		}
	}

	/**
	 * Builds shared strings with TagParser: each si element adds one 1000-byte buffer to
	 * sharedStringList, copied from its t elements that do not lie inside an rPh.
	 */
	class SharedStringParser {
		
		ArrayList sharedStringList;
		XlsxFormatter fmt;
		TagParser si = null;
		TagParser t = null;
		TagParser t_tmp = null;
		TagParser rph = null;
		private final String[] TAG_SI = { "<si", "</si>" };
		private final String[] TAG_T = { "<t", "</t>" };
		private final String[] TAG_RPH = { "<rPh", "</rPh>" };
		private final String className = "SharedStringParser";
		
		SharedStringParser(ArrayList sharedStringList, XlsxFormatter fmt) {
			this.sharedStringList = sharedStringList;
			this.fmt = fmt;
		}
		void proc(byte[] target, byte[] org) {
			si = new TagParser(TAG_SI);
			t = new TagParser(TAG_T);
			rph = new TagParser(TAG_RPH);

			si.init(org);
			try {
				while (si.isExistTag(org)) {
					int sw = si.parseTag(org);
					if (sw == 0) {
						getTContent(org);
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return;
		}
		private void getTContent(byte[] org) {
			byte[] buff = new byte[1000];
			t.init(si);
			try {
				while (t.isExistTag(org)) {
					int sw = t.parseTag(org);
					if (sw == 0) {
						if (! isInRPHTag(org)) {
							int strPos = t.inStartPoint;
							int strLen = t.inEndPoint - t.inStartPoint;
							Clib.memset(buff, (byte)0);
							buff = VistaOdfUtil.strnset(buff, Clib.strlen(buff), org, strPos, strLen);
						}
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			sharedStringList.add(buff);
			return;
		}
		/**
		 * A t element counts as phonetic when its start lies strictly between the start and end of
		 * some rPh in the same si; the scan stops at the first such rPh.
		 */
		private boolean isInRPHTag(byte[] org) {
			rph.init(si);
			boolean rtn = false;
			try {
				while (rph.isExistTag(org)) {
					rph.parseTag(org);
					if (rph.inStartPoint < t.inStartPoint && t.inStartPoint < rph.inEndPoint) {
						rtn = true;
						break;
					}
				}
			}
			catch (JavaCatExceptions jce) {
				throw new JavaCatRuntimeExceptions(jce, jce.getCode());
			}
			return rtn;
		}
	}

	/**
	 * Builds a new XlsxFormatter with its default tables and fills it from the styles part,
	 * replacing any formatter from an earlier part.
	 */
	private int prepareStyleList(byte[] styleData) {
		int rtn = 0;

		fmt = new XlsxFormatter();
		fmt.init_fmt_table();
		fmt.init_xf();
		StylesSAXHandler stylesHandler = new StylesSAXHandler(fmt);
		rtn = VistaUtil.processVistaFile(styleData, stylesHandler);

		return rtn;
	}
	/**
	 * Appends one String per si to sharedStringList through the SAX handler, then quotes the
	 * entries that need it.
	 */
	private int prepareSharedStringList(byte[] sharedStringData) {
		int rtn = 0;
		SharedSringsSAXHandler sharedStringsHandler = new SharedSringsSAXHandler(sharedStringList);
		rtn = VistaUtil.processVistaFile(sharedStringData, sharedStringsHandler);
		sharedStringList = doubleSharedStringList(sharedStringList);
		return rtn;
	}
	/**
	 * Wraps in double quotes each entry holding a comma or double quote, in place, and returns the
	 * same list: a,b becomes "a,b" and say "hi" becomes "say "hi"" with its inner quotes kept
	 * single. Null entries are skipped, and every other entry must be a String.
	 */
	public static ArrayList doubleSharedStringList(ArrayList sharedStringList) {
		int len = sharedStringList.size();
		for (int i=0; i<len; i++) {
			Object tmp = sharedStringList.get(i);
			if (tmp == null) {
				continue;
			}
			String str = (String)tmp;
			int sLen = str.length();
			for (int j=0; j<sLen; j++) {
				char cur = str.charAt(j);
				if (cur == ',' || cur == '"') {
					StringBuffer conv = new StringBuffer();
					conv.append('"');
					conv.append(str);
					conv.append('"');
					String tmpStr = conv.toString();
					// Removing and re-adding at i keeps the entry's position, so the indices that
					// cells use stay valid.
					sharedStringList.remove(i);
					sharedStringList.add(i, tmpStr);
					break;
				}
			}
		}
		return sharedStringList;
	}
	
	/**
	 * SAX state machine over the styles part: state 0 is outside, 1 inside numFmts, 2 inside
	 * cellXfs. Each numFmt gives fmt.store_fmt its id and code, and each xf in cellXfs gives
	 * fmt.store_xf its numFmtId, in document order.
	 */
	class StylesSAXHandler extends ComSaxHandler {
		XlsxFormatter fmt;
		
		int parserState = 0;
		static final String TAG_NUMFMTS ="numFmts";
		static final String TAG_CELLXFS ="cellXfs";
		static final String TAG_NUMFMT ="numFmt";
		static final String TAG_XF ="xf";
		static final String ATTRIBUTE_NUMFMTID = "numFmtId";
		static final String ATTRIBUTE_FORMATCODE = "formatCode";
		
		public StylesSAXHandler(XlsxFormatter fmt) {
			this.fmt = fmt;
		}
		public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
			String name = rawName;
			switch (parserState) {
			case 0:
				if (name.compareTo(TAG_NUMFMTS) == 0) {
					parserState = 1;
				} else if (name.compareTo(TAG_CELLXFS) == 0) {
					parserState = 2;
				}
				break;
			case 1:
				if (name.compareTo(TAG_NUMFMT) == 0) {
					String numFmtId_String = atts.getValue(ATTRIBUTE_NUMFMTID);
					String formatCode = atts.getValue(ATTRIBUTE_FORMATCODE);
					try {
						// A missing or non-numeric numFmtId makes parseInt throw, and that entry
						// is skipped without notice.
						int numFmtId = Integer.parseInt(numFmtId_String);
						fmt.store_fmt(numFmtId, formatCode);
					}
					catch (Exception e) {
					}
				}
				break;
			case 2:
				if (name.compareTo(TAG_XF) == 0) {
					String numFmtId_String = atts.getValue(ATTRIBUTE_NUMFMTID);
					try {
						// An xf without a numeric numFmtId is skipped, so it adds no call to
						// store_xf.
						int numFmtId = Integer.parseInt(numFmtId_String);
						fmt.store_xf(numFmtId);
					}
					catch (Exception e) {
					}
				}
				break;
			}
			// The superclass call runs in every state, keeping ComSaxHandler's per-element
			// bookkeeping in step with the document.
			super.startElement(namespaceURI, localName, rawName, atts);
		}
		/**
		 * No text is collected from the styles part; only attributes matter.
		 */
		public void characters(char ch[], int start, int length) throws SAXException {
		}
		public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
			String name = rawName;
			switch (parserState) {
			case 1:
				if (name.compareTo(TAG_NUMFMTS) == 0) {
					parserState = 0;
				}
				break;
			case 2:
				if (name.compareTo(TAG_CELLXFS) == 0) {
					parserState = 0;
				}
				break;
			}
			super.endElement(namespaceURI, localName, rawName);
		}
	}
	
	/**
	 * SAX reader for the shared-strings part. States: 0 outside si, 1 inside si, 2 inside rPh, 3
	 * inside a t not within rPh, 4 inside a t within rPh. Text is kept only in state 3, so
	 * phonetic runs are dropped and rich-text runs are joined: an si holding runs with t texts ab
	 * and c adds "abc".
	 */
	class SharedSringsSAXHandler extends ComSaxHandler {
		
		List stringList;
		int parserState = 0;
		static final String TAG_SI = "si";
		static final String TAG_RPH = "rPh";
		static final String TAG_T = "t";
		/**
		 * Text of the current si gathered so far; reset at each si start and after it is added.
		 */
		String tagstr = "";
		
		public SharedSringsSAXHandler(List stringList) {
			super();
			this.stringList = stringList;
		}
		public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
			String name = rawName;
			
			switch (parserState) {
			case 0:
				if (name.compareTo(TAG_SI) == 0) {
					parserState = 1;
					tagstr = "";
				}
				break;
			case 1:
				if (name.compareTo(TAG_RPH) == 0) {
					parserState = 2;
				} else if (name.compareTo(TAG_T) == 0) {
					parserState = 3;
				}
				break;
			case 2:
				if (name.compareTo(TAG_T) == 0) {
					parserState = 4;
				}
				break;
			}
			super.startElement(namespaceURI, localName, rawName, atts);
		}
		/**
		 * Only state 3 hands text to ComSaxHandler's buffer; every other state drops it.
		 */
		public void characters(char ch[], int start, int length) throws SAXException {
			switch (parserState) {
			case 3:
				super.characters(ch, start, length);
				break;
			case 4:
				break;
			}
		}
		public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
			String name = rawName;
			switch (parserState) {
			case 1:
				if (name.compareTo(TAG_SI) == 0) {
					parserState = 0;
					// One entry is added per si, even an empty one, so list positions match
					// shared-string indices.
					stringList.add(tagstr);
					tagstr = "";
				}
				break;
			case 2:
				if (name.compareTo(TAG_RPH) == 0) {
					parserState = 1;
				}
				break;
			case 3:
				if (name.compareTo(TAG_T) == 0) {
					parserState = 1;
					// Reads the text buffered at the current depth for this t before the
					// superclass ends the element.
					StringBuffer buff = (StringBuffer)nodeBufferList.get(currentDepth);
					tagstr += buff.toString();
				}
				break;
			case 4:
				if (name.compareTo(TAG_T) == 0) {
					parserState = 2;
				}
				break;
			}
			super.endElement(namespaceURI, localName, rawName);
		}
	}

	/**
	 * SAX reader that writes a worksheet's cells and its odd-page header and footer. States: 0
	 * outside, 1 in sheetData, 2 in row, 3 in c, 4 in v, 5 in headerFooter, 6 in oddHeader, 7 in
	 * oddFooter. Each v is written by processCellData followed by a comma, each row ends with a
	 * newline, and header and footer text each end with a newline.
	 */
	class WorksheetSAXHandler extends ComSaxHandler {
		Mp mp;
		Jis jis;
		ArrayList sharedStringList;
		XlsxFormatter fmt;
		int parserState = 0;
		int cellType = CELLTYPE_NA;
		/**
		 * Style index from the current cell's s attribute; set only by detectCellType and read
		 * only for formatted numbers.
		 */
		int cellFormat;
		
		static final String TAG_SHEETDATA = "sheetData";
		static final String TAG_ROW = "row";
		static final String TAG_C = "c";
		static final String TAG_V = "v";
		static final String TAG_HEADERFOOTER = "headerFooter";
		static final String TAG_ODDHEADER = "oddHeader";
		static final String TAG_ODDFOOTER = "oddFooter";
		static final String ATTRIBUTE_T = "t";
		static final String ATTRIBUTE_S = "s";

		public WorksheetSAXHandler(Mp mp, Jis jis, ArrayList sharedStringList, XlsxFormatter fmt) {
			this.mp = mp;
			this.jis = jis;
			this.sharedStringList = sharedStringList;
			this.fmt = fmt;
		}
		public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
			String name = rawName;
			switch (parserState) {
			case 0:
				// Only elements inside sheetData or headerFooter change the state; everything else
				// passes straight to the superclass.
				if (name.compareTo(TAG_SHEETDATA) == 0) {
					parserState = 1;
				} else if (name.compareTo(TAG_HEADERFOOTER) == 0) {
					parserState = 5;
				}
				break;
			case 1:
				if (name.compareTo(TAG_ROW) == 0) {
					parserState = 2;
				}
				break;
			case 2:
				if (name.compareTo(TAG_C) == 0) {
					parserState = 3;
					// Cell type and style are fixed at the c start tag, before its value text
					// arrives.
					String typeName = atts.getValue(ATTRIBUTE_T);
					String formatNumStr = atts.getValue(ATTRIBUTE_S);
					this.cellType = detectCellType(typeName, formatNumStr);
				}
				break;
			case 3:
				if (name.compareTo(TAG_V) == 0) {
					parserState = 4;
				}
				break;
			case 5:
				if (name.compareTo(TAG_ODDHEADER) == 0) {
					parserState = 6;
				} else if (name.compareTo(TAG_ODDFOOTER) == 0) {
					parserState = 7;
				}
			}
			super.startElement(namespaceURI, localName, rawName, atts);
		}
		public void characters(char ch[], int start, int length) throws SAXException {
			switch (parserState) {
			case 4:
			case 6:
			case 7:
				super.characters(ch, start, length);
				break;
			}
		}
		public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
			String name = rawName;
			switch (parserState) {
			case 1:
				if (name.compareTo(TAG_SHEETDATA) == 0) {
					parserState = 0;
				}
				break;
			case 2:
				if (name.compareTo(TAG_ROW) == 0) {
					parserState = 1;
					// Cells without a v write nothing, not even a comma: a row with A1=x and C1=5
					// but no B1 comes out as x,5, then a newline.
					mp.mp_set(0x0a);
				}
				break;
			case 3:
				if (name.compareTo(TAG_C) == 0) {
					parserState = 2;
					// Reset so a type never carries over to the next cell.
					cellType = CELLTYPE_NA;
				}
				break;
			case 4:
				if (name.compareTo(TAG_V) == 0) {
					parserState = 3;
					StringBuffer buff = (StringBuffer)nodeBufferList.get(currentDepth);
					processCellData(buff.toString());
				}
				break;
			case 5:
				if (name.compareTo(TAG_HEADERFOOTER) == 0) {
					parserState = 0;
				}
				break;
			case 6:
				if (name.compareTo(TAG_ODDHEADER) == 0) {
					parserState = 5;
					StringBuffer buff = (StringBuffer)nodeBufferList.get(currentDepth);
					processHeader(buff.toString());
				}
				break;
			case 7:
				if (name.compareTo(TAG_ODDFOOTER) == 0) {
					parserState = 5;
					StringBuffer buff = (StringBuffer)nodeBufferList.get(currentDepth);
					processFooter(buff.toString());
				}
				break;
			}
			super.endElement(namespaceURI, localName, rawName);
		}

		int processHeader(String header) {
			int rtn = 0;
			byte[] byteValue = null;
			try {
				// UTF-16LE is a charset every Java platform supports, so this catch is not
				// expected to run.
				byteValue = header.getBytes("UTF-16LE");
				jis.unicode2ucs(byteValue, 0, byteValue.length);
			}
			catch (UnsupportedEncodingException e) {
			}
			mp.mp_set(0x0a);
			
			return rtn;
		}

		int processFooter(String footer) {
			int rtn = 0;
			byte[] byteValue = null;
			try {
				byteValue = footer.getBytes("UTF-16LE");
				jis.unicode2ucs(byteValue, 0, byteValue.length);
			}
			catch (UnsupportedEncodingException e) {
			}
			mp.mp_set(0x0a);

			return rtn;
		}

		int processCellData(String cellData) {
			int rtn = 0;
			byte[] byteValue = null;
			// Both UNKNOWN and STRING write the text itself, as UTF-16LE bytes, through
			// jis.unicode2ucs.
			switch (cellType) {
			case CELLTYPE_UNKNOWN:
				// fall through
			case CELLTYPE_STRING:
				try {
					byteValue = cellData.getBytes("UTF-16LE");
					jis.unicode2ucs(byteValue, 0, byteValue.length);
				}
				catch (UnsupportedEncodingException e) {
				}
				break;
			case CELLTYPE_SHAREDSTRING:
				int idx = 0;
				try {
					// A non-numeric or out-of-range index writes nothing for the cell, leaving
					// only the comma.
					idx = Integer.parseInt(cellData);
				}
				catch (Exception e) {
					break;
				}
				if (idx < 0 || idx >= sharedStringList.size()) {
					break;
				}
				String str = (String)sharedStringList.get(idx);
				if (str != null) {
					try {
						byteValue = str.getBytes("UTF-16LE");
						jis.unicode2ucs(byteValue, 0, byteValue.length);
					}
					catch (UnsupportedEncodingException e) {
					}
				}
				break;
			case CELLTYPE_FORMATTEDNUMBER:
				StringBuffer formatNumBuff = new StringBuffer();
				double dval = 0;
				try {
					dval = Double.parseDouble(cellData);
					// Any failure here, including a non-numeric value or a null formatter when the
					// archive had no styles part, leaves formatNumBuff empty, so only the comma is
					// written.
					fmt.print_number(dval, this.cellFormat, formatNumBuff);
				} catch (Exception e) {
				}
				String tmpValue = formatNumBuff.toString();
				if (tmpValue.length() != 0) {
					mp.mp_setstring(tmpValue);
				}
				break;
			case CELLTYPE_NUMBER:
				mp.mp_setstring(cellData);
				break;
			default:
				break;
			}
			// The comma follows every value whatever its type, so the last cell of a row is also
			// followed by one before the newline.
			mp.mp_set(0x2c);
			return rtn;
		}
		
		/**
		 * t="s" and t="str" decide by type alone. Any other cell with a numeric s is
		 * FORMATTEDNUMBER, s="0" included, and one without a numeric s is UNKNOWN and written as
		 * text. Types such as t="b" therefore follow the style rule.
		 */
		private int detectCellType(String cellType, String formatNumStr) {
			if (cellType != null) {
				if (cellType.compareTo("s") == 0) {
					return CELLTYPE_SHAREDSTRING;
				}
				if (cellType.compareTo("str") == 0) {
					return CELLTYPE_STRING;
				}
			}
			// ↑型ごとの分岐と->文字出力
			// ↓Number型の場合、書式で再分岐
			
			try {
				// cellFormat changes only when parsing succeeds; on failure the previous cell's
				// value stays, and UNKNOWN never reads it.
				this.cellFormat = Integer.parseInt(formatNumStr);
				return CELLTYPE_FORMATTEDNUMBER;
			}
			catch (Exception e) {
			}
			
			return CELLTYPE_UNKNOWN;
		}
	}
}
