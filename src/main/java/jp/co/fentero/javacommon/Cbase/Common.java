/*
 * Base class for the common classes, with per-instance state and a debug switch that also sets
 * ComLog's class-wide flag. It also offers static null checks for parameters. The paramCheck
 * overloads differ only in the type of value they test.
 */
package jp.co.fentero.javacommon.Cbase;

import java.util.List;
import java.util.Map;

import jp.co.fentero.javacommon.Bean.FileTBean;
import jp.co.fentero.javacommon.Bean.MemoryTBean;
import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

/*
 * Common基本クラス(コード中の情報をstaticで宣言していないとアプリクラス毎に定義される)
 */
public class Common implements InterBasicCommon {

	/**
	 * Being protected, this constructor can be called only from subclasses or from this package.
	 */
	protected	Common() {}

	private					String			logPassName	= null;
	private					boolean			logPassflg  = true;
	protected				int				errno 		= 0;
	private		 			Map           	timeTable	= null;
	private		 			List   			timeTableKey= null;

	private	static final	String			NULL_COMMENT	= "null !!!!!!!!";

	private						boolean			debugLogFlg		= false;

	/*------------------------------------------------------------
	  デバッグログ出力の指定(ComLog の debug 判定にも反映する)
	------------------------------------------------------------*/
	public void setDebugLogFlg( boolean flg )
	{
		// The instance flag affects only this object. ComLog.bDebugLog is reached through the
		// class name, so the last call on any instance sets it for all.
		debugLogFlg = flg;
		ComLog.bDebugLog = flg;
	}


	/*------------------------------------------------------------
	  パラメータチェック
	------------------------------------------------------------*/
	public static boolean paramCheck( String fn, String p , int flg )
	{
		// Returns false only for a null reference, so an empty string, or an empty array in the
		// next overload, still returns true.
		if ( p == null ) {
			//	ログ用メッセージ
			if ( flg != 0 ) {
				String[] msg = new String[2];
				msg[0] = "Parameter is null in";
				msg[1] = fn;
			}
			return false;
		}
		return true;
	}


	public static boolean paramCheck( String fn, String[] p , int flg )
	{
		if ( p == null ) {
			//	ログ用メッセージ
			if ( flg != 0 ) {
				String[] msg = new String[2];
				msg[0] = "Parameter is null in";
				msg[1] = fn;
			}
			return false;
		}
		return true;
	}


	/*------------------------------------------------------------
	  ファイル構造体のパラメータチェック
	------------------------------------------------------------*/
	public static boolean paramCheck( String fn, FileTBean st, int flg )
	{
		// Checks only that the bean reference is not null; the bean's contents are not inspected.
		if ( st == null ) {
			//	ログ用メッセージ
			if ( flg != 0 ) {
				String[] msg = new String[2];
				msg[0] = "Parameter is null in";
				msg[1] = fn;
			}
			return false;
		}
		return true;
	}


	public static boolean paramCheck( String fn, MemoryTBean st, int flg )
	{
		if ( st == null ) {
			//	ログ用メッセージ
			if ( flg != 0 ) {
				String[] msg = new String[2];
				msg[0] = "Parameter is null in";
				msg[1] = fn;
			}
			return false;
		}
		return true;
	}
}
