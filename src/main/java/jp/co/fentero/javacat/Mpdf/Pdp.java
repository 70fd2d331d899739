/*
 * Extracts document properties from a PDF held in memory and writes them as labelled text into the
 * Mp passed in. proc opens the file through XRef and also scans the raw bytes for a pdf:Keywords
 * element. If the open fails, it scans XMP packets for the tags in metaTabFormatData. Otherwise it
 * prints the Info dictionary entries listed in tabData. Both paths end in outOneProp, which picks
 * plain or tagged output from flags on the Mp, and onString, which tries hex Shift_JIS, escaped
 * Shift_JIS or UTF-8, then printable ASCII or UCS-2 in that order. The Mp flags mp_act_html and
 * mp_act_xml are shared state that some writers switch off briefly and then restore.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Ltf.Jis;
import jp.co.fentero.javacat.Ltf.Ole;

public class Pdp implements InterMpdf{
	/**
	 * Written into mp_act_xml and mp_act_html to switch that output mode off while markup or raw
	 * text is emitted.
	 */
	private final int XML_OFF = 0;

	/**
	 * Output sink for every property; Jis is built on the same object, so its conversions land in
	 * the same stream.
	 */
	private Mp cap = null;
	private Mcc pdpMcc = null;

	private String className = "Pdp";
	private Asc asc = null;
	private XRef xRef = null;
	private Jis jis = null;

	/**
	 * One XMP property: the opening tag searched for, its closing tag, and the label the value is
	 * printed under.
	 */
	private class MetaTab {
		public String start = null;
		public String end = null;
		public String out = null;
	};
	/**
	 * Rows of {opening tag, closing tag, output label}, read by grepAnyWithoutKeyword through
	 * makeStructMetaTab.
	 */
	private String[][] metaTabFormatData = null;

	/**
	 * Rows of {Info dictionary key, output label}. The labels match those of the XMP table, so
	 * both paths print the same names, and Contents and Comments both map to doc_comment.
	 */
	private String[][] tabData = null;

	private final int tabDataSize = 14;
	private final int metaTabFormatDataSize = 7;

	private final int FLAG_HTML = 0x20;
	private final int FLAG_XML = 0x10;

	/**
	 * States of the stackWrite byte machine, carried between calls in state[0].
	 */
	private final int STACK_BYTE = 0;
	private final int STACK_UCS_FE = 1;
	private final int STACK_UCS_FF = 2;
	private final int STACK_UCS_1 = 3;
	private final int STACK_UCS_2 = 4;
	private final int STACK_UCSESCB1 = 5;
	private final int STACK_UCSESCB2 = 6;

	/**
	 * Holds the result of the char[] str2hex overload, which returns the count of digits consumed
	 * instead.
	 */
	private int pdpVal = 0;

	/**
	 * The tables are built before anything else; Jis gets the same Mp and Mcc, so its output goes
	 * to cap.
	 */
	public Pdp(Ole ole, Mp cap, Mcc pdpMcc) {
		this.makeMetaTabFormatData();
		this.cap = cap;
		this.pdpMcc = pdpMcc;
		this.jis = new Jis(this.cap, this.pdpMcc);
		this.xRef = new XRef();
		this.asc = new Asc();
	}




	/**
	 * The rows filled must equal metaTabFormatDataSize (7) and tabDataSize (14), since both arrays
	 * are sized from those constants.
	 */
	private void makeMetaTabFormatData() {
		this.metaTabFormatData = new String[this.metaTabFormatDataSize][3];
		int i = 0;
		this.metaTabFormatData[i][0] = "<xap:CreatorTool>";
		this.metaTabFormatData[i][1] = "</xap:CreatorTool>";
		this.metaTabFormatData[i++][2] = "software";
		this.metaTabFormatData[i][0] = "<pdf:Producer>";
		this.metaTabFormatData[i][1] = "</pdf:Producer>";
		this.metaTabFormatData[i++][2] = "soft_label";
		this.metaTabFormatData[i][0] = "<dc:title>";
		this.metaTabFormatData[i][1] = "</dc:title>";
		this.metaTabFormatData[i++][2] = "title";
		this.metaTabFormatData[i][0] = "<xap:CreateDate>";
		this.metaTabFormatData[i][1] = "</xap:CreateDate>";
		this.metaTabFormatData[i++][2] = "ctime";
		this.metaTabFormatData[i][0] = "<xap:ModifyDate>";
		this.metaTabFormatData[i][1] = "</xap:ModifyDate>";
		this.metaTabFormatData[i++][2] = "mtime";
		this.metaTabFormatData[i][0] = "<dc:creator>";
		this.metaTabFormatData[i][1] = "</dc:creator>";
		this.metaTabFormatData[i++][2] = "author";
		this.metaTabFormatData[i][0] = "<dc:description>";
		this.metaTabFormatData[i][1] = "</dc:description>";
		this.metaTabFormatData[i++][2] = "doc_comment";

		this.tabData = new String[this.tabDataSize][2];
		int tabCount = 0;
		this.tabData[tabCount][0] = "Creator";
		this.tabData[tabCount++][1] = "software";
		this.tabData[tabCount][0] = "Author";
		this.tabData[tabCount++][1] = "author";
		this.tabData[tabCount][0] = "Producer";
		this.tabData[tabCount++][1] = "soft_label";
		this.tabData[tabCount][0] = "Title";
		this.tabData[tabCount++][1] = "title";
		this.tabData[tabCount][0] = "Subject";
		this.tabData[tabCount++][1] = "subject";
		this.tabData[tabCount][0] = "Keywords";
		this.tabData[tabCount++][1] = "keywords";
		this.tabData[tabCount][0] = "CreationDate";
		this.tabData[tabCount++][1] = "ctime";
		this.tabData[tabCount][0] = "ModDate";
		this.tabData[tabCount++][1] = "mtime";
		this.tabData[tabCount][0] = "Contents";
		this.tabData[tabCount++][1] = "doc_comment";
		this.tabData[tabCount][0] = "Comments";
		this.tabData[tabCount++][1] = "doc_comment";
		this.tabData[tabCount][0] = "Category";
		this.tabData[tabCount++][1] = "category";
		this.tabData[tabCount][0] = "Company";
		this.tabData[tabCount++][1] = "company";
		this.tabData[tabCount][0] = "Manager";
		this.tabData[tabCount++][1] = "manager";
		// Fourteenth row; dictionaryPrint scans all tabDataSize rows, so this row is compared like
		// the others.
		this.tabData[tabCount][0] = "0";
		this.tabData[tabCount++][1] = "0";
	}

	/**
	 * Copies the XMP table rows into fresh MetaTab objects, building the table first if it was
	 * never made.
	 */
	private MetaTab[] makeStructMetaTab() {
		MetaTab[] metaTab = new MetaTab[this.metaTabFormatDataSize];
		if(this.metaTabFormatData == null) {
			this.makeMetaTabFormatData();
		}

		for(int i = 0; i < this.metaTabFormatDataSize; i++) {
			metaTab[i] = new MetaTab();
			metaTab[i].start = this.metaTabFormatData[i][0];
			metaTab[i].end = this.metaTabFormatData[i][1];
			metaTab[i].out = this.metaTabFormatData[i][2];
		}

		return metaTab;
	}




	/**
	 * Returns 0 after printing Info entries, -7 or -24 when XRef reports those error numbers, and
	 * 9999 when the version compares equal to "%PDF-1.1". On open failure it returns 0 or -1,
	 * depending on whether the fallback scans wrote anything. cmap_dir defaults to a relative path
	 * when null.
	 */
	public int proc(byte[] fileData, int fileLen, byte[] passwd, int passLen, byte[] ownerPasswd, int ownerPassLen, byte[] cmap_dir ) {
		T_File fp = new T_File();
		T_Object obj = null;

		if (cmap_dir == null) {
			cmap_dir =  Clib.String2Bytes("./dhklib/CMap/");
		}

		fp = this.xRef.openMemory(fileData, fileLen, passwd, passLen, ownerPasswd, ownerPassLen, cmap_dir);

		// Runs whether or not the open succeeded, so keywords from XMP are printed even when the
		// Info dictionary is read too.
		this.grepKeyword(fileData, fileLen);

		if (fp == null) {
			this.grepAnyWithoutKeyword(fileData, fileLen);
			// Success here means something reached cap, from either the keyword scan or the XMP
			// scan.
			return ((this.cap.mp_getsize() > 0)?0:-1);
		}

		// Each early return closes the XRef handle first.
		if (fp.pdf_error_number == -7) {
			this.xRef.close(fp);
			return -7;
		}

		if (fp.pdf_error_number == -24) {
			this.xRef.close(fp);
			return -24;
		}

		if (Clib.strncmp(fp.version, 0, "%PDF-1.1") == 0) {
			this.xRef.close(fp);
			return 9999;
		}

		if (fp.info != null) {
			obj = Parser.dereference(fp, fp.info);

			if (obj != null) this.dictionaryPrint(fp, obj, this.cap);
		}

		this.xRef.close(fp);

		// A final newline (10) ends the output.
		this.cap.mp_set(10);
		return 0;
	}


	private void stringPrint(char[] type, T_Object obj, Mp cap) {
		if (obj == null) {
			return;
		}
		this.outOneProp(type, obj.Get_Str(), obj.Get_Length());
	}


	/**
	 * Returns -1 when the Info object is not a dictionary. Otherwise it prints each key found in
	 * tabData under its label and returns 0; the first matching row wins, and keys absent from the
	 * table are ignored.
	 */
	private int dictionaryPrint(T_File fp, T_Object obj, Mp cap) {
		T_ObjectDictionary odic = null;
		int i = 0, j = 0;

		try {
			odic = (T_ObjectDictionary) obj;
		} catch (java.lang.ClassCastException ce) {
			return -1;
		}
		
		for (i = 0; i < odic.count; i++) {
			byte[] key = odic.keys[i].Get_Str();

			for (j = 0; j < this.tabDataSize; j++) {
				if (Clib.strncmp( key, 0, this.tabData[j][0] ) == 0) {
					// The value is dereferenced first because Info entries may be indirect
					// references; a null result prints nothing.
					this.stringPrint(this.tabData[j][1].toCharArray(), Parser.dereference(fp, odic.values[i]), cap);
					break;
				}
			}
		}
		return 0;
	}


	/**
	 * Finds the first "<pdf:Keywords>" element and prints its content, at most 1000 bytes, as
	 * "keywords".
	 */
	private void grepKeyword(byte[] data, int data_len) {
		int start = 0, end = 0;
		byte[] ws = new byte[1001];

		int i = 0;

		// look_for_string returns the offset from the given start, or the searched length when the
		// text is absent; the check below relies on that.
		start = this.asc.look_for_string( data, start, data_len - start, "<pdf:Keywords>");

		// 14 is the length of "<pdf:Keywords>", so start now points at the content.
		start += 14;
		end = this.asc.look_for_string( data, start, data_len - start, "</pdf:Keywords>");

		// Holds when the closing tag was found inside the remaining bytes; content "a,b" gives end
		// 3 and copies 3 bytes.
		if (data_len - start > end) {
			int min = 0;
			if(end < 1000) {
				min = end;
			} else {
				min = 1000;
			}
			for (i = 0; i < min; i++) ws[i] = data[i + start];
			this.outOneProp("keywords".toCharArray(), ws, min);
		}
	}


	/**
	 * Used when XRef cannot open the file: walks every "<x:xmpmeta" packet and prints each MetaTab
	 * tag found inside it after outOnePropPurse strips the markup.
	 */
	private void grepAnyWithoutKeyword(byte[] data, int data_len) {
		MetaTab meta_tab[] = null;
		int p = 0;
		int p_start, p_end;
		int w_start, w_len, w_pos;
		int i, len;
		byte[] ws = new byte[1000];

		while (p < data_len) {
			// The offsets below are relative: p_start counts from p, p_end from p + p_start, and
			// w_start from the packet start.
			p_start = this.asc.look_for_string( data, p, data_len - p, "<x:xmpmeta");
		    	if (p_start == data_len - p) {
				break;
		    	}

			p_end = this.asc.look_for_string( data, p + p_start, data_len - p - p_start,  "</x:xmpmeta>");

			meta_tab = this.makeStructMetaTab();
			if (meta_tab == null) {
				break;
			}
		    	for (i = 0; i < meta_tab.length; i++) {
		    		// Only the packet's p_end bytes are searched, so a tag is taken from this
		    		// packet alone.
		    		w_start = this.asc.look_for_string( data, p + p_start, p_end, meta_tab[i].start);
				if (w_start < p_end) {
			    		w_pos = p + p_start + w_start + meta_tab[i].start.length();
			    		w_len = this.asc.look_for_string( data, w_pos, p_end - w_start, meta_tab[i].end);
			    		// Capped at 999 so the terminating zero written after the copy still fits
			    		// in the 1000-byte ws.
			    		if (w_len > 999) {
							w_len = 999;
						}
			    		// Also keeps the copy inside the packet when the closing tag is missing.
			    		if (w_len > p_end - w_start - meta_tab[i].start.length()) {
			    			w_len = p_end - w_start - meta_tab[i].start.length();
						}
			    		if (w_len < 1) {
						continue;
					}
			    		for (len = 0; len < w_len; len++) {
						ws[len] = data[w_pos + len];
					}
			    		ws[len] = 0;
			    		this.outOnePropPurse(meta_tab[i].out.toCharArray(), ws, w_len);
				}
		    	}

	    		// Moves to two bytes past the start of "</x:xmpmeta>": p 0, p_start 100 and p_end
	    		// 500 give p 602. With no closing tag, p_end covers the rest, so p passes data_len
	    		// and the loop ends.
	    		p += p_start + p_end + 2;
		}
	}


	/**
	 * Feeds bytes through stackWrite from a fresh state and stops at the first byte it rejects.
	 * When FLAG_XML is set, XML output is switched off for the duration and restored afterwards.
	 */
	private void pString(byte[] str_data, int len, int[] state, int[] code) {
		int i = 0;
		int xml_save = 0;
		xml_save = this.cap.mp_act_xml;
		state[0] = 0;
		if ((this.cap.mp_ctl_type & this.FLAG_XML) != 0) {
			this.cap.mp_act_xml = this.XML_OFF;
		}
		while (i < len) {
			// Bytes are masked to 0..255 so that 0xFE and 0xFF compare as the state machine
			// expects.
			if (this.stackWrite(str_data[i] & 0xFF, state, code, this.cap) == -1) break;
			i++;
		}

		if ((this.cap.mp_ctl_type & this.FLAG_XML) != 0) {
			this.cap.mp_act_xml = xml_save;
		}
	}


	// Writes printable ASCII directly, or UCS-2 text after a FE FF byte order mark.
	private int stackWrite(int ch, int[] state, int[] code, Mp cap) {
		// Returns -1 only in STACK_BYTE, for a byte outside 32..126; every other state accepts
		// every byte. For example, FE FF 30 42 writes the single char 0x3042.
		switch (state[0]) {
			case STACK_BYTE:
				if (ch == 0xFE) {
					state[0] = STACK_UCS_FE;
					break;
				}

				if (ch < 32 || ch > 126) {
					return -1;
				}

				cap.mp_set(ch);
				break;
			case STACK_UCS_FE:
				if (ch == 0xFF) {
					state[0] = STACK_UCS_FF;
					break;
				}
				// Any byte other than FF is ignored here without leaving the state.
				break;
			case STACK_UCS_FF:
				code[0] = ch;
				state[0] = STACK_UCS_2;
				break;
			case STACK_UCS_1:
				code[0] = ch;
				state[0] = STACK_UCS_2;
				break;
			case STACK_UCS_2:
				// A 00 1B pair starts a skip: bytes are dropped until a 00 byte, then until a 1B
				// byte, after which pairs are read again.
				if (code[0] == 0 && ch == 0x1B) {
					state[0] = STACK_UCSESCB1;
					break;
				}
				cap.mp_set((code[0] << 8) | ch);
				state[0] = STACK_UCS_1;
				// A decoded 0x0A is followed by a space.
				if (ch == 0x000a) cap.mp_set(0x0020);
				break;
			case STACK_UCSESCB1:
				if (ch == 0) {
					state[0] = STACK_UCSESCB2;
					break;
				}
				break;
			case STACK_UCSESCB2:
				if (ch == 0x1b) {
					state[0] = STACK_UCS_1;
					break;
				}
				break;
		}
		return 0;
	}


	/**
	 * Parses up to size hex digits from ws[idx] into pdpVal and returns how many were read.
	 * Parsing stops at the first non-hex char, CR and LF included; "4A" gives 0x4A and returns 2.
	 */
	private int str2hex(char[] ws, int idx, int size) {
		int val = 0;
		int p = 0;
		int i = 0;

		this.pdpVal = 0;

		while(true) {
			if ((ws[idx] >= '0') && (ws[idx] <= '9')) {
				val += ws[idx] - '0';
			} else if ((ws[idx] >= 'A') && (ws[idx] <= 'F')) {
				val += ws[idx] - 'A' + 10;
			} else if ((ws[idx] >= 'a') && (ws[idx] <= 'f')) {
				val += ws[idx] - 'a' + 10;
			} else {
				break;
			}
			p++;
			idx++;

			if ((ws[idx] == 0x000a) || (ws[idx] == 0x000d)) {
				continue;
			}
			if (++i >= size) {
				break;
			}
			val <<= 4;
		}
		pdpVal = val;
		return p;
	}


	/**
	 * Same parse into a single byte, so two digits fill it. "E3" gives 14, shifted to 224, plus 3,
	 * stored as byte 0xE3 (-29). It returns the digits read; a non-hex first char leaves val[0] at
	 * 0.
	 */
	private int str2hex(byte[] bs, int offset, int len, byte[] val) {
		int p = 0;

		int i = 0;

		val[0] = 0;

		while(true) {
			if ((bs[offset + p] >= '0') && (bs[offset + p] <= '9')) {
				val[0] += bs[offset + p] - '0';
			} else if ((bs[offset + p] >= 'A') && (bs[offset + p] <= 'F')) {
				val[0] += bs[offset + p] - 'A' + 10;
			} else if ((bs[offset + p] >= 'a') && (bs[offset + p] <= 'f')) {
				val[0] += bs[offset + p] - 'a' + 10;
			} else {
				break;
			}
			p++;

			if ((bs[offset + p] == 0x000a) || (bs[offset + p] == 0x000d)) {
				continue;
			}
			if (++i >= len) {
				break;
			}
			val[0] <<= 4;
		}
		return p;
	}


	/**
	 * Returns 0 for values over 1000 bytes and 1 when it printed the value. #XX escapes are
	 * decoded into ws, and copying stops at a zero byte or at a # whose escape yields 0. Bytes
	 * equal to 227 are counted. More than three of them with a UTF-8 score above 5 prints the
	 * original bytes as UTF-8; otherwise a Shift_JIS score above 5 prints the decoded bytes.
	 */
	private int sjisString2(byte[] ptr, int len) {
		int i, o, rc, num_227;
		byte[] ws = new byte[1000];
		byte[] val = new byte[1];
		val[0] = 0;
		int utf8_score, sjis_score;

		if (len > 1000) {
			return 0;
		}

		utf8_score = this.pdpMcc.Utf8Check(ptr, 0, len);

		num_227 = 0;
		for(i = 0, o = 0; i < len; ) {
			if(ptr[i] == '#') {
				rc = this.str2hex(ptr, ++i, 2, val);
				if (val[0] != 0) {
					ws[o++] = (byte)val[0];
					// Skips the two hex digits; i already moved past the #.
					i += 2;
					continue;
			    	}
				break;
			}
			else if((ptr[i] & 0xFF) == 0) {
	    			break;
		    	}
	    		if ((ptr[i] & 0xFF) == 227) {
				num_227++;
			}
			ws[o++] = ptr[i++];
		}
		sjis_score = this.pdpMcc.SjisCheck(ws, 0, o);


		if ((num_227 > 3) && (utf8_score > 5)) {
			this.jis.utf82ucs(ptr, len);
			return 1;
	    	}
		if (sjis_score > 5) {
			this.sjisOut(ws, o);
			return 1;
		}
		return 0;
	}


	/**
	 * Decodes a hex string such as "<82A0>" two digits at a time, skipping the leading '<', into
	 * bytes 82 A0. The closing '>' parses as 0 and ends the loop. The bytes are printed as
	 * Shift_JIS when SjisCheck scores above 5, returning 1; otherwise, or for input over 1000
	 * bytes, it returns 0.
	 */
	private int sjisString(byte[] ptr, int len) {
		int i, o, rc;
		byte[] ws = new byte[1000];
		byte[] val = new byte[1];
		val[0] = 0;
		int sjis_score;

		if (len > 1000) {
			return 0;
		}

		i = 0;
		if (ptr[i] == '<') {
			i++;
		}
		for (o = 0; i < len; i += 2) {
			rc = this.str2hex(ptr, i, 2, val);
			if (val[0] == 0) {
				break;
		    }
			ws[o++] = (byte)val[0];
		}
		sjis_score = this.pdpMcc.SjisCheck(ws, 0, o);
		if (sjis_score > 5) {
			this.sjisOut(ws, o);
			return 1;
		}
		return 0;
	}
	private int sjisString(byte[] ptr, int offset, int len) {
		int i, o;
		int rc = 0;
		char[] ws = new char[1000];
		int[] val = new int[1];
		val[0] = 0;
		int sjis_score;

		if (len > 1000) {
			return 0;
		}

		i = 0;
		if (ptr[offset] == '<') {
			i++;
		}
		for(o = 0; i < len; i += 2) {
			this.str2hex(this.fromByteToChar(ptr), i, 2);
			if (this.pdpVal == 0) {
				break;
		    	}
			ws[o] = (char)val[o++];
		}


		sjis_score = this.pdpMcc.SjisCheck(this.fromCharToByte(ws), o, rc);
		if (sjis_score > 5) {
			this.jis.sjis2ucs(this.fromCharToByte(ws), i, rc);
			return 1;
		}
		return 0;
	}

	private int sjisString2(byte[] ptr, int offset, int len) {
		int i, o, rc, num_227;
		char[] ws = new char[1000];
		byte val = 0;
		int utf8_score, sjis_score;

		if (len > 1000) {
			return 0;
		}

		utf8_score = this.pdpMcc.Utf8Check(ptr, len, 0);

		num_227 = 0;
		for(i = 0, o = 0; i < len; ) {
			if (offset + i >= ptr.length) {
				break;
			}
			if(ptr[offset + i] == '#') {
				this.str2hex(this.fromByteToChar(ptr), ++i, 2);
				if (val != 0) {
					ws[o++] = (char)val;
					i += 2;
					continue;
				}
			}
			else {
				val = ptr[offset + i];
				if (val != 0) {
					if ((val & 0xFF) == 227) {
						num_227++;
					}
					ws[o++] = (char)val;
					i++;
					continue;
				}
			}
			break;
		}
		sjis_score = this.pdpMcc.SjisCheck(this.fromCharToByte(ws), o, 0);


		if ((num_227 > 3)&&(utf8_score > 5)) {
			this.jis.utf82ucs(ptr, 0, len);
			return 1;
	    	}
		if (sjis_score > 5) {
			this.jis.sjis2ucs(ptr, 0, o);
			return 1;
		}
		return 0;
	}

	// Writes Shift_JIS bytes of a value (Jis.sjis2ucs reads the document buffer, not the one given).
	private void sjisOut(byte[] s, int len) {
		// A lead byte of 0x81 or more outside A1..DF joins the next byte, so 82 A0 becomes 0x82A0
		// before mccCcc.sjis2ucs. Codes under 0x20 pass through unconverted, and CR is dropped.
		for (int i = 0; i < len; i++) {
			int c = s[i] & 0xFF;
			if (c >= 0x81 && (c < 0xa1 || c > 0xdf) && i + 1 < len) c = (c << 8) | (s[++i] & 0xFF);
			if (c >= 0x20) c = this.pdpMcc.mccCcc.sjis2ucs(c);
			if (c != '\r') this.cap.mp_set(c);
		}
	}

	/**
	 * Prints the value through Jis as UTF-8 and returns 1 when Utf8Check scores it above 5;
	 * otherwise it prints nothing and returns 0.
	 */
	int utf8Out(byte[] ptr, int len) {
		int ret = 0;

		if (this.pdpMcc.Utf8Check(ptr, 0, len) > 5) {
			this.jis.utf82ucs(ptr, len);
			return 1;
		}
		return 0;
	}


	/**
	 * Strips markup from an XMP value. Bytes inside <...> and all CR/LF are dropped, and spaces
	 * are dropped until the first other character after the start or after a '>'; "<rdf:li> My
	 * title</rdf:li>" becomes "My title".
	 */
	private void outOnePropPurse(char[] type, byte[] buf, int buf_len) {
		byte[] ws = new byte[1001];
		int i, in_tag, out_start, out_len;

		out_start = out_len = 0;
		in_tag = 0;
		for(i = 0; i < buf_len; i++) {
			switch(buf[i]) {
			case 0x0a:
			case 0x0d:
				break;
			// Falls through to default once output has started, so inner spaces are kept.
			case 0x20:
				if(out_start == 0) {
					break;
				}
			default:
				if(in_tag == 0) {
					ws[out_len++] = buf[i];
					out_start = 1;
				}
				break;
			case '<':
				in_tag = 1;
				break;
			case '>':
				in_tag = 0;
				out_start = 0;
				break;
			}
		}
		this.outOneProp(type, ws, out_len);
	}


	/**
	 * Writes one labelled value. With mp_act_type bit 32 set, the title is skipped. With bit 32 or
	 * 16 set, the value is wrapped as <name>, newline, value, newline, </name>; otherwise it is
	 * written as "name: value" and a newline. Tags go through offSetstring so they are not
	 * escaped, and the value goes through onString.
	 */
	private void outOneProp(char[] name, byte[] value, int len){
		byte[] ws = new byte[1000];
		String tmp = new String(name);

		if (((this.cap.mp_act_type & 32) != 0) && (tmp.compareTo("title") == 0)) {
			return;
		}

		// makeTime rebuilds dates into a zero-filled buffer, so strlen finds the end. Fewer than
		// six digits give under 8 chars (five digits give "1234/5"), and the property is dropped.
		if ((tmp.compareTo("ctime") == 0) ||
			(tmp.compareTo("mtime") == 0)) {
			this.makeTime(ws, value, len);
			value = ws;
			len = Clib.strlen(value);
			if (len < 8) {
				return;
	    		}
		}

		StringBuffer nm = new StringBuffer(name.length);
		for(int i = 0;i < name.length; i++) {
			nm.append(name[i]);
		}

		if(((this.cap.mp_act_type & 32) != 0)||((this.cap.mp_act_type & 16) != 0)){
	    		this.offSetstring("<");
	    		this.offSetstring(nm.toString());
	    		this.offSetstring(">\n");
	    		this.onString(value, 0, len);
	    		this.offSetstring("\n</");
	    		this.offSetstring(nm.toString());
	    		this.offSetstring(">\n");
		}
		else {
	    		this.cap.mp_setstring(nm.toString());
	    		this.cap.mp_setstring(": ");
	    		this.onString(value, 0, len);
	    		this.cap.mp_set(10);
	    	}
	}


	// Formats the first 14 digits as YYYY/MM/DD HH:MM:SS.
	private void makeTime(byte[] out, byte[] b, int len) {
		// Non-digits are skipped, so "D:12345678901234" yields "1234/56/78 90:12:34"; out must
		// hold 19 bytes, and outOneProp passes 1000.
		int i = 0;
		int digits = 0;
		int ctr = 0;

		while(len-- != 0){
			if((b[i] < 0x30 )||(b[i] > 0x39)) {
				i++;
				continue;
			}
			out[ctr++] = b[i++];
			if(++digits == 4 || digits == 6) {
				out[ctr++]='/';
			}
			if(digits == 8) {
				out[ctr++] = ' ';
			}
			if(digits == 10 || digits == 12) {
				out[ctr++] = ':';
			}
			if(digits == 14) {
				break;
			}
		}
	}

	/**
	 * Writes literal text with HTML and XML output modes off, then restores both, so markup
	 * characters are emitted as-is.
	 */
	private void offSetstring(String s) {
		int html_save = 0;
		int xml_save = 0;
		html_save = this.cap.mp_act_html;
		xml_save = this.cap.mp_act_xml;

		if (this.cap.mp_act_html != 0) {
			this.cap.mp_act_html = this.XML_OFF;
		}
		if (this.cap.mp_act_xml != 0) {
			this.cap.mp_act_xml = this.XML_OFF;
		}
		this.cap.mp_setstring(s);

		this.cap.mp_act_html = html_save;
		this.cap.mp_act_xml = xml_save;
	}

	/**
	 * Tries decoders in order and stops at the first that prints: a '<' hex string, escaped or raw
	 * Shift_JIS or UTF-8 by score, plain UTF-8, and last printable ASCII or UCS-2 via pString.
	 * start offsets only the '<' check; the decoders read from index 0.
	 */
	private void onString(byte[] value, int start, int len) {
		int[] stack = new int[1];
		int[] code_table = new int[1];

		stack[0] = 0;
		code_table[0] = 0;

		if(((value[start]) == '<')&&(len > 2)) {
			if(this.sjisString(value, len) != 0) {
				return;
			}
		}
		if(len > 2 && this.sjisString2(value, len) != 0) {
			return;
		}
		if(this.utf8Out(value, len) != 0) {
			return;
		}
		this.pString(value, len, stack, code_table);
	}

	/**
	 * Each byte is sign-extended, so 0x82 becomes char 0xFF82.
	 */
	private char[] fromByteToChar(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char)b[i];
		return c;
	}
	
	/**
	 * Keeps only the low 8 bits of each char.
	 */
	private byte[] fromCharToByte(char[] c) {
		byte[] b = new byte[c.length];
		for (int i = 0; i < c.length; i++)
			b[i] = (byte)c[i];
		return b;
	}
}
