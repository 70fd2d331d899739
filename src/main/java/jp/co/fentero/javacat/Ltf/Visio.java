/*
 * Pulls the text out of a Visio drawing buffer and passes it to the jis conversion calls and to
 * mp. head checks the fixed 25-byte signature, and analize does the rest. analize reads the
 * subtype at offset 26 and expands the block named by the pointer record at offset 36. It then
 * reads pointer records from that block and visits each object they name, expanding or copying it.
 * Page objects go through getPage, which walks chunk headers and sends text, field, hint,
 * hyperlink and comment chunks to their extractors. It also gathers embedded object bytes for
 * ole.proc. Errors are negative: -2 no memory, -3 or -4 too short, -6 bad layout.
 */
package jp.co.fentero.javacat.Ltf;

import java.text.DecimalFormat;

import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;

public class Visio implements InterCommon {

    Mp mp = null;
    Jis jis = null;
    Ole ole = null;

    public Visio(Mp mp, Jis jis, Ole ole) {
	this.mp = mp;
	this.jis = jis;
	this.ole = ole;
    }

    // レコードヘッダ
    static class ChunkHeader_t {
	int type = 0;
	int id = 0;
	int unknown1 = 0;
	int length = 0;
	int unknown2 = 0;
	int unknown3 = 0;
	void set(int v0, int v1, int v2, int v3, int v4, int v5) {
	    type = v0;
	    id = v1;
	    unknown1 = v2;
	    length = v3;
	    unknown2 = v4;
	    unknown3 = v5;
	}
    }

    // オブジェクトポインタ
    static class Pointers_t {
	int type = 0;
	int address = 0;
	int offset = 0;
	int length = 0;
	int format = 0;
    }

    /**
     * Expected first bytes of the file; only the first VISIO_STRLEN bytes are compared.
     */
    private static final byte[] VISIO_STR = {
	(byte)'V', (byte)'i', (byte)'s', (byte)'i', (byte)'o', (byte)' ',
	(byte)'(', (byte)'T', (byte)'M', (byte)')', (byte)'D', (byte)'r',
	(byte)'a', (byte)'w', (byte)'i', (byte)'n', (byte)'g', 0x0d, 0x0a,
	0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    private static final byte VISIO_STRLEN = 25;

    /**
     * A format whose high nibble equals this holds further object records, which analize appends
     * to its list.
     */
    private static final byte POINT_ARRAY = 0x50;		// 構造体配列
    /**
     * A format with this bit set marks stored data that decodeLzw must expand first.
     */
    private static final byte COMPRESSED = 0x02;		// 圧縮済み

    private static final String className = "Visio";

    private static final int CHUNKHEADER_SIZE = 19;
    private static final int CHUNKTRAILER_SIZE = 8;
    private static final int CHUNKSEPARATOR_SIZE = 4;
    private static final int POINTERS_SIZE = 18;

    /**
     * 先頭25バイトチェック
     */
    public int head(byte[] buf, int len) {
	if (len < VISIO_STRLEN || buf == null ) {
	    return -3;
	}
	if (memcmp(buf, VISIO_STR, VISIO_STRLEN) == 0) {
	    return 0;
	} else {
	    return -6;
	}
    }

    /**
     * バイト配列の同一チェック（異なる長さの配列の場合）
     */
    private static int memcmp(byte[] buf1, byte[] buf2, int len) {
	int i = 0;
	for (i = 0; i < len && buf2.length > i; i++) {
	    if (buf1[i] != buf2[i]) {
		return -6;
	    }
	}
	return 0;
    }

    /**
     * 符号なしバイト（1バイト）
     */
    private static int getbyte(byte[] buf, int pos) {
	// The mask turns a signed byte into 0 to 255, so 0xFF reads as 255, not -1.
	return buf[pos] & 0xff;
    }

    /**
     * 符号なしリトルエンディアン（2バイト）
     */
    private static int getshort(byte[] buf, int pos) {
	// The byte at pos is the low byte and the byte at pos+1 is shifted into the high byte.
	return (Str.abs(buf[pos+1]) << 8 | (Str.abs(buf[pos+0]) << 0));
    }

    /**
     * 符号なしリトルエンディアン（4バイト）
     */
    private static int getlong(byte[] buf, int pos) {
	// The byte at pos is least significant and the byte at pos+3 is most significant; the result
	// is an int, so a top bit set gives a negative value, which callers test as out of range.
	return (Str.abs(buf[pos+3]) << 24 |
		Str.abs(buf[pos+2]) << 16 |
		Str.abs(buf[pos+1]) << 8 |
		Str.abs(buf[pos+0]) << 0);
    }

    /**
     * リトルエンディアン倍精度（2バイト）
     */
    private static double get2byteDouble(byte[] buf, int pos) {
	long l = 0;
	// Two bytes, low byte first, build a whole number that is returned as a double for the field
	// expression stack.
	l = Str.abs2(buf[pos+1]) << 8 | Str.abs2(buf[pos+0]);
	return (double)l;
    }

    /**
     * 文字列変換（指定の小数点以下桁数）
     */
    private static String double2String(double value, int fractiondigits)
    {
	DecimalFormat df = null;
	try {
	    // Pattern "0" with equal minimum and maximum fraction digits always gives that many
	    // decimals, e.g. 5 with 2 digits gives "5.00"; the decimal separator follows the default
	    // locale.
	    df = new DecimalFormat();
	    df.applyPattern("0");
	    df.setMaximumFractionDigits(fractiondigits);
	    df.setMinimumFractionDigits(fractiondigits);
	    return df.format(new Double(value));
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * 文字列長
     */
    private int getStrlen(byte[] buf, int pos, int max) {
	int size = 0;
	// Counts bytes up to the first zero byte or max, whichever comes first; the zero itself is not
	// counted.
	for (int i = 0; i < max && buf[pos+i] != 0x00; i++) {
	    size++;
	}
	return size;
    }

    /**
     * UNICODE文字列長
     */
    private int getWstrlen(byte[] buf, int pos, int max) {
	int size = 0;
	short u2 = 0;
	// Reads two-byte units while a whole unit still fits in max, stopping at a zero unit or
	// 0xfffc; the length is returned in bytes, so three units give 6.
	for (int i = 0; i < max-1; i=i+2) {
	    u2 = (short)getshort(buf, pos + i);
	    if (u2 == 0 || u2 == (short)0xfffc) {
		break;
	    }
	    size = size + 2;
	}
	return size;
    }

    //-----------------
    // 以降、visio解析関数
    //-----------------

    /**
     * visio文書を解析する
     */
    public int analize(byte[] buf, int len) {

	int size = 0;
	int subtype = 0;
	int status = 0;

	Pointers_t pointers0[][] = new Pointers_t[1][];
	int n0 = 0;

	byte[][] pages = new byte[1][];

	// 54 bytes are needed because the trailer record read at offset 36 ends at 36 + 18 = 54.
	if (len < 54 || buf == null) {
	    return -4;
	}

	subtype = getshort(buf, 26);
	// Only subtypes 6 and 11 are parsed; any other drawing yields 0 with no text.
	if (subtype != 6 && subtype != 11) {
	    return 0;
	}

	// 圧縮済みなのでまず展開する
	size = decodeLzw(buf, len, getTrailerPoint(buf, 36), pages);
	if (size < 0) {	// 解凍エラー
	    return size;
	}

	// まず末尾ポインタ情報を取得する
	n0 = getDecodedTarilerPointers(pages[0], size, pointers0);
	// エラーチェック
	if (n0 < 0) {
	    return n0;
	}
	// pages解放
	pages[0] = null;
	status = n0;

	// 変数初期化
	Lim.init(mp, buf, buf.length);
	int     n1 = n0;
	Pointers_t[] pointers1 =  pointers0[0];
	// n1 and pointers1 can grow inside the loop: records appended by getPointers land at index n1
	// and later, so this same loop visits them.
	for (int i = 0; i < n1; i++) {

	    // 要素が無いものはスキップ
	    if (pointers1[i].length == 0) {
		continue;
	    }

	    // 圧縮されていたら展開する
	    if ((pointers1[i].format & COMPRESSED) != 0) {
		status = decodeLzw(buf, len, pointers1[i], pages);
		if (status < 0) {
		    return status;
		}
		size = status;
	    } else {
		// 作業バッファへコピーする
		if (pointers1[i].offset < 0 || pointers1[i].length < 0 ||
		    pointers1[i].offset > len - pointers1[i].length) {
		    return -6;
		}
		try {
		    pages[0] = new byte[pointers1[i].length];
		} catch (OutOfMemoryError e) {
		    return -2;
		}
		Clib.memcpy(pages[0], 0, buf, pointers1[i].offset, pointers1[i].length);
		size = pointers1[i].length;
	    }

	    // オブジェクト
	    switch (pointers1[i].type) {
	    case 0x15:			// ページ
		status = getPage(pages[0], size, subtype);
		break;
	    case 0xcc:			// ヘッダフッタ
		status = getHeaderFooter(pages[0], size, subtype);
		break;
	    }

	    // オブジェクトポインタが含まれる場合
	    if ((pointers1[i].format & 0xf0) == POINT_ARRAY) {
		// 構造体配列群を取得する
		status = getPointers(pages[0], size, pointers1[i].format, pointers0, n1);
		if (status < 0) {
		    return status;
		}
		// ポインタ配列を更新する
		pointers1 = pointers0[0];
		if (status > 0) {
		    n1 = status;
		}
	    }
	    // 解放
	    pages[0] = null;
	}
	// Returns the last status set, which is the result of the last decode, extractor or
	// getPointers call.
	return status;
    }

    /**
     * 末尾のポインタ情報を取得する
     */
    private Pointers_t getTrailerPoint(byte[] buf, int pos) {
	Pointers_t pointers = new Pointers_t();
	pointers.type = getlong(buf, pos);
	pointers.address = getlong(buf, pos+4);
	pointers.offset = getlong(buf, pos+8);
	pointers.length = getlong(buf, pos+12);
	pointers.format = getshort(buf, pos+16);
	return pointers;
    }

    /**
     * ＬＺＷ展開
     */
    private static final int DIC_MAX = (1<<12);
    /**
     * Works in two passes over the same stored bytes. Each flag byte governs the next eight items,
     * lowest bit first. A set bit means one literal byte. A clear bit means a two-byte back
     * reference.
     */
    private int decodeLzw(byte[] buf, int len, Pointers_t pointers, byte[][] buf5) {
	byte[] dic = new byte[DIC_MAX];	// 辞書
	int pos = 0;
	int dic_no = 0;
	int p = 0;
	int i = 0;
	int j = 0;
	int p_obj = 0;
	int i_obj = 0;
	int moji = 0;
	int m = 0;
	int n = 0;
	int olen = 0;

	// 範囲外ならエラーリターンする
	if (pointers.offset < 0 || pointers.length < 0 ||
	    pointers.offset > len - pointers.length) {
	    return -6;
	}

	// 出力データ長を算出する
	while (pos < pointers.length) {
	    moji = getbyte(buf, pointers.offset + pos);
	    pos++;
	    for (i = 1; i < 0x100; i <<= 1) {
		if ((moji & i) != 0) {
		    if (pos >= pointers.length) {
			return -6;
		    }
		    pos++;
		    olen++;
		} else {
		    // A reference cut off after its first byte is an error; flag bits left over when the
		    // data ends exactly are ignored.
		    if (pos < pointers.length && pos + 1 >= pointers.length) {
			return -6;
		    }
		    if (pos + 1 >= pointers.length) {
			break;
		    }
		    n = getbyte(buf, pointers.offset + pos + 1);
		    olen = olen + (n & 0x0f) + 3;
		    pos = pos + 2;
		}
	    }
	}
	pos = p = i = j = 0;

	// 作業領域のメモリを確保する
	try {
	    buf5[0] = new byte[olen];
	} catch (OutOfMemoryError e) {
	    return -2;
	}

	// ここから展開する
	while (pos < pointers.length) {
	    moji = buf[pointers.offset + pos];
	    pos++;
	    for (i = 1; i < 0x100; i <<= 1) {
		if ((moji & i) != 0) {
		    dic[dic_no & 0x0fff] = buf[pointers.offset + pos];
		    buf5[0][j] = dic[dic_no & 0x0fff];
		    pos++;
		    dic_no++;
		    j++;
		} else {
		    if (pos + 1 >= pointers.length) {
			// データ末尾に達したので終了する
			return j;
		    }
		    m = getbyte(buf, pointers.offset + pos);
		    n = getbyte(buf, pointers.offset + pos + 1);
		    i_obj = (n & 0x0f) + 3;
		    // Twelve-bit position: the high nibble of n on top of m. For m = 0x10 and n = 0x23
		    // this is 0x210; since that is not above 0x0fee, 0x12 is added to give 0x222, and 3 +
		    // 3 = 6 bytes are copied from there.
		    p_obj =	((n & 0xf0) << 4) + m;
		    if (p_obj > 0x0fee) {
			p_obj -= 0x0fee;
		    } else {
			p_obj += 0x0012;
		    }

		    for (p = 0; p < i_obj; p++) {
			// Addition binds tighter than &, so this is (dic_no + p) & 0x0fff; copying one byte at
			// a time lets a reference repeat bytes it has just written.
			dic[dic_no + p & 0x0fff] = dic[p_obj + p & 0x0fff];
			buf5[0][j] = dic[p_obj + p & 0x0fff];
			j++;
		    }
		    dic_no = dic_no + i_obj;
		    pos = pos + 2;
		}
	    }
	}
	// Returns the number of bytes written, which analize uses as the valid length of buf5[0].
	return j;
    }

    /**
     * オブジェクト配列のアドレスが復元している場合、バッファ先頭から末尾ポインタを取得する
     */
    private int getDecodedTarilerPointers(byte[] buf, int len, Pointers_t[][] pointers) {
	// The record count is a 4-byte value at offset 260, and records start at offset 268, 18 bytes
	// each.
	if (len < 267) {
	    return -4;
	}
	int size = getlong(buf, 260);
	if (size == 0) {
	    return 0;
	}
	// ポインタ配列の終わり
	if (size < 0 || size > (len - 268) / POINTERS_SIZE) {
	    return -6;
	}
	try {
	    pointers[0] = new Pointers_t[size];
	} catch (OutOfMemoryError e) {
	    return -2;
	}

	for (int i = 0; i < size; i++) {
	    pointers[0][i] = new Pointers_t();
	    pointers[0][i].type = getlong(buf, 268+i*POINTERS_SIZE);
	    pointers[0][i].address = getlong(buf, 268+i*POINTERS_SIZE+4);
	    pointers[0][i].offset = getlong(buf, 268+i*POINTERS_SIZE+8);
	    pointers[0][i].length = getlong(buf, 268+i*POINTERS_SIZE+12);
	    pointers[0][i].format = getshort(buf, 268+i*POINTERS_SIZE+16);
	}
	return size;
    }

    /**
     * オブジェクトポインタ群を取得する
     */
    private int getPointers(byte[] buf, int len, int fmt, Pointers_t[][] pointers0, int i0) {

	Pointers_t[]     pointers1;
	int len1 = 0;
	int pos = 0;
	int n = 0;

	if (len < CHUNKSEPARATOR_SIZE) {
	    return -4;
	}
	// このバッファは圧縮してる場合
	if ((fmt & COMPRESSED) != 0) {
	    // デコードされたバッファの場合
	    len1 = getlong(buf, pos);
	    // どうみてもおかしい時は終わったことにする
	    if (len1 > len) {
		return 0;
	    }
	    len = len1;
	    pos += CHUNKSEPARATOR_SIZE;
	}
	if (pos + CHUNKSEPARATOR_SIZE >= len) {
	    return -4;
	}

	// チェックサムサイズ
	len1 = getlong(buf, pos);
	if (len1 < 0 || len1 + pos > len) {
	    return 0;
	}

	if (pos + len1 + CHUNKSEPARATOR_SIZE > len) {
	    return 0;
	}

	n = getlong(buf, pos + len1);
	if (n == 0) {
	    return 0;
	}

	// ポインタ配列の終わり
	if (n < 0 || n > (len - pos - len1 - CHUNKSEPARATOR_SIZE) / POINTERS_SIZE) {
	    return -6;
	}

	// ポインタを増やす
	pointers1 = pointers0[0];
	try {
	    // Makes a new array of i0 + n entries, keeps the old records in front and writes the new
	    // ones from index i0, which is what lets analize's loop continue into them.
	    pointers0[0] = new Pointers_t[i0 + n];
	} catch (OutOfMemoryError e) {
	    return -2;
	}
	try {
	    // 旧ポインタコピー
	    System.arraycopy(pointers1, 0, pointers0[0], 0, pointers1.length);
	    // ポインタの更新
	    pos = pos + len1 + CHUNKSEPARATOR_SIZE + CHUNKSEPARATOR_SIZE;
	    for (int i = 0; i < n; i++) {
		pointers0[0][i0 + i] = new Pointers_t();
		pointers0[0][i0 + i].type = getlong(buf, pos+i*POINTERS_SIZE);
		pointers0[0][i0 + i].address = getlong(buf, pos+i*POINTERS_SIZE+4);
		pointers0[0][i0 + i].offset = getlong(buf, pos+i*POINTERS_SIZE+8);
		pointers0[0][i0 + i].length = getlong(buf, pos+i*POINTERS_SIZE+12);
		pointers0[0][i0 + i].format = getshort(buf, pos+i*POINTERS_SIZE+16);
	    }
	} catch (ArrayIndexOutOfBoundsException e) {
	    return -3;
	}
	// Returns the new total count, which analize stores in n1.
	return i0 + n;
    }

    /**
     * Visioページ取得する
     */
    private int getPage(byte[] buf, int len, int subtype) {
	ChunkHeader_t h = new ChunkHeader_t();
	int pos = 0;
	int obj = 0;
	int oleno = -1;
	byte[][] objbuffer = new byte[1][];
	int result = 0;

	Lim.init(mp, buf, buf.length);
	while (pos < len) {
	    // Each header must be followed by at least one more byte inside len, otherwise -6.
	    if (pos + CHUNKHEADER_SIZE >= len) {
		return -6;
	    }
	    h.type = getlong(buf, pos);
	    h.id = getlong(buf, pos+4);
	    h.unknown1 = getlong(buf, pos+8);
	    h.length = getlong(buf, pos+12);
	    h.unknown2 = getshort(buf, pos+16);
	    // Read as a signed byte, unlike the other fields; addData compares it with values below
	    // 0x80.
	    h.unknown3 = buf[pos+18];
	    pos += CHUNKHEADER_SIZE;
	    // サイズオーバ
	    if (h.length < 0 || h.length > len - pos) {
		return -6;
	    }

	    switch (h.type) {
	    case 14:		// テキストボックス
		result = getTextBox(buf, pos, h.length, subtype);
		if (result != 0) {
		    return result;
		}
		break;
	    case 31:		// オブジェクトバッファ
		result = getOLEData(buf, pos, h.length, objbuffer);
		if (result != 0) {
		    return result;
		}
		oleno++;
		break;
	    case 161:		// 動的テキスト(フィールド）
		result = getField(buf, pos, h.length, subtype);
		if (result != 0) {
		    return result;
		}
		break;
	    // Gives the number of embedded-data chunks (type 31) to collect; oleno restarts at 0 and
	    // counts them as they arrive.
	    case 13:		// OLEオブジェクト情報
		result = getOLEInfo(buf, pos, h.length);
		if (result > 0) {
		    obj = result;
		} else if (result < 0) {
		    return result;
		}
		oleno = 0;
		break;
	    case 164:		// ヒントテキスト
		result = getHintText(buf, pos, h.length, subtype);
		if (result != 0) {
		    return result;
		}
		break;
	    case 196:		// ハイパーリンク
		result = getHyperLink(buf, pos, h.length, subtype);
		if (result != 0) {
		    return result;
		}
		break;
	    case 198:		// コメント
		result = getComment(buf, pos, h.length);
		if (result != 0) {
		    return result;
		}
		break;
	    }

	    // When the count is reached, the joined bytes go to ole.proc and the counters reset. A
	    // type 31 chunk with no type 13 before it moves oleno from -1 to 0, which equals obj 0, so
	    // that chunk is passed on by itself.
	    if (oleno == obj) {
		result = getOLEObject(objbuffer[0], objbuffer[0].length);
		if (result != 0) {
		    return result;
		}
		obj = 0;
		oleno = -1;
		objbuffer[0] = null;
	    }

	    // Besides the data, some chunks carry trailing bytes; addData gives how many to skip so
	    // that pos lands on the next header.
	    pos += h.length + addData(h, subtype);
	}
	return result;
    }

    /**
     * テキストボックス領域
     */
    private int getTextBox(byte[] buf, int pos, int len, int subtype) {
	int size = 0;

	// The first 8 bytes of the chunk come before the text, so a chunk of 8 bytes or fewer has
	// none.
	if (len <= 8) {
	    return 0;
	}

	Lim.init(mp, buf, buf.length);
	// ＵＣＳと思われる
	if (subtype == 11) { 
	    // Subtype 11 text is two-byte units, so an odd length is rejected; subtype 6 text is used
	    // only if its first byte is not a control code.
	    if (len % 2 != 0) {
		return -6;
	    }
	    size = getWstrlen(buf, pos + 8, len - 8);
	    if (size > 0) {
		jis.unicode2ucs(buf, pos + 8, size);
	    }
	} else if (subtype == 6 && getbyte(buf, pos + 8) >= 0x20) {
	    // ＢＬＩＮ
	    jis.sjis2ucs(buf, pos+8, len-8);
	    // 改行を加える
	    mp.mp_set((short)'\n');
	}
	return 0;
    }

    /**
     * OLE入力
     */
    private int getOLEData(byte[] buf, int pos, int len, byte[][] obj) {
	// 画像部を結合
	try {
	    // Each type 31 chunk is joined onto whatever earlier chunks of the same object left in
	    // obj[0].
	    obj[0] = Clib.memcat(obj[0], buf, pos, len);
	} catch (OutOfMemoryError e) {
	    return -2;
	}
	return 0;
    }

    /**
     * OLEオブジェクトの格納ＩＤ取得
     */
    private int getOLEInfo(byte[] buf, int pos, int len) {
	if (len < 16) {
	    return -6;
	}
	// The chunk count sits at offset 12; 0 is rejected, so getPage always receives a positive
	// count.
	int obj = getshort(buf, pos+12);
	if (obj == 0) {
	    return -6;
	}
	return obj;
    }

    /**
     * OLEオブジェクト入力
     */
    private int getOLEObject(byte[] buf, int len) {
	if (len == 0) {
	    return 0;
	}
	int status = ole.proc(buf, 0, len);
	// Positive results from ole.proc count as success here, because getPage treats any nonzero
	// value as a reason to stop.
	if (status > 0) {
	    status = 0;
	}
	return status;
    }

    /**
     * ヒントテクスト取得
     */
    private int getHintText(byte[] buf, int pos, int len, int subtype) {
	int size = 0;

	Lim.init(mp, buf, buf.length);
	// Subtype 6 keeps a 0x60 marker at 29, a byte count at 30 and text from 31. Otherwise the
	// marker is at 51, a count of two-byte units at 52 and text from 53. A count of 5 there needs
	// len of at least 63.
	if (subtype == 6) {
	    if (len < 31) {
		return 0;
	    }
	    if (getbyte(buf, pos + 29) != 0x60) {
		return 0;
	    }
	    size = getbyte(buf, pos + 30);
	    if (size + 31 > len) {
		return -6;
	    }
	    jis.sjis2ucs(buf, pos+31, size);
	} else {
	    if (len < 53) {
		return 0;
	    }
	    if (getbyte(buf, pos + 51) != 0x60) {
		return 0;
	    }
	    size = getbyte(buf, pos + 52);	// ワード数
	    if (size * 2 + 53 > len) {
		return -6;
	    }
	    jis.unicode2ucs(buf, pos+53, size*2);
	}
	// 改行を加える
	mp.mp_set((short)'\n');
	return 0;
    }

    /**
     * ハイパーリンク取得
     */
    private int getHyperLink(byte[] buf, int pos, int len, int subtype) {

	int size = 0;
	int bits = 0;
	int p = 0;
	int bit = 0;
	int hyplen = 0;

	// Entries start at offset 46. Each entry gives its own length at +0, a field index at +5, a
	// character count at +7 and text from +8. Requiring each length to be at least 8 also keeps p
	// moving forward.
	for (p = 46; p < len-1;) {
	    hyplen = getshort(buf, pos+p);
	    if (p + hyplen > len) {
		return -6;
	    }
	    if (hyplen < 8) {
		return -6;
	    }
	    bit = getbyte(buf, pos + p + 5);
	    size = getbyte(buf, pos + p + 7);
	    if (subtype == 11 && size * 2 + 8 > hyplen || subtype == 6 && size + 8 > hyplen) {
		return -6;
	    }
	    // フラグ情報は単に合成することで対処
	    if (size > 0) {
		// Field indexes are gathered as bits; once both 1 and 2 have had text, a '#' is written
		// before the current text and the bits are cleared.
		bits = bits | (1<<bit);
		if ((bits & ((1<<1)|(1<<2))) == ((1<<1)|(1<<2))) {
		    mp.mp_set((short)'#');
		    bits = 0;
		}
		Lim.init(mp, buf, buf.length);
		if (subtype == 6) {
		    jis.sjis2ucs(buf, pos+p+8, size);
		} else {
		    jis.unicode2ucs(buf, pos+p+8, size*2);
		}
	    }
	    p = p + hyplen;
	}
	// 改行を加える
	mp.mp_set((short)'\n');
	return 0;
    }

    /**
     * フィールド
     */
    private int getField(byte[] buf, int pos, int len, int subtype) {
	int fmtlen = 0;
	int sublen = 0;
	int i = 0;
	int start = 0;
	int ret = 0;

	double number[] = new double[50];
	int p = 0;
	double result[] = new double[1];
	int v = 4;

	// The fixed part is 36 bytes for subtype 6 and 54 otherwise. Two length-prefixed blocks
	// follow, and the second holds the expression.
	if (subtype == 6) {
	    fmtlen = 36;
	} else {
	    fmtlen = 54;
	}
	if (len == fmtlen) {
	    return 0;
	} else if (len < fmtlen + 4) {
	    return -6;
	}

	// 書式フィールドサイズ
	sublen = getlong(buf, pos+fmtlen);
	if (sublen < 0 || fmtlen + sublen > len) {
	    return -6;
	}

	// 式ここから
	i = fmtlen + sublen;
	if (len == i) {
	    return 0;
	} else if (len < i+4) {
	    return -6;
	}
	sublen = getlong(buf, pos+i);
	if (sublen < 0 || i + sublen > len) {
	    return -6;
	}

	// 式の開始位置
	start = i;

	// スタック方式で式を評価する
	for (p = 0, v = 6; v < sublen; v += i) {
	    switch(getbyte(buf, pos+start+v)) {
	    case 0xfe:
		i = 1;
		break;
	    case 0x03:
		if (p < 2) {
		    return -6;
		}
		number[p-2] += number[p-1];
		p--;
		i = 1;
		break;
	    case 0x04:
		if (p < 2) {
		    return -6;
		}
		number[p-2] -= number[p-1];
		p--;
		i = 1;
		break;
	    case 0x05:
		if (p < 2) {
		    return -6;
		}
		number[p-2] *= number[p-1];
		p--;
		i = 1;
		break;
	    case 0x06:
		if (p < 2 || number[p-1] == 0) {
		    return -6;
		}
		number[p-2] /= number[p-1];
		p--;
		i = 1;
		break;
	    case 0x20:			// 倍精度数値
		ret = getSubDouble(buf, pos+start+v, len-start-v, result);
		if (ret != 0) {
		    return ret;
		}
		i = 9;
		break;
	    case 0x62:
		ret = getSubNumber(buf, pos+start+v, len-start-v, result);
		if (ret != 0) {
		    return ret;
		}
		i = 3;
		break;
	    case 0x60:
		ret = getSubString(buf, pos+start+v, len-start-v, subtype);
		if (ret < 0) {
		    return ret;
		}
		i = ret;
		ret = 0;
		break;
	    default:
		return ret;
	    }
	    // スタックに乗せる
	    if (ret != 0) {
		break;
	    }
	    // Only the two number tokens push a value; string tokens write their text directly and
	    // leave the stack as it is.
	    if (getbyte(buf, pos+start+v) == 0x62 || getbyte(buf, pos+start+v) == 0x20) {
		if (p < 50) {
		    number[p] = result[0];
		    p++;
		} else {
		    return -6;
		}
	    }	
	}
	if (p > 0) {
	    // バッファ読み込み
	    String s = double2String(number[p-1], 2);
	    mp.mp_setstring(s);
	}
	return ret;
    }

    /**
     * 符号なしＢＬＩＮ
     */
    private int getSubNumber(byte[] buf, int pos, int len, double[] number) {
	if (len < 3) {
	    return -6;
	}
	if (getbyte(buf, pos) != 0x62) {
	    return -6;
	}
	
	number[0] = get2byteDouble(buf, pos + 1);
	return 0;
    }

    /**
     * 倍精度拡張ＢＬＩＮ
     */
    private int getSubDouble(byte[] buf, int pos, int len, double[] number) {
	if (len < 9) {
	    return -6;
	}
	
	if (getbyte(buf, pos) != 0x20) {
	    return -6;
	}
	// Bytes 1 to 8 form a little-endian IEEE 754 double; the low word is masked so that its sign
	// bit does not fill the high word.
	long bits = ((long)getlong(buf, pos + 5) << 32) | (getlong(buf, pos + 1) & 0xffffffffL);
	number[0] = Double.longBitsToDouble(bits);
	return 0;
    }

    /**
     * 文字列ＢＬＩＮ
     */
    private int getSubString(byte[] buf, int pos, int len, int subtype) {

	int size = 0;
	if (len < 2) {
	    return -6;
	}
	if (getbyte(buf, pos) != 0x60) {
	    return -6;
	}
	// 文字列バイト数
	size = getbyte(buf, pos + 1);
	// The return value is the token length the caller steps by: 2 for an empty string, 4 + 2 *
	// size for subtype 11 (size 3 gives 10), otherwise 3 + size.
	if (size == 0) {
	    return 2;
	}
	Lim.init(mp, buf, buf.length);
	// eUCS
	if (subtype == 11) {
	    if (len < 2 + size * 2) {
		return -6;
	    }
	    jis.unicode2ucs(buf, pos+2, size*2);
	    // 改行を加える
	    mp.mp_set((short)'\n');
	    return (4 + size * 2);
	}
	if (len < 2 + size) {
	    return -6;
	}
	jis.sjis2ucs(buf, pos+2, size);
	// 改行を加える
	mp.mp_set((short)'\n');
	return (3 + size);
    }

    /**
     * コメント
     */
    private int getComment(byte[] buf, int pos, int len) {
	if (len < 69) {
	    return -6;
	}
	// The count of two-byte units is at offset 68 and the text starts at 69; for example, 10 units
	// need len of at least 89.
	int size = getbyte(buf, pos+68);
	if (size == 0) {
	    return 0;
	}
	if (len < 69 + size * 2) {
	    return -6;
	}

	Lim.init(mp, buf, buf.length);
	jis.unicode2ucs(buf, pos+69, size*2);
	// 改行を加える
	mp.mp_set((short)'\n');
	return 0;
    }

    /**
     * サイズ取得
     */
    private int addData(ChunkHeader_t h, int subtype) {
	int size = 0;

	// Counts the bytes after a chunk's data: 8 for the listed types or when unknown1 is nonzero.
	// Subtype 6 and types 0x1f and 0xc9 stop there; otherwise 4 more are added when the count is
	// already positive or a listed combination matches. Subtype 11, type 0x65 gives 12.
	switch (h.type) {
	case 0x2c:
	case 0x65:
	case 0x66:
	case 0x69:
	case 0x6a:
	case 0x6b:
	case 0x70:
	case 0x71:
	case 0x75:
	    size = size + 8;
	    break;
	default:
	    if (h.unknown1 != 0 ) {
		size = size + 8;
	    }
	    break;
	}

	if (subtype == 6 || h.type == 0x1f || h.type == 0xc9) {
	    return size;
	}
	if (size > 0) {
	    size = size + 4;
	} else if (h.unknown2 == 0x02 && h.unknown3 == 0x55 ||
		   h.unknown2 == 0x02 && h.unknown3 == 0x54 && h.type == 0xaa ||
		   h.unknown2 == 0x03 && h.unknown3 != 0x50 && h.type != 0x2d &&
		   h.type != 0xd1 ||
		   h.unknown2 == 0x03 && h.unknown3 == 0x50 && h.type == 0xb9 ||
		   h.unknown2 == 0x03 && h.unknown3 == 0x50 && h.type == 0xb4) {
	    size = size + 4;
	}

	return size;
    }

    /**
     * ヘッダフッタ
     */
    private int getHeaderFooter(byte[] buf, int len, int subtype) {
	int size = 0;
	int start = 0;
	int p = 0;

	if (len < 4) {
	    return -6;
	}
	// The first 4 bytes hold a size. A size of 0 means nothing to read, and a size below 4 also
	// ends early. Strings start at offset 4.
	size = getlong(buf, 0);
	if (size == 0) {
	    return 0;
	}
	p += 4;
	if (p > size) {
	    return 0;
	}

	Lim.init(mp, buf, buf.length);
	// BLIN
	if (subtype == 6) {
	    // NULLコード終端
	    do {
		start = p;
		size = getStrlen(buf, start, len - start);
		// A string that reaches the end of the buffer without a terminator is skipped. Each step
		// moves past the string and its one-byte (subtype 6) or two-byte terminator, so empty
		// strings also advance the position.
		if (size > 0 && size != len-start) {
		    jis.sjis2ucs(buf, start, size);
		}
		p = start + size + 1;
	    } while (p < len);
	}  else {
	    do {
		start = p;
		size = getWstrlen(buf, start, len - start);
		if (size > 0 && size != len-start) {
		    jis.unicode2ucs(buf, start, size);
		}
		p = start + size + 2;
	    } while (p < len);
	}
	// 改行を加える
	mp.mp_set((short)'\n');
	return 0;
    }

} /*Visio*/
