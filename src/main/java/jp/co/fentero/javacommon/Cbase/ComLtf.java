package jp.co.fentero.javacommon.Cbase;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/*
 * <p>Description: This class provide Linux Equivalent functionality</p>
 */
public class ComLtf implements InterBasicCommon{

	/**
	 *	2つの文字列をn byteずつ比較して、同じかを判定
	 *
	 * @param	fstr
	 * @param	sstr
	 * @param	siz
	 *
	 * @return	int
	 */
	public static int strncmpJ(String fstr, String sstr, int siz) {

		// -481 is returned when either string is shorter than siz, and also when siz is zero or
		// less. The comparison is on UTF-16 chars.
		int ret = -481;
		int fsiz = fstr.length();
		int ssiz = sstr.length();

		if ( (fsiz < siz) || (ssiz < siz) ) {
			return ret;
		}

		for ( int i = 0 ; i < siz ; i++ ) {
			ret = fstr.charAt(i) - sstr.charAt(i);
			if ( ret != 0 ) {
				break;
			}
		}

		return ret;
	}


	/**
	 *	指定文字群のいずれかに合致した最後の位置のindex
	 *  文字列が合致しない場合は、0を返す
	 *
	 * @param	fstr
	 * @param	sstr
	 *
	 * @return	int
	 */
	public static int strspnJ(String fstr, String sstr) {

		// Index of the last char of fstr found in sstr. 0 means both no match and a match at index
		// 0; for example "abcab" with "c" gives 2.
		int ret = 0;
		for ( int i = 0 ; i < fstr.length() ; i++ ) {
			for ( int j = 0, s = sstr.length() ; j < s ; j++ ) {
				if ( sstr.charAt(j) == fstr.charAt(i) ) {
					ret = i;
					break;
				}
			}
		}

		return ret;
	}


	/**
	 *	fstr内のsstrが見つかればその部分以降を切り出して返す
	 *	なければnullを返す
	 *
	 * @param	fstr
	 * @param	sstr
	 *
	 * @return	String
	 */
	public static String strstrJ(String fstr, String sstr) {

		String ret = null;

		try{
			// When sstr is absent, indexOf gives -1 and substring throws; that is caught and null
			// is returned. An empty sstr returns all of fstr.
			ret = fstr.substring( fstr.indexOf(sstr) );
		}catch(Exception e){
		}

		return ret;
	}

}
