package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacat.Lbase.Ucs;
import jp.co.fentero.javacat.Lconv.Mcc;

/**
 * Class implementing functions for the module for ml;
 * XML, HTML, SGML format ASCII text file.
 * 
 */
public class Ml implements InterCommon {

	Asc		mlAsc	=	null;
	Mp		mlMp	=	null;
	Mcc		mlMcc	=	null;	//Multiple Char Conversion Object.
	Html	mlHtml	=	null;
	Ucs		mlUcs	=	null;

	private String className	=	"Ml";

	/**
	 * "<!--" as UTF-16 little-endian bytes: each ASCII char is followed by a zero byte, 8 bytes in
	 * all.
	 */
	byte[] ml_ptn1			=	{'<', 0, '!', 0, '-', 0, '-', 0};

	/*
	 * entityメソッドより参照させる
	 */
	// 変換対象のエンティティ文字列リスト
	private static final byte et_str[][] = {
		{'l', 0, 't', 0, ';', 0},
		{'g', 0, 't', 0, ';', 0},
		{'a', 0, 'm', 0, 'p', 0, ';', 0},
		{'a', 0, 'p', 0, 'o', 0, 's', 0, ';', 0},
		{'q', 0, 'u', 0, 'o', 0, 't', 0, ';', 0},
		{'n', 0, 'b', 0, 's', 0, 'p', 0, ';', 0},
	};

	// 対応する文字コードリスト
	private static final int et_code[] = {
		'<',	'>',	'&',	'\'',	'\"',	' ',
	};


	/**
	 * A sole constructer of Ml.
	 * @param mp Mp
	 * @param mcc Mcc
	 */
	public Ml(Mp mp, Mcc mcc) {
		mlMp	=	mp;
		mlMcc	=	mcc;
		mlAsc	=	new	Asc();
		mlHtml	=	new	Html(this);
		mlUcs	=	new	Ucs();
	}

	/**
	 * Method of the interface 'InterCommon'.
	 * Detect xml/html/sgml formatted document.
	 * @param format Possible value is XML/HTML/SGML.
	 * @param buf Target buffer.
	 * @param len Length of buf.
	 */
	public int head(int format, byte[] buf, int len) {

		int             i=0;

		if (format == 3) {
			i	=	3;		// 先頭3バイトを飛ばす
		}
		// Tried in the order XML, HTML, SGML; the first hit decides the result code 14, 15 or 16.
		if (xmlhead(buf, i, len - i) != 0) {
			return 14;
		}
		if (mlHtml.head(buf, i, len - i) != 0) {
			return 15;
		}
		if (sgmlhead(buf, i, len - i) != 0) {
			return 16;
		}
		return 0;
	}

	/*
	 * "<?xml" の位置を調べてXMLかどうか判定する
	 */
	private int xmlhead(byte[] buf, int off, int len) {

		if (len < 5) {
			return 0;
		}
		// Any positive match position rejects XML; only a result of 0 or below is accepted.
		if (mlAsc.look_for_string(buf, off, len, "<?xml") > 0) {
			return 0;
		}
		return 14;
	}

	/*
	 * 先頭付近の "<!doctype" または "<!sgml" でSGMLかどうか判定する
	 */
	private int sgmlhead(byte[] buf, int off, int len) {

		int             i;

		if (len < 20) {
			return 0;
		}
		i = mlAsc.look_for_string_lower(buf, off, len, "<!doctype");
		// The marker must start at position 0 to 10. "<!sgml" is tried only when "<!doctype" is
		// not there.
		if (i < 0 || 10 < i) {
			i = mlAsc.look_for_string_lower(buf, off, len, "<!sgml");
			if (i < 0 || 10 < i) {
				return 0;
			}
		}
		return 16;
	}

	/**
	 * Method of the interface 'InterCommon'.
	 * Main module.
	 * @param format Possible value is XML/HTML/SGML.
	 * @param mode Possible value is MCC_SJIS/MCC_EUC mode.
	 * @param buf Target buffer
	 * @param len Length of buf.
	 */
	public int proc(int format, int mode, byte[] buf, int len) {

		byte 			ucs_buf[] = null;
		int             tmpLen	=	0;		//temporary length
		char 			c_ucs[];

		tmpLen	=	0;

		switch(mode) {
		case 1:
			tmpLen = mlMcc.SjisCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 2:
			tmpLen = mlMcc.EucCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 3:
			tmpLen = mlMcc.JisCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 5:
			tmpLen = mlMcc.Utf8Check(buf, 0, len);	//文字コードのチェック
			break;
		default:
			break;
		}

		if (tmpLen <= 0) {
			return 0;
		}

		// Two chars per checked unit give room for the conversion output.
		c_ucs = new char[tmpLen * 2];

		switch(mode) {
		case 1:
			tmpLen=mlMcc.sjis2ucs(buf, 0, len, c_ucs);
			break;
		case 2:
			tmpLen=mlMcc.euc2ucs(buf, 0, len, c_ucs);
			break;
		case 3:
			tmpLen=mlMcc.jis2ucs(buf, 0, len, c_ucs);
			break;
		case 5:
			tmpLen=mlMcc.utf82ucs(buf, 0, len, c_ucs);
			break;
		default:
			break;
		}

		if (tmpLen <= 0) {
			return 0;
		}

		tmpLen--; //先頭のUTF16のBIDNER情報を省くため。

		ucs_buf	=	mlMcc.char2byte(c_ucs, tmpLen);

		//mp,mlMpの初期化
		Lim.init(mlMp, ucs_buf, tmpLen * 2);	//Unicodeになったので長さ2倍

		// XML and SGML share the tag walk, whose result is always 0; HTML has its own processing.
		switch(format) {
		case 14:
			tmpLen=loop(ucs_buf, 0, tmpLen * 2);
			break;
		case 15:
			tmpLen=mlHtml.proc(ucs_buf, tmpLen * 2);
			break;
		case 16:
			tmpLen=loop(ucs_buf, 0, tmpLen * 2);
			break;
		default:
			tmpLen=0;
			break;
		}

		ucs_buf	=	null;
		return tmpLen;
	}

	/**
	 * Method of the interface 'InterCommon'.
	 * @param format Possible value is XML/HTML/SGML.
	 * @param mode 変換モードを設定する(MCC_SJIS/MCC_EUC)
	 * @param buf 日本語文字列
	 * @param len バッファの大きさ
	 * @return mlHtml.propの戻り値、失敗時は0
	 */
	public int prop(int format, int mode, byte[] buf, int len) {

		int             tmpLen	=	0;		//temporary length
		int             i     	=	0;
		char 			c_ucs[];

		// Only HTML has a property step; any other format yields 0.
		if (format != 15) {
			return 0;
		}

		//エラーチェックを加えた方がいいかも
		switch(mode) {
		case 1:
			tmpLen = mlMcc.SjisCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 2:
			tmpLen = mlMcc.EucCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 3:
			tmpLen = mlMcc.JisCheck(buf, 0, len);	//文字コードのチェック
			break;
		case 5:
			tmpLen = mlMcc.Utf8Check(buf, 0, len);	//文字コードのチェック
			break;
		default:
			break;
		}

		if (tmpLen <= 0) {
			return 0;
		}

		c_ucs = new char[tmpLen * 2];

		try {
			switch(mode) {
			case 1:
				i=mlMcc.sjis2ucs(buf, 0, len, c_ucs);
				break;
			case 2:
				i=mlMcc.euc2ucs(buf, 0, len, c_ucs);
				break;
			case 3:
				i=mlMcc.jis2ucs(buf, 0, len, c_ucs);
				break;
			case 5:
				i=mlMcc.utf82ucs(buf, 0, len, c_ucs);
				break;
			default:
				break;
			}

			// Keeps i from going below 0 when conversion returned nothing.
			if (i > 0) {
				i--; //先頭のUTF16のBIDNER情報を省くため。
			}

			tmpLen	=	mlHtml.prop(format, mode, buf, i * 2);
		} catch(Exception e) {
			// Any exception from conversion or the HTML step is logged and turned into a 0 result.
			Log.logWrite(e.getMessage(), className, "SEVERE");
			tmpLen	=	0;
		}

		return tmpLen;
	}

	/**
	 * 文字列を探し、見つかった位置を返す
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len 探す範囲の長さ
	 * @param sjis_str 探す文字列
	 * @param sjis_len 比較するバイト数
	 * @return 見つかった位置、見つからなければlen
	 */
	protected int look_for_ucsstr (byte[] buf, int off, int len, String sjis_str, int sjis_len) {

		int                     i;
		byte            tmp_buf[] = null;

		tmp_buf = new byte[sjis_len];
		Asc.tolower(sjis_str, sjis_len);

		// The last start tried is len - sjis_len, so a match ending exactly at len is found. Not
		// found returns len, so callers compare the result with len.
		for (i = 0; i <= len - sjis_len; i++) {
			// Only the first byte's index is checked against buf.length.
			if (off + i < (buf.length) &&
					(buf[off + i] == sjis_str.charAt(0))) {
				if (0 == Clib.memcmp(
						Asc.tolower(buf, off + i, sjis_len), 0,
						Clib.String2Bytes(sjis_str), 0, sjis_len)) {
					return i;
				}
			}
		}

		return len;
	}

	/**
	 * 文字列をUTF-16形式（各文字の後に0）に広げて探し、見つかった位置を返す
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len 探す範囲の長さ
	 * @param sjis_str 探す文字列
	 * @param sjis_len 文字列の文字数
	 * @return 見つかった位置、見つからなければlen
	 */
	protected int look_for_ucsstr_ex (byte[] buf, int off, int len, String sjis_str, int sjis_len) {

		int                     i,j;
		byte            tmp_buf[] = null;

		String cpStr = new String();

		// Each char is followed by a zero byte to match UTF-16 little-endian text. For example,
		// "ab" becomes a,0,b,0 and sjis_len doubles to 4.
		for (j = 0; j < sjis_len; j++) {
			cpStr += sjis_str.charAt(j);
			cpStr += (char) 0;
		}
		sjis_len = sjis_len * 2;
		tmp_buf = new byte[sjis_len];
		Asc.tolower(cpStr, sjis_len);

		for (i = 0; i <= len - sjis_len; i++) {
			if (off + i < (buf.length) &&
					(buf[off + i] == sjis_str.charAt(0))) {
				if (0 == Clib.memcmp(
						Asc.tolower(buf, off + i, sjis_len), 0,
						Clib.String2Bytes(cpStr), 0, sjis_len)) {
					return i;
				}
			}
		}

		return len;
	}

	/**
	 * タグの間のテキストを順に取り出して出力する
	 * @param ucs_buf UTF-16のバッファ
	 * @param buff_pos 開始位置
	 * @param limit バッファの大きさ
	 * @return 常に0
	 */
	protected int loop(byte[] ucs_buf, int buff_pos, int limit) {

		int             n,n2;
		int             i;

		// Every UTF-16 unit is 2 bytes; look_for_a_short2 positions are scaled to bytes with
		// these.
		int adj_byte_s = 2;		// ビットの調整用(Unicodeは2倍)
		int adj_byte_c = 2;		// ビットの調整用(Unicodeは2倍)
		int cnt = 0;	// Unicodeの次に進める数でもある。

		for (i = 0; i < limit; ) {
			n=mlUcs.look_for_a_short2(ucs_buf, buff_pos + i, limit - i, (short) '>');

			// The walk ends once the position just past '>' would reach the limit.
			if (i + (n*adj_byte_c) + adj_byte_s >= limit) {
				break;
			}
			// Bytes from i to just past the '>': n units before it plus the '>' itself. For
			// example, a '>' at unit 3 gives 3*2+2 = 8.
			cnt	=	n * adj_byte_c + adj_byte_s;

			n2 = mlUcs.look_for_a_short2(ucs_buf, buff_pos + i + cnt, limit - i - cnt, (short) '<');

			Log.logWrite(" ml_loop\tn" , n*adj_byte_c, className, "INFO");
			Log.logWrite(" ml_loop\tn2", n2*adj_byte_c, className, "INFO");

			ml_do(ucs_buf, buff_pos + i + cnt, n2 * adj_byte_c);

			i += cnt + (n2 * adj_byte_c);
			// コメントアウトブレーク
			if(i+6 < limit && 0 == Clib.memcmp(ucs_buf, buff_pos+i, ml_ptn1, 0, ml_ptn1.length)){
				n = look_for_ucsstr(ucs_buf, buff_pos+i, limit-i, "-->", 6);
				if(i+n < limit){
					// Stopping one unit before "-->" makes the next '>' search stop at the '>' of
					// "-->", so text inside a comment is never emitted.
					i+=(n-adj_byte_c);
				}
			}
		}

		return 0;
	}

	/**
	 * 空の文脈をスキップする
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len 長さ
	 */
	private void ml_do(byte[] buf, int off, int len) {

		if (space(buf, off, len) != 0) {
			return;
		}
		// Each text run between tags is written as its own line.
		out(buf, off, len);
		mlMp.mp_set('\n');
	}

	/**
	 * 範囲が空白類（空白・タブ・改行・復帰）だけか調べる
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len 長さ
	 * @return 空白類だけなら1、それ以外は0
	 */
	private int space(byte[] buf, int off, int len) {
		int i = 0;
		int code;
		while (i < len) {

			// An odd trailing byte makes the range count as text.
			if (i + 1 >= len) {
				return 0;
			}

			try{
				code = (Lim.getchar(mlMp,off+i+1)<<8)|Lim.getchar(mlMp,off+i);

				switch (code){
				case '\t':
				case '\n':
				case '\r':
				case ' ':
					i +=	2;
					continue;
				default:
					return 0;
				}
			}catch(JavaCatExceptions e){
				// A read failure counts as blank, so nothing is output.
				return 1;
			}
		}
		// An empty range is blank too, so ml_do emits nothing for it.
		return 1;
	}
	/**
	 * 復帰を除き、エンティティを復号してフィルタに出力
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len 長さ
	 */
	private void out(byte[] buf, int off, int len){
		int i;
		int code;
		int ent[]=new int[2];

		i=0;

		while (i < len && i+1 < len) {
			try{
				// Little-endian: the byte at off+i+1 is the high byte.
				code = (Lim.getchar(mlMp,off+i+1)<<8)|Lim.getchar(mlMp,off+i);
				i +=	2;
			}catch(JavaCatExceptions e){
				return;
			}

			// Carriage returns are dropped; other control codes are passed on unchanged.
			if (code<32) {
				if(code==13)
				{
					continue;
				}
			}
			else if (code == '&') {
				// Looks at the bytes after the '&'. On a match the whole entity name is skipped
				// and its character is output instead.
				code = entity(buf, off + i, len - i, ent);
				if (code != 0) {
					i += ent[0];
				}
			}

			mlMp.mp_set(code);
		}
	}

	/**
	 * デコードした文字セットを返す (タグの実体を含む)
	 * @param buf 対象バッファ
	 * @param off 開始位置
	 * @param len バッファの大きさ
	 * @param n1 右側にポインタが移動した量を返す
	 * @return 対応する文字コード、該当なしは0
	 */
	public int entity(byte[] buf, int off, int len, int[] n1){

		int i;
		// Stays 0 when nothing matches, so the caller advances nothing extra.
		n1[0] = 0;

		// et_str and et_code are parallel, so index i of one must match index i of the other, and
		// 6 is their size. Patterns start after the '&' and are UTF-16 little-endian, so "amp;" is
		// 8 bytes. The first match in table order wins, and "nbsp;" maps to a plain space.
		for (i = 0; i < 6; i++) {
			// Skips any pattern longer than the bytes left, so the compare never runs past len.
			if (et_str[i].length<=len) {
				if (0 == Clib.memcmp(buf, off, et_str[i], 0, et_str[i].length)) {
					n1[0] = et_str[i].length;
					return et_code[i];
				}
			}
		}
		return 0;
	}
}
