/*
 * Extracts text from PowerPoint binary record streams and writes it through the Mp and Mcc objects
 * of the Ole it was built with. proc walks records with 8-byte headers and descends into
 * containers. It writes text atoms one line each, hands embedded OLE storages back to the Ole
 * through object, and stops with DHK_MS_PASSWD at an encryption container. proc95 walks records
 * with 16-byte headers, converts Shift_JIS text records unless ppt_pattern matches a fixed table,
 * and returns a character count. graph tests an Excel BOF record.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Include2.InterPpt;
import jp.co.fentero.javacat.Lconv.Mcc;

public class Ppt implements InterCommon, InterPpt {
	/** ProgTags コンテナ (タグ名などでスライドのテキストではない) */
	private static final int PPT_PROGTAGS = 0x1388;
	private int cur_ptr = 0;
	/* ppt_common - pptlist */
	protected PptList ppt_common;
	protected int pptpos = 0;

	int ppt_alloc_index = 0;
	Ole pptOle;
	Mp pptMp;
	Mcc pptMcc;

	/**
	 * Passed as the last argument to every Lim.checkGetlong call in proc95.
	 */
	private String className = "Ppt";

	/**
	 * pptMp and pptMcc come from the Ole, so this class and the Ole write to the same output.
	 */
	public Ppt(Ole pptOle) {
		this.pptOle = pptOle;
		this.pptMp = pptOle.oleMp;
		this.pptMcc = pptOle.oleMcc;
	}

	/**
	 * Returns the sum of chr_count over the records read. It returns 0 when a header cannot be
	 * read or has out-of-range fields, even if text was already converted. A record is read at
	 * absolute offset depth + start + pos. A child call passes depth + pos + 16 as its depth and
	 * keeps start, so child offsets stay absolute. func_p grows by one per nesting level and is
	 * only passed on.
	 */
	protected int proc95(byte data[], int start, int length, int depth, int func_p) {
		if (length < 16) {
			return (0);
		}
		int id, idi, len;
		int para, chr_count;
		int i, oct_count, pos;

		para = chr_count = 0;
		oct_count = 0;
		i = 0;
		pos = 0;

		if (length < 16 || ((data == null)))
			return (i);
		/***** SET BUFFER DATA TO MP CLASS *****/
		Lim.init(pptMp, data, length);

		while (pos < length) {
			try {
				// All four 32-bit header fields are bounds-checked before any is read, so a header
				// cut off at the buffer end returns 0 instead of reading past it.
				if ((Lim.checkGetlong(pptMp, depth + (start + pos), className)) &&
						(Lim.checkGetlong(pptMp, depth + (start + pos) + 4, className)) &&
						(Lim.checkGetlong(pptMp, depth + (start + pos) + 8, className)) &&
						(Lim.checkGetlong(pptMp, depth + (start + pos) + 12, className))) {

					id = Lim.getlong(pptMp, depth + (start + pos));
					idi = Lim.getlong(pptMp, depth + (start + pos) + 4);
					len = Lim.getlong(pptMp, depth + (start + pos) + 8);
					para = Lim.getlong(pptMp, depth + (start + pos) + 12);
				} else
					return (0);
			} catch (JavaCatExceptions e) {
				return (0);
			}
			// id and idi must fit in 16 bits and len in 24 bits. For example, len 0x01000000 fails
			// here and the whole walk returns 0.
			if (((id & (~0xffff)) != 0) || ((idi & (~0xffff)) != 0) || ((len & (~0xffffff)) != 0))
				return (0);
			// A body running past the buffer ends this level but keeps the count gathered so far.
			if (Lim.pos_chk(pptMp, depth + (start + pos) + 16, len) < 0) {
				return (i);
			}
			// Clearing idi means record 4026 is never descended into, even when its idi is 65535.
			if (id == 4026)
				idi = 0;
			/* 65535 marks a container record: descend into its children */
			if (idi == 65535)
				chr_count = proc95(data, start, len, depth + pos + 16, func_p + 1);

			// Only records with id 2030 and para 53 are converted, and only when their body
			// matches none of the fixed tables.
			if (id == 2030 && para == 53)
			{
				if (ppt_pattern(data, depth + (start + pos) + 16, len) == 0) {

					// The SjisCheck result is doubled, and 2 more is added for the line feed (10)
					// written after the text. For example, a result of 5 gives 5 * 2 + 2 = 12. The
					// 2 is added even when len is 0 and nothing is written.
					chr_count = pptMcc.SjisCheck(data, depth + (start + pos) + 16, len) * 2;
					if (len > 0) {
						pptOle.sjis2ucs(data, depth + (start + pos) + 16, len);
						pptMp.mp_set(10);
					}
					chr_count += 2;
				}
			}
			// Moves to the next sibling past the header and body. For example, pos 0 and len 20
			// give pos 36. Resetting chr_count means a record with no text adds nothing.
			pos += (16 + len);
			i += chr_count;
			chr_count = 0;
		}
		return (i);
	}

	/**
	 * PowerPoint 97 のストリームを解析する. 8 バイトのレコードヘッダ (recVer/recInstance,
	 * recType, recLen) をたどり、recVer が 0xF のコンテナは中に入る. テキスト (0x0FA0 UTF-16,
	 * 0x0FA8 8 ビット, 0x0FBA 文字列) を 1 行ずつ出力する. マスタ、ハンドアウト、ノートの
	 * マスタとプログラムタグはテンプレートなので出力しない.
	 * @return 0, 暗号化 (0x2F14) は -8
	 */
	protected int proc(byte buf[], int start, int len) {
		int pos = start;
		// Clamping to buf.length keeps a declared len larger than the array from reading beyond
		// it.
		int end = Math.min(start + len, buf.length);

		// A full 8-byte header must fit; fewer trailing bytes are ignored.
		while (pos + 8 <= end) {
			// The low 4 bits are recVer. The upper 12 bits are recInstance, which object receives
			// via >> 4.
			int ver = Str.retshort(buf, pos) & 0x0f;
			int type = Str.retshort(buf, pos + 2);
			int size = Str.retlong(buf, pos + 4);
			int data = pos + 8;
			// A record running past its container ends the walk, keeping the text written so far.
			if (size < 0 || size > end - data) {
				return 0;
			}
			switch (type) {
			case PPT_CRYPTSESSION10CONTAINER:
				return DHK_MS_PASSWD;
			// These record types are skipped whole: their bodies are not walked, so nothing inside
			// them is output.
			case PPT_MAINMASTER:
			case PPT_HANDOUT:
			case PPT_PROGTAGS:
				break;
			case PPT_TEXTCHARS_A:
			case PPT_CSTRING:
				pptOle.out_u2u(buf, data, size);
				// Every text atom is closed with a newline, so each atom appears on its own line.
				pptMp.mp_set('\n');
				break;
			case PPT_TEXTBYTES_A:
				pptOle.out_a2u(buf, data, size);
				pptMp.mp_set('\n');
				break;
			case PPT_EXTERNALOLEOBJECTSTG:
				object(buf, data, size, Str.retshort(buf, pos) >> 4);
				break;
			default:
				// The notes master is the notes container whose NotesAtom has slideIdRef 0, or a
				// master id (high bit set) as LibreOffice writes it.
				if (ver == 0x0f && (type != PPT_NOTES || Str.retlong(buf, data + 8) > 0)) {
					// The child walk is bounded to this container's body. A negative result, such
					// as the encryption code, is returned at once so every outer level stops as
					// well.
					int ret = proc(buf, data, size);
					if (ret < 0) {
						return ret;
					}
				}
				break;
			}
			// Continues after the body, at the next record of the same container.
			pos = data + size;
		}
		return 0;
	}

	/**
	 * 埋め込みオブジェクト (ExOleObjStg) を Ole で解析する. recInstance 1 は圧縮されている
	 * (展開後のサイズ 4 バイトの後に zlib).
	 */
	private void object(byte buf[], int data, int size, int inst) {
		if (inst == 1) {
			// The first 4 bytes hold the size after expansion; the obj buffer is allocated with
			// it.
			int olen = Str.retlong(buf, data);
			// deflate cannot expand its input more than 1032 times
			if (size < 6 || olen <= 0 || (long) olen > (long) size * 1032) {
				return;
			}
			byte[] obj = new byte[olen];
			// The size < 6 check above keeps size - 6 from going negative. olen is replaced by the
			// length Inf.decode returns, and head and proc use that length.
			olen = Inf.decode(buf, data + 4, size - 6, obj, olen);
			// The expanded bytes are parsed only when head returns a positive value; the
			// uncompressed branch below uses the same test.
			if (pptOle.head(obj, 0, olen) > 0) {
				pptOle.proc(obj, 0, olen);
			}
		} else if (pptOle.head(buf, data, size) > 0) {
			pptOle.proc(buf, data, size);
		}
	}

	/**
	 * Excel の BOF (0x0809) がグラフ (BOF の種別 0x0020) を始めるかを調べる.
	 * @return グラフなら 0、それ以外は 1
	 */
	protected int graph(byte buf[], int start, int len) {
		// Bytes 6 and 7 of the record hold the BOF type. A record shorter than 8 bytes counts as
		// non-graph, and a type of 0x0020 gives 0.
		if (len < 8 || Str.retshort(buf, start + 6) != 0x0020) {
			return 1;
		}
		return 0;
	}

	/**
	 * ppt1 through ppt18 are fixed value sequences that ppt_pattern compares against a record body
	 * of exactly the length it pairs with each one.
	 */
	static int ppt1[] = { 222, 48, 185, 48, 191, 48, 32, 0, 198, 48, 173, 48,
			185, 48, 200, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154, 91, 13,
			0, 44, 123, 32, 0, 50, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0,
			44, 123, 32, 0, 51, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0, 44,
			123, 32, 0, 52, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0, 44,
			123, 32, 0, 53, 0, 32, 0, 236, 48, 217, 48, 235, 48 };

	private int ppt2[] = { 222, 48, 185, 48, 191, 48, 252, 48, 32, 0, 198, 48,
			173, 48, 185, 48, 200, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154,
			91, 13, 0, 44, 123, 32, 0, 50, 0, 32, 0, 236, 48, 217, 48, 235, 48,
			13, 0, 44, 123, 32, 0, 51, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13,
			0, 44, 123, 32, 0, 52, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0,
			44, 123, 32, 0, 53, 0, 32, 0, 236, 48, 217, 48, 235, 48 };

	private int ppt3[] = { 222, 48, 185, 48, 191, 48, 252, 48, 32, 0, 198, 48,
			173, 48, 185, 48, 200, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154,
			91, 13, 0, 44, 123, 32, 0, 50, 0, 32, 0, 236, 48, 217, 48, 235, 48,
			13, 0, 44, 123, 32, 0, 51, 0, 32, 0, 236, 48, 217, 48, 235, 48, 9,
			0, 9, 0, 13, 0, 44, 123, 32, 0, 52, 0, 32, 0, 236, 48, 217, 48,
			235, 48, 13, 0, 44, 123, 32, 0, 53, 0, 32, 0, 236, 48, 217, 48,
			235, 48 };

	private int ppt4[] = { 222, 48, 185, 48, 191, 48, 252, 48, 198, 48, 173,
			48, 185, 48, 200, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154, 91,
			13, 0, 44, 123, 32, 0, 50, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13,
			0, 44, 123, 32, 0, 51, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0,
			44, 123, 32, 0, 52, 0, 32, 0, 236, 48, 217, 48, 235, 48, 13, 0, 44,
			123, 32, 0, 53, 0, 32, 0, 236, 48, 217, 48, 235, 48 };

	private int ppt5[] = { 222, 48, 185, 48, 191, 48, 32, 0, 191, 48, 164, 48,
			200, 48, 235, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154, 91 };

	private int ppt6[] = { 222, 48, 185, 48, 191, 48, 252, 48, 32, 0, 191, 48,
			164, 48, 200, 48, 235, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154,
			91 };

	private int ppt7[] = { 222, 48, 185, 48, 191, 48, 252, 48, 191, 48, 164,
			48, 200, 48, 235, 48, 110, 48, 248, 102, 15, 95, 45, 138, 154, 91 };

	private int ppt8[] = { 222, 48, 185, 48, 191, 48, 252, 48, 32, 0, 181, 48,
			214, 48, 191, 48, 164, 48, 200, 48, 235, 48, 110, 48, 248, 102, 15,
			95, 45, 138, 154, 91 };

	private int ppt9[] = { 222, 48, 185, 48, 191, 48, 32, 0, 181, 48, 214, 48,
			191, 48, 164, 48, 200, 48, 235, 48, 110, 48, 248, 102, 15, 95, 45,
			138, 154, 91 };

	private int ppt10[] = { 222, 48, 185, 48, 191, 48, 252, 48, 181, 48, 214,
			48, 191, 48, 164, 48, 200, 48, 235, 48, 110, 48, 248, 102, 15, 95,
			45, 138, 154, 91 };

	private int ppt11[] = { 222, 48, 185, 48, 191, 48, 252, 48, 32, 0, 191,
			48, 164, 48, 200, 48, 235, 48, 110, 48, 11, 0, 248, 102, 15, 95,
			45, 138, 154, 91, };

	private int ppt12[] = { 191, 48, 164, 48, 200, 48, 235, 48, };

	private int ppt13[] = { 42, 0, };

	private int ppt14[] = { 42, };

	private int ppt15[] = { 131, 125, 131, 88, 131, 94, 129, 91, 131, 94, 131,
			67, 131, 103, 131, 139, 130, 204, 143, 145, 142, 174, 144, 221, 146,
			232, };

	private int ppt16[] = { 131, 125, 131, 88, 131, 94, 129, 91, 131, 101,
			131, 76, 131, 88, 131, 103, 130, 204, 143, 145, 142, 174, 144, 221,
			146, 232, 13, 145, 230, 32, 50, 32, 131, 140, 131, 120, 131, 139,
			13, 145, 230, 32, 51, 32, 131, 140, 131, 120, 131, 139, 13, 145,
			230, 32, 52, 32, 131, 140, 131, 120, 131, 139, 13, 145, 230, 32,
			53, 32, 131, 140, 131, 120, 131, 139, };

	private int ppt17[] = { 131, 125, 131, 88, 131, 94, 32, 131, 94, 131, 67,
			131, 103, 131, 139, 130, 204, 143, 145, 142, 174, 144, 221, 146,
			232, };

	private int ppt18[] = { 131, 125, 131, 88, 131, 94, 32, 131, 101, 131, 76,
			131, 88, 131, 103, 130, 204, 143, 145, 142, 174, 144, 221, 146,
			232, 13, 145, 230, 32, 50, 32, 131, 140, 131, 120, 131, 139, 13,
			145, 230, 32, 51, 32, 131, 140, 131, 120, 131, 139, 13, 145, 230,
			32, 52, 32, 131, 140, 131, 120, 131, 139, 13, 145, 230, 32, 53, 32,
			131, 140, 131, 120, 131, 139, };

	/**
	 * Returns 1 when the length bytes at start_pos equal one of the tables, and 0 otherwise,
	 * including when no table has that length. The length test runs first, so intcmp is called
	 * only for a table of the same size. Several tables share a size (26, 30, 90), so a mismatch
	 * on one falls through to the next.
	 */
	private int ppt_pattern(byte data[], int start_pos, int length) {
		if (length == 90 && Str.intcmp(data, start_pos, ppt1, 90) == 0)
			return (1);
		else if (length == 92 && Str.intcmp(data, start_pos, ppt2, 92) == 0)
			return (1);
		else if (length == 96 && Str.intcmp(data, start_pos, ppt3, 96) == 0)
			return (1);
		else if (length == 90 && Str.intcmp(data, start_pos, ppt4, 90) == 0)
			return (1);
		else if (length == 26 && Str.intcmp(data, start_pos, ppt5, 26) == 0)
			return (1);
		else if (length == 28 && Str.intcmp(data, start_pos, ppt6, 28) == 0)
			return (1);
		else if (length == 26 && Str.intcmp(data, start_pos, ppt7, 26) == 0)
			return (1);
		else if (length == 32 && Str.intcmp(data, start_pos, ppt8, 32) == 0)
			return (1);
		else if (length == 30 && Str.intcmp(data, start_pos, ppt9, 30) == 0)
			return (1);
		else if (length == 30 && Str.intcmp(data, start_pos, ppt10, 30) == 0)
			return (1);
		else if (length == 30 && Str.intcmp(data, start_pos, ppt11, 30) == 0)
			return (1);
		else if (length == 8 && Str.intcmp(data, start_pos, ppt12, 8) == 0)
			return (1);
		else if (length == 2 && Str.intcmp(data, start_pos, ppt13, 2) == 0)
			return (1);
		else if (length == 1 && Str.intcmp(data, start_pos, ppt14, 1) == 0)
			return (1);
		else if (length == 26 && Str.intcmp(data, start_pos, ppt15, 26) == 0)
			return (1);
		else if (length == 74 && Str.intcmp(data, start_pos, ppt16, 74) == 0)
			return (1);
		else if (length == 25 && Str.intcmp(data, start_pos, ppt17, 25) == 0)
			return (1);
		else if (length == 73 && Str.intcmp(data, start_pos, ppt18, 73) == 0)
			return (1);
		return (0);
	}

}
