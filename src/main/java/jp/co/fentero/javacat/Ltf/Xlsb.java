/*
 * Pulls the text out of an XLSB workbook that arrives as a byte array, writing characters and
 * separators through mp and passing decoded strings to jis.unicode2ucs. proc reads every zip entry
 * first: it parses shared strings and styles at once, keeps the workbook part, and files numbered
 * sheet, drawing, chart and comment parts into lists by their number. Only after that does it
 * process the workbook names and then, for each sheet index, the cells, drawing, chart, comments
 * and header/footer in that order. Binary parts are decoded by the inner Parser as streams of
 * type/size records, and chart XML goes through a small SAX state machine. sharedStringList and
 * fmt must be filled before any worksheet is read, and the read-everything-first loop guarantees
 * this.
 */
package jp.co.fentero.javacat.Ltf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//  XLSB(binary)
public class Xlsb implements InterCommon {
	private static final String className = "Xlsb";
	//
	private static final String XL_STYLES_BIN = "xl/styles.bin";									//	Style information file name
	private static final String XL_SHAREDSTRINGS_BIN = "xl/sharedStrings.bin";						//	Common character string header file name
	private static final String XL_WORKBOOK_BIN = "xl/workbook.bin";								//	Workbook header file name
	private static final String SHEETS_NAME = "xl/worksheets/sheet";								//	Data sheet header file name
	private static final String COMMENTS_NAME = "xl/comments";										//	Comment file name
	private static final String DRAWINGS_NAME = "xl/drawings/drawing";								//	Graph / figure file name
	private static final String CHARTS_NAME = "xl/charts/chart";									//	Chart file name
	//
	private static final String EXT_BIN = ".bin";													//	File extension.
	private static final String EXT_XML = ".xml";													//	File extension.
	//
	private static final String XLSB_ERR = "#DIV/0!";												//	Error character string
	//
	private static final int XLSB_BITSHIFT_PATTERN1 = (1 << 7);									//  Bit shift pattern 1
	/**
	 * These are 128 and 16384, the weights that readShortBlock uses for the second and third size
	 * bytes of a record.
	 */
	private static final int XLSB_BITSHIFT_PATTERN2 = (1 << 14);									//  Bit shift pattern 2
	//
	Mp mp = null;
	Mcc mcc = null;
	Jis jis = null;
	ArrayList<String> sharedStringList = null;
	XlsxFormatter fmt;
	/**
	 * Sheet, drawing, chart and comment lists are meant to share an index, so that entry i of each
	 * belongs to the same sheet number i.
	 */
	ArrayList<byte[]> sheetList;																	//	Worksheet array list
	ArrayList<byte[]> drawingList;																	//	Figure array list
	ArrayList<byte[]> chartsList;																	//	Chart array list
	ArrayList<byte[]> commentsList;																	//	Comment array list
	byte[] workbookData = null;																		//	Workbook sheet
	/**
	 * A single buffer is allocated in the constructor and handed to every DrawingSheetParser, so
	 * all drawings reuse it.
	 */
	byte[] contentBuff = null;																		//	Main text buffer used by the drawing parser
	/**
	 * processCell sets this when a cell produced text, and processRows writes the separator after
	 * that cell and then clears it.
	 */
	boolean bNextComma = false;																		//	Separation character output flag
	//
	//	------------------------------------------------
	//	Constructor
	//	------------------------------------------------
	public Xlsb(Mp mp, Mcc mcc, Jis jis) {
		// Text output goes to mp and jis, and these are held for the life of this object.
		this.mp = mp;
		this.mcc = mcc;
		this.jis = jis;
		//
		sharedStringList = new ArrayList<String>();
		sheetList = new ArrayList<byte[]>();
		drawingList = new ArrayList<byte[]>();
		chartsList = new ArrayList<byte[]>();
		commentsList = new ArrayList<byte[]>();
		contentBuff = new byte[1000];
	}

	//	------------------------------------------------
	//	Main process (body)
	//	------------------------------------------------
	public int proc(byte[] pData, int mode) {
		int ret = 0;
		int i, nSize;
		//
		if (pData == null) {
			return -1;
		}
		//
		//	zip Open
		ZipInputStream zis;
		// A null stream means the bytes could not be opened as a zip, which gives the same -1 as
		// null input.
		zis = VistaOdfUtil.getZipStream(pData);
		if (zis == null) {
			return -1;
		}
		//
		//	Acquirable file list
		try {
			//	zip Acquisition of file list
			ZipEntry zipEntry;
			//
			while ((zipEntry = VistaOdfUtil.getNextZipEntry(zis)) != null) {
				// The three fixed part names are matched exactly before the numbered patterns are
				// tried.
				String entName = zipEntry.getName();
				//
				if (entName.compareTo(XL_SHAREDSTRINGS_BIN) == 0) {
					//	common string
					prepareSharedStringList(VistaOdfUtil.getZipData(zis, zipEntry));
					continue;
				} else if (entName.compareTo(XL_STYLES_BIN) == 0) {
					//	Style
					prepareStyleList(VistaOdfUtil.getZipData(zis, zipEntry));
					continue;
				} else if (entName.compareTo(XL_WORKBOOK_BIN) == 0) {
					//	Workbook
					workbookData = VistaOdfUtil.getZipData(zis, zipEntry);
					continue;
				}
				//
				nSize = VistaOdfUtil.getFileNumber(entName, SHEETS_NAME, EXT_BIN);
				if (nSize != -1) {
					//	Worksheet
					byte[] sheetData = VistaOdfUtil.getZipData(zis, zipEntry);
					VistaOdfUtil.safeSetArrayList(sheetList, nSize, sheetData);
					continue;
				}
				//
				nSize = VistaOdfUtil.getFileNumber(entName, DRAWINGS_NAME, EXT_XML);
				if (nSize != -1) {
					//	Drawing
					byte[] drawingData = VistaOdfUtil.getZipData(zis, zipEntry);
					VistaOdfUtil.safeSetArrayList(drawingList, nSize, drawingData);
					continue;
				}
				//
				nSize = VistaOdfUtil.getFileNumber(entName, CHARTS_NAME, EXT_XML);
				if (nSize != -1) {
					//	Chart
					byte[] chartsData = VistaOdfUtil.getZipData(zis, zipEntry);
					VistaOdfUtil.safeSetArrayList(chartsList, nSize, chartsData);
					continue;
				}
				//
				nSize = VistaOdfUtil.getFileNumber(entName, COMMENTS_NAME, EXT_BIN);
				if (nSize != -1) {
					//	Comments
					byte[] commentsData = VistaOdfUtil.getZipData(zis, zipEntry);
					VistaOdfUtil.safeSetArrayList(commentsList, nSize, commentsData);
					continue;
				}
			}
		} catch (JavaCatExceptions sce) {
			// An exception while reading entries ends the whole call with that exception's code,
			// and nothing is written for any sheet.
			return sce.getCode();
		}
		//
		//	workbook.bin analysis
		processWorkbook();
		//
		nSize = sheetList.size();
		//
		VistaOdfUtil.expandArrayList(drawingList, nSize);
		// Together with the line above, this pads the side lists to the sheet count, so get(i)
		// below stays in range for sheets that have no drawing, chart or comments. A null entry is
		// then ignored by its process method.
		VistaOdfUtil.expandArrayList(chartsList, nSize);
		VistaOdfUtil.expandArrayList(commentsList, nSize);
		//
		for (i = 0; i < nSize; i++) {
			//
			//	Analysis of worksheet
			processWorksheet(sheetList.get(i));
			//
			//	Drawing analysis
			processDrawing(drawingList.get(i));
			// Each part is cleared once used, so its bytes can be released before the next sheet.
			drawingList.set(i, null);
			//
			//	Chart analysis
			processChart(chartsList.get(i));
			chartsList.set(i, null);
			//
			//	Comment analysis
			processComments(commentsList.get(i));
			commentsList.set(i, null);
			//
			//	Header footer analysis
			processHeaderFooter(sheetList.get(i));
			// The sheet bytes are parsed twice, once for cells and once for header/footer, so they
			// are cleared only after the second pass.
			sheetList.set(i, null);
		}
		//
		//  Add \n (newline character) to the last line
		if (mp.maxTextOverCheck() == 0) {
			// A final newline (10) is written only when mp.maxTextOverCheck() returns 0.
			mp.mp_set(10);
		}
		return ret;
	}

//	------------------------------------------------
//	Comment analysis
//	------------------------------------------------
	private void processComments(byte[] data) {
		Parser par;
		Parser.Block elem;
		String str;
		//
		if (data == null) {
			return;
		}
		//
		par = new Parser(data);
		while ((elem = par.readBlock()) != null) {
			switch (elem.type) {
				case 1277:
					//	Comments
					elem.readData();
					// The comment text's character count sits at byte 1 of the record, and its
					// UTF-16LE characters start at byte 5.
					str = elem.getString(5, elem.getInt32(1));
					if (str != null) {
						// Text ending in a comma (0x2C) is wrapped in double quotes (34), so that
						// comma is not read as the separator that follows. For example, "a," is
						// written as "a,", plus the separator.
						if (str.endsWith(Character.toString((char)0x002C))) {
							mp.mp_set(34);	//	'"'
							mp.mp_setstring(str);
							mp.mp_set(34);
						} else {
							mp.mp_setstring(str);
						}
						// Each comment becomes one line: its text, a blank or a comma depending on
						// the delimiter flag, and then a newline.
						if (Dhktf.getDelimitationBlankFlg()) {
							mp.mp_set(32);	//	' '
						} else {
							mp.mp_set(44);	//	','
						}
						mp.mp_set(10);
					}
					break;
				default:
					elem.skipData();
			}
		}
	}

//	------------------------------------------------
//	Graph analysis
//	------------------------------------------------
	private void processChart(byte[] data) {
		if (data == null) {
			return;
		}
		//
		VistaUtil.processVistaFile(data, new ChartSheetSAXHandler(mp, jis));
	}

//	------------------------------------------------
//	Drawing analysis
//	------------------------------------------------
	private void processDrawing(byte[] data) {
		if (data == null) {
			return;
		}
		//
		XlsxCommon.DrawingSheetParser sax = new XlsxCommon.DrawingSheetParser(mp, jis, contentBuff);
		// The drawing XML is handed to the shared XlsxCommon parser together with this object's
		// contentBuff.
		sax.parse(data);
	}

//	------------------------------------------------
//	Worksheet analysis
//	------------------------------------------------
	private int processWorksheet(byte[] data) {
		int ret = 0;
		Parser par;
		Parser.Block elem;
		//
		if (data == null) {
			return ret;
		}
		//
		par = new Parser(data);
		// Records are read until the stream ends or record 386 ends the worksheet.
		while ((elem = par.readBlock()) != null) {
			if (elem.type == 4668) {
				//
				//	Worksheet protection / worksheet properties
				elem.skipData(17);
				continue;
			} else if (elem.type == 386) {
				//	End of worksheet recordset
				break;
			}
			//
			if (elem.size == 0 || elem.size == 255) {
				//	Table block, rich block?
				if (elem.type == 902) {
					elem.skipData();
					//
					while (true) {
						// After record 902, short records are read until a type-135 record of size
						// 3, whose one payload byte is consumed here. If the stream ends first,
						// the whole worksheet pass ends.
						elem = par.readShortBlock();
						if (elem == null) {
							return ret;
						}
						if (elem.type == 135) {
							if (elem.size == 3) {
								par.readInt8(); //	tab color
								break;
							}
						} else {
							elem.skipData();
						}
					}
				}
				//
				if (elem.type != 401) {
					// Size-0 or size-255 records other than 401, including the 135 record just
					// reached, go back to the loop without a skip.
					continue;
				}
			}
			//
			switch (elem.type) {
				case 401:
					//	sheet data
					elem.readData();
					// processRows consumes the row and cell records from this same stream up to
					// the table end, then the outer loop continues after them.
					processRows(par);
					break;
				default:
					//	Process unnecessary
					elem.skipData();
					break;
			}
		}
		//
		return ret;
	}

//	------------------------------------------------
//	Header footer analysis
//	------------------------------------------------
	private int processHeaderFooter(byte[] data) {
		int ret = 0;
		Parser par;
		Parser.Block elem;
		//
		if (data == null) {
			return ret;
		}
		//
		par = new Parser(data);
		while ((elem = par.readBlock()) != null) {
			switch (elem.type) {
				// Record 991 holds a run of header/footer strings, each stored as a 4-byte
				// character count followed by UTF-16LE characters, starting at byte 2.
				case 991:
					//	HeaderFooter 
					String str;
					byte[] rawData;
					//
					elem.readData();
					//
					int xchr = 2;
					while (xchr < elem.size) {
						int strLen = elem.getInt32(xchr);
						xchr += 4;
						// A count of -1 marks an absent string. After the first slot xchr is 6, so
						// only that slot moves on to the next one, and a -1 in any later slot ends
						// the record.
						if (strLen == -1) {
							if (xchr > 6) {
								break;
							} else {
								continue;
							}
						}
						if (strLen < 0) {
							break;
						}
						// getString clamps to the bytes that remain, so a count larger than the
						// data still gives a shortened string, not a failure.
						str = elem.getString(xchr, strLen);
						if (str != null) {
							try {
								rawData = str.getBytes("UTF-16LE");
								jis.unicode2ucs(rawData, 0, rawData.length);
							} catch (UnsupportedEncodingException uee) {
							}
							//
							if (Dhktf.getDelimitationBlankFlg()) {
								mp.mp_set(32);
							} else {
								mp.mp_set(44);
							}
							//
							mp.mp_set(10);
						}
						// If the count needs more bytes than remain, reading stops. For example,
						// with size 30, xchr 6 and strLen 20, 20 > (30-6)/2 = 12, so the loop
						// breaks.
						if (strLen > (elem.size - xchr) / 2) {
							break;
						}
						// Counts are in UTF-16 characters, so the offset advances by two bytes per
						// character.
						xchr += (strLen * 2);
					}
					break;
				default:
					//	Process unnecessary
					elem.skipData();
					break;
			}
		}
		return ret;
	}

//	------------------------------------------------
//	Row analysis
//	------------------------------------------------
	private void processRows(Parser par) {
		Parser.Block elem;
		boolean bTable = false;
		// bComma becomes true once any cell record with data has been seen in this table. Row
		// breaks and the closing newline are written only after that, so no leading blank line
		// appears.
		boolean bComma = false;
		//
		while (bTable == false) {
			if ((elem = par.readShortBlock()) == null) {
				break;
			}
			//
			switch (elem.type) {
				case 1:
				case 37:
				case 38:
					//	Not used
					elem.skipData();
					break;
				case 146:
					//	Table termination
					if (elem.size == 1) {
						// The table closes with a newline only when at least one cell was seen.
						if (bComma) {
							mp.mp_set(10);
						}
						bTable = true;
					}
					break;
				case 0:
					//	Row
					elem.readData();
					//
					//  Add line feed (except first line)
					if (elem.size <= 0) {
						break;
					}
					// Row record 0 writes the newline that ends the previous row. For rows A1,B1
					// then A2, the output is A1, B1, then a newline, then A2.
					if (bComma == false) {
						break;
					}
					mp.mp_set(10);
					break;
				case 128:
					// Types 128 and 171 ignore their size field: one more byte is read and that
					// many bytes are skipped. A 0 or -1 there skips nothing.
					elem.skipData(par.readInt8());
					break;
				case 171:
					elem.skipData(par.readInt8());
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 62:
					//	Cell
					elem.readData();
					//
					if (elem.size <= 0) {
						break;
					}
					//
					processCell(par, elem);
					bComma = true;
					//
					if (bNextComma) {
						if (Dhktf.getDelimitationBlankFlg()) {
							mp.mp_set(32);
						} else {
							mp.mp_set(44);
						}
						bNextComma = false;
					}
					break;
			}
		}
	}

//	------------------------------------------------
//	Cell analysis
//	------------------------------------------------
	private void processCell(Parser par, Parser.Block elem) {
		// The value type comes from the record type, and the cell's style index is the byte at
		// offset 4.
		StringBuffer tmpBuf = new StringBuffer();
		String str = null;
		byte[] rawData;
		int fmt_idx, ival, offset;
		double dval;

		if (elem.data == null) {
			return;
		}
		// A boolean cell needs 9 bytes, since it reads byte 8. Every other type needs 12, which
		// covers a 4-byte value at offset 8.
		if (elem.data.length < (elem.type == 4 ? 9 : 12)) {
			return;
		}
		//
		switch (elem.type) {
			case 4:
				//	Boolean
				ival = elem.getInt8(8);
				tmpBuf.append(ival);
				str = tmpBuf.toString();
				break;
			case 3:
			case 11:
				//	error
				str = XLSB_ERR;
				break;
			case 9:
				//	floating
				fmt_idx = elem.getInt8(4);
				dval = elem.getDouble64(8);
				// print_number formats the value with the style index from byte 4, using the
				// tables that prepareStyleList built.
				fmt.print_number(dval, fmt_idx, tmpBuf);
				str = tmpBuf.toString();
				break;
			case 5:
				//	real
				fmt_idx = elem.getInt8(4);
				dval = elem.getDouble64(8);
				fmt.print_number(dval, fmt_idx, tmpBuf);
				str = tmpBuf.toString();
				break;
			case 7:
				//	Character string number
				ival = elem.getInt32(8);
				// An out-of-range shared-string index leaves str null, so that cell writes nothing
				// and sets no separator.
				if (ival < 0 || ival >= sharedStringList.size()) {
					str = null;
				} else {
					str = sharedStringList.get(ival);
				}
				break;
			case 10:
				//	1 byte integer
				str = elem.getInt8(8) + "";
				break;
			case 2:
				//	4 byte packed number
				fmt_idx = elem.getInt8(4);
				// Type 2 holds a 4-byte packed number that byteArrayToDouble32 unpacks before
				// formatting.
				dval = elem.getDouble32(8);
				fmt.print_number(dval, fmt_idx, tmpBuf);
				str = tmpBuf.toString();
				break;
			case 8:
			case 62:
				//	The character string itself
				offset = 0;
				// When the 4-byte value at offset 0 is above 255, the length moves one byte later:
				// the length is read at 9 and the characters start at 13, instead of 8 and 12.
				if (elem.getInt32(0) > 255) {
					offset = 1;
				}
				str = elem.getString(8 + offset + 4, elem.getInt32(8 + offset));
				break;
		}
		//
		if (str != null) {
			try {
				// UTF-16LE is a charset every Java platform must support, so the swallowed
				// exception does not occur in practice.
				rawData = str.getBytes("UTF-16LE");
				jis.unicode2ucs(rawData, 0, rawData.length);
			} catch (UnsupportedEncodingException uee) {
			}
			// This flag tells processRows to write a separator after this cell.
			bNextComma = true;
		}
	}

//	------------------------------------------------
//	Workbook (book data) analysis
//	------------------------------------------------
	private void processWorkbook() {
		Parser par;
		Parser.Block elem;
		//
		if (workbookData == null) {
			return;
		}
		//
		par = new Parser(workbookData);
		while ((elem = par.readBlock()) != null) {
			switch (elem.type) {
				// In record 412 the first string starts at byte 8 and is skipped. For example, a
				// count of 5 gives offset 8+10+4 = 22, so the second string's count is read at 22
				// and its characters from 26.
				case 412:
					elem.readData();
					int offset = 8;
					offset += ((elem.getInt32(offset) * 2) + 4);
					String str = elem.getString(offset + 4, elem.getInt32(offset));
					if (str != null) {
						// Each workbook string found is written as its own line, before any sheet
						// content.
						mp.mp_setstring(str);
						mp.mp_set(10);
					}
					break;
				default:
					elem.skipData();
					break;
			}
		}
		// The workbook bytes are needed only once, so they are released here.
		workbookData = null;
	}

//	------------------------------------------------
//	Style Preparation
//	------------------------------------------------
	private int prepareStyleList(byte[] data) {
		int ret, i;
		int num, formatId;
		Parser par;
		String fmtStr;
		Parser.Block elem;
		Parser.Block elemShort;

		if (data == null) {
			return -3;
		}
		//	format_init
		ret = 0;
		// A new formatter is built each time a styles part is read, and its built-in tables are
		// set up before any custom format or xf is stored.
		fmt = new XlsxFormatter();
		fmt.init_fmt_table();
		fmt.init_xf();
		//
		par = new Parser(data);
		while ((elem = par.readBlock()) != null) {
			switch (elem.type) {
				case 663:
				case 985:
				case 1020:
					//	Not used
					elem.skipData();
					break;
				// These container records start with a 4-byte child count, and that many short
				// records follow and are skipped. Reading stops early if the stream ends.
				case 1017:
				case 1243:
				case 1251:
				case 1253:
				case 1259:
				case 1266:
					//	Not used: skip each contained element
					elem.readData();
					//
					num = elem.getInt32(0);
					for (i = 0; i < num; i++) {
						elemShort = par.readShortBlock();
						if (elemShort == null) {
							break;
						}
						elemShort.skipData();
					}
					break;
				case 1255:
					//	numFmtId elements
					elem.readData();
					//
					num = elem.getInt32(0);
					for (i = 0; i < num; i++) {
						elemShort = par.readShortBlock();
						if (elemShort == null) {
							break;
						}
						//	Save numFmt
						elemShort.readData();
						if (elemShort.data == null || elemShort.data.length < 2) {
							continue;
						}
						//
						formatId = elemShort.getInt16(0);
						// Each numFmt child holds a 2-byte format id at 0, a 4-byte character
						// count at 2, and the format text from byte 6.
						fmtStr = elemShort.getString(2 + 4, elemShort.getInt32(2));
						//
						fmt.store_fmt(formatId, fmtStr);
					}
					break;
				case 1257:
					//	cellXfs elements
					elem.readData();
					//
					num = elem.getInt32(0);
					for (i = 0; i < num; i++) {
						elemShort = par.readShortBlock();
						if (elemShort == null) {
							break;
						}
						elemShort.readData();
						// Children under 4 bytes are skipped because the format id is read from
						// bytes 2 and 3.
						if (elemShort.data == null || elemShort.data.length < 4) {
							continue;
						}
						//
						formatId = elemShort.getInt16(2); // 2:format
						//
						fmt.store_xf(formatId);
					}
					break;
				default:
					elem.skipData();
					break;
			}
		}
		return ret;
	}

//	------------------------------------------------
//	Shared string preparation
//	------------------------------------------------
	private int prepareSharedStringList(byte[] data) {
		Parser par;
		Parser.Block unique;
		Parser.Block elem;
		String str;
		//
		if (data == null) {
			return -3;
		}
		//
		par = new Parser(data);
		unique = par.readBlock();
		// A shared-strings part must open with record 415, whose 4-byte value at offset 4 gives
		// how many string records to read.
		if (unique == null || unique.type != 415) {
			return -3;
		}
		unique.readData();
		int strCount = unique.getInt32(4);
		for (int i = 0; i < strCount; i++) {
			elem = par.readShortBlock();
			if (elem == null) {
				break;
			}
			// A short header of type 0 and size 19 is read as a type-19 record whose real size is
			// the next byte. For example, bytes 00 13 2A give type 19 and size 42.
			if (elem.type == 0 & elem.size == 19) {
				elem.type = 19;
				elem.size = par.readInt8();
			}
			if (elem.type != 19) {
				elem.skipData();
				continue;
			}
			elem.readData();
			// Each string record holds its character count at byte 1 and its characters from byte
			// 5. Records of other types are skipped and add nothing to the list.
			str = elem.getString(5, elem.getInt32(1));
			sharedStringList.add(str);
		}
		return 0;
	}

	//	------------------------------------------------
	//	Analytical class
	//	------------------------------------------------
	class Parser {
		/**
		 * Parser reads records from one forward-only stream, so every payload must be read or
		 * skipped before the next header can be read.
		 */
		InputStream istr;

		//	------------------------------------------------
		//	Block structure
		//	------------------------------------------------
		class Block {
			/**
			 * A Block is a record header, and its payload is loaded into data only when readData
			 * is called.
			 */
			int type;
			int size;
			byte[] data;

			Block() {
			}

			Block(int type, int size) {
				this.type = type;
				this.size = size;
				data = null;
			}

			/**
			 * readData reads the payload once. A short read returns -1 and leaves data null, which
			 * later getX calls must tolerate.
			 */
			int readData() {
				if (data == null && size > 0) {
					data = readBytes(size);
					if (data == null) {
						return -1;
					}
				}
				return 0;
			}

			/**
			 * Skipping by size keeps the stream aligned on the next header. For a
			 * ByteArrayInputStream, skip stops at the end of the data.
			 */
			int skipData() {
				if (size <= 0) {
					return 0;
				}
				try {
					istr.skip(size);
				} catch (Exception e) {
					return -1;
				}
				return 0;
			}

			/**
			 * This overload skips the given count instead of the record size, and refuses counts
			 * of zero or less.
			 */
			int skipData(int size) {
				if (size <= 0) {
					return -1;
				}
				try {
					istr.skip(size);
				} catch (Exception e) {
					return -1;
				}
				return 0;
			}

			int getInt8(int offset) {
				return byteArrayToInt8(data, offset);
			}

			int getInt16(int offset) {
				return byteArrayToInt16(data, offset);
			}

			int getInt32(int offset) {
				return byteArrayToInt32(data, offset);
			}

			double getDouble32(int offset) {
				return byteArrayToDouble32(data, offset);
			}

			double getDouble64(int offset) {
				return byteArrayToDouble64(data, offset);
			}

			String getString(int offset, int tchr) {
				return byteArrayToString(data, offset, tchr);
			}

			String getStringSingle(int offset, int tbyte) {
				return byteArrayToStringSingle(data, offset, tbyte);
			}

			void plusSize() {
				size++;
			}

			void setSize(int val) {
				size = val;
			}
		}

		//	------------------------------------------------
		//	Constructor
		//	------------------------------------------------
		Parser(ZipFile zip, ZipEntry ent) {
			try {
				// If the entry's stream cannot be opened, istr stays null.
				istr = zip.getInputStream(ent);
			} catch (Exception e) {
				istr = null;
			}
		}

		Parser(final byte[] data) {
			// Every part in this class is parsed from in-memory bytes through this constructor.
			istr = new ByteArrayInputStream(data);
		}

		//	------------------------------------------------
		//	Block creation
		//	------------------------------------------------
		Block readBlock(int type, int size) {
			// These two factories build a Block from values already read. One accepts size 0, the
			// other needs a positive size.
			if (type != -1 && size > -1) {
				return new Block(type, size);
			}
			return null;
		}

		Block readShortBlock(int type, int size) {
			if (type != -1 && size > 0) {
				return new Block(type, size);
			}
			return null;
		}

		Block readBlock() {
			// A long header is a 2-byte little-endian type followed by a 1-byte size, and a -1
			// from either read means the stream has ended.
			int type = readInt16();
			int size = readInt8();
			if (type != -1 && size > -1) {
				return new Block(type, size);
			}
			return null;
		}

		//	Size is stored in 7 bits per byte; a set high bit means another byte follows
		Block readShortBlock() {
			int size;
			// A short header uses a 1-byte type and a size of up to three bytes.
			int type = readInt8();
			size = readInt8();
			if (type != -1 && size > -1) {
				if (size >= XLSB_BITSHIFT_PATTERN1) {
					int lenOffset = readInt8();
					// Each continuation byte adds (byte - 1) times its weight, which is the same
					// as seven-bit groups. For example, 0x85 then 0x02 gives 133 + 1*128 = 261.
					size+=((lenOffset - 1) * XLSB_BITSHIFT_PATTERN1);
					if (lenOffset >= XLSB_BITSHIFT_PATTERN1) {
						size+=((readInt8() - 1) * XLSB_BITSHIFT_PATTERN2);
					}
				}
				// A -1 from a failed continuation read makes the size negative, and that is
				// treated as end of stream.
				if (size < 0) {
					return null;
				}
				return new Block(type, size);
			} else {
				return null;
			}
		}

		//	------------------------------------------------
		//	 1 byte / integer acquisition
		//	------------------------------------------------
		int readInt8() {
			// The result is 0 to 255, or -1 at end of stream or on error.
			byte[] data = new byte[1];
			try {
				if (istr.read(data, 0, data.length) != data.length) {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
			return byteArrayToInt8(data, 0);
		}

		//	------------------------------------------------
		//	 2 byte(1Word) integer acquisition
		//	------------------------------------------------
		int readInt16() {
			// This little-endian read gives 0 to 65535, so -1 only ever means failure.
			byte[] data = new byte[2];
			try {
				if (istr.read(data, 0, data.length) != data.length) {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
			return byteArrayToInt16(data);
		}

		//	------------------------------------------------
		//	 4 byte(1Dword) integer acquisition
		//	------------------------------------------------
		int readInt32() {
			// A stored 0xFFFFFFFF also comes back as -1, the same as a failed read.
			byte[] data = new byte[4];
			try {
				if (istr.read(data, 0, data.length) != data.length) {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
			return byteArrayToInt32(data);
		}

		int readInt32(byte[] data) {
			try {
				return byteArrayToInt32(data);
			} catch (Exception e) {
				return -1;
			}
		}

		//	------------------------------------------------
		//	Byte array acquisition
		//	------------------------------------------------
		byte[] readBytes(int len) {
			// A single read call is used, so fewer bytes than requested returns null instead of a
			// partial array.
			byte[] data = new byte[len];
			try {
				if (istr.read(data, 0, data.length) == data.length) {
					return data;
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}

		//	------------------------------------------------
		//	Byte conversion
		//	------------------------------------------------
		int convertToInt(final byte val) {
			// Masking with 0xFF makes bytes unsigned, so 0xFF gives 255, not -1.
			return (int)(val & 0xFF);
		}

		int byteArrayToInt8(final byte[] data) {
			return byteArrayToInt8(data, 0);
		}

		int byteArrayToInt8(final byte[] data, int offset) {
			return convertToInt(data[offset]);
		}

		int byteArrayToInt16(final byte[] data) {
			return byteArrayToInt16(data, 0);
		}

		//	Gets the specified data on the basis of 2 bytes
		int byteArrayToInt16(final byte[] data, int offset) {
			// The value is little-endian: bytes 0x34 0x12 give 0x1234.
			return (convertToInt(data[offset + 1]) << 8) + convertToInt(data[offset]);
		}

		int byteArrayToInt32(final byte[] data) {
			return byteArrayToInt32(data, 0);
		}

		//	Gets the specified data on the basis of 4 bytes
		int byteArrayToInt32(final byte[] data, int offset) {
			int sum = 0;
			try {
				// If data is null or too short, the exception is thrown before sum is assigned, so
				// 0 is returned.
				sum = (convertToInt(data[offset + 3]) << 24) + (convertToInt(data[offset + 2]) << 16) + (convertToInt(data[offset + 1]) << 8) + convertToInt(data[offset]);
			} catch (Exception e) {
			}
			return sum;
		}

		//	------------------------------------------------
		//	Floating point conversion
		//	------------------------------------------------
		double byteArrayToDouble32(final byte[] data, int offset) {
			if (data.length < (offset + 3)) {
				return -3.0;
			}
			//
			int byte0 = convertToInt(data[offset]);
			int byte1 = convertToInt(data[offset + 1]);
			int byte2 = convertToInt(data[offset + 2]);
			int byte3 = convertToInt(data[offset + 3]);
			//
			double valDouble = 0L;
			// Bit 1 of the low byte marks an integer in the upper 30 bits. For example, a low byte
			// of 0x0A gives 10>>2 = 2.
			if ((byte0 & 2) != 0) {
				//	Integer value
				valDouble = ((byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0) >> 2;
			} else {
				//	Upper 32 bits of a double
				valDouble = Double.longBitsToDouble(((long) ((byte3 << 24) | (byte2 << 16) | (byte1 << 8) | (byte0 & 0xFC))) << 32);
			}
			//
			if ((byte0 & 1) != 0) {
				valDouble = valDouble / 100;
			}
			return valDouble;
		}

		double byteArrayToDouble64(final byte[] data, int offset) {
			double valDouble = 0L;
			long value = 0L;
			//
			if (data.length < (offset + 7)) {
				return -3.0;
			}
			//
			value += (convertToInt(data[offset]) & 0xffL);
			value += ((convertToInt(data[offset + 1]) & 0xffL) << 8);
			value += ((convertToInt(data[offset + 2]) & 0xffL) << 16);
			value += ((convertToInt(data[offset + 3]) & 0xffL) << 24);
			value += ((convertToInt(data[offset + 4]) & 0xffL) << 32);
			value += ((convertToInt(data[offset + 5]) & 0xffL) << 40);
			value += ((convertToInt(data[offset + 6]) & 0xffL) << 48);
			value += ((convertToInt(data[offset + 7]) & 0xffL) << 56);
			valDouble = Double.longBitsToDouble(value);
			return valDouble;
		}

		//	------------------------------------------------
		//	String conversion
		//	------------------------------------------------
		String byteArrayToString(final byte[] data, int offset, int tchr) {
			String result = null;
			if (data == null || offset < 0 || tchr < 0) {
				return null;
			}
			// tchr counts UTF-16 characters, so it is doubled to get a byte count, then clamped to
			// the bytes that remain. For example, with length 20, offset 6 and tchr 10, the 20
			// bytes shrink to 14, which is 7 characters.
			int size = tchr * 2;
			if (size + offset > data.length) {
				size = data.length - offset;
			}
			//
			try {
				result = new String(data, offset, size, "UTF-16LE");
			} catch (Exception e) {
			}
			return result;
		}

		String byteArrayToStringSingle(final byte[] data, int offset, int tbyte) {
			String result = null;
			//
			try {
				// This version has no bounds check, and any exception from the String constructor
				// gives null.
				result = new String(data, offset, tbyte, "UTF-16LE");
			} catch (Exception e) {
			}
			return result;
		}
	}

	//
	//	------------------------------------------------
	//	Chart sheet SAX Handler
	//	------------------------------------------------
	class ChartSheetSAXHandler extends ComSaxHandler {
		//
		Mp mp;
		Jis jis;
		//
		static final String TAG_AP = "a:p";
		static final String TAG_AT = "a:t";
		static final String TAG_CSER = "c:ser";
		static final String TAG_CV = "c:v";
		//
		int parserState = 0;

		/**
		 * States: 0 is outside, 1 is inside a:p, 3 is inside a:t within a paragraph, 2 is inside
		 * c:ser, and 4 is inside c:v within a series. A tag only changes state from its parent
		 * state.
		 */
		public ChartSheetSAXHandler(Mp mp, Jis jis) {
			this.mp = mp;
			this.jis = jis;
		}

		public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
			String str = qName;
			//
			switch (parserState) {
				case 0:
					//	Default state
					if (str.compareTo(TAG_AP) == 0) {
						//	Paragraph
						parserState = 1;
					} else if (str.compareTo(TAG_CSER) == 0) {
						//	Chart series
						parserState = 2;
					}
					break;
				case 1:
					//	Paragraph state
					if (str.compareTo(TAG_AT) == 0) {
						//	text
						parserState = 3;
					}
					break;
				case 2:
					//	Chart series state
					if (str.compareTo(TAG_CV) == 0) {
						parserState = 4;
					}
					break;
			}
			super.startElement(uri, localName, qName, attributes);
		}

		public void characters(char ch[], int start, int length) throws SAXException {
			// Character data is passed to the base buffer only in states 3 and 4, so only run text
			// and series values are collected.
			switch (parserState) {
				case 3:
				case 4:
					super.characters(ch, start, length);
					break;
			}
		}

		public void endElement(String uri, String localName,
			String qName) throws SAXException {
			String str = qName;
			byte[] uniBuff = null;
			//
			switch (parserState) {
				case 1:
					//	Paragraph state
					if (str.compareTo(TAG_AP) == 0) {
						parserState = 0;
						// A paragraph ends with a newline, so the runs "A" and "B" come out as A,
						// B, and then a newline.
						mp.mp_set(10);
					} else if (str.compareTo(TAG_AT) == 0) {
						mp.mp_set(10);
					}
					break;
				case 2:
					//	Chart series state
					if (str.compareTo(TAG_CSER) == 0) {
						parserState = 0;
						mp.mp_set(10);
					} else if (str.compareTo(TAG_CV) == 0) {
						mp.mp_set(10);
					}
					break;
				case 4:
					//	Chart value state
					if (str.compareTo(TAG_CV) == 0) {
						// Each series value is sent to jis, followed by a comma, and the newline
						// at c:ser end closes the series line.
						parserState = 2;
						//
						StringBuffer stb = (StringBuffer) nodeBufferList.get(currentDepth);
						//
						try {
							uniBuff = stb.toString().getBytes("UTF-16LE");
							jis.unicode2ucs(uniBuff, 0, uniBuff.length);
						} catch (UnsupportedEncodingException uee) {
						}
						mp.mp_set(44);
					}
					break;
				case 3:
					//	Text state
					if (str.compareTo(TAG_AT) == 0) {
						parserState = 1;
						//  Output the buffered text
						StringBuffer stb = (StringBuffer) nodeBufferList.get(currentDepth);
						//
						try {
							uniBuff = stb.toString().getBytes("UTF-16LE");
							jis.unicode2ucs(uniBuff, 0, uniBuff.length);
						} catch (UnsupportedEncodingException uee) {
						}
						mp.mp_set(44);
					}
					break;
			}
			super.endElement(uri, localName, qName);
		}
	}
}
