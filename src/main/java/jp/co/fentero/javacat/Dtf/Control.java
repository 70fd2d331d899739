/*
 * Picks a document's format by asking each parser's head check in turn, then writes the extracted
 * text through the shared Mp object as an optional header table, a property section for some
 * types, the body, and a footer table. The constructor wires every parser to the same Mp, Mcc and
 * Libconf. Either init loads up to four conversion tables into ctlTableList, and hf_write later
 * replays them through Jis. count and copy reset Mp's output and point Lim at the input before
 * running ctl_do, while sxCount and sxDo take the ZIP path through Sx. end clears the tables and
 * drops most parsers.
 */
package jp.co.fentero.javacat.Dtf;

import java.util.Vector;

import jp.co.fentero.javacat.Include.InterControl;
import jp.co.fentero.javacat.Include2.IncLtf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Io;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Ltf.Astx;
import jp.co.fentero.javacat.Ltf.Jis;
import jp.co.fentero.javacat.Ltf.L123;
import jp.co.fentero.javacat.Ltf.Lfree;
import jp.co.fentero.javacat.Ltf.Lts;
import jp.co.fentero.javacat.Ltf.Ml;
import jp.co.fentero.javacat.Ltf.Oas;
import jp.co.fentero.javacat.Ltf.Odf;
import jp.co.fentero.javacat.Ltf.Ole;
import jp.co.fentero.javacat.Ltf.Rtf;
import jp.co.fentero.javacat.Ltf.Sx;
import jp.co.fentero.javacat.Ltf.Taro;
import jp.co.fentero.javacat.Ltf.Vista;
import jp.co.fentero.javacat.Ltf.Xdw;
import jp.co.fentero.javacat.Mpdf.Pdf;
import jp.co.fentero.javacat.Mpdf.Pdfctl;
import jp.co.fentero.javacat.Mpdf.Pdp;
import jp.co.fentero.javacommon.Cbase.Common;

public class Control extends Common implements InterControl {
	// パラメーター格納クラス
	protected Mp ctlMp = null;
	// 文字コードライブラリ制御クラス
	Mcc ctlMcc = null;
	// ライブラリ設定クラス
	Libconf ctlLib = null;
	// OLE文書解析整形クラス
	Ole i_Ole = null;
	Oas i_Oas = null;
	Lts i_Lts = null;
	Taro i_Taro = null;
	// Pdf文書解析整形クラス
	protected Pdf i_Pdf = null;
	// Rtf文書解析整形クラス
	Rtf i_Rtf = null;
	Pdp i_Pdp = null;
	protected Pdfctl i_Pdfctl = null;
	// Xdw文書解析整形クラス
	Xdw i_Xdw = null;
	L123 i_L123 = null;
	Lfree i_Lfree = null;
	// Sx文書解析整形クラス
	Sx i_Sx = null;
    Odf i_Odf = null;
	// Jis文書クラス
	Jis i_Jis = null;
	// Ml文書クラス
	Ml i_Ml = null;
	// Astx文書クラス
	Astx i_Astx = null;
	public Vista i_Vista = null;

	// 変換処理情報
	public int ctl_type;
	/**
	 * Set by onLayOut and cleared by offLayOut; while true, the PDF and OLE paths call
	 * i_Pdf.onLayOut before extracting.
	 */
	private boolean bLayOut = false;
	// 独自変換表リスト
	Vector ctlTableList = new Vector();
	private static String className = "Control";

	/**
	 * Controlクラスコンストラクタ
	 *
	 * @param なし
	 * @return なし
	 */
	public Control() {
	}

	/**
	 * Controlクラス
	 *
	 * @param _mp パラメーター格納クラスインスタンス
	 * @param _mcc　文字コードライブラリ呼出しクラスインスタンス
	 * @param _lib ライブラリ設定クラスインスタンス
	 * @exception なし
	 */
	public Control(Mp _mp, Mcc _mcc, Libconf _lib) {
		ctlMp = _mp;
		ctlMcc = _mcc;
		ctlLib = _lib;

		// OLE文書解析整形クラスの生成
		i_Ole = new Ole(ctlMp, ctlMcc, ctlLib);
		i_Oas = new Oas(ctlMp, ctlMcc);
		i_Lts = new Lts(i_Ole, i_Oas, ctlMp);
		i_Taro = new Taro(i_Ole, ctlMp);
		i_Rtf = new Rtf(i_Ole, ctlMp, ctlMcc);
		i_Pdf = new Pdf(i_Ole, ctlMp, ctlMcc);
		i_Pdfctl = new Pdfctl();
		// PDFのdisplay系はこっちの記述
		i_Pdp = new Pdp(i_Ole, ctlMp, ctlMcc);
		i_Jis = new Jis(ctlMp, ctlMcc);
		i_Ml = new Ml(ctlMp, ctlMcc);
		i_Astx = new Astx(ctlMp, ctlMcc, i_Jis);
		i_Xdw = new Xdw(i_Ole);
		i_L123 = new L123(i_Ole);
		i_Lfree = new Lfree(i_Ole);
		i_Sx = new Sx(_mp);
		i_Vista = new Vista(ctlMp, ctlMcc, i_Jis, _lib);
        i_Odf = new Odf(ctlMp, ctlMcc, i_Jis, i_Ole, i_Vista);
	}

	/**
	 * Controlクラス
	 *
	 * @param String[] font,jis,header,css 外字変換表
	 * @return なし
	 * @exception なし
	 */
	protected void init(String ctv_name[]) {
		int i = 0;
		int stat = 0;
		byte buffer[];

		// 変換表読込み
		table_init();
		// ctv_name[i] fills table index i (id 5+i); names past the fourth are ignored, and tables
		// with no name stay empty.
		for (i = 0; i < 4; i++) {
			if (i < ctv_name.length) {
				CtlTable ctb = (CtlTable)ctlTableList.elementAt(i);
				StringBuffer path = new StringBuffer();
				path.append(ctlLib.get_string(4));
				path.append('/');
				path.append(ctv_name[i]);
				stat = Io.stat(path.toString());
				// Io.stat gives the file size, and only files with a positive size are read.
				if (stat > 0) {
					buffer = new byte[stat];
					if (Io.read(path.toString(), buffer, stat) > 0) {
						ctb.size = stat;
						ctb.data = buffer;
						int code_info[] = new int[2];
						// CodeCheck picks the table's character code; a result of 0 zeroes size so
						// the table counts as empty.
						ctb.type = ctlMcc.CodeCheck(buffer, stat, ctl_type, code_info);
						if(ctb.type == 0) ctb.size = 0;
					}
				}
			}
		}
	}

	/**
	 * Controlクラス
	 *
	 * @param String location 外字変換表のパス
	 * @param String doccat 外字変換表のカテゴリ
	 * @return 0:正常 
	 * @exception -1:変換表略称が不正
	 * @exception -2:変換表サイズオーバー
	 */
	protected int init(String location, String doccat) {
		int stat;

		// (*)XDW用外字表
		i_Xdw.init(ctlLib.get_string(10));

		//変換表の格納パスを取得
		StringBuffer path = new StringBuffer();

		int i;
		String font;
		String sbuf;

		// 変換表読込み
		table_init();
		for (i = 0; i < 4; i++) {
			CtlTable ctb = (CtlTable)ctlTableList.elementAt(i);
			// The file name comes from the Libconf entry whose number is the table id, joined to
			// location.
			font = ctlLib.get_string(ctb.id);
			path.setLength(0);
			path.append(location);
			path.append('/');
			path.append(font);

			// The first "%s" in the path becomes doccat, or the literal word "doccat" when doccat
			// is null.
			if (doccat == null) {
				sbuf = replacePercentS(path.toString(), "doccat");
			}else {
				sbuf = replacePercentS(path.toString(), doccat);
			}

			// Null means the path had a '%' close to its end that was not followed by 's'; for
			// "t%x", '%' sits at index 1, i becomes 2, which is not below length−1 = 2, so the
			// scan stops and -1 is returned.
			if (sbuf == null) {
				return -1;
			}

			stat = Io.stat(sbuf);
			if (stat > 0) {
				try {
					// A table too large to allocate ends loading at once with -2, and the tables
					// after it are left unread.
					ctb.data = new byte[stat];
				} catch(OutOfMemoryError oome) {
					return -2;
				}

				// A short read drops only this table and goes on to the next; size and type keep
				// the zeros from table_init.
				if (stat != Io.read(sbuf, ctb.data, stat)) {
					ctb.data = null;
					continue;
				}
				int code_info[] = new int[2];
				ctb.size = stat;
				ctb.type = ctlMcc.CodeCheck(ctb.data, ctb.size, ctl_type, code_info);
				if(ctb.type == 0) ctb.size = 0;
			}
		}
		// Missing or unreadable tables still give 0.
		return 0;
	}

	/**
	 * Returns str unchanged when no '%' is left to scan, the string with its first "%s" replaced
	 * by str1 when one is found, and otherwise null, including for strings shorter than two
	 * characters.
	 */
	private String replacePercentS(String str, String str1) {
		String sbuf = null;

		int i = 0;
		while (i < str.length() -1) {
			// StringBufferに'%'が存在するか
			int index = str.indexOf('%', i);
			if (index >= 0) {
				// 'c'にindex+1の位置の文字を格納する
				char c = 0x20;
				if (str.length() > index+1) {
					c = str.charAt(index +1);
				}
				if (c == 's') {
					// '%s'をstr1に置き換える
					sbuf = new StringBuffer(str).replace(index, index+2, str1).toString();
					return sbuf;
				}
				i = index+1;
			}else {
				// '%'が無ければそのまま返す
				return str;
			}

		}
		return sbuf;
	}

	/**
	 * Appends without clearing, so elementAt(0) to elementAt(3) are the first four entries added
	 * since the last end().
	 */
	private void table_init() {
		CtlTable ctb1 = new CtlTable(5, null, 0, 0);
		ctlTableList.addElement(ctb1);
		CtlTable ctb2 = new CtlTable(6, null, 0, 0);
		ctlTableList.addElement(ctb2);
		CtlTable ctb3 = new CtlTable(7, null, 0, 0);
		ctlTableList.addElement(ctb3);
		CtlTable ctb4 = new CtlTable(8, null, 0, 0);
		ctlTableList.addElement(ctb4);
	}

	/**
	 * Controlクラス
	 *
	 * @param なし
	 * @return なし
	 * @exception なし
	 */
	protected void end() {
		ctlTableList.clear();
		i_Ole = null;
		i_Oas = null;
		i_Lts = null;
		i_Taro = null;
		// i_Pdf is closed before it is released, which needs the Mp constructor to have created
		// it.
		i_Pdf.close();
		i_Pdf = null;
		i_Pdfctl = null;
		i_Rtf = null;
		i_Jis = null;
		i_Ml = null;
		i_Astx = null;
		i_L123 = null;
		i_Lfree = null;
	}

	/**
	 * Replays a loaded table as output text by passing its bytes to Jis with the code CodeCheck
	 * found, so id 5 maps to index 0.
	 */
	private void set_hfstring(int id) {
		CtlTable ctb = (CtlTable)ctlTableList.elementAt(id - 5);
		// Jis reads through Lim, so Lim points at the table while it is written, then back at the
		// document.
		byte[] buf = ctlMp.lim_buf;
		int size = ctlMp.lim_size;
		Lim.init(ctlMp, ctb.data, ctb.size);
		i_Jis.proc(ctb.type, ctb.data, ctb.size);
		Lim.init(ctlMp, buf, size);
	}

	/**
	 * Bit 0x20 of ctl_type selects the HTML table (5 for the header, 6 for the footer) and bit
	 * 0x10 the XML table (7 or 8); each write clears the matching Mp flag and sets it back to 1
	 * afterwards.
	 */
	private void hf_write(int hdh, int xml) {
	    if ((ctl_type & 0x20) > 0) {
	        ctlMp.mp_act_html = 0;
	        set_hfstring(hdh);
	        ctlMp.mp_act_html = 1;
	    }

	    if ((ctl_type & 0x10) > 0) {
	        ctlMp.mp_act_xml = 0;
	        set_hfstring(xml);
	        ctlMp.mp_act_xml = 1;
	    }
	}

	/**
	 * Writes a literal tag with the same flag handling as hf_write, once for each selected output
	 * kind.
	 */
	private void str_write(String str) {
	    if ((ctl_type & 0x20) > 0) {
	        ctlMp.mp_act_html = 0;
	        ctlMp.mp_setstring(str);
	        ctlMp.mp_act_html = 1;
	    }

	    if ((ctl_type & 0x10) > 0) {
	        ctlMp.mp_act_xml = 0;
	        ctlMp.mp_setstring(str);
	        ctlMp.mp_act_xml = 1;
	    }
	}

	/**
	 * Switches Mp to counting and points Lim at the input; returns ctl_do's result, which is a
	 * document type or a negative error.
	 */
	protected int count(byte buffer[], int bytes, int[] code_info, IncLtf inclp) {
		ctlMp.mp_count_start();
		Lim.init(ctlMp, buffer, bytes);
		return ctl_do(buffer, bytes, code_info, inclp);
	}

	protected int copy(int atype, byte buffer[], int bytes, byte outbuf[], IncLtf inclp) {
		int ret = 0;
		int i = 0;
		int[] code_info = new int[2];
		// Extraction runs only when mp_copy_start returns 0; both branches return 0, so ctl_do's
		// result does not reach the caller.
		if (ctlMp.mp_copy_start(outbuf) == 0) {
			if (ctlMp.maxTextOverCheck() == 0) {
			    Lim.init(ctlMp, buffer, bytes);
			    ret = ctl_do(buffer, bytes, code_info, inclp);
		        return 0;
			}else{
				/* 出力バッファに格納 */
				for (i = 0; i < ctlMp.mp_qmax_outsize; i++) {
					if (i < outbuf.length) {
						outbuf[i] = ctlMp.mp_qbuf[i];
					}
				}
				/* 途中終了_処理中のコンテンツサイズを移入 */
				ctlMp.mp_curpos = (int)ctlMp.mp_qmax_outsize / 2;
			}
		}
		return 0;
	}

	// 文書種別自動判別引数無し用
	private int ctl_do(byte buffer[], int bytes, int[] code_info, IncLtf inclp) {
		int stat = 0;
		int r_stat = 0;
		int p_stat = 0;
		int doctype = 0;

		// Type 0 means no parser accepted the data, and nothing is written, not even the header.
		doctype = do_type(buffer, bytes); // 文書種別取得
		if (doctype == 0) {
			return 0;
		}

		// HTML文書ヘッダを付加する
		hf_write(5, 7);

		// Properties are written when ctl_type bit 1 is set, or when bit 2 is set for OLE (6) or
		// Vista types 2305 to 2309, and never in password-check mode.
		if (!Dhktf.getNoPasswdExitFlg() &&
		    ((ctl_type & 1) > 0 || ((doctype == 6 || doctype == 2305 || doctype == 2306 || doctype == 2307 || doctype == 2308 || doctype == 2309) && (ctl_type & 2) > 0))) {
			p_stat = prop(doctype, buffer, bytes);
			if (p_stat < 0) {
				return p_stat;
			}
			// A PDF property pass that returns 9999 ends with 0, so no body or footer is written.
			if (p_stat == 9999 && doctype == 10) {
				return 0;
			}
		}
		r_stat = body(doctype, buffer, bytes, code_info, inclp);
		if (r_stat < 0) {
			return r_stat;
		}
		hf_write(6, 8);
		// code_info[1] receives the size Mp has produced, including the header and footer.
		code_info[1] = ctlMp.mp_getsize();

		if(Dhktf.getNoPasswdExitFlg()) {
			// In password-check mode, a size of 2 with bit 1 set is reported as 0.
			if (code_info[1] == 2 && (ctl_type & 1) == 1) {
				code_info[1] = 0;
			}
			return r_stat;
		}
		else {
			if (code_info[1] <= 0) {
				r_stat = 0;
			}
			return r_stat;
		}
	}

	//	 文書の種別を判別しそのタイプを返す
	public int do_type(byte buffer[], int bytes) {
		// Xdw文書の判定
		if (i_Xdw.head(buffer, bytes) > 0) {
			// The first positive check decides the type, so changing the order changes the result
			// for data that more than one parser accepts.
			return 22;
		}
		// Oas文書の判定
		if (i_Oas.head(buffer, bytes) > 0) {
			return 7;
		}
		// Lts文書の判定
		if (i_Lts.head(buffer, bytes) > 0) {
			return 9;
		}
		// Lfree文書の判定
		if (i_Lfree.head() > 0) {
			return 24;
		}
		// L123文書の判定
		if (i_L123.head() > 0) {
			return 23;
		}
		// Taro文書の判定
		if (i_Taro.head(buffer, bytes) > 0) {
			return 11;
		}
		// OLE文書の詳細判定
		if (i_Ole.head(buffer, 0, bytes) > 0) {
			return 6;
		}
		// PDF文章の詳細判定
		if (i_Pdf.head(buffer, bytes) > 0) {
			return 10;
		}
		// rtf 分類
		if (i_Rtf.head(buffer, bytes) > 0) {
			return 12;
		}
		// Jis文書の判定
		if (!Dhktf.getNoPasswdExitFlg()) {
			if (i_Jis.head(buffer, bytes) > 0) {
				return 3;
			}
		}

		//Vistaの判定
		int ret_buf;

		ret_buf = 0;
		if (i_Vista != null) {
			ret_buf = i_Vista.head(buffer, bytes);
		}
		// Vista and ODF return their own type codes (2305 to 2313 as handled in prop and body),
		// which are passed on as they are.
		if (ret_buf != 0) {
			return ret_buf;
		}

		//ODFの判定
		ret_buf = 0;
		if (i_Odf != null) {
			ret_buf = i_Odf.head(buffer, bytes);
		}

		if (ret_buf != 0) {
			return ret_buf;
		}

		return 0;
	}

	/**
	 * Wraps the OLE properties in head tags; when Ole.prop fails, its error is returned and the
	 * closing tag is not written.
	 */
	private int sxProp(byte buffer[], int bytes) {
		int stat, ret = 0;
		/* ＨＴＭＬ出力ヘッダ処理 */
		str_write("<head>\n");
		stat = i_Ole.prop(buffer, bytes);
		if (stat < 0) {
			return stat;
		}
		str_write("</head>\n");
		return ret;
	}

	private int prop(int doctype, byte buffer[], int bytes) {
		int stat = 0, ret = 0;

		str_write("<head>\n");

		/* 文書種類別処理実行 */
		switch (doctype) {
			/* PDF文書 */
			case 10 :
				{
					int buffLen = 0;
					byte[] pPassBuff = null;
					pPassBuff = new byte[1000];

					byte pCMAPBuff[] = null;
					// PDF character maps are read from the CMap folder under the same Libconf
					// directory as the tables; earlier password data comes from Pdfctl.
					pCMAPBuff = Clib.String2Bytes(ctlLib.get_string(4) + "/CMap/");
					if (bLayOut) {
						i_Pdf.onLayOut();
					}
					stat = i_Pdp.proc(buffer, bytes, i_Pdfctl.getPrePw(), i_Pdfctl.getPrePwLen(), i_Pdfctl.getPreO(), i_Pdfctl.getPreOLen(), pCMAPBuff);
					if (stat == 9999) {
						return stat;
					}
					break;
				}
			case 6 :
			case 8 :
				stat = i_Ole.prop(buffer, bytes);
				break;

			case 2305 :
			case 2306 :
			case 2307 :
			case 2308 :
			case 2309 :
				stat = i_Vista.prop(buffer, bytes);
				break;
			//ODF
			case 2311:
			case 2312:
			case 2313:
				stat = i_Odf.prop(buffer, bytes);
				break;
			default :
				break;
		}
		// On a parser error the closing head tag is skipped.
		if (stat < 0) {
			return stat;
		}

		str_write("</head>\n");

		return 0;
	}

	private int body(int doctype, byte buffer[], int bytes, int[] code_info, IncLtf inclp) {
		try {
			int stat = 0, ret = 0;

			str_write("<body>\n");
			// Bits 1 and 2 each add two newlines before the body text.
			if ((ctl_type & 1) > 0 || (ctl_type & 2) > 0) {
				ctlMp.mp_set('\n');
				ctlMp.mp_set('\n');
			}

			//以下文書種別ごとの処理に入る前にパスワード付文書か判定
			if(Dhktf.getNoPasswdExitFlg()) {
				// In password-check mode only OLE, PDF and type 1537 go on, and every other type
				// returns before the closing body tag.
				if(doctype != 6 && doctype != 10 &&
					doctype != 1537) return doctype;
			}

			/* 文書種類別処理実行 */
			switch (doctype) {
				/* ＭＬ文書 */
				case 3 :
					{
						int[] ret_code = new int[2];
						// 漢字コードから文書種別コード取得
						stat = ctlMcc.CodeCheck(buffer, bytes, ctlMp.mp_act_type, ret_code);
						code_info[0] = ret_code[0];
						code_info[1] = ret_code[1];
						if (stat < 0) {
							return stat;
						} else if (stat > 0) {
							// 一段目の処理
							int mcc_code = stat; //Mccからもらった漢字コードを退避
							stat = i_Ml.head(stat, buffer, bytes);
							if (stat > 0) {
								i_Ml.proc(stat, mcc_code, buffer, bytes);
								//(*)外字置換対応
								if ((ctlMp.mp_act_type & 0x40) > 0
									&& (mcc_code & 0xffff) == 13) {
									switch (stat) {
										case 14 :
											stat = (mcc_code & (~0xffff))
												| 0x21;
											break;
										case 15 :
											stat = (mcc_code & (~0xffff))
												| 0x20;
											break;
										case 16 :
											stat = (mcc_code & (~0xffff))
												| 0x22;
											break;
									}
								}
								doctype = stat;
							}
							else {
								// 文字コード化を施す
								i_Jis.proc(mcc_code, buffer, bytes);
								doctype = mcc_code;
							}
						} else {
							// No code was detected, so doctype becomes 0 unless ctl_type bit 0x100
							// lets Astx accept the data and supply a type.
							doctype = stat;
							//AutoShift処理
							if ((ctl_type & 0x100) > 0 && i_Astx.head(buffer, bytes) > 0) {
								doctype = i_Astx.proc(buffer, bytes);
							}
						}

						break;
					}

				/* Lfree文書 */
				case 24 :
					ret = i_Lfree.proc();
					break;

				/* L123文書 */
				case 23 :
					ret = i_L123.proc();
					break;

				/* Lts文書 */
				case 9 :
					ret = i_Lts.proc(buffer, bytes);
					break;
				case 22 :
					i_Xdw.proc(buffer, bytes);
					break;
				/* Oas文書 */
				case 7 :
					ret = i_Oas.proc(buffer, bytes);
					break;

				/* Taro文書 */
				case 11 :
					ret = i_Taro.proc(buffer, bytes);
					break;

				/* Rtf文書 */
				case 12 :
					i_Rtf.proc(buffer, bytes);
					break;
				/* OLE文書 */
				case 6 :
					if (bLayOut) {
						i_Pdf.onLayOut();
					}
					i_Ole.setPdf(i_Pdf, i_Pdfctl);
					ret = i_Ole.proc(buffer, 0, bytes);
					break;

				/* PDF文書 */
				case 10 :
					{
						int buffLen = 0;
						byte[] pPassBuff = null;
						pPassBuff = new byte[1000];

						byte pCMAPBuff[] = null;
						pCMAPBuff = Clib.String2Bytes(ctlLib.get_string(4) + "/CMap/");
						if (bLayOut) {
							i_Pdf.onLayOut();
						}
						ret = i_Pdf.docDump(buffer, bytes, i_Pdfctl.getPrePw(), i_Pdfctl.getPrePwLen(), i_Pdfctl.getPreO(), i_Pdfctl.getPreOLen(), pCMAPBuff);
						break;
					}

				case 2311:
					ret = i_Odf.proc(buffer, bytes, i_Pdf, i_Pdfctl);
					break;
				case 2312:
					ret = i_Odf.proc(buffer, bytes, i_Pdf, i_Pdfctl);
					break;
				case 2313:
					ret = i_Odf.proc(buffer, bytes, i_Pdf, i_Pdfctl);
					break;
				case 2305:
					ret = i_Vista.proc(buffer, bytes);
					break;
				case 2306:
					ret = i_Vista.proc(buffer, bytes);
					break;
				case 2307:
					ret = i_Vista.proc(buffer, bytes);
					break;
				case 2308:
					ret = i_Vista.proc(buffer, bytes);
					break;
				case 2309:
					ret = i_Vista.proc(buffer, bytes);
					break;
				default :
					break;
			}
			if (ret < 0) {
				return ret;
			}
			str_write("</body>\n");
			// Returns the possibly refined type, for example the Ml or code value from case 3,
			// which ctl_do passes back to count.
			return doctype;
		} catch (Exception e) {
			return -1;
		}
	}

	// APIからの呼び出しインターフェース
	//	 ZIP文書に限りタイプ出力を行う
	protected int sxCount(byte inbuf[], int ilen, int[] code_info, int type, int mode, IncLtf inclp) {
		int ret = 0;
		ctlMp.mp_count_start();
		Lim.init(ctlMp, inbuf, ilen);
		return sxDo(inbuf, ilen, code_info, type, mode, inclp);
	}

	protected int sxCopy(byte inbuf[], int ilen, byte outbuf[], int size, IncLtf inclp) {

		int i = 0;

		// Copies the queued output whenever mp_copy_start does not return 1; nothing is extracted
		// here.
		if (ctlMp.mp_copy_start(outbuf) != 1) {
			/* 出力バッファに格納 */
			for (i = 0; i < ctlMp.mp_qmax_outsize; i++) {
				if (i < outbuf.length) {
					outbuf[i] = ctlMp.mp_qbuf[i];
				}
			}
			/* 途中終了_処理中のコンテンツサイズを移入 */
			ctlMp.mp_curpos = (int)ctlMp.mp_qmax_outsize / 2;
		}
		return 0;
	}

	private int sxDo(byte buffer[], int bytes, int[] code_info, int type, int mode, IncLtf inclp) {
		int ret = 0;
		int stat = 0;
		int c_stat = 0;
		int doctype = 0;

		doctype = do_type(buffer, bytes); // 文書種別取得
		/* 文書種類別処理実行 */
		if ((ctlMp.mp_act_type & 1) > 0) {
			switch (doctype) {
				/* ＯＬＥ文書 */
				case 6 :
					// ＨＴＭＬ出力プロパティー処理
					stat = sxProp(buffer, bytes);
					if (stat < 0) {
						return stat;
					}
					break;
			}
		}

		// ZIP文章のテキスト抽出をここからする
		c_stat = i_Sx.proc(buffer, type, bytes, mode);
		// On error code_info holds the error and the requested type; otherwise any output gives 1
		// when Sx returned 0, or Sx's own positive value, and no output gives 0.
		if (c_stat < 0) {
			ret = c_stat;
			stat = type;
		}else {
			stat = ctlMp.mp_getsize();
			if (stat <= 0) {
				ret = 0;
			}else {
				if (c_stat == 0) {
					ret = 1;
				}else {
					ret = c_stat;
				}
			}
		}
		code_info[0] = ret;
		code_info[1] = stat;
		return ret;

	}

	/**
	 * Only sets the flag; the PDF parser receives it when extraction starts.
	 */
	public void onLayOut() {
		bLayOut = true;
	}

	public void offLayOut() {
		bLayOut = false;
		i_Pdf.offLayOut();
	}

}
