/*
 * Static helpers that do char arithmetic through int and run regex checks on a string's
 * characters. ComVersion uses numCheck while scanning version digits.
 */
package jp.co.fentero.javacommon.Cbase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/*
 * 共通ツール
 */

public class Tools	implements InterBasicCommon
{

	/*------------------------------------------------------------
	  char型の加算、減算(キャスト付き)
	------------------------------------------------------------*/
	public static char charMove( char a, int m, boolean mod )
	{
		int  dest = 0;
		if ( mod == true ) {
			dest = a + m;
		}
		else {
			dest = a - m;
		}
		return (char)dest;
	}


	public static char charMove(  String a, int pos, int m, boolean mod )
	{
		int  dest = 0;
		if ( mod == true ) {
			dest = a.charAt( pos ) + m;
		}
		else {
			dest = a.charAt( pos ) - m;
		}
		return (char)dest;
	}


	public static void safeFree(  int a )
	{
		a = 0;
	}


	public static void safeFree( char a )
	{
		a = 0;
	}


	public static void safeFree(  String a )
	{
		a = null;
	}


	public static void paramCheck( String p, String fn )
	{
	}


	/*------------------------------------------------------------
	  数値チェック
	------------------------------------------------------------*/
	public static boolean numCheck( String a )
	{
		if (a!=null) {
			// Matches any non-empty run of digits, '-' and '.', in any order, so "1.", "-" and
			// "..." all pass although none of them parses as an int. An empty string fails.
			Pattern pattern = Pattern.compile("^[-.0-9]+$");
			Matcher matcher = pattern.matcher(a);
	        return matcher.matches();
		}
		else {
			return false;
		}
	}


	public static boolean numCheckHex( String a )
	{
		if (a!=null) {
			Pattern pattern = Pattern.compile("^[-.0-9a-fA-F]+$");
			Matcher matcher = pattern.matcher(a);
	        return matcher.matches();
		}
		else {
			return false;
		}
	}
}
