/*
 * Walks a BIFF record stream held in a byte buffer and turns cell values, shared strings, sheet
 * names, defined names, header/footer text, chart titles, text boxes and hyperlinks into
 * characters pushed into the shared Mp output (cap). biffanal reads each 4-byte record header
 * (type, length) and sends the body to a handler chosen by the type. The handlers share field
 * state: BIFF_version and cnt0809, set from BOF records, decide how strings and text boxes are
 * read. oldrow lets prechk start a new line whenever output moves to another row, and the FORMAT
 * and XF tables in xlsFmt shape number printing. biffanal must be the entry point, because it
 * resets that state and binds the buffer to Lim before any handler reads it.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterXls;
import jp.co.fentero.javacat.Lconv.Dpucc;
import jp.co.fentero.javacat.Lconv.I18n;
import jp.co.fentero.javacat.Lconv.I2u;
import jp.co.fentero.javacat.Lconv.Mcc;

/**
 * Excelを解析する
 * @access public
 */
public class Xls implements InterXls {
	/** 行番号(OLD) */
	private int oldrow = -1;
	/** BIFF のバージョン */
	private int BIFF_version;
	/** 0809-RECORD をチェックした数 */
	private int cnt0809;
	/** 1904年オプション */
	private int date_mode;
	/** sheet record cnt */
	private int no_sheet;
	/** table only flg */
	private int table_only;
	/**
	 * Shared output and read context taken from the Ole: every Lim read is bounded through it and
	 * every mp_set call appends to it.
	 */
	private Mp cap;
	/** Ole クラスへの参照(コンストラクタで代入) */
	private Ole xlsOle = null;
	/** Mcc クラスへの参照(コンストラクタで代入) */
	private Mcc xlsMcc = null;
	/** Xfc クラスへの参照(コンストラクタで代入) */
	private Xfc xlsXfc = null;
	/** Jis クラスへの参照(コンストラクタで代入) */
	private Jis xlsJis = null;
	/** SST */
	private XlsSst sst[][];
	/**
	 * Number of SST entries reported by Xfc.init; label_sst looks up only indexes below it. Reset
	 * to 0 by each biffanal call.
	 */
	private int sst_cnt;
	/** フォーマット用テーブル */
	private XlsFormatter xlsFmt;
	/** office95 */
	private boolean office95flag = false;
	/** クラス名 */
	String className = "Xls";

	/**
	 * 構造体(sst/label_sstで使用)
	 */
	static class XlsSst {
		/**
		 * Holder for one shared string's bytes; this class only hands the array to Xfc and never
		 * reads these fields itself.
		 */
		static class SstData{
			byte data[];
			int offset;
			int flag;
			int len;
		};
		int cnt;      /* Count actual set of SST value */
		int cch;      /* Count all sub string */
		SstData sstData[]; /* String data */
	}

	/**
	 * MNKR_COUNT and MNKR_LEN give the number of rows in moniker_def and the bytes per row; each
	 * MNKR_ index below is the row number that HL_Moniker_set matched.
	 */
	private static final int MNKR_COUNT = 5;
	private static final int MNKR_LEN = 16;
	private static final int MNKR_URL = 0;
	private static final int MNKR_FILE = 1;
	private static final int MNKR_COMP = 2;
	private static final int MNKR_ANTI = 3;
	private static final int MNKR_ITEM = 4;

	/**
	 * コンストラクタ
	 * @param xlsOle クラス参照
	 */
	public Xls(Ole xlsOle) {
		// Reuses the Ole's Mp and Mcc so all output goes to one place; Xfc receives this object as
		// a back reference.
		this.xlsOle = xlsOle;
		cap = xlsOle.oleMp;
		xlsMcc = xlsOle.oleMcc;
		xlsXfc = new Xfc(xlsOle, this);
		xlsFmt = new XlsFormatter();
		xlsJis = new Jis(cap, xlsMcc);
		no_sheet = 0;
		table_only = 0;
		date_mode = 0;
	}

	public void onOffice95Flag() {
		office95flag = true;
	}

	/**
	 * biffanal
	 * Excelのデータを解析する
	 * @param buf Excelデータ
	 * @param offs 開始位置
	 * @param size 長さ
	 * @return 0 またはエラー値
	 * @access private
	 */
	public int biffanal(byte[] buf, int offs, int size) {
		int			pos, end;
		int			typ;
		int			len;
		int			ret;

		// Per-call state is reset here, so one Xls can parse several streams in turn; sst[0] holds
		// the SST table of the current stream only.
		cnt0809 = 0;
		BIFF_version = 0;
		sst = new XlsSst[1][];
		sst_cnt = 0;
		pos =  offs;
		end = offs + size;
		init_fmt();
		init_xf();
		// Reads are bounded by end (offs + size), not by buf.length, so trailing bytes past size
		// are never touched.
		cap.lim_buf = buf;
		cap.lim_size = end;
		oldrow = -1;
		Lim.init(cap, buf, end);
		/* パスワードチェックのみ行う */
		if( Dhktf.getNoPasswdExitFlg()) {
			while (pos < end) {
				try{
					typ = Lim.getshort(cap, pos);
					len = Lim.getshort(cap, pos + 2);
				} catch( JavaCatExceptions e) {
					return 0;
				}
				switch (typ) {
					case 0x002f: /* FILEPASS */
						if( (ret = filepass(buf, pos + 4, len, null, 0)) != 0) {
							return ret;
						}
						break;
					default:
						break;
				}
				pos += len + 4;
			}
			return 0;
		}

		while (pos < end) {
			try{
				typ = Lim.getshort(cap, pos);
				len = Lim.getshort(cap, pos + 2);
			} catch( JavaCatExceptions e) {
				break;
			}
			// A length of 0x4000 or more ends the walk rather than letting a corrupt length jump
			// around the buffer.
			if(len >= 0x4000) {			/* for DEAD LOOP */
				break;
			}
			switch (typ) {
				// These two types are handled before the bounds check and the high-byte filter
				// below, so they are processed even when the walk stops right after.
				case 0x01b6:
					textbox2(pos + 4, len, cnt0809);
					break;
				case 0x01b8:		/* hyper link */
					HLink(pos + 4, len);
					break;
				default:
				break;
			}
			// A body that does not fit inside the bound set by Lim.init stops parsing with 0.
			if (Lim.pos_chk(cap, pos, len + 4) < 0) {
			 	sst[0] = null;
				return 0;
			}

			// A high byte outside this set is treated as non-record data: a final line break is
			// written and parsing stops with 0.
			switch (typ & 0xff00) {
				case 0x0000:
				case 0x0100:
				case 0x0200:
				case 0x0400:
				case 0x0800:
				case 0x1000:
					break;
				default:
					cap.mp_change_last(10);
					sst[0] = null;
					return 0;
			}

			// Dispatch uses the low byte so BIFF2 and later variants share a handler; typ is
			// passed where layouts differ. For example, 0x0203 reaches number and reads its double
			// at body offset 6, while 0x0003 reads it at offset 7.
			switch (typ & 0xff) {
				case 0x0003: /* NUMBER */
					number(pos + 4, len, typ);
					break;
				case 0x0006:
					if(typ == 0x1006)
						break ;
					formula(pos + 4, len);
					break;
				case 0x0004:
				case 0x00D6:  /* LABEL */
					labelget(pos + 4, len, typ);
					break;
				case 0x000d:/* GRAPH TITLE */
					// Chart titles are read only for type 0x100d and only when the current BOF
					// version is not 0x0500.
					if(typ == 0x100d && BIFF_version != 0x0500)
						graph_title(pos + 4, len);
					break;
				case 0x0007:
				case 0x0014:
				case 0x0015:
					head_foot_string(pos + 4, len);
					break;
				case 0x0009: /* BOF */
					// Every BOF updates BIFF_version; from the third BOF on, a line break (plus
					// code 12 when mp_act_type is 1024) separates the new substream's text.
					cnt0809++;
					try{
						BIFF_version = Lim.getshort(cap, pos + 4);
						if( cnt0809 > 2 ){
							cap.mp_set(10);
							if(cap.mp_act_type == 1024)
								cap.mp_set(12);
						}
					} catch( JavaCatExceptions e) {
					}
					break;
				case 0x00FD: /* LabelSST */
					if( (ret = label_sst(pos + 4, len)) != 0)
						return ret;
					break;
				case 0x0018: /* NAME */
					lbl(pos + 4, len);
					break;
				case 0x001E:
					store_format(pos + 4, len);
					break;
				case 0x0043:
				case 0x00E0:
					store_xf(pos + 4, len);
					break;
				case 0x007E:
					rk(pos + 4, len);
					break;
				case 0x0085:
					// Sheet names are emitted for every such record while no_sheet stays below 1.
					if (no_sheet < 1)
						sheet(buf, pos + 4, len);
					break;
				case 0x00FC: /* SST */
					// A second SST in one stream aborts with -3.
					if(sst[0] != null) {
						sst[0] = null;
						return -3;
					}
					if((ret = sst(pos + 4, len)) != 0)
						return ret;
					break;
				case 0x00BD:
					mulrk(pos + 4, len);
					break;
				case 0x0022:
					try{
						// The formatter prints the dates, so it takes the 1904 flag too.
						xlsFmt.date_mode = date_mode = Lim.getshort(cap, pos + 4);
					} catch( JavaCatExceptions e) {
					}
					break;
				case 0x003C:
					textbox(pos + 4, len);
					break;
				// In normal mode an encrypted stream is not decoded; parsing stops with -8.
				case 0x002f: /* FILEPASS */
					sst[0] = null;
					return -8;
				case 0x005d:
					textbox95(pos + 4, len);
					break;
				default:
					break;
			}
			// Advance past the 4-byte header and the body; a nonzero maxTextOverCheck stops the
			// walk early.
			pos += len + 4;
			if(cap.maxTextOverCheck() != 0)
				break;
		}
		// Terminates the last row's line; without this the final row would have no break.
		cap.mp_change_last(10);
		sst[0] = null;
		return 0;
	}

	/**
	 * number
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void number(int pos, int len, int typ) {
		int				row, col;
		double			d;

		// A body shorter than 14 bytes cannot hold the row, column and 8-byte double, so it is
		// skipped.
		if (len < 14)
			return;

		try{
			row = Lim.getshort(cap, pos);
			col = Lim.getshort(cap, pos + 4);
			if (typ == 0x0003)		/* biff2 */
				d = Lim.getdouble(cap, pos + 7);
			else
				d = Lim.getdouble(cap, pos + 6);
		} catch( JavaCatExceptions e) {
			return ;
		}
		// Columns of 1000 or more are dropped here and in every numeric handler.
		if(col < 1000)
			print_number(d, col, row);
	}

	/**
	 * rk
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void rk(int pos, int len) {
		int				row, col;
		long			l;
		double			d;

		// The value is a 32-bit RK at body offset 6, turned into a double by XlsUtil.rk2num.
		if (len < 10)
			return;

		try{
			row = Lim.getshort(cap, pos);
			col = Lim.getshort(cap, pos + 4);
			l = Lim.getlong(cap, pos + 6);
		} catch( JavaCatExceptions e) {
			return ;
		}

		d = XlsUtil.rk2num(l);
		if(col < 1000)
			print_number(d, col, row);
	}

	/**
	 * mulrk
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void mulrk(int pos, int len) {
		int				row, col;
		double			d;

		if (len < 12)
			return;

		try{
			row = Lim.getshort(cap, pos);
			col = Lim.getshort(cap, pos + 2);
		} catch( JavaCatExceptions e) {
			return ;
		}
		// Each entry is 6 bytes and the last 6 are excluded; for len 18 the count is (18 - 6) / 6
		// = 2. A failed read skips only that entry, and the column read above is replaced by each
		// entry's own column.
		for(int idx = 0, cnt = (len - 6) / 6; idx < cnt; idx++) {
			long l;
			try{
				col = Lim.getshort(cap, pos + 4 + idx * 6);
				l = Lim.getlong(cap, pos + 6 + idx * 6);
			} catch( JavaCatExceptions e) {
				continue;
			}
			d = XlsUtil.rk2num(l);
			if(col < 1000)
				print_number(d, col, row);
		}
	}

	/**
	 * formula
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void formula(int pos, int len) {
		int				row;
		int				col;
		double			d;

		if (len < 6)
			return;

		try{
			row = Lim.getshort(cap, pos);
			pos += 2;
			pos += 2;
			col = Lim.getshort(cap, pos);
			// Two 0xff bytes at 8 and 9 past the column mark a cached result that is not a number,
			// so nothing is written; any exception in this block is ignored.
			if(Lim.getchar(cap, pos + 8) == 0xff && Lim.getchar(cap, pos + 9) == 0xff)
				return ;
			d = Lim.getdouble(cap, pos + 2);
			if(col >= 1000)
				return ;
			prechk(row);
			print_number(d, col, row);
		}catch(Exception e){
		}
	}

	/**
	 * head_foot_string
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void head_foot_string(int pos, int len) {

		// Bodies of fewer than 3 bytes cannot hold a count, a flag and text.
		if(len < 3)
			return ;
		strings(pos, len);
	}

	/**
	 * label_sst
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private int label_sst(int pos, int len) {
		int				row;
		int				index;
		int				ret;

		ret = 0;
		if(len < 10)
			return 0;

		try{
			row = Lim.getshort(cap, pos);
			pos += 2;
			pos += 2;
			// The 32-bit SST index sits at body offset 6; a negative index writes nothing.
			index = Lim.getlong(cap, pos + 2);

			if(index < 0)
				return 0;

			prechk(row);

			// An index at or above sst_cnt writes only the separator, so the column position is
			// kept; a nonzero Xfc.output result is passed back to biffanal.
			if(sst_cnt > index)
				ret = xlsXfc.output(sst[0], sst_cnt, index);
			if(ret != 0)
				return ret;
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(row);
			else
				setblank(row);

			return 0;
		} catch( JavaCatExceptions e) {
				// A failed read returns -6, which biffanal returns to its caller.
				return -6;
		}
	}

	/**
	 * sheet
	 * @param buf Excelデータ
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void sheet(byte[] buf, int pos, int len) {
		int				flag;

		try{
			// Skips a 4-byte value and one byte; only a zero flag byte lets the name through, and
			// the text then starts at body offset 6.
			Lim.getlong(cap, pos);
			pos += 4;
			Lim.getchar(cap, pos);
			pos += 1;
			flag = Lim.getchar(cap, pos);
			if(flag != 0)
				return ;
			pos += 1;
		}catch(JavaCatExceptions e){
			return;
		}
		strings(pos, len - 6);
	}

	/**
	 * print_number
	 * @param d 数値
	 * @param col 列
	 * @param row 行
	 * @access private
	 */
	private void print_number(double d, int col, int row) {
		// The formatter writes into buff using the column's format; prechk runs before the write
		// so a row change breaks the line ahead of the value.
		StringBuffer buff = new StringBuffer();
		xlsFmt.print_number(d, col, buff);
		prechk(row);
		setstring(buff.toString());
		if(!Dhktf.getDelimitationBlankFlg())
			setclm(row);
		else
			setblank(row);
	}

	/**
	 * init_fmt
	 * @access private
	 */
	private void init_fmt() {
		xlsFmt.init_fmt_table();
	}

	/**
	 * store_format
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void store_format(int pos, int len) {
		int				index;
		String			buf = null;

		try{
			// The index is the first two bytes; the rest of the body is decoded with the platform
			// default charset and stored under that index.
			index = Lim.getshort(cap, pos);
		} catch( JavaCatExceptions e) {
			return ;
		}
		if(len < 2)
			return ;
		buf = new String(cap.lim_buf, pos+2, len-2) ;

		if(buf != null) {
			xlsFmt.store_fmt(index, buf);
		}
	}

	/**
	 * @access private
	 */
	private void init_xf() {
		xlsFmt.init_xf();
	}

	/**
	 * store_xf
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void store_xf(int pos, int len) {
		int				format_index;

		try{
			// Only the format index at body offset 2 is passed on to the formatter.
			format_index = Lim.getshort(cap, pos + 2);
		} catch( JavaCatExceptions e) {
				return ;
		}

		xlsFmt.store_xf(format_index);
	}
	/**
	 * strings
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void strings(int pos, int len) {
		int				l, u;
		int				n;
		int				w3;
		int				size;
		int				start_pos;
		int				mode;

		// For BIFF5 the text is a one-byte count followed by that many single-byte characters,
		// passed to xlsOle.sjis2ucs.
		if(BIFF_version == 0x500) {
			try{
				l = Lim.getchar(cap, pos);
			} catch( JavaCatExceptions e) {
				return ;
			}
			pos++;
			if( Lim.pos_chk(cap, pos, l) < 0)
				return ;

			xlsOle.sjis2ucs(cap.lim_buf, pos, l);
			cap.mp_set(10);
			return ;
		}
		// Versions other than 0x500 and 0x600 produce no text.
		if (BIFF_version != 0x600)
			return ;
		start_pos = pos;
		// The count width is unknown, so a one-byte count is tried first (mode 1), then a two-byte
		// count (mode 2), and the first layout whose computed size equals len wins. For a two-byte
		// count of 5 with flag 0 in an 8-byte body, mode 1 computes 2 + 5 = 7 and fails, and mode
		// 2 computes 3 + 5 = 8 and matches.
		mode = 1;
		while (true) {
			try{
				if (mode == 1) {
					l = Lim.getchar(cap, pos);
					pos++;
				} else if (mode == 2) {
					l = Lim.getshort(cap, pos);
					pos += 2;
				} else {				/* Unknwon RECORD */
					return;
				}
					u = Lim.getchar(cap, pos);
					pos++;
			} catch( JavaCatExceptions e) {
				return ;
			}
			u = u & 0xff;
			n = 0;
			w3 = 0;
			// With flag 0x08 a two-byte n is read, and with flag 0x04 one byte w3 is read while
			// four bytes are skipped; both are added to the expected size so the size test can
			// match.
			if ((u & 0x08) != 0) {			/* FARATSU STRING */
				try{
					n  = Lim.getshort(cap, pos);
					pos += 2;
				} catch( JavaCatExceptions e) {
					return ;
			}
			}
			if ((u & 0x04) != 0) {			/* BUSYURUBI */
				try{
					w3 = Lim.getchar(cap, pos);
					pos += 4;
				} catch( JavaCatExceptions e) {
					return ;
				}
			}
			if ((u & 0x01) != 0) {			/* Unicode STRING */
				// With flag 0x01 each character takes two bytes, so the expected size counts l *
				// 2.
				size = pos - start_pos + l * 2 + n + w3;
				if (size != len) {
					pos = start_pos;
					mode++;
					continue;
				}
				if( Lim.pos_chk(cap, pos, l*2) < 0)
					return ;
				setstr(cap.lim_buf, pos, l*2);
			} else {
				size = pos - start_pos + l + n + w3;
				if (size != len) {
					pos = start_pos;
					mode++;
					continue;
				}
				if( Lim.pos_chk(cap, pos, l) < 0)
					return ;
				I18n.I18Ncode	ucs;
				ucs = new I18n.I18Ncode();
				ucs.cap = cap;
				ucs.dst = null;
				ucs.ucs_cnt = 0;
				xlsJis.sjis2ucs(cap.lim_buf, pos, l);
			}
			break;
		}
		// Each string ends its own line.
		cap.mp_set(10);
	}

	/**
	 * graph_title
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	protected void graph_title(int pos, int len) {
		int				l;
		int				type;

		if(len < 4)
			return ;

		try{
			// A type byte other than 0 or 1 rejects the title; the count at offset 2 is shifted by
			// the type, so count 5 with type 1 means 10 bytes.
			type = Lim.getchar(cap, pos + 3);
			if(type >1 || type < 0)
				return ;
			l = Lim.getchar(cap, pos + 2);
		} catch( Exception e) {
			return ;
		}
		l = l << type;
		if( Lim.pos_chk(cap, pos+4, l) < 0)
			return ;

		// prechk(oldrow + 1) always starts a new line once a row has been written, and the title
		// then counts as that row.
		prechk(oldrow+1);

		if( type != 0)
			setstr(cap.lim_buf, pos+4, l);
		else {
			xlsOle.sjis2ucs(cap.lim_buf, pos+4, l);
		}

		if(!Dhktf.getDelimitationBlankFlg())
			setclm(oldrow);
		else
			setblank(oldrow);
	}

	/**
	 * labelget
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void labelget(int pos, int len, int typ) {
		int				row;
		int				l;

		if(len < 8)
			return ;

		try{
			row = Lim.getshort(cap, pos);
			pos += 2;					/* Row */
			Lim.getshort(cap, pos);
			pos += 2; 					/* Col */
			// BIFF2 labels keep a one-byte count at body offset 7; later types keep a two-byte
			// count at offset 6. Text starts at offset 8.
			if(typ == 0x0004)
				l = Lim.getshort(cap, pos + 3) & 0xff;	/* BIFF2 */
			else
				l = Lim.getshort(cap, pos + 2);
		} catch( JavaCatExceptions e) {
			return ;
		}
		pos += 4;

		if( Lim.pos_chk(cap, pos, l) < 0)
			return ;

		// When Mcc.SjisCheck accepts the bytes they are written as they are; otherwise the first
		// byte selects 0 (single-byte text after it) or 1 (two bytes per character), and any other
		// value writes nothing.
		if(xlsMcc.SjisCheck(cap.lim_buf, pos, l) > 0) {
			if(l > len + 8)
				return ;
			prechk(row);
			xlsOle.sjis2ucs(cap.lim_buf, pos, l);
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(row);
			else
				setblank(row);
		} else  {
			int code;

			try{
				code = Lim.getchar(cap, pos);
			} catch( JavaCatExceptions e)  {
				return ;
			}
			switch(code) {
			case 0x00:
				if( Lim.pos_chk(cap, pos+1, l) < 0)
					return ;
				/* When kanji mode */
				prechk(row);
				xlsOle.sjis2ucs(cap.lim_buf, pos+1, l);
				if(!Dhktf.getDelimitationBlankFlg())
					setclm(row);
				else
					setblank(row);
				break;
			case 0x01:
				if( Lim.pos_chk(cap, pos+1, l*2) < 0)
					return ;
				/* When unicode mode */
				prechk(row);
				xlsOle.out_u2u(cap.lim_buf, pos+1, l*2);
				if(!Dhktf.getDelimitationBlankFlg())
					setclm(row);
				else
					setblank(row);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * check old row
	 * @param oldrow 行の値
	 * @access private
	 */
	private void prechk(int oldrow) {

		// Does nothing until a first cell has set oldrow, and nothing while the row is unchanged.
		// Moving from row 3 to row 4 writes a line break and records 4.
		if(this.oldrow < 0) {
			return ;
		} else if(this.oldrow == oldrow) {
			return ;
		} else {
			cap.mp_change_last(10);
		}
		this.oldrow = oldrow;
	}

	/**
	 * @param oldrow 行の値
	 * @access private
	 */
	private void setclm(int oldrow) {
		// The separator follows each cell; the first cell written also fixes oldrow, which turns
		// prechk on.
		cap.mp_set(44);
		if(this.oldrow < 0)
			this.oldrow = oldrow;
	}

	/**
	 * @param oldrow 行の値
	 * @access private
	 */
	private void setblank(int oldrow) {
		// Same as setclm but writes code 32 as the separator, chosen by
		// Dhktf.getDelimitationBlankFlg.
		cap.mp_set(32);
		if(this.oldrow < 0)
			this.oldrow = oldrow;
	}

	/**
	 * setstr
	 * @param buf データ
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access protected
	 */
	protected void setstr(byte buf[], int pos, int len) {
		// Reads little-endian 16-bit units and merges pairs through Dpucc.sptodc. A high surrogate
		// is always merged with the next unit (mode 1); a listed base character is merged only
		// when the next unit is in temp and sptodc does not return the value held in space (mode
		// 2). When a merge fails the base is written alone, and the next unit is handled normally.
		// For 0x304B followed by 0x309A, sptodc's result replaces both, and one code is written. A
		// base or surrogate in the last unit is written unpaired.
		int u;
		int i;
		int tmp;
		int mode;
		int space;
		/* 結合文字として扱う後続コード */
		int[] temp = { 0x309A, 0x0300, 0x0301, 0x02E5, 0x02E9 };

		mode = i = 0;
		tmp = 0;
		space = 0xF2FF;
		while (len > 0) {
			u = ((buf[pos + i + 1] & 0xff) << 8) | ( buf[pos + i] & 0xff);

			if(mode == 2) {
				int chk = 0;
				for(int idx = 0; idx < temp.length; idx++) {
					if(u == temp[idx]) {
						chk = 1;
						break;
					}
				}
				if(chk == 0) {
					if(tmp != '\r')
						cap.mp_set(tmp);
					mode = 0;
				} else {
					int dc = Dpucc.sptodc(tmp, u);
					if(dc == space) {
						if(tmp != '\r')
							cap.mp_set(tmp);
						mode = 0;
					} else {
						u = dc;
					}
				}
			}
			if( mode == 1) {
				int dc = Dpucc.sptodc(tmp, u);
				if( tmp >= 0xd800 && tmp <= 0xdbff) {
					u = dc;
				} else if(dc == space) {
					if(tmp != '\r')
						cap.mp_set(tmp);
					mode = 0;
				} else {
					u = dc;
				}
			}
			if(mode == 0 && u >= 0xd800 && u <= 0xdbff ) {
				if(len - 2 > 0) {
					mode = 1;
					tmp = u;
					len -= 2;
					i += 2;
					continue;
				}
			} else if( mode == 0) {
				switch(u){
					case	0x00e6:	case	0x0254:	case	0x0259:	case	0x025a:
					case	0x028c:	case	0x02e5:	case	0x02e9:
					case	0x304b:	case	0x304d:	case	0x304f:	case	0x3051:	case	0x3053:
					case	0x30ab:	case	0x30ad:	case	0x30af:	case	0x30b1:	case	0x30b3:
					case	0x30bb:	case	0x30c4:	case	0x30c8:	case	0x31f7:
						if(len - 2 > 0) {
							tmp= u;
							mode= 2;
							i += 2;
							len -= 2;
							continue;
						}
						break;
					default:
						break;
				}
			}
			cap.mp_set(u);
			mode = 0;
			tmp = 0;
			len -= 2;
			i += 2;
		}
	}

	/**
	 * setstring
	 * @param str 文字列
	 * @access private
	 */
	private void setstring(String str) {
		// XML mode is turned off only for this write and then restored, so formatted number text
		// goes out as it is.
		int xml;
		xml = cap.mp_act_xml;
		/* xml mode off while writing */
		cap.mp_act_xml = 0;
		cap.mp_setstring(str);
		cap.mp_act_xml = xml;
	}

	/**
	 * textbox
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void textbox(int pos, int len) {
		int l, u, c;

		// Text boxes are read only after two BOF records. The first byte chooses two-byte (1) or
		// single-byte (0) text, and an empty text is skipped.
		if(cnt0809 < 2) {
			return ;
		}
		if(len < 2)
			return ;
		try{
			u = Lim.getchar(cap, pos);
			if(u < 0 || u > 1)
				return ;
			l = Lim.getchar(cap, pos + 1);
			if(u == 0x01){
				if(len < 3)
					return ;
				c = Lim.getchar(cap, pos + 2);
				if(l + c == 0)
					return;
			}else {
				if(l == 0)
					return;
			}
		} catch( JavaCatExceptions e) {
			return ;
		}

		if(Lim.pos_chk(cap, pos+1, len-1) < 0)
			return;

		// correct_kanji and correct_ascii reject byte runs that do not look like text of the
		// chosen kind; accepted text goes onto a new line.
		if(u != 0){
			if(correct_kanji(pos + 1,len-1) < 0)
				return;
			prechk(oldrow+1);
			setstr(cap.lim_buf, pos + 1, len-1);
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(oldrow);
			else
				setblank(oldrow);
		}else {
			if(correct_ascii(pos + 1,len-1) < 0)
				return;
			prechk(oldrow+1);
			xlsOle.sjis2ucs(cap.lim_buf, pos + 1,len-1);
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(oldrow);
			else
				setblank(oldrow);
		}
	}

	/**
	 * textbox95
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void textbox95(int pos, int len) {
		int u;
		int l = 0;
		int n = 0;

		if(len < 8)
			return ;
		try{
			// Two layouts are told apart by the first 32-bit value. For 0x120015 with a short of 8
			// at offset 4, a count byte at 52 gives text at 55. Otherwise a count byte at 70 gives
			// text at 71, and a short at 44 gives a second text right after the first plus one
			// byte.
			u = Lim.getlong(cap, pos);
		}catch(JavaCatExceptions e){
			u = -1;
		}
		if(u == 0x120015){
			try{
				if(Lim.getshort(cap, pos + 4) == 0x08){
					l = Lim.getchar(cap, pos + 52);
					if(l < 1 || l > len)
						return;
				}
			}catch(JavaCatExceptions e){
				l = -1;
			}
		}else {
			try{
				l = Lim.getchar(cap, pos + 70);
				if(l < 1 || l > len)
					return ;
				n = Lim.getshort(cap, pos + 44);
				if(n < 0 || n > len)
					return;
			}catch(JavaCatExceptions e){
				n = -1;
			}
		}
		// Text is written only when Mcc.SjisCheck accepts it; a code 32 follows each first text. A
		// failed read leaves l or n unusable, so that part writes nothing.
		if(l > 0){
			if(u == 0x120015){
				if(Lim.pos_chk(cap, pos+55, l) < 0)
					return;
				if(xlsMcc.SjisCheck(cap.lim_buf, pos+55,l) > 0) {
					try{
						// A byte of 0x30 at offset 56 suppresses the text.
						if(Lim.getchar(cap, pos + 56) == 0x30)
							return;
					}catch(JavaCatExceptions e){
					}
					prechk(oldrow+1);
					xlsOle.sjis2ucs(cap.lim_buf, pos + 55,l);
					if(!Dhktf.getDelimitationBlankFlg())
						setclm(oldrow);
					else
						setblank(oldrow);
					cap.mp_set(32);
				}
			}else {
				if(Lim.pos_chk(cap, pos+71, l) < 0)
					return;
				if(xlsMcc.SjisCheck(cap.lim_buf, pos+71,l) > 0) {
					prechk(oldrow+1);
					xlsOle.sjis2ucs(cap.lim_buf, pos + 71,l);
					if(!Dhktf.getDelimitationBlankFlg())
						setclm(oldrow);
					else
						setblank(oldrow);
					cap.mp_set(32);
				}
			}
		}
		if(n > 0){
			if(Lim.pos_chk(cap, pos+71+l+1, n) < 0)
				return;
			if(xlsMcc.SjisCheck(cap.lim_buf, pos+71+l+1,n) > 0) {
				prechk(oldrow+1);
				xlsOle.sjis2ucs(cap.lim_buf, pos + 71+l+1,n);
				if(!Dhktf.getDelimitationBlankFlg())
					setclm(oldrow);
				else
					setblank(oldrow);
			}
		}
	}

	/**
	 * SST
	 * @param pos 開始位置
	 * @param len 長さ
	 * @return エラー値
	 * @access private
	 */
	private int sst(int pos, int len) {
		int ret;
		int result [] = new int[1];

		ret = result [0] = 0;

		// Xfc.init parses the SST body into sst and stores the entry count in result[0]; a nonzero
		// return is passed back unchanged and leaves sst_cnt as it was.
		ret = xlsXfc.init(cap.lim_buf, len, pos, sst, result);
		if(ret != 0)
			return ret;

		sst_cnt = result[0];
		return 0;
	}

	/**
	 * correct_kanji
	 * @param pos 開始位置
	 * @param len 長さ
	 * @return 正負
	 * @access private
	 */
	private int correct_kanji(int pos, int len) {
		int u1;
		int u2;

		u1 = u2 = 0;
		// Votes over 16-bit units: each 0x2129 adds one and anything else, including a failed
		// read, subtracts one. A positive total rejects the run, so four bytes of 0x2129 twice
		// give +2 and -1.
		for (int idx = 0; idx < len; idx+= 2) {
			try{
				u1 = Lim.getchar(cap, pos + idx) + (Lim.getchar(cap, pos + idx + 1) << 8);
			}catch(JavaCatExceptions e){
				u1 = -1;
			}

			if (u1 == 0x2129) {
				u2++;
			} else {
				u2--;
			}
		}
		if(u2 > 0)
			return -1;
		return 1;
	}

	/**
	 * correct_ascii
	 * @param pos 開始位置
	 * @param len 長さ
	 * @return 正負
	 * @access private
	 */
	private int correct_ascii(int pos, int len) {
		int u1;
		int u2;

		u1 = u2 = 0;
		// Votes over bytes: values from 0x08 to 0x7f add one and the rest subtract one. A negative
		// total rejects the run; for two letters followed by three high bytes the total is -1. A
		// tie passes.
		for (int idx = 0; idx < len; idx+= 1) {
			try{
				u1 = Lim.getchar(cap, pos + idx);
			}catch(JavaCatExceptions e){
				u1 = -1;
			}

			if (u1 > 0x7f || u1 < 0x08) {
				u2--;
			} else {
				u2++;
			}
		}
		if(u2 < 0)
			return -1;
		return 1;
	}

	/**
	 * textbox2
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void textbox2(int pos, int len, int cnt0809) {
		int l, u;

		// Uses the cnt0809 passed in, read before this record's body is bounds-checked.
		if(cnt0809 < 2) {
			return ;
		}
		if(len < 2)
			return ;
		try{
			// A fixed layout is required: zero shorts at 4, 6, 8 and 14 and 0x3c at 18. The count
			// is at 10, and a nonzero byte at 22 marks two-byte text, which doubles the count.
			// Text starts at 23.
			u = Lim.getshort(cap, pos+4);		if(u != 0) return;
			u = Lim.getshort(cap, pos+6);		if(u != 0) return;
			u = Lim.getshort(cap, pos+8);		if(u != 0) return;
			l = Lim.getshort(cap, pos+10);
			u = Lim.getshort(cap, pos+14);		if(u != 0) return;
			u = Lim.getshort(cap, pos+18);		if(u != 0x3c) return;
			u = Lim.getchar(cap, pos+22);
			if ( u != 0 )
				l *= 2;
		}catch(Exception e){
			return ;
		}

		if(Lim.pos_chk(cap, pos+23, l) < 0)
			return;

		if(u != 0){
			if(correct_kanji(pos + 23,l) < 0)
				return;
			prechk(oldrow+1);
			setstr(cap.lim_buf, pos+23, l);
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(oldrow);
			else
				setblank(oldrow);
		}else {
			if(correct_ascii(pos + 23,l) < 0)
				return;
			prechk(oldrow+1);
			xlsOle.sjis2ucs(cap.lim_buf, pos+23, l);
			if(!Dhktf.getDelimitationBlankFlg())
				setclm(oldrow);
			else
				setblank(oldrow);
		}
	}

	/**
	 * lbl
	 * @param pos 開始位置
	 * @param len 長さ
	 * @access private
	 */
	private void lbl(int pos, int len) {
		int lbl_len;
		int code;
		int fn = 3;

		if(fn>len)
			return ;
		try{
			// Names with bit 0x20 set in the first byte are skipped.
			if((Lim.getchar(cap, pos) & 0x20) != 0)
				return ;
		}catch(Exception e){
			return;
		}
		try{
			lbl_len = Lim.getchar(cap, pos + fn );	/* pos = 3 */
		}catch(Exception e){
			return;
		}
		// The count byte is at offset 3 and the text flag at 14, with text from 15. With count 4
		// and flag 1 the body must hold 15 + 8 = 23 bytes.
		fn += 11;			/* now pos=14 */
		if(fn+1+lbl_len > len)
			return ;

		try{
			code = Lim.getchar(cap, pos + fn );
		}catch(Exception e){
			return;
		}
		// Flag 0 decodes single-byte text with I2u.iso2ducs and flag 1 decodes two-byte text; any
		// other flag writes only the line break.
		if(code == 0) {
			I18n.I18Ncode			ucs  = new I18n.I18Ncode();
			ucs.cap = cap;
			ucs.dst = null;
			ucs.ucs_cnt = 0;
			I2u.iso2ducs(cap.lim_buf, pos + fn + 1, lbl_len, 1024, ucs);
		} else if (code == 1) {
			if(fn+1+lbl_len*2 > len)
				return;
			xlsJis.unicode2ucs(cap.lim_buf, pos + fn + 1, lbl_len*2);
		}
		cap.mp_set(10);

	}

	/**
	 * HL_String
	 * @param pos 開始位置
	 * @param wide 出力フラグ(0:出力する)
	 * @return 進めるバイト数またはエラー値
	 * @access private
	 */
	private int HL_String(int pos, int wide) {
		int clen;

		try{
			// The 32-bit count includes a terminator, so (clen - 1) characters are written. For
			// clen 6, ten bytes are written and 4 + 12 = 16 bytes are consumed. A nonzero wide
			// value skips output but still returns the size.
			clen = Lim.getlong(cap, pos);	pos += 4;
		}catch(Exception e){
			return -6;
		}
		if((clen * 2 - 2) < 0)
			return -6;
		if( Lim.pos_chk(cap, pos, clen*2-2) != 0 )
			return -1;
		if( wide == 0)	/* unicode <=> MultiByt */
			xlsJis.unicode2ucs(cap.lim_buf, pos, clen*2-2);
		clen = clen * 2 + 4;	/* depend on CharLength+2byte */
		return clen;
	}

	/**
	 * Each row is compared byte for byte with the 16 bytes at a moniker's start; the matching
	 * row's index is the moniker type.
	 */
	static byte[][] moniker_def = {
		{(byte)0xE0, (byte)0xC9, (byte)0xEA, 0x79, (byte)0xF9, (byte)0xBA, (byte)0xCE, 0x11, 
		(byte)0x8C, (byte)0x82, 0x00, (byte)0xAA, 0x00, 0x4B, (byte)0xA9, 0x0B},
		{0x03, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		(byte)0xc0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46},
		{0x09, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		(byte)0xc0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46},
		{0x05, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		(byte)0xc0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46},
		{0x04, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		(byte)0xc0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46}
	};

	/**
	 * Returns the number of bytes the moniker occupies, or -1 when it is unknown, truncated or
	 * holds a negative size.
	 */
	private int HL_Moniker_set(int pos) {
		int len,idx,chk,in;
		int clen;
		int type;

		/* check Moniker format */
		if( Lim.pos_chk(cap, pos, MNKR_LEN) != 0)
			return -1;
		idx = 0;
		chk = 0;
		for(idx=0; idx<MNKR_COUNT; idx++) {
			chk = 1;
			for(in = 0; in < MNKR_LEN; in++) {
				if(moniker_def[idx][in] != cap.lim_buf[pos+in]){
					chk = 0;
					break;
				}
			}
			if(chk != 0)
				break;
		}
		if(chk == 0)
			return -1;
		len = MNKR_LEN;
		type = idx;
		switch(type) {
		case MNKR_URL:
			try{
				clen = Lim.getlong(cap, pos + len);
				pos += len + 4;
			}catch(Exception e){
				return -1;
			}
			if(clen < 0)
				return -1;
			if( Lim.pos_chk(cap, pos, clen) != 0)
				return -1;
			// URL text is written up to the first zero unit, but the whole declared size is
			// consumed: 16 + 4 + clen.
			for(in = 0; in < clen; in+=2) {
				try{
					chk = Lim.getshort(cap, pos+in);
				}catch(Exception e){
					return -1;
				}
				if(chk < 0)
					return -1;
				if(chk == 0)
					break;
			}
			xlsJis.unicode2ucs(cap.lim_buf, pos, in);
			len = len + clen + 4; 	// 4 = sizeof(clen)
			break;
		case MNKR_FILE:
			try{
				// The path length is at offset 18. The 32-bit value found 30 bytes past the path
				// decides whether a two-byte path follows; that path's size comes after it, and
				// its text starts 6 bytes later.
				clen = Lim.getlong(cap, pos + len + 2);
				chk = Lim.getlong(cap, pos+len+clen+6+24);
			}catch(Exception e){
				return -1;
			}
			if(clen < 0)
				return -1;
			if(chk < 0)
				return -1;
			if( chk != 0 ) {
				len = len + clen + 6 + 24 + 4;	/* path + 24byte unpack + size */
				try{
					clen = Lim.getlong(cap, pos + len);
				}catch(Exception e){
					return -1;
				}
				if(clen < 0)
					return -1;
				len += 6;
				if( Lim.pos_chk(cap, pos + len, clen) != 0)
					return -1;
				xlsJis.unicode2ucs(cap.lim_buf, pos + len, clen);
				len = len + clen;
			} else if( clen != 0 ) {
				len += 6;
				if( Lim.pos_chk(cap, pos + len, clen) != 0)
					return -1;
				xlsJis.sjis2ucs(cap.lim_buf, pos + len, clen-1);
				len += clen;
				len = len+24+4;	/* 24 unpack + 4 reserved */
			} else
				return -1;
			break;
		case MNKR_COMP:
		case MNKR_ANTI:
		case MNKR_ITEM:
		// Other moniker types write nothing and consume only the 16-byte identifier.
		default:
			break;
		}
		return len;
	}

	private void HLink(int pos, int len) {
		int HLink_flag; /* HyperLinkFlag */
		int ret;
		int u1;

		// The flags are read 28 bytes into the body, and parsing resumes 4 bytes later.
		pos += 28;
		try{
			u1 = Lim.getshort(cap, pos);
			pos += 4;
		}catch(Exception e){
			return;
		}
		if(u1 == -1)
			return;
		// The parts are laid out in flag order and each step advances pos by the size the previous
		// one returned, so this order must be kept. The 0x10 part is skipped without output, the
		// 0x80 part is written, and 0x01 chooses a two-byte path (with 0x100) or a moniker. When
		// 0x08 is also set, code 35 then comes before the 0x08 string.
		HLink_flag = u1 & 0x3ff;
		if((HLink_flag & 0x10) != 0){
			ret = HL_String(pos, 1);	/* TextMark */
			if(ret < 0)
				return;
			pos += ret;
		}
		if((HLink_flag & 0x80) != 0){
			ret = HL_String(pos, 0);	/* Target Frame */
			if(ret < 0)
				return;
			pos += ret;
		}
		if((HLink_flag & 0x01) != 0){
			if((HLink_flag & 0x100) != 0){
				ret = HL_String(pos, 0);	/* UNC path */
			} else {
				ret = HL_Moniker_set(pos);
			}
			if(ret < 0)
				return;
			pos += ret;
			if((HLink_flag & 0x08) != 0) {
				cap.mp_set(35);
			}
		}
		if((HLink_flag & 0x08) != 0){
			ret = HL_String(pos, 0);
			if(ret < 0)
				return;
			pos += ret;
		}
		// Every hyperlink that parses fully ends with the column separator.
		cap.mp_set(44);
	}

	/**
	 * filepass
	 * @param buf データ
	 * @param len 長さ
	 * @param key 暗号化キー
	 * @param keylen 暗号化キーの長さ
	 * @return エラー値
	 * @access private
	 */
	private int filepass(byte[] buf, int pos, int len, byte[] key, int keylen) {
		int ret;
		OffCrypto pCrypt = null;
		/*                Word    key      */
		byte[] wordkey = {0x56, 0x00, 0x65, 0x00, 0x6c, 0x00, 0x76, 0x00, 0x65, 0x00, 0x74, 0x00,
				  	0x53, 0x00, 0x77, 0x00, 0x65, 0x00, 0x61, 0x00, 0x74, 0x00, 0x73, 0x00, 
				  	0x68, 0x00, 0x6f, 0x00, 0x70, 0x00};						/* Key*/
		int wordkey_len = 30;						/* Keylen (Note) The last 0x00 is NOT needed. */


		byte[] altkey = "VelvetSweatshop".getBytes();
		int altkey_len = 15;						/* note)The Key length is 0x0F      */
													/* (Note) The last 0x00 is NOT needed.   */
		byte[] rootKey = null;
		int rootKeyLen = 0;
		ret = 0;

		try{
			int encType = Lim.getshort(cap, pos);
			// Without a supplied key the built-in keys are used: altkey for XOR and wordkey for
			// RC4. biffanal always passes null here.
			if(office95flag) {
				rootKey = (key != null)? key : altkey;
				rootKeyLen = (key != null)? keylen : altkey_len;

				pCrypt = new XORObfuscation_Method1(buf, pos, len);

				if( ret == 0 ) {
					ret = pCrypt.analize(rootKey, rootKeyLen);
				}
			} else {
				// encType 0 selects XOR on the body after its first two bytes. encType 1 reads a
				// subtype: 1 selects RC4 and 2 to 4 select the CryptoAPI variant. Any other value
				// gives -6 and no decryptor runs.
				switch (encType) {
					case 0x0000: /* XOR obfuscation */
						rootKey = (key != null)? key : altkey;
						rootKeyLen = (key != null)? keylen : altkey_len;

						pCrypt = new XORObfuscation_Method1(buf, pos + 2 , len - 2);
						break;
					case 0x0001: /* RC4 encryption */
						rootKey = (key != null)? key : wordkey;
						rootKeyLen = (key != null)? keylen : wordkey_len;

						switch (Lim.getshort(cap, pos+2)) {
							case 0x0001:			/* RC4 */
								pCrypt = new RC4Encryption(buf, pos + 2 ,len - 2);
								break;
							case 0x0002:		/*	 type:2RC4CryptoAPI */
							case 0x0003:		/*	 type:3RC4CryptoAPI */
							case 0x0004:		/*	 type:RC4CryptoAPI */
								pCrypt = new RC4CryptoAPIEncryption(buf, pos+2 ,len - 2);
								break;
							default:
								ret = -6;
						}
						break;
					default:
						ret = -6;
				}

				if( ret == 0 ) {
					ret = pCrypt.analize(rootKey, rootKeyLen);
				}
			}
		}catch(JavaCatExceptions e){
			// A failed read of the type fields also gives -6.
			ret = -6;
		}
		return ret;
	}
}
