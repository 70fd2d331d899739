/*
 * Splits a version string into major and minor ints, and reports a version fixed in code as
 * "1.08". getVersion grows each part one character at a time, using Tools.numCheck and
 * Integer.parseInt to find where the digits stop. The minor part is read only when the major
 * digits are followed by InterCommonChar.DOT. commonGetVersion sends the same fixed string through
 * getVersion.
 */
package jp.co.fentero.javacommon.Cbase;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;
import jp.co.fentero.javacommon.InterFace.InterCommonChar;

/*
 * バージョン情報クラス
 */
public class ComVersion extends Common implements InterBasicCommon {

	private String className = "ComVersion";

	/*------------------------------------------------------------
	  バージョン情報取得
	------------------------------------------------------------*/
	public int[] getVersion( String v )
	{
		String restv="";
		// Both parts start at 0, so a null input, or one with no dot after the major digits, gives
		// 0 for the missing part.
		int[] retvx = new int[2];
		retvx[0] = 0;
		retvx[1] = 0;

		if ( v == null ) { return retvx; }

		StringBuffer retstr = new StringBuffer();
		int  count = 0;
		// Builds retstr one character at a time. When retstr stops being a parsable int, the last
		// character is dropped, the rest of v from that point goes to restv, and count is pushed
		// past the end. For "1.08", "1." passes numCheck but parseInt rejects it, so retstr
		// becomes "1" and restv becomes ".08".
		for ( count = 0; count < v.length(); count++ ) {
			retstr.append( v.charAt( count ) );
			try {
				if ( Tools.numCheck( retstr.toString() ) == false ) {
				    retstr.deleteCharAt( count );
				    restv = v.substring( count );
				    count = v.length();
				}
				else {
				    Integer.parseInt( retstr.toString() );
				}
			}
			catch ( java.lang.NumberFormatException e ) {
				retstr.deleteCharAt( count );
				restv = v.substring( count );
				count = v.length();
			}
		}
		// The input must begin with a digit; otherwise retstr is empty here and parseInt throws
		// NumberFormatException to the caller.
		retvx[0] = Integer.parseInt( retstr.toString() );

		//	マイナー番号
		if ( restv.length() > 0 && restv.charAt(0) == InterCommonChar.DOT ) {
			retstr = new StringBuffer();
			// Runs the same scan after the dot, deleting at count - 1 because index 0 of restv is
			// the dot. ".08" gives "08", which parses as 8, so "1.08" returns {1, 8} and "1.2.3"
			// returns {1, 2}.
			for ( count = 1; count < restv.length(); count++ ) {
				retstr.append( restv.charAt( count ) );
				try {
					if ( Tools.numCheck( retstr.toString() ) == false ) {
				    	retstr.deleteCharAt( count - 1 );
				    	count = restv.length();
					}
					else {
				    	Integer.parseInt( retstr.toString() );
					}
				}
				catch ( java.lang.NumberFormatException e ) {
					retstr.deleteCharAt( count - 1 );
					count = restv.length();
				}
			}
			retvx[1] = Integer.parseInt( retstr.toString() );
		}

		return retvx;
	}

	/*------------------------------------------------------------
	  共通ライブラリバージョン情報取得
	------------------------------------------------------------*/
	public String getCommonVersion()
	{
		return "1.08";
	}

	/*------------------------------------------------------------
	  共通ライブラリのバージョン番号を取得
	------------------------------------------------------------*/
	public int[] commonGetVersion( int a, int b )
	{
		int[] ret = new int[2];

		int[]  verx = this.getVersion( "1.08" );
		int    cv1  = verx[0];
		int    cv2  = verx[1];

		return verx;
	}
}
