package jp.co.fentero.javacommon.Cbase;

import java.io.File;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/**
 * C-style string and memory helpers over byte arrays, where '\0' ends a string. Many methods catch
 * exceptions and return 0, -1 or null instead of throwing.
 */
public class ComClib implements InterBasicCommon{
	
	// 垂直タブ
	public static final int DHKCODE_VERTICAL_TAB = 11;

	protected ComClib() {
	}


	private static String className = "ComClib";


	/**
	 *	ビット操作
	 *	ビットを再確保する
	 *
	 * @param	srcData	コピー元となるデータ
	 * @param	size	新たに確保するサイズ
	 *
	 * @return	byte[]
	 */ 
	public static final byte[] realloc(byte[] srcData , int size) {
		// A size of zero or less returns null. Otherwise the first min(srcData.length, size) bytes
		// are copied and any extra bytes stay 0. For example, a 3-byte source grown to size 5
		// keeps 3 bytes plus 2 zeros, and shrunk to size 2 keeps the first 2.
		byte[] result = null;
		int srcSize;
		
		if ( size > 0 ){
			result = new byte[size];
			if (srcData != null) {
				srcSize = Math.min(srcData.length, size);
				System.arraycopy(srcData, 0, result, 0, srcSize);
				// This only clears the local parameter; the caller's reference is unaffected.
				srcData = null;
			}
		}

		return result;
	}


	/**
	 *	渡されたint値が0〜9までかどうかを返す
	 * @param	c	char型
	 * @return	boolean
	 */
	public static final boolean isdigit(int c){
		// Bytes are widened with their sign, so bytes 0x80 and above arrive negative and never
		// match.
		return ( ('0' <= c) && (c <= '9') );
	}


	/**
	 *	空白かどうかの判定
	 *	0x09 . 0x20
	 * @param	c	Char
	 * @return	boolean値
	 */
	public static final boolean isspace(int c){
		boolean ret = false;
		// Accepts tab, LF, VT (DHKCODE_VERTICAL_TAB), FF, CR and space.
		if ( ( ((int)0x09 <= c) && (c <= (int)0x0d) ) ||
			( (int)' ' == c ) ) {
			ret = true;
		}

		return ret;
	}


	/**
	 *	16進数の16進数の数値かどうかを判定
	 *	0-9 || a-f || A-F
	 *
	 * @param	c	Char
	 * @return	boolean値
	 */
	public static final boolean isxdigit(int c){
		return ( (isdigit(c)) ||
			(('a' <= c) && (c <= 'f')) ||
			(('A' <= c) && (c <= 'F'))
		);
	}


	/**
	 *	渡されたint値がa〜z、A〜Zまでかどうかを返す
	 * @param	c	char型
	 * @return	boolean
	 */
	public static final boolean isalpha(int c){
		return ( (('a' <= c) && (c <= 'z')) || (('A' <= c) && (c <= 'Z')) );
	}


	/**
	 *	渡されたint値が数値か英字かどうかを返す
	 * @param	c	char型
	 * @return	boolean
	 */
	public static final boolean isalnum(int c){
		return ( isdigit(c) || isalpha(c) );
	}


	/**
	 *	バイト配列から数値部分を切り取る
	 *
	 * @param	dat	バイト配列
	 * @param	fmt	フォーマット
	 * @param	results	結果
	 *
	 * @return	int	切り出された数値の個数
	 */
	public static final int sscanf(byte[] dat, String fmt, int[] results) {
		return sscanf(dat, 0, fmt, results, 0);
	}


	/**
	 *	バイト配列から数値部分を切り取る
	 *
	 * @param	input	バイト配列
	 * @param	ip	読み始め位置
	 * @param	format	フォーマット
	 * @param	results	結果
	 * @param	ri	結果の格納位置
	 *
	 * @return	int	切り出された数値の個数
	 */
	public static final int sscanf(byte[] input , int ip , String format,
		int [] results, int ri)
	{
		String msg;
		int i = 0;
		int ret = 0;

		// Only the exact formats "%d" and "%x" are handled, and at most one value is stored. Any
		// other format returns 0.
		if ( format.equals("%d") ){
			// No sign is accepted. The scan stops at the first non-digit or the array end, so i
			// may be 0.
			for ( ; ( ((i + ip) < input.length) &&
				(isdigit(input[i + ip])) ) ; ++i ) ;

			msg = new String(input , ip , i);

			// A value too large for int makes parseInt throw. That is caught, 0 is returned and
			// results[ri] keeps its old value.
			try{
				if ( Tools.numCheck(msg) ) {
					results[ri] = Integer.parseInt(msg);
					ret = ret + 1;
				}
			}catch(NumberFormatException e){
			}
		} else if ( format.equals("%x") ){
			for ( ; ( ((i + ip) < input.length) &&
				(isxdigit(input[i + ip])) ) ; ++i ) ;

			msg = new String(input , ip , i);

			try{
				if ( Tools.numCheckHex(msg) ) {
					// For example "ff" gives 255. "80000000" exceeds Integer.MAX_VALUE and returns
					// 0.
					results[ri] = Integer.parseInt(msg,16);
					ret = ret + 1;
				}
			}catch(NumberFormatException e){
			}
		}

		return ret;

	}


	/**
	 * functionality ascii to int
	 *
	 * @param	result	バイト配列
	 * @param	e	読み始め位置
	 * @return	int	切り出された数値
	 */
	public static final int atoi(byte [] result, int e){
		int i;
		int ret = 0;
		boolean isMinus = false;

		if (result != null){
			i = e;
			/**
			 *  空白部分を読み飛ばす
			 */
			for ( ; (i < strlen(result)) && (isspace(result[i])) ; ++i ) ;
			/*
			 * + か - です
			 *
			 */
			if (i < strlen(result)){
				if (result[i] == '+') {
					isMinus = false;
					i++;
				}else if (result[i] == '-') {
					isMinus = true;
					i++;
				}
			}

			// For example " -42x" gives -42. Accumulation is int arithmetic, so digits beyond int
			// range wrap.
			for ( ; (i < strlen(result)) && (isdigit(result[i])) ; ++i ) {
				ret = ret * 10;
				ret = ret + (result[i] - '0');
			}

			if (true == isMinus) {
				ret = (ret * -1);
			}

		}

		return ret;
	}


	/**
	 * functionality ascii to double
	 * Double型で返ってきますが、Floatほしいときは
	 * 自分でキャストしてください
	 *
	 * @param	result	バイト配列
	 * @param	e	読み始め位置
	 * @return	double	変換した数値
	 */
	public static final double atof(byte [] result , int e) {

		int i;
		double ret = 0;
		long iNumber;
		boolean isMinus = false;

		if (result != null){
			i = e;
			/**
			 *  空白部分を読み飛ばす
			 */
			for ( ; (i < result.length) && (isspace(result[i])) ; ++i ) ;
			/*
			 * + か - です
			 *
			 */
			if (i < result.length){
				if (result[i] == '+') {
					isMinus = false;
					i++;
				}else if (result[i] == '-') {
					isMinus = true;
					i++;
				}
			}

			iNumber = 0;
			for ( ; (i < result.length) && (isdigit(result[i])) ; ++i ) {
				iNumber = iNumber * 10;
				iNumber = iNumber + (result[i] - '0');
			}

			// No exponent part is read. For example "-3.25" gives integer part 3, fraction 0.2 +
			// 0.05, result -3.25. Each fraction digit's weight comes from repeated division by 10,
			// so long fractions carry binary rounding.
			if ( (i < result.length) && (result[i] == '.') ) {
				i++;
				double dExp = 0.1;
				for ( ; (i < result.length) && (isdigit(result[i])) ; ++i ) {
					ret = ret + ( (result[i]-'0') * dExp );
					dExp = dExp / 10;
				}
			}
			ret += iNumber;

			if (true == isMinus) {
				ret = (ret * -1);
			}

		}

		return ret;
	}


	/**
	 *	バイト配列の引数の指定が配列の長さを超えた場合をチェックして
	 *	0 を返す以外は、自分の判断でmemcmpすること (oh-다,da,oh-yo?）！！
	 *
	 *	memcmpをかけたら文字列長を適切に制御を行ってから
	 *	使ってください(=ﾟωﾟﾉ)ヨロシクヽ（ﾟωﾟ=）
	 *
	 * @param	result1	比較対象１
	 * @param	result2	比較対象２
	 * @param	len	比較を行う長さ
	 *
	 * @return	int	ret == 0 -> hit または Exception
	 * @return	int	ret != 0 -> miss
	 *
	 */
	public static final int memcmp(byte result1[] , int st1 ,
		byte result2[], int st2, int len)
	{
		// Returns the signed-byte difference at the first mismatch, so 0x80 sorts below 0x7f. A
		// null array or a range past either end returns 0, the same as equal.
		try{
			int i = 0;

			for (i = 0 ; i < len ; ++i ) {
				if (result1[st1 + i] != result2[st2 + i]) {
					return result1[st1 + i] - result2[st2 + i];
				}
			}
		}catch (NullPointerException e){
			return 0;
		}catch(ArrayIndexOutOfBoundsException e){
			return 0;
		}


		return 0;
	}


	/**
	 *	バイト配列の文字列を比較する．
	 *
	 * @param	str1	比較元文字列配列
	 * @param	str2	比較対象文字列配列
	 *
	 * @return	int	ret == 0 -> hit または Exception
	 * @return	int	ret != 0 -> miss
	 *
	 */
	public static final int strcmp(byte str1 [] , int st1
		, byte str2 [], int st2)
	{
		int i = 0;
		int len1, len2;
		int tmp;



		// A null on either side compares as equal.
		if ( (str1 == null) || ((str2 == null)) ){
			return 0;
		}

		len1 = str1.length - st1;
		len2 = str2.length - st2;

		try{
			// A mismatch inside the loop returns the raw difference. Only the final comparison at
			// the stop position is reduced to -1, 0 or 1.
			for ( i = 0 ;
				( (str1[i + st1] != '\0') && (str2[i + st2] != '\0') ) ;
				i++ )
			{
				if (str1[i + st1] != str2[i + st2] ){
					return (str1[i + st1] - str2[i + st2]);
				}

				if ( (i >= len1) || (i >= len2) ) {
					break;
				}

				if ( ( (i + st1) > (str1.length - 1) )
					|| ( (i + st2) > (str2.length - 1) ) )
				{
					break;
				}
			}

			tmp = str1[i + st1] - str2[i + st2];

			if ( tmp == 0 ) {
				tmp = 0;
			} else if ( tmp < 0 ) {
				tmp = -1;
			} else if ( tmp > 0 ) {
				tmp = 1;
			}

		} catch(NullPointerException e){
			return 0;
		}catch(ArrayIndexOutOfBoundsException e){
			return 0;
		}

		return tmp;
	}


	/**
	 *	バイト配列の比較を行う．
	 *	ヤクルトとかないですか(つε＾)⊃ もしくは、おやつ～
	 *
	 * @param	result1	バイト配列１
	 * @param	result2	バイト配列２
	 * @param	limit	比較限界
	 *
	 * @return	整数値
	 * @return  < 0		: str1 < str2 
     *
     *          = 0 		: str1 = str2 
     *
     *          > 0		: str1 > str2 
	 */ 
	public static final int strncmp(byte result1 [], int st1, byte result2 [], int st2, int limit)
	{
		int i = 0;
		
		// An empty first string returns -1, even when the second is empty too.
		if((result1[st1] == '\0'))
			return -1;

		// Stops at limit, at a '\0' on either side, or (returning 0) when either array's last
		// index is reached.
		for ( i = 0 ; (i < limit ) && (result1[st1 + i] != '\0') && (result2[st2 + i] != '\0'); i++ ) {
			try{
				if (result1[st1 + i] != result2[st2 + i] ) {
					return (result1[st1 + i] - result2[st2 + i]);
				}
				
				if ( (((st1 + i) < (result1.length - 1)) && ((st2 + i) < (result2.length - 1))) == false )
					return 0;
			}catch(ArrayIndexOutOfBoundsException e){

			}
		}

		return (i < limit) ? (result1[st1 + i] - result2[st2 + i]) : 0;
	}


	/**
	 *  Javaとのミックス
     *  String型比較用Util
     *
     * @param  input      バイト配列
     * @param  st         inputの読み始め位置
     * @param  dat        比較する文字列
     * @return 整数値
     */
    public static final int strncmp(byte [] input, int st, String dat) {
        // The limit is dat.length() in chars; it equals the byte count only for single-byte text.
        return strncmp(input, st, String2Bytes(dat), 0, dat.length());
    }


	 /**
     *	テキストバッファの長さを返す
	 *
     * @param  input      バイト配列
     *
     * @return 終端文字列を含まないテキストの長さ
     */

    public static final int strlen(byte [] input)
	{
        return strlen(input, 0);
    }


	 /**
     *	テキストバッファの終端位置を返す
	 *
     * @param  input      バイト配列
     * @param  st         読み始めのオフセット
     *
     * @return 終端文字の位置
     */

	public static final int strlen(byte [] input, int st)
	{
		// Returns the absolute index of the terminator, not a length from st. For example "ab\0"
		// with st=1 gives 2. With no terminator it gives input.length, and a null input gives st.
		int l = st;
		if (input != null) {
			for (l = st; (l < input.length) && (input[l] != '\0'); l++) ;
		}

		return l;
	}


	/**
	 * 文字列実体の複製
	 * 引数のデータそのものの複製をします
	 *
	 * @param	srcDat	複製対象
	 * @return	byte配列へのポインタ
	 */
	public static byte [] strdup(byte [] srcDat) {
		byte[] dst_dat;
		try{
			// The +1 makes room for the terminator that strcpy copies.
			dst_dat = new byte[strlen(srcDat) + 1];
			dst_dat = strcpy(dst_dat, srcDat);
		}catch(OutOfMemoryError e){
			return null;
		}

		return dst_dat;
	}


	/**
	 * 文字列実体のコピー
	 * 引数のデータそのものの複製をします
	 *
	 * @param	dDat	コピー先
	 * @param	sDat	複製対象
	 * @return	byte配列へのポインタ
	 */

	public static byte[] strcpy(byte [] dDat , byte [] sDat)
	{
		int i = 0;
		// Copies up to and including the first '\0'. sDat must contain one and dDat must be large
		// enough for it.
		for (i = 0 ;; i++) {
			dDat[i] = sDat[i];
			if (sDat[i] == '\0') {
				break;
			}
		}

		return dDat;
	}


    /**
    *	テキストバッファの文字列を複製する
	*
     * @param  dst        コピー先の変数
     * @param  dstofs     コピー先のオフセット
     * @param  src        コピー元の変数
     * @param  srcofs     コピー元のオフセット
     * @param  size       コピーする最大バイト数
     *
     * @return コピー先のbyte [] データへのポインタ
     */
	public static byte[] strncpy(byte[] dst , int dstofs ,
        byte[] src , int srcofs , int size)
	{
		int i = 0;
		// Writes at most size bytes. When no '\0' falls within size, dst is not terminated, and
		// the rest of dst is never padded.
		for (i = 0 ; i < size ; ++i ) {
			dst[dstofs + i] = src[srcofs + i];
			if (src[srcofs + i] == '\0') {
				break;
			}
		}

		return dst;
	}


	/**
	 * バイト配列に接尾する
	 *
	 * 第二引数を第一引数に接尾します．
	 *
	 * @return 第一引数のbyte [] データへのポインタ
	 */
	public static final byte[] strcat(byte [] dstdata , byte [] srcdata){
		int len1, len2;
		String pute;

		len1 = strlen(dstdata);
		len2 = strlen(srcdata);


		pute = Bytes2String(dstdata);

		try{
			// The terminator of srcdata is not copied here. If it does not fit, arraycopy throws
			// before writing, so dstdata is left unchanged.
			System.arraycopy(srcdata, 0, dstdata, len1, len2);
		}catch(ArrayIndexOutOfBoundsException e){
		}

		// For example, dstdata of length 5 holding "abc" with src "de" receives "abcde" and no
		// terminator. With length 6 the '\0' goes at index 5.
		if ((dstdata.length - 1) >= (len1 + len2)) {
			dstdata[len1 + len2 ] = '\0';
		}

		return dstdata;
	}


	/**
	 * バイト配列に接尾する
	 *
	 * 第二引数を第一引数に接尾します．
	 *
	 * @return 第一引数のbyte [] データへのポインタ
	 */
	public static final byte[] strcat(byte [] dstdata , String src){
		return strcat(dstdata, String2Bytes(src));
	}


	/**
	 * 文字列を指定文字へのインデックスを返す
	 *
	 * @param	dat	探索文字列
	 * @param	st	読み始め位置
	 * @param	ch	探索文字
	 *
	 * @return	非負整数	:	文字までのインデックス
	 * @return	-1	:	指定文字見つからない
	 */
	public static final int strchr(byte [] dat , int st , char ch) {
		int i = 0;
		try{
			// The bound is the first '\0' counted from index 0. The return value is an absolute
			// index, and an st past the terminator gives -1.
			for ( i = st ; i < strlen(dat) ; ++i ) {
				if ( dat[i] == (int)ch){
					return i;
				}
			}
		}catch (ArrayIndexOutOfBoundsException e){
			return -1;
		}

		return -1;
	}


	/**
	 *	配列の内容をコピーする
	 *
	 * @param	dstBytes	コピー先配列
	 * @param	dstOfs		コピー先のオフセット
	 * @param	srcBytes	コピー元配列
	 * @param	srcOfs		コピー元のオフセット
	 * @param	size		コピーする長さ
	 *
	 * @return	成功すればコピー先配列、範囲外ならnull
	 */
	public static Object memcpy(Object dstBytes, int dstOfs, Object srcBytes, int srcOfs, int size){
		try{
			// Only ArrayIndexOutOfBoundsException maps to null; other failures from arraycopy
			// propagate.
			System.arraycopy(srcBytes, srcOfs, dstBytes, dstOfs, size);
			return dstBytes;
		}catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
	}


	/**
	 * functionality memcat
	 *
	 */
	public static byte[] memcat(byte[] dstbytes, byte[] srcbytes, int srcofs, int len)
	{
		byte[] cc;
		try{
			if (dstbytes == null) {
				// The result is exactly dstbytes.length + len bytes. All of dstbytes is copied,
				// including any '\0' or trailing bytes, and memcpy's null result is not checked.
				cc = new byte[len];
			
				memcpy(cc, 0, srcbytes, srcofs,len);

			}else {
				cc = new byte[dstbytes.length + len];

				memcpy(cc, 0, dstbytes, 0, dstbytes.length);
				memcpy(cc, dstbytes.length, srcbytes, srcofs, len);

			}
		}catch(OutOfMemoryError e){
			cc = null;
		}

		return cc;
	}


	/**
	 * 初期化する
	 */
	public static void memset(byte[] buf, byte default_data) {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = default_data;
		}
	}
	public static void memset(byte[] buf, int offset, byte default_data, int len) {
		int i;

		// Fills the range [offset, offset + len).
		for (i = offset; i < (offset + len); i++) {
			buf[i] = default_data;
		}
	}


	/**
	 * functionality String2Bytes
	 * This can be null termination.
	 */
	public static final byte[] String2Bytes(String input) {
		byte[] dst = null;
		// Uses the platform default charset. The result is one byte longer, for example "ab" gives
		// {'a','b',0}.
		dst = input.getBytes();
		if (dst == null) {
			return null;
		}

		int len = dst.length;
		dst = new byte[len + 1]; 

		System.arraycopy(input.getBytes(), 0, dst, 0, len);
		dst[len] = '\0';

		return dst;
	}


	/**
	 * functionality bytestStr
	 * 
	 */
	public static final String Bytes2String(byte [] input) {
		char [] charBytes = null;
		String ret = null;
		if ( input != null ) {
			// Each byte up to the first '\0' becomes one char from 0 to 255 without charset
			// decoding, so only single-byte text round-trips with String2Bytes.
			charBytes = new char[strlen(input)];
			for ( int i = 0; i < strlen(input); i++ ) {
				if ( input[i] != '\0' ) {
 					try{
 						charBytes[i] = (char)ComClib.toUnsigned(input[i]);
 					}catch(ArrayIndexOutOfBoundsException e){
					}
				}
			}//for
			ret = new String(charBytes);			 //コンストラクタ呼び出しで作成
		}

		return ret;
	}


	/**
	 * functionality toUnsigned
	 * 
	 */
	public static final int toUnsigned(int c) {
		// For example -1 gives 255 and -128 gives 128.
		return ( (c < 0) ? (256 + c) : c );
	}


	public static final int max(int c0 , int c1){
		return ( (c0 > c1) ? c0 : c1 );
	}


	public static final int min(int c0 , int c1){
		return ( (c0 < c1) ? c0 : c1 );
	}


	/**
	 * C-style stream with one direction per instance. ptr is the logical position and ugcStack
	 * holds pushed-back bytes.
	 */
	public static final class FILE{

		private java.io.FileInputStream fis = null;
		private java.io.FileOutputStream fos = null;
		private	int ptr, base;
		private int mode;
		private java.util.Stack ugcStack = null;
		private int size;
		private String fname = null;
		private	boolean isOpen= false;

		public static final int READ_MODE = 0;
		public static final int WRITE_MODE = 1;

		public static final int SEEK_SET = 0;
		public static final int SEEK_CUR = 1;
		public static final int SEEK_END = 2;

		//EOF
		public static final int STREAM_EOF = -1;

		public FILE() {
			fis = null;
			fos = null;

			// mode -1 makes every operation fail and feof report true.
			ptr = base = mode = -1;
			this.ugcStack = null;
			this.fname = null;
			this.isOpen = false;
		}

		/**
		 * @param	fName
		 * @param	mode
		 */
		public FILE(String fName, int mode) {
			this.mode = -1;
			try{
				fopen(fName, mode);
			}catch(java.io.FileNotFoundException e){
				isOpen = false;
			}catch(java.io.IOException e){
				isOpen = false;
			}
		}

		/**
		 *	オープン
		 *
		 * @param	fname	
		 * @param	mode
		 * @return	ret == 0 -> create
		 *			else -> Error
		 */
		public final int fopen(String fname, int mode)
			throws java.io.FileNotFoundException, java.io.IOException {

			File f = null;
			isOpen = false;

			if ( FILE.READ_MODE == mode ) {
				f = new File(fname);
				if ( ( f.exists() ) && ( f.isFile() ) ) {
					fis = new java.io.FileInputStream(fname);
					fos = null;
					// The size seen at open is the file length for fread clamping and feof.
					this.size = fis.available();
				} else {
					return -1;
				}
			} else if ( FILE.WRITE_MODE == mode ) {
				f = new File(fname);
				// Write mode requires an existing regular file and does not create one.
				// FileOutputStream truncates it.
				if ( ( f.exists() ) && ( f.isFile() ) ) {
					fis = null;
					fos = new java.io.FileOutputStream(fname);
					this.size = 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}

			this.mode = mode;
			this.ptr = 0;
			this.fname = new String(fname);
			isOpen = true;

			return 0;
		}


		public final int fclose() {

			try{
				switch(this.mode) {
					case FILE.READ_MODE :
						fis.close();
						break;
					case FILE.WRITE_MODE :
						fos.close();
						break;
					default :
						throw new java.io.IOException();
				}	
			}catch(java.io.IOException e) {
				return -1;
			}

			return 0;
		}


		public final int ftell() {
			if ( FILE.READ_MODE == mode || FILE.WRITE_MODE == mode ) {
				return this.ptr;
			}
			return -1;
		}


		public final int fseek(int ptr) {
			long skip;

			if ( FILE.READ_MODE == mode ) {
				try{
					// ptr is an absolute offset. Position advances by the count skip reports,
					// which can be less than asked. Write mode returns -1.
					skip = fis.skip( ptr - this.ptr );
				}catch (java.io.IOException e){
					return -1;
				}

				this.ptr += (int)skip;

				return 0;
			}

			return -1;
		}


		public final int fread(byte [] buf , int len) {
			int pop = 0;
			int read_len = 0;
			java.lang.Object obj = null;

			if ( ( FILE.READ_MODE == mode ) && ( buf != null ) ) {
				// Pushed-back bytes are returned first, most recent first. When this empties the
				// stack, only those bytes are returned and the file is read on the next call.
				if ( ( ugcStack != null ) && ( !ugcStack.isEmpty() ) ) {
					pop = ugcStack.size();
					pop = ( len < pop ) ? len : pop;
					for ( int i = 0 ; i < pop ; i++ ) {
						obj = ugcStack.pop();
						buf[i] = ((Integer)obj).byteValue();
					}
					if ( ugcStack.isEmpty() ) {
						this.ptr += pop;
						return pop;
					} else {
						this.ptr += pop;
						len -= pop;
						return pop;
					}
				}

				if ( (ugcStack == null) || ( (ugcStack != null) && ugcStack.isEmpty() ) ) {

					// Clamps to the size recorded at open. For example size 10, ptr 8 and len 5
					// reads 2 bytes, always into buf from index 0.
					if ( this.ptr + len > this.size ) {
						len = this.size - this.ptr;
					}

					try{
						read_len = fis.read(buf, 0, len);
					}catch(java.lang.OutOfMemoryError e){
						return -1;
					}catch(java.io.IOException e){
						return -1;
					}

					this.ptr += read_len;

					return read_len;
				}
			}

			return -1;
		}


		public final int fwrite(byte [] buf , int len) {
			if ( ( FILE.WRITE_MODE == mode ) && ( buf != null ) ) {
				try{
					fos.write( buf, 0, len);
				}catch(java.io.IOException e){
					return -1;
				}

				this.ptr += len;
				this.size += len;

				return len;
			}

			return -1;
		}


		public final int fgetc() {
			if ( FILE.READ_MODE == mode ) {
				int ugc = -1;
				int unsigned = 0;

				if ( ( ugcStack != null ) && ( !ugcStack.isEmpty() ) ) {
					ugc = ((Integer)ugcStack.pop()).intValue();
				} else {
					try{
						ugc = fis.read();
					}catch(java.io.IOException e){
						return -1;
					}
					if ( ugc < 0 ) {
						return STREAM_EOF;
					}
				}
				this.ptr++;
				// End of stream (-1 from read) returns STREAM_EOF above without moving ptr; other
				// bytes come back as 0 to 255.
				unsigned = toUnsigned(ugc);
				return unsigned;
			}

			return -1;
		}


		public final int fputc(int ch) {
			if ( FILE.WRITE_MODE == mode ) {

				try{
					fos.write( (byte)ch );
				}catch(java.io.IOException e){
					return -1;
				}

				this.ptr++;
				this.size++;
				return ch & 0xff;
			}

			return -1;
		}


		public final boolean feof() {
			if ( FILE.READ_MODE == mode ) {
				// In write mode this always reports true.
				if ( this.ptr < this.size ) {
					return false;
				}
			}
			return true;
		}


		/*
		 * バイトストリームを戻す
		 * stackに格納されます
		 */
		public final int ungetc(int c) {
			if ( FILE.READ_MODE == mode ) {
				if ( ugcStack == null ) {
					ugcStack = new java.util.Stack();
				}

				ugcStack.push(new Integer(c));
				// Pushing back moves ptr back so ftell and feof account for the byte. The stack
				// makes repeated pushes come back in reverse order.
				this.ptr--;

				return c;
			}

			return -1;
		}


		/**
		 * ファイルサイズを取得する
		 *
		 * @return	int
		 */
		public final int fsize() {
			return this.size;
		}

	}

}
