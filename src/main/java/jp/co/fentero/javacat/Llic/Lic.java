/*
 * Loads a license file, uppercases it and splits it into key and value records, one LicTable per
 * non-comment line, each trimmed around its first colon. For each record before the LICENSE CHECK
 * SUM record it keeps the expiration, system name and software name values and builds a
 * three-letter code. It then folds those codes into a final three-letter key. check_sum,
 * check_time and check_program compare the fields that read sets, so read must succeed before they
 * or the getters are called.
 */
package jp.co.fentero.javacat.Llic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import jp.co.fentero.javacat.Include.InterLic;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Ltf.Str;
import jp.co.fentero.javacommon.Cbase.Tools;

/**
 * メモリ上にライセンス情報を保持しておくクラス
 */
public class Lic implements InterLic {

	Asc i_Asc = null;

	// チェックサム
	int[] lic_sum;
	int[] lic_newsum;

	// 有効期限
	byte[] lic_time;

	// システム名
	byte[] lic_sysname;

	// ソフトウェア名
	byte[] lic_program;

	// 使用者
	int licensee_flag = 0;

	private String className = "Lic";

	public Lic() {
		i_Asc = new Asc();
	}

	/**
	 * ライセンスファイルを読み込む
	 */
	protected int read(String lic_path, int lic_length) {
		int status = 0;
		int lic_len = lic_length;
		int lic_oneline_len = 0;
		byte[] rbuf = null;
		byte[] oneline = null;
		FileInputStream fis = null;

		if (lic_path == null || lic_len == 0) {
			return (-1);
		}

		// read buffer
		rbuf = new byte[lic_len + 1];
		for (int i = 0; i < lic_len + 1; i++) {
			rbuf[i] = '\0';
		}

		// read lic
		try {
			File file = new File(lic_path);

			// check file exists and is file
			if (!file.exists() || !file.isFile()) {
				return (-1);
			}

			fis = new FileInputStream(lic_path);

			fis.read(rbuf, 0, lic_len);

		} catch (IOException e) {
			status = -1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					status = -1;
				}
			}
			fis = null;
		}

		if (status < 0) {
			return (-1);
		}

		i_Asc.toupper(rbuf, lic_len);

		// テーブルコンテナ領域を確保する（1ライセンス項目）
		Vector lic_table = new Vector();

		// 1行で使うデータ（バッファ領域を確保する）
		oneline = new byte[lic_len + 1];
		for (int i = 0; i < lic_len + 1; i++) {
			oneline[i] = '\0';
		}

		// 1行まとめ->テーブルコンテナ作成
		int cnt = 0;

		// #行、;行をまとめあげる->テーブルコンテナ作成
		for (cnt = 0; cnt < lic_len; cnt += lic_oneline_len) {

			// 行のデータを1行にまとめる
			lic_oneline_len = linesToOneline(oneline, rbuf, cnt, lic_len
					- cnt);

			// コメント行（#、;）は読み飛ばす
			if ((oneline[0] == '#') || (oneline[0] == ';')) {
				continue;
			} else {
				// テーブル作成
				lic_table.add(new LicTable(lic_len));

				// setTable setObject
				setTableAndObject(lic_table, oneline, lic_oneline_len);
			}
		}

		// table & object are full->make sum by object, judge sum
		int sum_len = (lic_table.size() - 1) * 3 + (lic_table.size() - 1);
		// sum_buf holds four ints per record (three code letters and a '-') for every record but
		// one. With three records before the check-sum record and none after it, sum_len is 12 and
		// lic_newsum ends up 15 long, in the form AAA-BBB-CCC-XYZ.
		int[] sum_buf = new int[sum_len];

		// sum magic key
		int[] magic_key = new int[3];

		getSum(lic_table, sum_buf, magic_key);

		lic_newsum = makeSumKey(sum_buf, magic_key);

		return 0;
	}

	/**
	 * 行を一行にまとめる。
	 */
	private int linesToOneline(byte result[], byte[] src, int start,
			int remain_len) {
		// TODO should error control
		int cnt = 0;

		// 改行以外をスルー
		while ((remain_len > 0) && (src.length > start + cnt)) {
			// First copies bytes that are a tab or at least 0x20, judged by the value Str.abs
			// gives, so a line's text ends at its first other control byte.
			int iv = Str.abs(src[start + cnt]);
			if (iv != '\t' && iv < 0x20) {
				break;
			}

			result[cnt] = src[start + cnt];
			cnt++;
			remain_len--;
		}

		// tabか表示文字がくるまで書き込み
		while (remain_len > 0 && (src.length > start + cnt)) {
			// Then takes in the following run of line-break and space bytes, up to the next tab or
			// visible byte. The count covers both runs, so read's loop lands on the next line and
			// the value keeps those trailing bytes.
			int iv = Str.abs(src[start + cnt]);
			if (iv == '\t' || iv > 0x20) {
				break;
			}

			if (remain_len > 0) {
				result[cnt] = src[start + cnt];
			}

			cnt++;
			remain_len--;
		}

		return cnt;
	}

	/**
	 * 1行バイト配列から、テーブルとオブジェクトにそれぞれのデータを格納する。
	 */
	private void setTableAndObject(Vector lic_table, byte[] oneline,
			int lic_oneline_len) {
		// TODO 無駄が多いのを直す
		// tや空白は無視して格納する。

		int colon = 0;

		// 最新のテーブルコンテナを取得する
		LicTable lt = (LicTable) lic_table.lastElement();

		// コロンの位置を探す
		colon = i_Asc.look_for_a_char(oneline, 0, lic_oneline_len, ':');

		// table
		delNoizChar(lt.ld_table, oneline, 0, colon);

		// コロンを読み飛ばす
		colon++;

		// 1つのライセンス情報について（コロン以降）
		if (colon < lic_oneline_len) {
			// Only the part before the first colon goes into ld_table; if nothing follows the
			// colon, ld_object stays zeros and getObjLength gives 0.
			delNoizChar(lt.ld_object, oneline, colon, lic_oneline_len - colon);
		}
	}

	/**
	 * 前後の空白、tabを除く。
	 */
	private void delNoizChar(byte[] store, byte[] oneline, int start,
			int remain) {
		int store_i = 0;
		int oneline_o = 0;
		int del_before_c = 0;

		// 前の空白読み飛ばし
		int iv;

		// Skips leading spaces and tabs, copies the rest, then walks back zeroing trailing spaces
		// and tabs. A trailing line break copied from linesToOneline stops that walk, and
		// getObjLength cuts it off later.
		while (remain > 0) {
			iv = Str.abs(oneline[start + oneline_o]);
			if (iv == ' ' || iv == '\t') {
				remain--;
				oneline_o++;
				del_before_c++;
			} else {
				break;
			}
		}

		// 残りを格納
		while (remain > 0) {
			iv = Str.abs(oneline[start + oneline_o]);
			if (iv < 0x20 && iv > 0x7e) {
				break;
			}
			store[store_i++] = oneline[start + oneline_o++];
			remain--;
			del_before_c++;
		}

		// 後ろの空白読み飛ばし
		while (del_before_c > 0) {
			del_before_c--;
			// このあたり間違っているかも
			store_i--;
			iv = Str.abs(store[store_i]);
			if (iv == ' ' || iv == '\t') {
				store[store_i] = 0;
			} else {
				break;
			}
		}

	}

	// total tfsec_hex_sum make total key.
	private void getSum(Vector lic_table, int[] sum_buf, int[] magic_key) {
		int cnt = 0;
		int sum_int = 0;

		int sumbuf_o = 0;

		String tmp = "";

		// Records are summed from the first onward until one has an empty key or a key starting
		// with LICENSE CHECK SUM. Records after the check-sum record are neither summed nor read,
		// and the stored sum never feeds its own check.
		while (true) {
			LicTable lt = (LicTable) lic_table.elementAt(cnt);

			// 次のライセンス情報がテーブル領域未だ無き時
			if (lt.ld_table[0] == 0) {
				break;
			}

			// テーブルをStringオブジェクトへ変換（等号処理用）
			String table_string = new String(lt.ld_table);

			// check length of lic_data_table
			int object_len = getObjLength(lt.ld_object);

			// CHECK SUM
			if (table_string.startsWith("LICENSE CHECK SUM")) {
				// SUMに関しては、lic_sumにコピー（その後のsum_buf処理からは外す）
				lic_sum = byteArrayToIntArray(lt.ld_object, object_len);

				break;
			}

			// システム名、プログラム等の読み出し
			byte[] work = new byte[object_len];

			// 3つのチェック項目
			// １つのライセンス項目枠からワークへコピー
			System.arraycopy(lt.ld_object, 0, work, 0, object_len);

			// lt_sumを作る
			makeSum(work, lt.ld_sum);

			// 等号処理
			if (table_string.startsWith("LICENSE EXPIRATION")) {
				lic_time = work;
			} else if (table_string.startsWith("SYSTEM NAME")) {
				lic_sysname = work;
			} else if (table_string.startsWith("SOFTWARE NAME")) {
				lic_program = work;
			}

			// ワーク->sum名前チェック
			makeSum(work, lt.ld_sum);

			// １つのライセンス項目のsum_intを取り出し･･･
			copySum(sum_buf, lt.ld_sum, sumbuf_o);
			sumbuf_o++;
			cnt++;
		}

		// sum_bufを具体的に処理
		makeSum(sum_buf, magic_key, delNoizeSum(sum_buf));

		return;
	}

	/**
	 * LC_SUMの作成
	 */
	private void makeSum(byte[] work, int[] sum) {
		int len = work.length;
		int[] ibuf = byteArrayToIntArray(work, len);

		makeSum(ibuf, sum, len);
	}

	/**
	 * java-easy 編
	 */
	private void makeSum(int[] lic_sum_buf, int[] mkey, int sum_len) {
		// b_sum->mkey<-i_sum
		int next0 = 0;
		// Builds a 16-bit running value: the first two ints form the start, and each later pair is
		// packed as next0 << 8 | next1, with a lone last int padded by 0. arithmetic combines each
		// pair with the operation picked by cock, masking to 16 bits each step.
		int next1 = 0;
		int b_sum = 0;
		int i_sum = 0;

		int cock = 0;
		int max = sum_len;
		int bval = 0;
		int dval = 0;

		int bi = 0;
		int mi = 0;

		cock = lic_cock(lic_4bitXor(lic_sum_buf));

		b_sum = lic_sum_buf[bi];
		bi++;
		b_sum = b_sum << 8;
		b_sum = b_sum | lic_sum_buf[bi];
		bi++;
		// With two ints or fewer no code is written, so mkey keeps its zeros.
		if (max <= 2) {
			return;
		}

		// 2バイトずつ処理する
		for (; bi < max; bi += 2) {
			if (bi == max - 1) {
				next1 = 0;
			} else {
				next1 = lic_sum_buf[bi + 1];
			}

			next0 = lic_sum_buf[bi];

			bval = next0 << 8;
			bval = bval | next1;

			b_sum = arithmetic(b_sum, bval, cock);
			b_sum = b_sum & 0xffff;
		}

		bi = b_sum;
		shortTo3Ascii(bi, mkey, mi);

		return;
	}

	/**
	 * lic_4bitXor
	 * 
	 * make lookey
	 */
	private int lic_4bitXor(int[] lc_sum_buf) {

		// Starts from the whole first int and XORs in the low nibble and upper bits of every later
		// int, then keeps four bits; for 0x41, 0x42 this gives 0x41 ^ 0x2 ^ 0x4 = 0x47, so 7.
		int b_sum = 0;
		int i_sum = 0;
		int zero = 0;

		int max = lc_sum_buf.length;

		int bi = 0;
		int mi = 0;

		b_sum = lc_sum_buf[bi];
		bi++;
		for (; bi < max;) {
			i_sum = lc_sum_buf[bi];
			bi++;

			b_sum = b_sum ^ (i_sum & 0xf);
			b_sum = b_sum ^ (i_sum >> 4);
		}

		b_sum = b_sum & 0xF;

		return b_sum;
	}

	/**
	 * make cock by 4bit
	 */
	private int lic_cock(int sum) {
		// Returns the table entry at the given index, or 0 outside 0..15, a case that
		// lic_4bitXor's mask rules out here.
		int cock = 0;

		int[] ctable = new int[] { 0x04, 0x09, 0x0b, 0x03, 0x05, 0x08, 0x0f,
				0x00, 0x01, 0x02, 0x07, 0x0e, 0x0d, 0x06, 0x0a, 0x0c };

		if (sum > 15 || sum < 0) {
			cock = 0;
		} else {
			cock = ctable[sum];
		}

		return cock;
	}

	/**
	 * The arithmetic.
	 */
	private int arithmetic(int a, int b, int select) {
		// The loop steps num through 1, 2, 4, 8 and stops at the lowest set bit of select. Bit 1
		// gives (a >> 1) + b, bit 2 gives a + b, bit 4 gives a * b, and bit 8 or a select of 0
		// gives a ^ b. For 0x0c the lowest set bit is 4, so the product is used.
		int num = 8;
		int sum = 0;
		int num_sum = 0;

		// 1,2,4,8,15
		while (select > 0) {
			num = num << 1;
			if (num > 8) {
				num = 1;
			}

			num_sum = select & num;
			if (num_sum > 0) {
				break;
			}
		}

		if (num_sum == 1) {
			sum = a >> 1;
			sum = sum + b;
		} else if (num_sum == 2) {
			sum = a + b;
		} else if (num_sum == 4) {
			sum = a * b;
		} else {
			sum = a ^ b;
		}

		return sum;
	}

	/**
	 * 65536段階に分けて返す
	 */
	private void shortTo3Ascii(int num, int[] lckey, int i) {

		// Splits the low 15 bits into three 5-bit groups, lowest first, and drops bit 15. For
		// example, 0x1234 gives 20, 17 and 4, which lic_5bitToAscii writes as U, R and E, since 0
		// to 25 map to 'A' to 'Z'.
		if ((i + 3) > lckey.length || i < -1)
			return;

		int c = i;

		int c1 = 0;
		int c2 = 0;
		int c3 = 0;

		c1 = lic_5bitToAscii(num & 0x1f);
		c2 = lic_5bitToAscii((num >> 5) & 0x1f);
		c3 = lic_5bitToAscii((num >> 10) & 0x1f);

		lckey[c++] = c1;
		lckey[c++] = c2;
		lckey[c++] = c3;

		return;
	}

	/**
	 * 5ビットの値をASCII文字に変換する
	 */
	private int lic_5bitToAscii(int c) {
		int value = 0;

		// uppercase 0-25
		if (c < 26) {
			value = 'A';
			value += c;
		} else {
			value = '2';
			value += c;
		}

		return (value);
	}

	private int[] byteArrayToIntArray(byte[] array, int len) {

		int[] buf = new int[len];

		for (int i = 0; i < len; i++) {
			buf[i] = Str.abs(array[i]);
		}

		return buf;
	}

	private void copySum(int[] sum_buf, int[] sum, int i) {

		// Slot i uses sum_buf[i*4] to [i*4+2] for the code and [i*4+3] for '-'; i = 2 fills
		// indices 8 to 11.
		System.arraycopy(sum, 0, sum_buf, i * 4, 3);

		// set '-'
		sum_buf[i * 4 + 3] = '-';
	}

	private int[] makeSumKey(int[] sum_buf, int[] mkey) {

		int[] newsum = new int[sum_buf.length + mkey.length];

		System.arraycopy(sum_buf, 0, newsum, 0, sum_buf.length);
		System.arraycopy(mkey, 0, newsum, sum_buf.length, mkey.length);

		return newsum;
	}

	protected boolean check_sum() {
		// チェックサム
		// lic_sumが取り出したチェックサム..元のチェックサム
		// lic_newsumが作成したチェックサム

		if (lic_newsum.length != lic_sum.length) {
			return false;
		}

		for (int i = 0; i < lic_newsum.length; i++) {
			if (lic_newsum[i] == lic_sum[i]) {
			} else {
				return false;
			}
		}

		return true;
	}

	protected boolean check_time() {

		String lic_time_str = new String(lic_time);

		// フラグによって次の処理へ進むか否か判定する
		if (lic_time_str.startsWith("NO EXPIRATION")) {
			return (true);
		} else {
			// 有効期限があっているかどうか調べる
			// TODO 日付版限定ルーチン
			if (!check_limit_time(lic_time_str)) {
				return (false);
			} else {
				return (true);
			}
		}
	}

	private boolean check_limit_time(String lictime) {
		// TODO カスタマイズ用

		int lic_year = 0;
		int lic_month = 0;
		int lic_day = 0;
		int prd_year = 0;
		int prd_month = 0;
		int prd_day = 0;

		// 有効期限のカレンダーとプロダクト日付カレンダー
		Calendar lictime_calendar = Calendar.getInstance();
		Calendar product_calendar = Calendar.getInstance();

		try {
			// Year, month and day come from fixed positions 0-3, 5-6 and 8-9, so the characters at
			// 4 and 7 are not checked. A value too short for these positions, or one that parseInt
			// rejects, returns false.
			String syear = lictime.substring(0, 4);
			if (!Tools.numCheck(syear)) {
				return false;
			}
			lic_year = Integer.parseInt(syear);

			String smonth = lictime.substring(5, 7);
			if (!Tools.numCheck(smonth)) {
				return false;
			}
			lic_month = Integer.parseInt(smonth);

			String sday = lictime.substring(8, 10);
			if (!Tools.numCheck(sday)) {
				return false;
			}
			lic_day = Integer.parseInt(sday);
		} catch (IndexOutOfBoundsException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}

		// 有効期限の日付カレンダーに時間をセットする
		lictime_calendar.set(lic_year, lic_month, lic_day);

		// 現在日
		prd_year = product_calendar.get(Calendar.YEAR);
		prd_month = product_calendar.get(Calendar.MONTH) + 1;
		prd_day = product_calendar.get(Calendar.DATE);

		product_calendar.set(prd_year, prd_month, prd_day);

		// システム日付と有効期限日付
		if ((lic_year == prd_year) && (lic_month == prd_month)
				&& (lic_day == prd_day)) {
			// 有効期限日と同期間では有効とする。
			return true;
		} else if (lictime_calendar.after(product_calendar)) {
			// ライセンス有効期限切れチェック
			// 現在時刻（プロダクト日付）より有効期限の方が新しければtrue);
			return true;
		}

		// Equal year, month and day count as valid, since both calendars also carry the current
		// time of day; otherwise the date must be after today.
		return false;
	}

	protected boolean check_program() {
		String program_name = "";

		// read uppercased the file, so this uppercase prefix is compared against the SOFTWARE NAME
		// value as stored.
		program_name = "FENTERO TFLIB";
		// program_nameはlic_programに含む

		String lic_program_str = new String(lic_program);

		if (lic_program_str.startsWith(program_name)) {
			return (true);
		}

		return (false);
	}

	private int getObjLength(byte[] obj) {
		int len = 0;

		// Stops at a line feed, carriage return or zero byte, which cuts the line-break bytes left
		// at the end of a value and the buffer's zero padding.
		for (int i = 0; i < obj.length; i++) {
			if (obj[i] == '\n') {
				break;
			}

			if (obj[i] == '\r') {
				break;
			}

			if (obj[i] == '\000') {
				break;
			}

			len++;
		}

		return len;
	}

	private int delNoizeSum(int[] sum_buf) {

		int c = 0;
		int max = sum_buf.length;
		int sum_len = 0;

		// Counts ints up to the first zero, so unfilled slots at the end of sum_buf are left out
		// of the key.
		for (; c < max; c++) {
			if (sum_buf[c] == 0) {
				break;
			}

			sum_len++;
		}

		return sum_len;
	}

	protected String get_system_name() {
		return (new String(lic_sysname));
	}

	protected String get_program_name() {
		return (new String(lic_program));
	}

	protected String get_limit_time() {
		return (new String(lic_time));
	}

}
