/*
 * Package-private pair of a choice string and its int value; no constructor sets either field.
 */
package jp.co.fentero.javacommon.Bean;

public class StrValTBean {
	/* 	コマンドラインパラメータ選択文字(1文字)     		*/
	String			string;
	/* 	コマンドラインパラメータ選択文字対応数値 	*/
	int				value;
}
