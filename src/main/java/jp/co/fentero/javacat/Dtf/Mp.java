/*
 * Writes text as 2-byte codes in two passes that share this object's state. After set_qmax_size,
 * mp_count_start begins the count pass: each code accepted through mp_set, mp_setstring or the
 * force methods is counted in mp_count and, while mp_qbuf has room, also stored there.
 * mp_copy_start(addr) then begins the copy pass: if everything fit, it copies the buffered bytes
 * into addr, and later codes are written into addr until mp_curpos reaches the counted total. On
 * the way mp_set drops codes past mp_qmax_outsize and long runs of newlines or spaces, and escapes
 * HTML or XML characters when those modes are on. With mp_zenkana_flag set, halfwidth kana are
 * turned into full-width forms.
 */
package jp.co.fentero.javacat.Dtf;

import jp.co.fentero.javacat.Include.DAKU_TAB;
import jp.co.fentero.javacat.Include.InterMp;
import jp.co.fentero.javacat.Lbase.Log;

public class Mp implements InterMp {
	private String className = "Mp";

	/**
	 * Byte order switch read by mp_set_code; 1, the value set here, stores the high byte of each
	 * code first.
	 */
	int NO_SWAP = 1;

	// write
	private int mp_mem_switch = 0; // 0:count 1:copy
	private int mp_count = 0;// 総文字数をカウントする
	public int mp_curpos = 0;// 現在の位置が記録される
	private int mp_oldcode = 0;// 直前にセットしたコードを記録する
	private int mp_return = 0;// 改行が3つ以上無いように
	private int mp_space = 0;// 半角スペースが3個以上続かないようにするため
	private byte[] mp_addr = null;// 目的の場所の先頭を示す
	public long mp_qmax_outsize = 0;// 出力の最大文字数
	/**
	 * Counts bytes, not codes: each buffered code adds 2.
	 */
	public int mp_qcnt = 0;// バッファの格納位置
	public long mp_qmax_size = 0;// バッファの最大size
	public byte[] mp_qbuf = null;// バッファ本体
	public int mp_act_type = 0;
	public int mp_act_html = 0;
	public int mp_act_xml = 0;

	private int mp_dxfln = 0;
	private byte dxlntab[] = new byte[4];

	// read
	public int lim_size = 0; // limitを格納する
	public byte lim_buf[] = null; // 読み込み専用のバッファ

	// これから見るposition
	private int mp_addrpos;
	public int pdf_ume = 0;
	public int mp_ctl_type = 0;
	public int mp_zenkana_flag = 0;
	private int mp_retspc_flag = 1;
	public int mp_doc_enable = 0;

	/**
	 * 文字数カウント用に状態を初期化し、一時バッファを確保する
	 */
	public void mp_count_start() {
		mp_mem_switch = 0;
		mp_count = 0;
		mp_curpos = 0;
		mp_oldcode = 0;
		mp_return = 0;
		mp_space = 0;
		mp_addr = null;
		mp_qcnt = 0;
		// Allocation uses mp_qmax_size as it stands, so set_qmax_size must come first. With 0 the
		// array is empty and nothing is ever buffered, since mp_qcnt < mp_qmax_size never holds.
		mp_qbuf = new byte[(int) mp_qmax_size];
	}

	/**
	 * 出力先へのコピーを開始し、一時バッファの内容を出力先へ写す
	 * 
	 * @param addr
	 * @return 一時バッファを写した場合は1、そうでなければ0
	 */
	public int mp_copy_start(final byte[] addr) {
		mp_mem_switch = 1;
		mp_curpos = 0;
		this.mp_addr = addr;
		mp_oldcode = 0;
		mp_return = 0;
		mp_space = 0;

		// Buffered content is used only if the count pass never filled mp_qbuf. Then mp_qcnt bytes
		// go to the start of addr and mp_curpos becomes mp_qcnt / 2, the number of codes copied,
		// so writing resumes after them; otherwise mp_curpos stays 0 and writing starts at the
		// beginning of addr.
		if (mp_qcnt < mp_qmax_size) {
			System.arraycopy(mp_qbuf, 0, addr, 0, mp_qcnt);
			mp_curpos = mp_qcnt / 2;
			return (1);
		} else {
			return 0;
		}
	}

	// 文字列をコードのセットに用意するために使う
	public void mp_setstring(String c) {
		Log.logWrite("mp_setstring str", c, className, "INFO");
		// A null string adds nothing; otherwise each UTF-16 char goes through mp_set with all its
		// filters.
		if (c != null) {
			int i = 0;
			int len = c.length();

			for (; i < len; i++) {
				mp_set(c.charAt(i));
			}
		}
	}

	// いくつかのコード列に分けてやる
	public void mp_set(final int code) {
		Log.logWrite("mp_set code", code, className, "INFO");
		Log.logWrite("mp_set code", (char) code, className, "INFO");

		// 出力の最大文字数を超えたら無視する
		if (mp_qmax_outsize != 0) {
			if (mp_mem_switch != 0) {
				if (mp_curpos > mp_qmax_outsize) {
					return;
				}
			} else if (mp_count > mp_qmax_outsize) {
				return;
			}
		}

		// mp_return and mp_space hold the length of the current run of accepted newlines or
		// spaces, so with mp_retspc_flag on the first three of a run pass and the fourth and later
		// are dropped. A dropped code returns before the counters are touched, and any other
		// accepted code resets them to 0.
		if (mp_retspc_flag != 0) {
			if (code == '\n' && mp_return > 2) {
				return;
			}
			if (code == ' ' && mp_space > 2) {
				return;
			}
		}

		// HTML escaping returns early through mp_force_setstring, which skips the limit and run
		// checks. These returns also skip the run counters, so in this mode newlines and spaces
		// never build a run and are never dropped.
		if (mp_act_html == 1) {
			switch (code) {
			case '<':
				mp_force_setstring("&lt;");
				return;
			case '>':
				mp_force_setstring("&gt;");
				return;
			case '&':
				mp_force_setstring("&amp;");
				return;
			case '"':
				mp_force_setstring("&quot;");
				return;
			case '\n':
				mp_force_setstring("<br>\n");
				return;
			case ' ':
				mp_force_setstring("&nbsp;");
				return;
			}
		}

		// Checked after HTML, so with both flags set the HTML form wins for the characters they
		// share; an apostrophe is escaped only by this XML step.
		if (mp_act_xml == 1) {
			switch (code) {
			case '<':
				mp_force_setstring("&lt;");
				return;
			case '>':
				mp_force_setstring("&gt;");
				return;
			case '&':
				mp_force_setstring("&amp;");
				return;
			case '\'':
				mp_force_setstring("&apos;");
				return;
			case '"':
				mp_force_setstring("&quot;");
				return;
			}
		}

		// The kana writer may merge a code into the previous one or rewrite it, while
		// mp_set_strate stores the code as given.
		if (mp_zenkana_flag != 0) {
			mp_set_kana_act(code);
		} else {
			mp_set_strate(code);
		}
		if (code == '\n') {
			mp_return++;
		} else {
			mp_return = 0;
		}
		if (code == ' ') {
			mp_space++;
		} else {
			mp_space = 0;
		}
	}

	// いくつかのコード列に分けてやる
	public void mp_force_setstring(String force_str) {
		int i = 0;
		int len = force_str.length();
		for (; i < len; i++) {
			mp_force_set(force_str.charAt(i));
		}
	}

	// 上限やエスケープの処理を経ずにコードをセットする
	public void mp_force_set(int code) {
		// Uses the same two writers as mp_set, so escape sequences are counted in the count pass
		// and written in the copy pass like ordinary codes.
		if (mp_zenkana_flag != 0) {
			mp_set_kana_act(code);
		} else {
			mp_set_strate(code);
		}
	}

	/**
	 * 最後にセットしたコードを置き換える
	 * 
	 * @param code
	 */
	public void mp_change_last(final int code) {
		// Each pass tests its own position: mp_curpos moves only in the copy pass, mp_count only in
		// the count pass.
		if (((mp_mem_switch != 0) ? mp_curpos : mp_count) > 0) {
			if (mp_mem_switch != 0) {
				mp_set_code(mp_addr, mp_addrpos, mp_curpos - 1, code);
			} else {
				// In the count pass the last code is rewritten only while mp_qbuf is not full;
				// mp_count keeps its value either way.
				if (mp_qcnt < mp_qmax_size) {
					mp_set_code(mp_qbuf, 0, mp_count - 1, code);
				}
			}
		}
	}

	/**
	 * Copy pass: returns -1 once mp_curpos reaches mp_count, so it never writes more codes than
	 * the count pass counted. Count pass: mp_count grows for every code even after mp_qbuf is
	 * full, so mp_getsize reports the full length, while mp_qcnt grows by 2 only for codes
	 * actually buffered.
	 */
	public int mp_set_strate(int code) {
		if (mp_mem_switch != 0) {
			if (mp_count <= mp_curpos) {
				return (-1);
			}
			mp_set_code(mp_addr, mp_addrpos, mp_curpos, code);
			mp_curpos++;
		} else {
			if (mp_qcnt < mp_qmax_size) {
				mp_set_code(mp_qbuf, 0, mp_count, code);
				mp_qcnt += 2;
			}
			mp_count++;
		}

		return (0);
	}

	public final int OLD_ZENKANA = 1;// 直前の半角カナを全角に変換
	public final int NORMAL = 2;// 通常
	public final int DAKUTEN_ZENKANA = 3;// 濁点フラグを考慮

	// 半角カナを全角カナに変換してセットする。濁点・半濁点は直前の文字と合成する
	public int mp_set_kana_act(int code) {
		int boundwords;
		int active = mp_kana_act(mp_oldcode, code);

		// In the copy pass a halfwidth kana is first written unchanged and is replaced by its
		// full-width form only when the next code arrives. OLD_ZENKANA rewrites the previous slot
		// through mp_change_last and clears mp_oldcode so it is not converted twice, and then the
		// current code is written.
		if (mp_mem_switch != 0) {
			switch (active) {
			case OLD_ZENKANA:
				if ((boundwords = mp_zenkana(mp_oldcode)) != 0) {
					mp_change_last(boundwords);
					mp_oldcode = 0;
				}
				break;
			case NORMAL:
				break;
			// A mark that combines overwrites the previous slot with the combined code and writes
			// nothing new. This matches the count pass, where such a mark adds no count.
			case DAKUTEN_ZENKANA:
				if ((boundwords = mp_dakuten_zenkana(mp_oldcode, code)) != 0) {
					mp_change_last(boundwords);
					mp_oldcode = boundwords;
				}
				return (0);
			default:
				return (0);
			}
			// 全角英数字は ASCII にする
			if ((code >= 0xff00) && (code <= 0xff5f)) {
				code = mp_zenascii(code);
			}
			if (mp_count <= mp_curpos) {
				return (-1);
			}
			mp_set_code(mp_addr, mp_addrpos, mp_curpos, code);
			mp_oldcode = code;
			mp_curpos++;
		} else {
			// While buffering, the count pass converts halfwidth kana at once. Example: 0xff8a
			// then 0xff9f: the first stores mp_zenkana(0xff8a) in a new slot, and the second finds
			// the pair in daku_tab and overwrites that slot with 0x30d1 without advancing
			// mp_count.
			if (mp_qcnt < mp_qmax_size) {
				if ((code >= 0xff60) && (code <= 0xff9d)) {
					mp_oldcode = code;
					boundwords = mp_zenkana(code);
					mp_set_code(mp_qbuf, 0, mp_count, boundwords);
					mp_count++;
					mp_qcnt += 2;
				} else if ((code == 0xff9e) || (code == 0xff9f)) {
					if ((mp_oldcode >= 0xff60) && (mp_oldcode <= 0xff9d)) {
						int code2;

						code2 = code;
						// No combination: the previous slot is rewritten with its full-width form
						// and the mark is appended as its own full-width code, so the count grows
						// by one.
						if ((boundwords = mp_dakuten_zenkana(mp_oldcode, code)) == 0) {
							code = mp_zenkana(mp_oldcode);

							mp_set_code(mp_qbuf, 0, mp_count - 1, code);

							mp_oldcode = code2;
							code = mp_zenkana(code2);

							mp_set_code(mp_qbuf, 0, mp_count, code);
							mp_count++;
							mp_qcnt += 2;
						} else {
							mp_oldcode = code2;

							mp_set_code(mp_qbuf, 0, mp_count - 1, boundwords);
						}
					} else {
						// A mark with no halfwidth kana before it is appended in its full-width
						// form.
						boundwords = mp_zenkana(code);

						mp_set_code(mp_qbuf, 0, mp_count, boundwords);

						mp_oldcode = boundwords;
						mp_count++;
						mp_qcnt += 2;
					}
				} else {
					mp_set_code(mp_qbuf, 0, mp_count, code);
					mp_count++;
					mp_qcnt += 2;
					mp_oldcode = code;
				}
			} else {
				// Once mp_qbuf is full only counting is left. A combining mark adds nothing here,
				// matching the copy pass, where it overwrites the previous code.
				switch (active) {
				case OLD_ZENKANA:
				case NORMAL:
					mp_oldcode = code;
					mp_count++;
					break;
				case DAKUTEN_ZENKANA:
					mp_oldcode = 0;
					break;
				default:
					break;
				}
			}
		}
		return (0);
	}

	/**
	 * 直前のコードと今回のコードから、かな変換の処理方法を決める
	 * 
	 * @param oldcode
	 *            直前のコード
	 * @param code
	 *            今回のコード
	 * @return OLD_ZENKANA, NORMAL, DAKUTEN_ZENKANA のいずれか
	 */
	public int mp_kana_act(int oldcode, int code) {
		if ((code == 0xff9e || code == 0xff9f)
				&& mp_dakuten_zenkana(oldcode, code) != 0) {
			return (DAKUTEN_ZENKANA);
		}
		// Reached only when the current code does not combine with the previous one. In that case
		// a previous code in 0xff61..0xff9f, marks included, leads the copy pass to convert that
		// previous code.
		if ((oldcode >= 0xff61) && (oldcode <= 0xff9f)) {
			return (OLD_ZENKANA);
		}
		return NORMAL;
	}

	// 全角英数字
	private static final int[] ascii_tab = { ' ', '!', ' ', '#', '$', '%', '&',
			' ', '(', ')', '*', '+', ',', ' ', '.', '/', '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', ':', ';', '<', '=', '>', '?', '@',
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
			'[', ' ', ']', '^', '_', '`', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', '{', '|', '}' };

	private int mp_zenascii(int code) {
		code -= 0xff00;

		if (code < 94) {
			return (ascii_tab[code]);
		}
		return (0);
	}

	// 半角の文字と全角カタカナ文字
	private static final int[] kana_tab = { (int) 0x3002, (int) 0x300c,
			(int) 0x300d, (int) 0x3001, (int) 0x30fb, (int) 0x30f2,
			(int) 0x30a1, (int) 0x30a3, (int) 0x30a5, (int) 0x30a7,
			(int) 0x30a9, (int) 0x30e3, (int) 0x30e5, (int) 0x30e7,
			(int) 0x30c3, (int) 0x30fc, (int) 0x30a2, (int) 0x30a4,
			(int) 0x30a6, (int) 0x30a8, (int) 0x30aa, (int) 0x30ab,
			(int) 0x30ad, (int) 0x30af, (int) 0x30b1, (int) 0x30b3,
			(int) 0x30b5, (int) 0x30b7, (int) 0x30b9, (int) 0x30bb,
			(int) 0x30bd, (int) 0x30bf, (int) 0x30c1, (int) 0x30c4,
			(int) 0x30c6, (int) 0x30c8, (int) 0x30ca, (int) 0x30cb,
			(int) 0x30cc, (int) 0x30cd, (int) 0x30ce, (int) 0x30cf,
			(int) 0x30d2, (int) 0x30d5, (int) 0x30d8, (int) 0x30db,
			(int) 0x30de, (int) 0x30df, (int) 0x30e0, (int) 0x30e1,
			(int) 0x30e2, (int) 0x30e4, (int) 0x30e6, (int) 0x30e8,
			(int) 0x30e9, (int) 0x30ea, (int) 0x30eb, (int) 0x30ec,
			(int) 0x30ed, (int) 0x30ef, (int) 0x30f3, (int) 0x309b,
			(int) 0x309c };

	/**
	 * Codes 0xff61 to 0xff9f map in order to the 63 table entries. Codes outside that range give 0.
	 */
	private int mp_zenkana(int code) {
		code -= (int) 0xff61;

		if (code >= 0 && code < 63) {
			return (kana_tab[code]);
		} else {
			return (0);
		}
	}

	/**
	 * 本体は濁点が分離しているか合体して一字になっている場合の処理を行う
	 */
	private static final DAKU_TAB[] daku_tab = {
			new DAKU_TAB(0xff76, 0xff9e, 0x30ac),// カ
			new DAKU_TAB(0xff77, 0xff9e, 0x30ae),// キ
			new DAKU_TAB(0xff78, 0xff9e, 0x30b0),// ク
			new DAKU_TAB(0xff79, 0xff9e, 0x30b2),// ケ
			new DAKU_TAB(0xff7a, 0xff9e, 0x30b4),// コ
			new DAKU_TAB(0xff7b, 0xff9e, 0x30b6),// サ
			new DAKU_TAB(0xff7c, 0xff9e, 0x30b8),// シ
			new DAKU_TAB(0xff7d, 0xff9e, 0x30ba),// ス
			new DAKU_TAB(0xff7e, 0xff9e, 0x30bc),// セ
			new DAKU_TAB(0xff7f, 0xff9e, 0x30be),// ソ
			new DAKU_TAB(0xff80, 0xff9e, 0x30c0),// タ
			new DAKU_TAB(0xff81, 0xff9e, 0x30c2),// チ
			new DAKU_TAB(0xff82, 0xff9e, 0x30c5),// ツ
			new DAKU_TAB(0xff83, 0xff9e, 0x30c7),// テ
			new DAKU_TAB(0xff84, 0xff9e, 0x30c9),// ト
			new DAKU_TAB(0xff8a, 0xff9e, 0x30d0),// ハ
			new DAKU_TAB(0xff8a, 0xff9f, 0x30d1),
			new DAKU_TAB(0xff8b, 0xff9e, 0x30d3),// ヒ
			new DAKU_TAB(0xff8b, 0xff9f, 0x30d4),
			new DAKU_TAB(0xff8c, 0xff9e, 0x30d6),// フ
			new DAKU_TAB(0xff8c, 0xff9f, 0x30d7),
			new DAKU_TAB(0xff8d, 0xff9e, 0x30d9),// ヘ
			new DAKU_TAB(0xff8d, 0xff9f, 0x30da),
			new DAKU_TAB(0xff8e, 0xff9e, 0x30dc),// ホ
			new DAKU_TAB(0xff8e, 0xff9f, 0x30dd),
			new DAKU_TAB(0xff73, 0xff9e, 0x30f4),// ウ

			new DAKU_TAB(0x0000, 0x0000, 0x0000) };
	/**
	 * The all-zero last row stops the search in mp_dakuten_zenkana, and DAKU_TAB_LEN is a second
	 * stop.
	 */
	private static final int DAKU_TAB_LEN = daku_tab.length;

	/**
	 * 本体字＋濁点もしくは半濁点から対応する濁点が付いた文字を返す
	 * 
	 * @param old_code
	 * @param code
	 * @return outputcode 本体文字＋濁点→合体した濁点付き文字
	 */
	private int mp_dakuten_zenkana(int old_code, int code) {
		// Linear search for the row whose hankana equals old_code and whose daku equals code,
		// returning its zenkana. An old_code of 0 always gives 0, because the end row's zero
		// hankana is tested before any match.
		int i;

		i = 0;

		try {
			while (true) {
				if (daku_tab[i].hankana == 0) {
					return 0;
				} else if (daku_tab[i].hankana == old_code) {
					if (daku_tab[i].daku == code) {
						return daku_tab[i].zenkana;
					}
				}

				i++;
				if ((i >= DAKU_TAB_LEN)) {
					return 0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}

	/**
	 * Each code takes two bytes at bufpos + 2 * pos. A write with negative pos, a null buffer, or
	 * a byte offset at or past buf.length - 1 is skipped, so both bytes always fit. Code 0 is
	 * stored as a space and 0x0d as '\n'.
	 */
	public void mp_set_code(byte[] buf, int bufpos, int pos, int code) {
		if ((pos < 0) || (buf == null)) {
			return;
		}

		int mp_len = buf.length - 1;

		if (code == 0x00) {
			code = ' ';
		} else if (code == 0x0d) {
			code = '\n';
		}

		pos *= 2;
		pos += bufpos;

		if (pos >= mp_len) {
			return;
		}
		try {
			// With NO_SWAP at 1 the high byte comes first: 0x30d1 is stored as 0x30, 0xd1.
			if (NO_SWAP == 1) {// 1になってる
				buf[pos] = (byte) ((code >> 8) & 0xff);
				buf[pos + 1] = (byte) (code & 0xff);
			} else {
				buf[pos + 1] = (byte) ((code >> 8) & 0xff);
				buf[pos] = (byte) (code & 0xff);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return;
		}
	}

	/**
	 * Counted codes, not bytes. With mp_addrpos at 0, a copy-pass destination needs 2 *
	 * mp_getsize() bytes to hold every code, because mp_set_code skips any slot whose second byte
	 * would not fit.
	 */
	public int mp_getsize() {
		return mp_count;
	}

	private byte mp_getval(int code) {
		return ((byte) (code & 0xff));
	}

	/**
	 * The int is widened to long, and mp_count_start casts it back to int to size mp_qbuf.
	 */
	protected void set_qmax_size(int i) {
		this.mp_qmax_size = i;
	}

	/**
	 * 一時書き込みバッファ上のoutsizeを超えた場合のブレーク処理
	 * 
	 */
	public int maxTextOverCheck() {
		// Same test as the first filter in mp_set: returns 1 once the current pass's position
		// exceeds a nonzero mp_qmax_outsize, else 0.
		if (mp_qmax_outsize != 0) {
			if (mp_mem_switch > 0) {
				if (mp_curpos > mp_qmax_outsize) {
					return 1;
				}
			} else if (mp_count > mp_qmax_outsize) {
				return 1;
			}
		}
		return 0;
	}
}
