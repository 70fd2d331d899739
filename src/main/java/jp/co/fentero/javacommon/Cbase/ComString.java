package jp.co.fentero.javacommon.Cbase;

import java.io.File;

import jp.co.fentero.javacommon.Bean.StringTBean;
import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

public class ComString extends Common implements InterBasicCommon {
	/**
	 * Each ComString instance keeps its own strData, max and len.
	 */
	private String strData = "";
	private int max = 0;
	private int len = 0;
	private static final int LINE_LEN = 1024;
	private static String string = "";
	private static int detail = 0;
	private static String className = "ComString";

	/**
	 * ComStringの初期化
	 * strData、max、lenの各メンバ変数を初期化
	 * @return 正常=0/異常=-4
	 */
	public int init() {
		// init() sets strData to null, so a second call returns -4.
		if (strData == null)
			return -4;
		if (!paramCheck("stringInit", string, (int)detail))
			return -4;	//パラメータチェック

		strData = null;
		max = 0;
		len = 0;
		return 0;
	}
	
	/**
	 * ComStringに渡された文字列を格納する
	 * strData：渡された文字列が設定される
	 * max、len：設定された文字列の長さ
	 * @param str_data 文字列
	 * @return 正常=0/異常=-4
	 */
	public int init(String str_data) {
		if (!paramCheck("stringInit", string, (int)detail))
			return -4;	//パラメータチェック
		
		strData = str_data;
		// len and max both take the string length, leaving no spare capacity.
		len = str_data.length();
		max = str_data.length();
		return 0;
	}

	/**
	 * 文字列を設定
	 * @return 正常終了=0/異常終了=-4
	 */
	public int setstrData(StringTBean s_data, String str) {
		if (!paramCheck("stringInit", string, (int)detail))
			return -4;	//パラメータチェック

		// Writes the bean's data but sets this instance's len and max; strData is untouched.
		s_data.data = str;
		len = str.length();
		max = str.length();
		return 0;
	}

	/**
	 * strData 文字列データを取得
	 * @return strDataの内容 / エラー：-4
	 */
	public String getstrData() {
		// On a failed check the error code comes back as the text "-4".
		if (!paramCheck("stringInit", string, (int)detail))
			return String.valueOf(-4);	//パラメータチェック

		return strData;
	}

	/**
	 * 文字列記憶領域を指定されたサイズずつ再確保する
	 * 実際に確保するサイズはLINE_LEN単位で増加する(最小増加単位)
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int reallocString(StringTBean s_data, int addSize) {
		StringBuffer tmpStr = new StringBuffer();
		int endLen;

		if (!paramCheck("realloc_string", string, (int)detail))
			return -4;	//パラメータチェック

		if (addSize <= 0) {
			String[] msg = {"Add size(", String.valueOf(addSize), ") is invalid"};
			return -4;
		}

		//最小増加単位で、最大増加許容を保つ
		if (addSize % LINE_LEN != 0) {
			addSize += LINE_LEN - (addSize % LINE_LEN);
		}

		//残りブロック容量を算出
		endLen = max + addSize - s_data.data.length();

		tmpStr.append(s_data.data);

		for(int i=0; i<endLen; i++) {
			tmpStr.append(' ');
		}

		if (tmpStr != null) {
			//データを適切に置き換え
			s_data.data = tmpStr.toString();
		} else {
			//以前確保済みの領域 + 一行
			int err = max + addSize;
			String[] msg = { "Can't alloc " +  err + " bytes" };
			return -2;
		}

		//望みどおりのブロックサイズを持つ
		max += addSize;

		return 0;
	}

	/**
	 * ファイルから文字列を読み込む<br>
	 * keepEolが0以外の場合は改行コードを取り除く
	 * @return 読み込んだバイト数
	 */
	public int stringRead(StringTBean buffer, File fp, int keepEol) {
		int ret;
		int startLen = 0;
		char[] tmpStr = null;
		boolean loop;
		int i;

		if ( string == null ) {
			return -4;	//領域未確保State
		}
		if ( !paramCheck("stringRead", string, (int)detail) )
			return -4;	//パラメータチェック

		// len is reset, while startLen accumulates strData.length() on each pass.
		len = 0;

		if ( strData == null ) {
			//確保済みが無い場合
			max = 0;
			ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
			if ( ret != 0 )
				return ret;	//領域確保Error
			strData = buffer.data;
		}

		loop = true;

		while ( loop == true) {
			tmpStr = new char[strData.length()];

			if ( max < LINE_LEN ) {
				//次回に文字が入る余裕が無い場合
				ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
				if ( ret != 0 )
					return ret;	//領域確保Error
			}

			tmpStr[0] = Tools.charMove(strData.charAt(0), 0, true);

			//ファイル終了判定

			if(!fp.canRead()) {
				// An unreadable file ends the read with the total so far.
				return startLen;
			}else {
				len = strData.length();
				startLen += len;
			}

			//改行判定
			for(i=0; i<strData.length(); i++) {
				tmpStr[i] = Tools.charMove(strData.charAt(i), len-1, true);

				if(tmpStr[i] == '\n') {
					if(keepEol != 0) {
						//改行コードを省いた記憶領域の移し替え
						do {
							if(tmpStr[i] != '\n' && tmpStr[i] != '\r'){
								break;
							}
							if (i > 0)
								tmpStr[i-1] = '\0';
							len--;
						}while(len != 0);
					}
					// The first '\n' ends the loop.
					loop = false;
					break;
				}
			}
			loop = false;


		}

		return startLen;
	}

	/**
	 * 文字列作成
	 * strDataメンバ変数にstrで指定された文字列に設定する
	 * @param str 設定文字列
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringSet(StringTBean buffer, String str) {
		int ret;
		int len;

		if (!paramCheck("stringSet", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringSet", strData, (int)detail))
			return -4;	//パラメータチェック

		len = str.length();

		// The request is len - max + 1. With max 1024 and len 1500 it asks for 477, rounded to
		// 1024, so max becomes 2048. With len equal to max it asks for 1, rounded to
		// 1024.
		if (len >= max) {
			//*null文字分を考慮
			ret = reallocString(buffer, len - max + 1);
			if ( ret != 0 )
				return ret;	//領域確保Error
		}

		this.len = len;
		strData = str;

		return 0;
	}

	/**
	 * 文字列作成
	 * strDataメンバ変数にstrで指定された文字列をelemMax長に設定する
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringNset(StringTBean buffer, String str, int elemMax) {
		int ret;

		// A string no longer than the current len goes through stringSet.
		if (str.length() <= len) {
			return stringSet(buffer, str);
		}

		if (elemMax >= max) {
			ret = reallocString(buffer, elemMax - max + 1);
			if ( ret != 0 )
				return ret;	//領域確保Error
		}

		// len becomes elemMax, not the string length, and strData gets a trailing '\0'.
		len = elemMax;
		strData = str + "\0";

		return 0;
	}

	/**
	 * 文字配列の文字を残らず設定する
	 * strDataメンバ変数にstr[]が設定される
	 * @param str 設定文字配列
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringMiniset(StringTBean buffer, char[] str) {
		StringBuffer tmpStr = null;
		String[] msg;

		if (!paramCheck("stringMiniset", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringMiniset", strData, (int)detail))
			return -4;	//パラメータチェック
		
		int slen = -1;
		
		if(str != null) {
			slen = str.length;
		}
		
		// Copies only when capacity exceeds the array length; a null array takes the other branch.
		if ( (max > slen) && (slen != -1) ) {
			//strDataの記憶領域が、記憶させる文字列の長さより大きい場合
			tmpStr = new StringBuffer(slen);

			for (int i = 0; i < slen; i++) {
				tmpStr.append(str[i]);
			}

			strData = tmpStr.toString();
			buffer.data = strData;

			len = slen;
		} else {
			//ヌルポインタの場合
			if (buffer.data == null) {
				strData = null;
	
				msg = new String[3];
				StringBuffer tmpStr2 = new StringBuffer();
				for(int i=0; i<str.length; i++) {
					tmpStr2.append(str[i]);
				}
				buffer.data = tmpStr2.toString();
	
				msg[0] = "Can't strdup(";
				msg[1] = buffer.data;
				msg[2] = ")";
	
				stringFset(buffer, msg, false);
				return -2;
			}
			// The bean takes its own copy of str with its len and max; strData and the counters
			// stay as they were.
			buffer.data = new String(str);
			buffer.len = slen;
			buffer.max = slen + 1;
		}
		return 0;
	}

	/**
	 * 文字列を残らず設定する
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringFset(StringTBean buffer, String[] strs, boolean assertDisable) {
		int ret = 0;
		boolean loop;

		// With assertDisable true, both parameter checks are skipped.
		if ( !assertDisable ) {
			if (!paramCheck("setFstring", buffer.data, (int)detail))
				return -4;	//パラメータチェック
			if (!paramCheck("setFstring", strs, (int)detail))
				return -4;	//パラメータチェック
		}

		// A null buffer first gets one LINE_LEN block.
		if (buffer.data == null) {
			buffer.data = "";
			max = 0;
			ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
			if (ret != 0) {
				return ret;	//領域確保Error
			}
		}

		loop = true;
		while ( loop ) {
			if (len < max) {
				break;
			}

			if (len >= max) {
				//領域不足時のRealloc処理
				ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
			}

			if (ret != 0) {
				break;	//領域確保Error
			}
		}
		return ret;
	}

	/**
	 * 数値を文字型に格納する
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringVset(StringTBean buffer, int value) {
		int ret = 0;
		boolean loop;

		if (!paramCheck("stringVset", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringVset", String.valueOf(value), (int)detail))
			return -4;	//パラメータチェック

		if (strData == null) {
			max = 0;
			ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
			if (ret != 0) {
				return ret;	//領域確保Error
			}
		}

		loop = true;

		while (loop) {
			len = String.valueOf(value).length();
			if (len < max) {
				break;
			}

			if (len >= max) {
				ret = reallocString(buffer, LINE_LEN);	//基本サイズの文字列ブロックを確保
			}

			if (ret != 0) {
				break;	//領域確保Error
			}
		}
		if (ret == 0) {
			strData = String.valueOf(value);
		}
		return ret;
	}

	/**
	 * 文字型の記憶領域を拡張する
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringExpand(StringTBean buffer, int newMax) {
		int strLen;
		StringBuffer str = new StringBuffer();

		if (!paramCheck("stringExpand", string, (int)detail))
			return -4;	//パラメータチェック
		if (newMax < 0)
			return -4;	//パラメータチェック

		// Compares with max and records the new size in buffer.max and max.
		if (max < newMax) {
			strLen = newMax;
			// Rounds up to LINE_LEN: newMax 1025 gives 2048 chars of data.
			if ((strLen % LINE_LEN) != 0) {
				strLen += LINE_LEN - (strLen % LINE_LEN);
			}

			//前回分の文字列をそのままコピー
			str = new StringBuffer();
			str.append(buffer.data);

			//新しい記憶領域の分を空白で埋める
			for(int i=0; i<strLen-buffer.data.length(); i++) {
				str.append(' ');
			}
			// -2 only when the result is empty.
			if (str.toString().length() <= 0) {
				return -2;
			}

			buffer.data = str.toString();

			buffer.max = strLen;
			max = strLen;
		}
		return 0;
	}

	/**
	 * 文字列を連結する 
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringConcat(StringTBean buffer, String str) {
		int ret = 0;
		int append;

		if (!paramCheck("stringConcat", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringConcat", String.valueOf(str), (int)detail))
			return -4;	//パラメータチェック

		append = str.length();

		if (len + append >= max) {
			//*nullを考慮
			ret = reallocString(buffer, len + append - max + 1);
			if ( ret != 0 )
				return ret;
		}

		StringBuffer sb = new StringBuffer();
		
		// str is inserted at position len, and the padding after it is kept behind it.
		if(len < buffer.data.length()){
			String before = buffer.data.substring(0, len);
			String last = buffer.data.substring(len);
			sb.append(before);
			sb.append(str);
			sb.append(last);
		}else {
			sb.append(buffer.data);
			sb.append(str);
		}

		buffer.data = sb.toString();
		len += append;

		return 0;
	}

	/**
	 * 文字列を連結する
	 * @return 正常=0/異常=-4
	 */
	public int stringNconcat(StringTBean buffer, char[] str, int append) {
		int i;
		int ret = 0;

		if (!paramCheck("stringConcat", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringConcat", String.copyValueOf(str), (int)detail))
			return -4;	//パラメータチェック
		if (append <= 0)
			return -4;	//パラメータチェック

		// Grows max to fit, keeping the text as it is. At most append chars are copied, fewer when
		// str is shorter, and len advances by the number copied.
		if (len + append >= max) {
			if (ret != 0) {
				return ret;
			}
			max = len + append + 1;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(buffer.data);

		for(i=0; i<append; i++) {
			if(i<str.length) {
				sb.append((char)str[i]);
			}
		}

		buffer.data = sb.toString();
		len += Math.min(append, str.length);

		return 0;
	}

	/**
	 * 指定された値を開いた領域にセットする
	 * @return 正常=0/異常=-4/エラー=-2
	 */
	public int stringNconcat(StringTBean buffer, byte str, int append) {
		int ret = 0;

		if (!paramCheck("stringConcat", string, (int)detail))
			return -4;	//パラメータチェック
		if (!paramCheck("stringConcat", String.valueOf(str), (int)detail))
			return -4;	//パラメータチェック
		if (append <= 0)
			return -4;	//パラメータチェック

		if (len + append >= max) {
			//*nullを含む
			ret = reallocString(buffer, len + append - max + 1);
			if (ret != 0) {
				return ret;
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append(buffer.data);
		// The byte is cast to char, so the value is added as a character: 65
		// becomes "A", followed by '\0'.
		sb.append((char) (str & 0xff));
		sb.append("\0");

		buffer.data = sb.toString();

		return 0;
	}
}
