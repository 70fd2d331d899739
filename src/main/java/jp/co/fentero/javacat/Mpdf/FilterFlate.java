/*
 * Inflates zlib-wrapped Deflate data into an in-memory stream. decodeStream checks the two-byte
 * zlib header, then calls decodeBlock until it gets a block whose final flag is set. decodeBlock
 * dispatches on the block type to stored, fixed-Huffman or dynamic-Huffman decoding. The two
 * Huffman paths build lookup tables with computeHuffmanTree and share decodeBlockDecode, which
 * turns literal, length and distance symbols into output bytes. Output first goes into a
 * 65536-byte ring buffer in T_FlateState. That buffer is appended to a growing array each time it
 * fills and once more at the end. The block decoders work on deep copies of that state and copy
 * the fields back into the caller's state.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

/**
 * Three tables drive decoding. Dhkpdf_code_len_code_map gives the order in which a dynamic block
 * lists its 19 code-length code lengths. Dhkpdf_length_decode and Dhkpdf_distance_decode hold
 * {extra bits, base} pairs, indexed by a length symbol minus 257 or by a distance symbol. For
 * example, length symbol 266 selects {1, 13}, so one extra bit yields a length of 13 or 14.
 */
public class FilterFlate implements InterMpdf {
	// Filterクラス名
	private static String className = "FilterFlate";

	// コード長コード -> コードマップ (データそのもの)
	int[] Dhkpdf_code_len_code_map = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4,
			12, 3, 13, 2, 14, 1, 15 };

	// 長さT/Vテーブル (DHkpdf_Lit_Len_decode長さデコードテーブル)
	int[][] Dhkpdf_length_decode = { { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 6 },
			{ 0, 7 }, { 0, 8 }, { 0, 9 }, { 0, 10 }, { 1, 11 }, { 1, 13 },
			{ 1, 15 }, { 1, 17 }, { 2, 19 }, { 2, 23 }, { 2, 27 }, { 2, 31 },
			{ 3, 35 }, { 3, 43 }, { 3, 51 }, { 3, 59 }, { 4, 67 }, { 4, 83 },
			{ 4, 99 }, { 4, 115 }, { 5, 131 }, { 5, 163 }, { 5, 195 },
			{ 5, 227 }, { 0, 258 } };

	// 距離T/Vテーブ (DHkpdf_distance_decode- 距離デコードテーブル)
	int[][] Dhkpdf_distance_decode = { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 },
			{ 1, 5 }, { 1, 7 }, { 2, 9 }, { 2, 13 }, { 3, 17 }, { 3, 25 },
			{ 4, 33 }, { 4, 49 }, { 5, 65 }, { 5, 97 }, { 6, 129 }, { 6, 193 },
			{ 7, 257 }, { 7, 385 }, { 8, 513 }, { 8, 769 }, { 9, 1025 },
			{ 9, 1537 }, { 10, 2049 }, { 10, 3073 }, { 11, 4097 },
			{ 11, 6145 }, { 12, 8193 }, { 12, 12289 }, { 13, 16385 },
			{ 13, 24577 } };

	// inner class T_HuffmanTree
	protected class T_HuffmanTree {
		// 内部定義
		private int[] symbols = null; /* memorize decoded symbols */
		/**
		 * symbols and lengths are parallel lookup tables of size 2 to the power max_code_len. Both
		 * are indexed by the next max_code_len input bits as peeked from the bit reader. An entry
		 * of length 0 means no code matches those bits.
		 */
		private int[] lengths = null; /* length of code word for decoded
												 * symbols */
		private int max_code_len = -1; /* maximum code length */

		// Constructor
		public T_HuffmanTree() {
		}

		/*
		 * @~japanese
		 * @brief getSymbols() 内部変数symbols を返す
		 * @retun symbols (コード長の値が入った配列)
		 */
		public int[] getSymbols() {
			return symbols;
		}
		
		/*
		 * @~japanese
		 * @brief getSymbols(idx) 内部変数symbols の指定された idx の値を返す
		 * @retun symbols[一つの値] (コード長の値が入った配列)
		 */
		public int getSymbols(int idx) {
			// Range check before indexing, because the index comes straight from input bits. A
			// table that is too small for the peeked width would otherwise fail here.
			if (symbols == null || idx < 0 || idx >= symbols.length) {
				Error.error(
						0,
						-1,
						"FilterFlate - T_HuffmanTree -- getSymbols --- Null pointer / Array Index exception.");
			}
			return symbols[idx];
		}


		/*
		 * @~japanese
		 * @brief getLengths() 内部変数lengths を返す
		 * @retun lengths (コード長の値が入った配列)
		 */
		public int[] getLengths() {
			return lengths;
		}

		/*
		 * @~japanese
		 * @brief getLengths(idx) 内部変数lengths の指定された idx の値を返す
		 * @retun lengths[一つの値] (コード長の値が入った配列)
		 */
		public int getLengths(int idx) {
			if (lengths == null || idx < 0 || idx >= lengths.length) {
				Error.error(
						0,
						-1,
						"FilterFlate - T_HuffmanTree -- getLengths --- Null pointer / Array Index exception.");
			}
			return lengths[idx];
		}

		/*
		 * @~japanese
		 * @brief getMaxCodeLen() 内部変数max_code_len の値を返す
		 * @retun max_code_len (コードの長さを示す数字)
		 */
		public int getMaxCodeLen() {
			return max_code_len;
		}

		/*
		 * @~japanese
		 * @brief setMaxCodeLen(max_code_len) 引数の値を内部変数max_code_len に設定する
		 * @param int max_code_len (コードの長さを示す数字)
		 * @retun ---
		 */
		public void setMaxCodeLen(int max_code_len) {
			this.max_code_len = max_code_len;
		}

		/*
		 * @~japanese
		 * @brief setSymbols(symbols) 引数の配列を内部変数symbols に設定する
		 * @param int[] symbols (コード長の値が入った配列)
		 * @retun ---
		 */
		public void setSymbols(int[] symbols) {
			this.symbols = symbols;
		}

		/*
		 * @~japanese
		 * @brief setLengths(lengths) 引数の配列を内部変数lengths に設定する
		 * @param int[] lengths (コード長の値が入った配列)
		 * @retun ---
		 */
		public void setLengths(int[] lengths) {
			this.lengths = lengths;
		}
	}

	// inner class T_DecodeBlock
	protected class T_DecodeBlock {
		/**
		 * Set by decodeBlock from the low header bit: 1 for the final block, 0 otherwise.
		 * decodeStream stops looping once it sees 1.
		 */
		int last_block; // 最終ブロックのフラグ
		byte[] data; // 処理ブロックのデータ
		int data_size; // このブロックのデータサイズ
		/**
		 * Input bytes that decodeStream subtracts from its remaining length. Stored blocks set it
		 * from their length; Huffman blocks set it to 0.
		 */
		int consumed; // 処理ブロックで消費されたデータ数

		// Constructor
		public T_DecodeBlock() {
		}

		/*
		 * @~japanese
		 * @brief  getConsumed() 内部変数 consumed の値を返す
		 * @retun consumed (元の consumed はこのブロックで消費されたデータ数)
		 */
		public int getConsumed() {
			return consumed;
		}

		/*
		 * @~japanese
		 * @brief  setConsumed(consumed) 引数の値を内部変数consumed にセットする
		 * @param int consumed (このブロックで消費されたデータ数)
		 * @retun -- (---)
		 */
		public void setConsumed(int consumed) {
			this.consumed = consumed;
		}

		/*
		 * @~japanese
		 * @brief  getLastBlock() 内部変数last_block の値を返す
		 * @retun last_block (0 or 1)
		 */
		public int getLastBlock() {
			return last_block;
		}

		/*
		 * @~japanese
		 * @brief  setLastBlock(last_block) 引数の値を内部変数last_block にセットする
		 * @param int last_block (引数)
		 * @retun -- (---)
		 */
		public void setLastBlock(int last_block) {
			this.last_block = last_block;
		}
	}

	// inner class T_FlateState
	protected class T_FlateState {
		/**
		 * Output already flushed out of tokbuf. It stays null until the first flush.
		 */
		public byte[] str_buf; // デコード済みのバイト配列データ
		/**
		 * Recent output, which also serves as the history for back-references. A flush resets
		 * tokbuf_pos but keeps the bytes, so copies can still reach data written before the flush.
		 */
		public byte[] tokbuf;// バイト配列データのリングバッファ (アンパックされたデコード文字列を入れる)
		public int tokbuf_pos; // バイト配列データのリングバッファのposition
		/**
		 * Pending input bits, read from the low end by the bit-reader helpers. inbuf_pos holds the
		 * count of valid bits.
		 */
		public int inbuf; // 現在処理しているビットストリーム
		public int inbuf_pos; // 現在処理しているビットストリームのposition

		// Constructor
		public T_FlateState() {
			str_buf = null;
			// Only 65535 slots are used, because DHKPDF_SWINDOW_FULL reports full one slot before
			// the end. DHKPDF_SWINDOW_CPYBLCK wraps by the same length minus one.
			tokbuf = new byte[65536];
			tokbuf_pos = 0;
			inbuf = 0;
			inbuf_pos = 0;
		}
		
		/**
		 * Deep-copies both byte arrays so the copy can grow and fill without touching the source's
		 * arrays. The scalar bit state is copied as is.
		 */
		public T_FlateState(T_FlateState f2) {
			try {
				if( f2.str_buf != null ) {
					this.str_buf = new byte[ f2.str_buf.length];
					System.arraycopy(f2.str_buf, 0, this.str_buf, 0, f2.str_buf.length);
				}
				
				if( f2.tokbuf != null ) {
					this.tokbuf = new byte[ f2.tokbuf.length];
					System.arraycopy(f2.tokbuf, 0, this.tokbuf, 0, f2.tokbuf.length);
					this.tokbuf_pos = f2.tokbuf_pos;
				}
			} catch( OutOfMemoryError e ){
				Error.error(0, -1,
						"cannot allocate memory");
			}
			// The bit state is copied even when an allocation above fails, so the copy's reading
			// position always matches the source.
			this.inbuf = f2.inbuf;
			this.inbuf_pos = f2.inbuf_pos;
		}
	}

	// -----------------------------------------------------------------------
	// / compute_huffman_tree_fail: ハフマン木生成の共通処理部
	// / @brief ハフマン木生成に失敗したときの共通処理をする。
	// / @param[in] codes - コードを一時的に使用したテーブル
	// / @param[in] lengths - コード長を保持しておくテーブル
	// / @param[in] symbols - 変換後の符号を一時的に使用したテーブル
	// / @param[in] *tree - コードの最大長等を保持しておくツリー
	// -----------------------------------------------------------------------
	private void compute_huffman_tree_fail(int[] codes, int[] lengths,
			int[] symbols, T_HuffmanTree tree) {
		codes = null;
		lengths = null;
		symbols = null;
		tree = null;
	}

	// ---------------------------------------------------------
	// / computeHuffmanTree: ハフマン木生成部。opt_rng_len ないバージョン
	// / @brief code_len で指定したコード長を元にハフマンの木を作り、
	// / 作成したコードの結果を保存する。圧縮データを展開するためのデータに変換する。
	// / RFC 1951準拠のアルゴリズムにより圧縮符号を構築する。
	// / @param[in] *code_len - コード長を格納しているテーブル
	// / @param[in] max_code - コードの個数
	// / @retval 作成したハフマンの腹のエントリ。アルゴリズムに不正なコード長を含んでいた
	// / ときは null 。メモリ不足によりコードの生成に失敗した場合も null 。
	// -----------------------------------------------------------------------
	protected T_HuffmanTree computeHuffmanTree(int[] code_len, int max_code) {
		// Builds a tree from the first max_code entries of code_len.
		return computeHuffmanTree(code_len, 0, max_code);
	}

	// -----------------------------------------------------------------------
	// / computeHuffmanTree: ハフマン木を生成する。
	// / @brief code_len で指定したコード長を元にハフマンの木を作り、
	// / 作成したコードの結果を保存する。圧縮データを展開するためのデータに変換する。
	// / RFC 1951準拠のアルゴリズムにより圧縮符号を構築する。
	// / @param [in] code_len コード長を格納しているテーブル
	// / @param [in] start ハフマンテーブルのレンジの開始値
	// / @param [in] terminal ハフマンテーブルのレンジの個数
	// / @retval 作成したハフマンの腹のエントリ。またはnull (failed)
	// / アルゴリズムに不正なコード長を含んでいたときは null。
	// / メモリ不足によりコードの生成に失敗した場合も null。
	// -----------------------------------------------------------------------
	protected T_HuffmanTree computeHuffmanTree(final int[] code_len,
			int start, int terminal) {
		// Follows the canonical Huffman construction. Count codes of each length, derive the first
		// code of each length, then assign consecutive codes in symbol order. Each code is
		// expanded into a direct lookup table. Lengths {2,1,3,3} give first codes 0, 2 and 6 for
		// lengths 1, 2 and 3. The symbols then get codes 10, 0, 110 and 111 in binary.
		int i;

		// Length 30 leaves headroom, since the check below rejects any length above 15.
		int[] bl_count = new int[30]; // テーブル RFC 1951 より
		int[] next_code = new int[30]; // テーブル RFC 1951 より
		int max_code_len = 0;
		int[] codes = null;
		int[] lengths = null;
		int[] symbols = null;
		T_HuffmanTree tree = null;

		/*
		 * RFC3.2 最長符号長は15なので、本体のテーブル長さ30 は十分である。
		 */
		// check len
		for (i = 0; i < terminal; i++) {
			// Rejecting lengths over 15 keeps the bl_count and next_code indexes in range. It also
			// keeps the table size 1 << max_code_len at 32768 or less.
			if (code_len[start + i] > 15) {
				compute_huffman_tree_fail(codes, lengths, symbols, tree);
				return null;
			}
		}

		try {
			codes = new int[terminal];
		} catch (OutOfMemoryError e) {
			Error.error(0, -1,
					"cannot allocate memory");
			compute_huffman_tree_fail(codes, lengths, symbols, tree);
			return null;
		}

		// ---- 各コード長の個数を 0 に初期化
		for (i = 0; i < 15; i++) {
			bl_count[i] = 0;
		}
		// ---- 各コード長の個数を数える
		for (i = 0; i < terminal; i++) {
			// Zero lengths are counted too, but bl_count[0] is cleared below so unused symbols do
			// not shift the first codes.
			bl_count[code_len[start + i]]++;
			max_code_len = (max_code_len > code_len[start + i]) ? max_code_len
					: code_len[start + i];
		}
		// ---- 各コードの最小値を求める
		int _c = 0;
		// Without this reset, every zero-length symbol would push the smallest code of length 1
		// upward.
		bl_count[0] = 0;
		for (int bits = 1; bits <= max_code_len; bits++) {
			// The first code of each length is the previous first code plus the previous count,
			// shifted left by one. For counts {1,1,2} at lengths 1 to 3 this gives 0, (0+1)<<1=2,
			// and (2+1)<<1=6.
			_c = (_c + bl_count[bits - 1]) << 1;
			next_code[bits] = _c;
		}
		// --- 各コードを求める
		for (i = 0; i < terminal; i++) {
			int len = code_len[start + i];
			if (len != 0) {
				// Codes of one length are handed out in increasing symbol order. Symbols with
				// length 0 keep code 0 and are skipped everywhere after this.
				codes[i] = next_code[len];
				next_code[len]++;
			}
		}
		// calculate lengths
		int max_block_size = 1 << max_code_len;
		try {
			lengths = new int[max_block_size];
			symbols = new int[max_block_size];
		} catch (OutOfMemoryError e) {
			Error.error(0, -1,
					"cannot allocate memory");
			compute_huffman_tree_fail(codes, lengths, symbols, tree);
			return null;
		}
		for (i = 0; i < terminal; i++) {
			int k = 0;
			if (code_len[start + i] != 0) {
				// コードのビット順を反転する
				for (int _km = 0; _km < code_len[start + i]; _km++) {
					// Deflate sends Huffman codes most significant bit first, but the bit reader
					// returns the earliest bits in the low positions. Reversing the code makes the
					// table index match what LOOKCODE yields. For example, code 10 of length 2
					// becomes index 1.
					int macro_a = (k << 1) | (codes[i] & 1);
					codes[i] >>= 1;
					k = macro_a;
				}
				// 短いコードは大きいテーブル上で重複させて登録する
				int add_step = 1 << (code_len[start + i]);
				// A code shorter than the table width matches every index whose low bits equal it.
				// Filling every step-th slot covers all of those. Code 1 of length 2 in a width-3
				// table fills slots 1 and 5.
				for (; k < (1 << max_code_len); k += add_step) {
					symbols[k] = i;
					lengths[k] = code_len[start + i];
				}
			}
		}

		try {
			tree = new T_HuffmanTree();
		} catch (OutOfMemoryError e) {
			Error.error(0, -1,
					"cannot allocate memory");
			compute_huffman_tree_fail(codes, lengths, symbols, tree);
			return null;
		}

		tree.setMaxCodeLen(max_code_len);
		tree.setSymbols(symbols);
		tree.setLengths(lengths);
		return tree;
	}

	// ---------------------------------------------------------
	// / @brief ハフマン木削除処理 モジュール内で使用。圧縮データ展開用ハフマン木を削除する。
	// / @param [in] *tree ハフマン木のテーブル
	// / @return 0:ハフマン木解放正常終了 1:tree が null
	// ---------------------------------------------------------
	protected int deleteHuffmanTree(T_HuffmanTree tree) {
		// Returns 1 for null and 0 otherwise. Clearing both arrays leaves the tree unusable, so it
		// must not be used after this call.
		if (tree == null) {
			return 1;
		}
		tree.setSymbols(null);
		tree.setLengths(null);
		tree = null;
		return 0;
	}

	// ---------------------------------------------------------
	// / DHKPDF_SWINDOW_PUTCHAR: スライディングウィンドウにchar 入れる。System.out.print(char c)
	// / に近い
	// / @param [in] *sw スライディングウィンドウのテーブル
	// / @param [in] value 入れる文字
	// ---------------------------------------------------------
	private void DHKPDF_SWINDOW_PUTCHAR(T_FlateState sw, int value) {
		// Flushes before writing, so tokbuf_pos is always a writable slot when the store happens.
		if (DHKPDF_SWINDOW_FULL(sw))
			DHKPDF_SWINDOW_FLUSH(sw);
		sw.tokbuf[sw.tokbuf_pos] = (byte) value;
		sw.tokbuf_pos++;
	}

	// ---------------------------------------------------------
	// / DHKPDF_SWINDOW_CPYBLCK: スライディングウィンドウにコピーを作る。
	// / @param [in] *sw スライディングウィンドウのテーブル
	// / @param [in] dist distance
	// / @param [in] tcnt コピーするバイト数
	// ---------------------------------------------------------
	private void DHKPDF_SWINDOW_CPYBLCK(T_FlateState sw, int dist, int tcnt) {
		// The source starts dist bytes behind the write position. When that point lies before the
		// buffer start, it wraps by the 65535-slot ring size used throughout.
		int rdistptr = sw.tokbuf_pos - dist;
		if (rdistptr < 0)
			rdistptr = rdistptr + sw.tokbuf.length - 1; // バッファ先頭より前なら末尾側へ折り返す
		for (; tcnt > 0; tcnt--) {
			// The source can run off the used part of the ring during a long copy, so it is
			// wrapped again on every byte.
			if (rdistptr >= sw.tokbuf.length - 1)
				rdistptr -= (sw.tokbuf.length - 1);
			if (DHKPDF_SWINDOW_FULL(sw))
				DHKPDF_SWINDOW_FLUSH(sw);
			// Copying one byte at a time lets a copy overlap its own output. After the output "a",
			// distance 1 with count 4 produces "aaaa". The flush above only resets the write
			// position, so the source bytes are still in place.
			sw.tokbuf[sw.tokbuf_pos] = sw.tokbuf[rdistptr]; // single char コピー
			sw.tokbuf_pos++;
			rdistptr++;
		}
		return;
	}

	// ---------------------------------------------------------
	// / DHKPDF_SWINDOW_FULL: スライディングウィンドウが満杯かを調べる
	// / @param [in] *sw スライディングウィンドウのテーブル
	// / @return true 満杯 false 空きあり
	// ---------------------------------------------------------
	private boolean DHKPDF_SWINDOW_FULL(T_FlateState sw) {
		try {
			// The last array slot is never written, which matches the wrap arithmetic in
			// DHKPDF_SWINDOW_CPYBLCK. A null state or buffer reports full, which makes callers try
			// a flush first.
			return (sw.tokbuf_pos >= sw.tokbuf.length - 1 ? true : false);
		} catch (NullPointerException e) {
			return true; // ここに到達するってことは「tokbuf」か「sw」がnull.
		}
	}

	/*
	 * tokbuf の内容を str_buf に連結する
	 */
	private void DHKPDF_SWINDOW_FLUSH(T_FlateState sw) {
		// str_buf には、tokbuf に溜まったデコード文字列が連結されて、バイト配列(Java)になる
		if (sw.tokbuf_pos > 0) {
			// Appends tokbuf[0..tokbuf_pos) after the bytes already in str_buf. The copy relies on
			// Util.expandTable returning an array of the new length with the old bytes kept. If it
			// returns null, the pending bytes are dropped and the position is still reset.
			int old_str_buf_len = (sw.str_buf == null) ? 0 : sw.str_buf.length;
			sw.str_buf = Util.expandTable(sw.str_buf, old_str_buf_len, old_str_buf_len + sw.tokbuf_pos);
			if (sw.str_buf != null) {
				System.arraycopy(sw.tokbuf, 0, sw.str_buf, old_str_buf_len, sw.tokbuf_pos);
			}
			sw.tokbuf_pos = 0;
		}
	}

	
	// ---------------------------------------------------------
	// / flate_decode_block_decode_exit:
	// / @param [in/out] sw_ 呼び出し元の状態
	// / @param [in] sw_workprocess 作業用の状態（sw_ に書き戻す）
	// ---------------------------------------------------------
	private void flate_decode_block_decode_exit(T_FlateState sw_, T_FlateState sw_workprocess) {
		// Hands the working copy's bit state and window back to the caller. This runs on success
		// and on every failure path of decodeBlockDecode.
		sw_.inbuf = sw_workprocess.inbuf;
		sw_.inbuf_pos = sw_workprocess.inbuf_pos;
		sw_.str_buf = sw_workprocess.str_buf;
		sw_.tokbuf_pos = sw_workprocess.tokbuf_pos;
		sw_.tokbuf = sw_workprocess.tokbuf;
	}

	// -----------------------------------------------------------------------
	// / flate_decode_block_decode: ビットシーケンスをデコードする
	// / @brief 符号テーブルを解釈してデータを展開する。
	// / @param [in,out] sw_ 展開状態
	// / @param [in] src_s 展開したい圧縮ストリーム
	// / @param [in] srclen デコードするデータサイズ
	// / @param [in] lit_len_huftree / 長さ＋リテラルハフマン木
	// / @param [in] distance_huftree 距離用ハフマン木
	// / @retval *work_block デコードしたブロック
	// / @retval NULL エラー発生時
	// -----------------------------------------------------------------------
	private T_DecodeBlock decodeBlockDecode(T_FlateState sw_,
			T_Stream src_s, int srclen, T_HuffmanTree lit_len_huftree,
			T_HuffmanTree distance_huftree) {

		T_DecodeBlock work_block = null;
		// The loop decodes into this copy and writes it back through
		// flate_decode_block_decode_exit. On success work_block is non-null, and on failure it is
		// null.
		T_FlateState sw_workprocess = new T_FlateState(sw_);
		int bbuf = 0, code, code2, code3;
		int hufflen;

		// datablock decodeまで来たら終わるまで処理
		for (hufflen = lit_len_huftree.getMaxCodeLen();;) {
			// Asks for enough bits to cover the longest literal/length code. A result of -1 means
			// input ran out.
			bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(sw_workprocess, hufflen,
					bbuf, src_s);

			if (bbuf == -1) {
				Error.error(0, -1,
						"EOF while buffering");
				flate_decode_block_decode_exit(sw_, sw_workprocess);
				return work_block;
			}

			// コードを元に、ハフマンテーブルから情報を得る
			code = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess.inbuf,
					hufflen);
			// A length of 0 means the peeked bits match no code in this tree. That ends the block
			// with a null result.
			if ((lit_len_huftree.getLengths((code))) == 0) {
				flate_decode_block_decode_exit(sw_, sw_workprocess);
				return work_block;
			}
			// Only the matched code's length is consumed. The other peeked bits remain for the
			// next symbol.
			Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess,
					(lit_len_huftree.getLengths(code)));

			code2 = lit_len_huftree.getSymbols(code);

			// Symbols 0 to 255 are literal bytes, 256 ends the block, and 257 to 285 start a
			// length/distance pair.
			if (code2 < 256) { // リテラル
				DHKPDF_SWINDOW_PUTCHAR(sw_workprocess, code2);
			} else if (code2 == 256) { // ブロック終端
				try {
					work_block = new T_DecodeBlock();
				} catch (OutOfMemoryError e) {
					Error.error(0, -1,
							"cannot allocate memory");
					flate_decode_block_decode_exit(sw_, sw_workprocess);
					return work_block;
				}
				work_block.setConsumed(0);
				break;
				// ---- lenの展開
			} else if (code2 >= 286) { // error
				Error.error(0, -1,
						"error in flate_decode_block");
				work_block = null;
				break;
			} else {
				// Symbol 257 maps to index 0. For symbol 270 the entry is {2, 23}, so two extra
				// bits give a length from 23 to 26.
				int cnt = Dhkpdf_length_decode[code2 - 257][1];
				int plusbits = Dhkpdf_length_decode[code2 - 257][0];

				if (plusbits > 0) {
					bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(sw_workprocess,
							plusbits, bbuf, src_s);
					if (bbuf == -1) {
						Error.error(0, -1,
								"EOF while buffering");
						flate_decode_block_decode_exit(sw_, sw_workprocess);
						return work_block;
					}
					code3 = Util.DHKPDF_RBITSTREAM_LOOKCODE(
							sw_workprocess.inbuf, plusbits);
					Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, plusbits);
					cnt += code3;
				}

				// ---- distance の復号
				int disthufflen = distance_huftree.getMaxCodeLen();
				// A distance code always follows a length. It is decoded with the distance tree's
				// own width.
				bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(sw_workprocess,
						disthufflen, bbuf, src_s);
				if (bbuf == -1) {
					Error.error(0, -1,
							"EOF while buffering");
					flate_decode_block_decode_exit(sw_, sw_workprocess);
					return work_block;
				}
				code = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess.inbuf,
						disthufflen);

				// Guards against peeked bits that match no distance code.
				if ((distance_huftree.getLengths(code)) <= 0) {
					flate_decode_block_decode_exit(sw_, sw_workprocess);
					return work_block;
				} // error

				Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess,
						distance_huftree.getLengths(code));
				code2 = distance_huftree.getSymbols(code);
				// Rejects distance symbols 30 and 31, which have no table entry.
				if (code2 >= Dhkpdf_distance_decode.length) { // error
					Error.error(0, -1,
							"error in flate_decode_block");
					work_block = null;
					break;
				}

				// Distance symbol 6 gives {2, 9}, so two extra bits give a distance from 9 to 12.
				int distance = Dhkpdf_distance_decode[code2][1];
				plusbits = Dhkpdf_distance_decode[code2][0];

				if (plusbits > 0) {
					// buffering more for dist extra bits
					bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
							sw_workprocess, plusbits, bbuf, src_s);
					if (bbuf == -1) {
						Error.error(0, -1,
								"EOF while buffering");
						flate_decode_block_decode_exit(sw_, sw_workprocess);
						return work_block;
					}
					code3 = Util.DHKPDF_RBITSTREAM_LOOKCODE(
							sw_workprocess.inbuf, plusbits);
					Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess,
							plusbits);
					distance += code3;
				}

				int curpos = sw_workprocess.str_buf == null ? 0
						: sw_workprocess.str_buf.length;
				// A back-reference may not reach before the first output byte. Bytes produced so
				// far are the flushed str_buf length plus tokbuf_pos. The distance also must not
				// exceed 65536.
				if (distance > sw_workprocess.tokbuf_pos + curpos
						|| distance > 65536) {
					work_block = null;
					int tmpval = (sw_workprocess.str_buf == null) ? 0
							: sw_workprocess.str_buf.length;
					
					StringBuffer sb = new StringBuffer();
					sb.append("distance error:");
					sb.append(distance);
					sb.append(' ');
					sb.append(sw_workprocess.tokbuf_pos);
					sb.append(' ');
					sb.append(sw_workprocess.tokbuf);
					sb.append(' ');
					sb.append(tmpval);
					sb.append(' ');
					sb.append(65536);
					Error.error(0, -1, sb.toString());
					break;
				}
				// The length and distance are both validated at this point, so the copy only has
				// to handle the ring wrap.
				DHKPDF_SWINDOW_CPYBLCK(sw_workprocess, distance, cnt);
			}
		}
		flate_decode_block_decode_exit(sw_, sw_workprocess);
		return work_block;
	}
	

	// ---------------------------------------------------------
	// / @brief flate_decode_block_TYPE-0の出口
	// / @param [in][out] sw_ 呼び出し元の状態
	// / @param [in] sw_workprocess 作業用の状態（sw_ に書き戻す）
	// ---------------------------------------------------------
	private void flate_decode_block_type0_exit(T_FlateState sw_, T_FlateState sw_workprocess) {

		// Only the window fields go back. The bit state of sw_ already reflects this block because
		// decodeBlockType0 reads its input through sw_.
		sw_.str_buf = sw_workprocess.str_buf;
		sw_.tokbuf_pos = sw_workprocess.tokbuf_pos;
		sw_.tokbuf = sw_workprocess.tokbuf;
	}

	// ---------------------------------------------------------
	// / type0GetC: ビットバッファに残っているバイトを優先して1バイト読み出す
	// ---------------------------------------------------------
	private int type0GetC(T_FlateState sw, T_Stream src_s) {
		// Whole bytes still held in the bit buffer are drained first, because the header read may
		// have pulled them past the block header. Only then does reading continue from the stream.
		if (sw.inbuf_pos >= 8) {
			int c = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw.inbuf, 8);
			Util.DHKPDF_RBITSTREAM_PASSCODE(sw, 8);
			return c;
		}
		return src_s.GetC();
	}

	// -----------------------------------------------------------------------
	// / flate_decode_block_TYPE-0: TYPE0ブロックの展開処理
	// / @param [in,out] sw_ 展開状態
	// / @param [in] src_s インプット用ストリーム(Uncompress 状態のもの)
	// / @param [in] used_srclen ストリームのサイズ
	// / @retval work_block 処理したブロックの情報
	// / @retval NULL -- error
	// -----------------------------------------------------------------------
	private T_DecodeBlock decodeBlockType0(T_FlateState sw_,
			T_Stream src_s, int used_srclen) {
		T_DecodeBlock work_block = null;
		// Bytes are written into this copy's window. The lengths and data bytes are read through
		// sw_ itself.
		T_FlateState sw_workprocess = new T_FlateState(sw_);
		

		// ---- 読み出しポインタをバイト境界に移動する
		int work_buf_pos = sw_workprocess.inbuf_pos;
		// Stored data starts on a byte boundary, so the leftover 0 to 7 bits of the current byte
		// are dropped. With 11 bits buffered, 3 are dropped and one whole byte remains.
		Util.DHKPDF_RBITSTREAM_PASSCODE(sw_, work_buf_pos & 7);

		// ---- ブロック先頭のLENを取り出す
		int len_ = type0GetC(sw_, src_s);
		// LEN and NLEN are each two bytes, low byte first.
		int len1_ = type0GetC(sw_, src_s);
		int nlen_ = type0GetC(sw_, src_s);
		int nlen1_ = type0GetC(sw_, src_s);

		if ((len_ == -1) || (len1_ == -1) || (nlen_ == -1) || (nlen1_ == -1)) {
			Error.error(0, -1, "EOF in Flate decode");
			flate_decode_block_type0_exit(sw_, sw_workprocess);
			return work_block;
		}
		// For bytes 0x05, 0x00 LEN is 5, and NLEN must then be 0xFFFA.
		int len_2 = (len_ & 0xFF) | ((len1_ & 0xFF) << 8); // blockのデータ長を示す
		int nlen_2 = (nlen_ & 0xFF) | ((nlen1_ & 0xFF) << 8); // blockのデータ長の値反転（lenが正しいかを調べるチェック値）

		// ---- blockの長さの値チェック
		if ((len_2 & 0xFFFF) != (~nlen_2 & 0xFFFF)) {
			// NLEN must be the one's complement of LEN in 16 bits. A mismatch means the header is
			// corrupt or misaligned.
			Error.error(0, -1,
					"block length chk fail Flate decode");
			Error.error(0, -1,
					"bl_len: %08x bl_check: %08x", len_2, ~nlen_2);
			flate_decode_block_type0_exit(sw_ ,sw_workprocess);
			return work_block;
		}
		// ---- データをコピーする
		while (len_2 > 0) {
			// A length of 0 is valid and copies nothing.
			int c = type0GetC(sw_, src_s);
			if (c == -1) {
				Error.error(0, -1, "EOF in Flate decode");
				flate_decode_block_type0_exit(sw_ ,sw_workprocess);
				return work_block;
			}

			DHKPDF_SWINDOW_PUTCHAR(sw_workprocess, c);
			len_2--;
		}
		
		try {
			work_block = new T_DecodeBlock();
		} catch (OutOfMemoryError e) {
			Error.error(0, -1,
					"cannot allocate memory");
			flate_decode_block_type0_exit(sw_ ,sw_workprocess);
			return work_block;
		}
		// ~nlen_2 & 0xFFFF equals LEN here because of the check above. LEN 5 gives a consumed
		// count of 10.
		work_block.setConsumed((~nlen_2 & 0xFFFF) + 5);

		flate_decode_block_type0_exit(sw_ ,sw_workprocess);
		return work_block;
	}

	// -----------------------------------------------------------------------
	// / flate_decode_block_type1: 固定ハフマンブロックの展開処理
	// / @param [in,out] sw_ 展開状態
	// / @param [in] src_s 圧縮データのストリーム
	// / @param [in] used_srclen ストリームのサイズ
	// / @retval デコードしたブロック
	// / @retval null --- 失敗
	// -----------------------------------------------------------------------
	private T_DecodeBlock decodeBlockType1(T_FlateState sw_,
			T_Stream src_s, int used_srclen) {

		// ---- 固定ハフマンのコード長表を作る
		int[] codes;
		int[] lengths;
		int[] symbols;
		T_HuffmanTree lit_len_huftree;
		T_HuffmanTree distance_huftree;
		T_DecodeBlock work_block = null;

		// Fixed code lengths for the 288 literal/length symbols: 8 bits for 0 to 143, 9 for 144 to
		// 255, 7 for 256 to 279 and 8 for 280 to 287. The largest length is 9, so the lookup table
		// has 512 entries.
		codes = new int[576];
		for (int i = 0; i <= 143; i++) {
			codes[i] = 8;
		}
		for (int i = 144; i <= 255; i++) {
			codes[i] = 9;
		}
		for (int i = 256; i <= 279; i++) {
			codes[i] = 7;
		}
		for (int i = 280; i <= 287; i++) {
			codes[i] = 8;
		}
		// ---- リテラル＋長さハフマンの生成
		lit_len_huftree = computeHuffmanTree(codes, 288);

		// ---- 距離用ハフマンの生成
		for (int i = 0; i < 30; i++) {
			// Reuses the first 30 entries for the distance code, all 5 bits, giving a 32-entry
			// table. This must come after the literal tree is built, because it overwrites entries
			// that tree used.
			codes[i] = 5;
		}

		distance_huftree = computeHuffmanTree(codes, 30);

		// move decode on to next process
		if ((lit_len_huftree != null) && (distance_huftree != null)) {
			// The caller's state is passed straight through. decodeBlockDecode makes its own
			// working copy and writes it back.
			work_block = decodeBlockDecode(sw_, src_s, used_srclen,
					lit_len_huftree, distance_huftree);
			
			// ---- リテラル＋長さハフマン木の解放
			deleteHuffmanTree(lit_len_huftree);
			// ---- 距離用ハフマン木の解放
			deleteHuffmanTree(distance_huftree);
		} else {
			if (lit_len_huftree != null) {
				lit_len_huftree = null;
			}
			if (distance_huftree != null) {
				distance_huftree = null;
			}
			return null;
		}

		return work_block;
	}

	// ---------------------------------------------------------
	// / flate_decode_block_type2_exit: TYPE2 ブロック展開用エグジットルーチン
	// / @param [in/out] code_len_huftree コード長ハフマン木のテーブル
	// / @param [in/out] lit_len_huftree リテラル＋ｌｅｎｇｔｈハフマン木のテーブル
	// / @param [in/out] distance_huftree 距離用ハフマン木のテーブル
	// ---------------------------------------------------------
	private void flate_decode_block_type2_exit(T_HuffmanTree code_len_huftree,
			T_HuffmanTree lit_len_huftree, T_HuffmanTree distance_huftree) {
		// ---- コード長ハフマン木の解放
		deleteHuffmanTree(code_len_huftree);
		// ---- リテラル＋長さハフマン木の解放
		deleteHuffmanTree(lit_len_huftree);
		// ---- 距離用ハフマン木の解放
		deleteHuffmanTree(distance_huftree);
		return;
	}

	// -----------------------------------------------------------------------
	// / flate_decode_block_type2: 動的ハフマンブロックの展開処理
	// / @param [in,out] sw_ 展開状態
	// / @param [in] src_s 圧縮データのストリーム
	// / @param [in] used_srclen ストリームのサイズ
	// / @retval デコードしたブロック
	// / @retval null --- 失敗
	// -----------------------------------------------------------------------
	private T_DecodeBlock decodeBlockType2(T_FlateState sw_,
			T_Stream src_s, int used_srclen) {

		// ---- ブロック本体
		T_DecodeBlock work_block = null;
		T_HuffmanTree code_len_huftree = null;
		T_HuffmanTree lit_len_huftree = null;
		T_HuffmanTree distance_huftree = null;

		int bbuf; // ビットバッファ読み込みの結果
		
		// The header and code-length tables are read through this copy. Its bit state is handed to
		// sw_ only once both trees are built.
		T_FlateState sw_workprocess = new T_FlateState(sw_);

		// ---- ヘッダ情報の取り出し
		// ---- hdrの読み込みをbufferに乗せる
		bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(sw_workprocess, 14, 0, src_s);
		// 14 bits cover HLIT (5), HDIST (5) and HCLEN (4).
		if (bbuf == -1) {
			Error.error(0, -1, "EOF while buffering");
			return work_block; // --> NULL 返して終了
		}
		
		// ---- 解凍のパラメータ算出
		int hlit = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess
				.inbuf, 5) + 257; // hlit => HLIT
		// HLIT is 257 to 288 literal/length codes, and HDIST below is 1 to 32 distance codes.
		Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 5);

		int hdist = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess
				.inbuf, 5) + 1; // hdist => HDIST
		Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 5);

		int hclen = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess
				.inbuf, 4) + 4; // hclen => HCLEN
		// HCLEN is 4 to 19 code-length code lengths of 3 bits each. Entries not sent stay 0 in
		// codes.
		Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 4);

		// ---- コード長ハフマン木の生成

		int[] codes = new int[576]; // [MD] RFC 1951 より

		// The array has 576 entries. A final repeat run can push j past hlit+hdist, and j stays at
		// most 317 plus 138, which is 455.
		for (int i = 0; i < hclen; i++) {
			bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
					sw_workprocess, 3, bbuf, src_s);
			if (bbuf == -1) {
				Error.error(0, -1, "EOF while buffering");
				flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
				return work_block;
			}
			// The lengths arrive in the mapped order, so the first value read belongs to symbol 16
			// and the fourth to symbol 0.
			codes[Dhkpdf_code_len_code_map[i]] = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess.inbuf,3);
			Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 3);
		}
		// Builds the tree that decodes the code-length alphabet, symbols 0 to 18.
		code_len_huftree = computeHuffmanTree(codes, 19);
		if (code_len_huftree == null) {
			flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
			return work_block;
		}
		// ---- コード長の組み合わせを作る
		int j = 0, c = 0, codelen = 0;
		// Decodes hlit+hdist code lengths as one sequence, so a repeat run may cross from the
		// literal lengths into the distance lengths.
		for (int hlen = code_len_huftree.getMaxCodeLen(); (j < (hlit + hdist));) {
			bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
					sw_workprocess, hlen, bbuf, src_s);
			if (bbuf == -1) {
				Error.error(0, -1, "EOF while buffering");
				flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
				return work_block;
			}
			c = Util.DHKPDF_RBITSTREAM_LOOKCODE(sw_workprocess.inbuf, hlen);

			// A length of 0 means the peeked bits match no code-length code.
			int clen = code_len_huftree.getLengths(c);
			if (clen <= 0) {
				Error.error(0, -1,
						"decoded length error in FlateDecode");
				flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
				return work_block; // [MD]clen == 0 の場合エラーにしてしまう。
			}

			// Only the matched length is consumed. The rest of the peeked bits stay buffered.
			Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, clen);

			c = code_len_huftree.getSymbols(c);
			switch (c) {
			// Symbol 16 repeats the previous length 3 to 6 times, using 2 extra bits. Extra bits
			// of 2 give 5 copies.
			case 16:
				// ---- 2ビットのデータを読み込む
				bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
						sw_workprocess, 2, bbuf, src_s);
				if (bbuf == -1) {
					Error.error(0, -1, "EOF while buffering");
					flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
					return work_block;
				}
				int bloop = 3 + Util.DHKPDF_RBITSTREAM_LOOKCODE(
						sw_workprocess.inbuf, 2);
				Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 2);
				for (int bi = 0; bi < bloop; bi++) {
					codes[j++] = codelen;
				}
				break;

			// Symbol 17 writes 3 to 10 zeros, using 3 extra bits, and resets the remembered length
			// to 0.
			case 17:
				// ---- ３ビットのデータを読み込む
				bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
						sw_workprocess, 3, bbuf, src_s);
				if (bbuf == -1) {
					Error.error(0, -1, "EOF while buffering");
					flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
					return work_block;
				}
				bloop = 3 + Util.DHKPDF_RBITSTREAM_LOOKCODE(
						sw_workprocess.inbuf, 3);
				Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 3);
				for (int bi = 0; bi < bloop; bi++) {
					codes[j++] = 0;
				}
				codelen = 0;
				break;

			// Symbol 18 writes 11 to 138 zeros, using 7 extra bits. Extra bits of 127 give 138
			// zeros.
			case 18:
				// ---- ７ビットのデータを読み込む
				bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(
						sw_workprocess, 7, bbuf, src_s);
				if (bbuf == -1) {
					Error.error(0, -1, "EOF while buffering");
					flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree, distance_huftree);
					return work_block;
				}
				bloop = 11 + Util.DHKPDF_RBITSTREAM_LOOKCODE(
						sw_workprocess.inbuf, 7);
				Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 7);
				for (int bi = 0; bi < bloop; bi++) {
					codes[j++] = 0;
				}
				codelen = 0;
				break;
				
			default:
				// Symbols 0 to 15 are literal code lengths.
				codes[j++] = c;
				codelen = c;					// 直前のコード長として保持（case 16 で使用）
			}
			
		} // for loop end.

		// ---- リテラル＋長さハフマンの生成
		lit_len_huftree = computeHuffmanTree(codes, hlit); // start from 0 ( form
															// key=0 to hlit-1 )
		// ---- 距離用ハフマンの生成
		distance_huftree = computeHuffmanTree(codes, hlit, hdist); // start from
																	// hlit ( form
																	// key=hlit
																	// to
																	// hlit+hdist-1
																	// )
		if ((lit_len_huftree != null) && (distance_huftree != null)) {
			// Moves the working copy's bit position to sw_ so decodeBlockDecode continues right
			// after the code-length data.
			sw_.inbuf = sw_workprocess.inbuf;
			sw_.inbuf_pos = sw_workprocess.inbuf_pos;
			work_block = decodeBlockDecode(sw_, src_s, used_srclen,
					lit_len_huftree, distance_huftree);
		} else
			work_block = null;
		// All three trees are released on both success and failure, once decoding has finished
		// with them.
		flate_decode_block_type2_exit(code_len_huftree, lit_len_huftree,
				distance_huftree);
		return work_block;
	}

	// -----------------------------------------------------------------------
	// / flate_decode_block: 圧縮ブロックの展開処理
	// / @brief 圧縮ブロックを一種類づつ展開し、そのブロックの情報を返す。
	// / @param [in,out] sw_ 展開状態
	// / @param [in] src_s ソースのFlate圧縮データのストリーム
	// / @param [in] used_srclen srcデータのバイト数
	// / @return デコードしたブロック
	// / @retval null --- error occured
	// -----------------------------------------------------------------------
	protected T_DecodeBlock decodeBlock(T_FlateState sw_, T_Stream src_s,
			int used_srclen) {

		T_DecodeBlock work_block = null;
		int bbuf = 0;
		int last_block = 0;
		
		// The header bits are read through this copy. Only the bit state is copied back, so the
		// type decoders start right after the 3 header bits.
		T_FlateState sw_workprocess = new T_FlateState(sw_);

		// ---- ヘッダを読み込む
		bbuf = Util.DHKPDF_RBITSTREAM_BUFFERCODE(sw_workprocess,
				3, bbuf, src_s);
		// Returns null without changing sw_.
		if (bbuf == -1) {
			Error.error(0, -1, "EOF while buffering");
			return work_block;
		}

		// The low bit is BFINAL and the next two bits are BTYPE. A value of 5 (binary 101) marks a
		// final fixed-Huffman block.
		int bloop = Util.DHKPDF_RBITSTREAM_LOOKCODE(
				sw_workprocess.inbuf, 3);
		Util.DHKPDF_RBITSTREAM_PASSCODE(sw_workprocess, 3);

		sw_.inbuf = sw_workprocess.inbuf;
		sw_.inbuf_pos = sw_workprocess.inbuf_pos;

		// ---- 最終ブロックかどうかの判定

		if ((bloop & 0x1) == 1) {
			last_block = 1;
		}

		bloop = (bloop >> 1) & 0x03;

		// ---- ブロックの種類による切り分け
		switch (bloop) {
		// Each decoder returns a new T_DecodeBlock on success or null on failure.
		case 0: // ---- TYPE-0 ブロック　無圧縮バッファ データ
			work_block = decodeBlockType0(sw_, src_s, used_srclen);
			break;
		case 1: // ---- 固定ハフマン符号
			work_block = decodeBlockType1(sw_, src_s, used_srclen);
			break;
		case 2: // ---- 可変ハフマン符号
			work_block = decodeBlockType2(sw_, src_s, used_srclen);
			break;
		// BTYPE 3 is reserved, so the data is rejected.
		case 3: // undefined ->定義されていない
			Error.error(0, -1,
					"Wrong block code in Flate decode");
			work_block = null;
			break;
		}


		if (work_block != null) {
			work_block.setLastBlock(last_block);
		} else {
			Error.error(0, -1,
					"error in decoding block!!");
		}

		return (work_block);
	}

	// ---------------------------------------------------------
	// / DHKPDF_SWINDOW_INIT: スライディングウインドウのテーブル初期化
	// / @param [in] *sw スライディングウィンドウのテーブル
	// ---------------------------------------------------------
	private void DHKPDF_SWINDOW_INIT(T_FlateState sw) {
		// Only the write position and flushed output are reset. The window bytes are not cleared,
		// which is harmless because distances are checked against the output produced so far.
		sw.tokbuf_pos = 0;
		sw.str_buf = null;
	}

	// -----------------------------------------------------------------------
	// / decodeStream: FlateDecodeフィルタを解く
	// / @param [in] src_s 圧縮データのストリーム
	// / @param [in] srclen 圧縮データのサイズ
	// / @retval returned value 解凍されたデータ。ヘッダが不正なときは null
	// / @brief zlibヘッダを確認し、ブロックを順に展開する
	// -----------------------------------------------------------------------
	protected T_Stream decodeStream(
			T_Stream src_s, int srclen) {

		int cmf, flg;

		T_FlateState sw_ = null;
		T_DecodeBlock work_block = null;

		// ---- スライディングウィンドウとビットストリーム初期化
		sw_ = new T_FlateState();

		DHKPDF_SWINDOW_INIT(sw_);
		// The bit reader must be initialised before any block header is read.
		Util.DHKPDF_RBITSTREAM_INIT(sw_);

		// ---- ヘッダの読み込み
		cmf = src_s.GetC();
		// CMF is the compression method and window byte, and FLG carries the check bits and the
		// FDICT flag.
		flg = src_s.GetC();

		// ---- 基本チェック
		if ((cmf & 0x0F) != 8) {
			// Returns null before any block is decoded, for the same reasons as the two checks
			// below.
			return null; // 8:圧縮アルゴリズム Flate
		}
		if ((flg & 0x20) != 0) {
			return null; // FDICT(プリセット辞書)が指定されていたらエラー
		}
		// The header read as a 16-bit big-endian number must be a multiple of 31. The common 0x78
		// 0x9C is 30876, which is 31 times 996.
		if (((cmf << 8) + flg) % 31 != 0) {
			return null; // ヘッダのチェック値(31の倍数)が不正ならエラー
		}
		
		// Runs at least once. It stops after the final block, or after the first failing block
		// while keeping what was already decoded.
		do {
			// ---- ブロック展開
			work_block = decodeBlock(sw_, src_s, srclen);
			
			if (work_block == null) {
				Error.error(0, -1,
						"error in Flate decode");
				break;
			}
			// Only stored blocks reduce the count, since Huffman blocks report 0 consumed.
			srclen -= work_block.getConsumed();

		} while (work_block.getLastBlock() == 0);

		/*
		 * ここで一通りのFlateデコード終了 sw_.str_bufには decode文字列が格納されている。
		 */
		// ---- スライディングウィンドウをフラッシュする
		DHKPDF_SWINDOW_FLUSH(sw_); // tokbuf の内容を str_bufに連結する

		// Empty output yields a stream of length 0 over a null array.
		if (sw_.str_buf == null) {
			return T_StreamMemory.Create(sw_.str_buf, 0);
		}
		return T_StreamMemory.Create(sw_.str_buf, sw_.str_buf.length);
	}
}
