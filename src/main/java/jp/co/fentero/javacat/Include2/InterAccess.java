/*
 * Adds two int constants, 2 and 66, to InterCommon's.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

//Accessクラス用
public interface InterAccess extends InterCommon	{
	public final static int PROC_FLG	= 2;
	public final static int HEAD_STAN 	= 66;
	
}
