/*
 * Package-private fields for one command-line argument: its label, choice mapping, flag, defaults,
 * and the string or number that was given.
 */
package jp.co.fentero.javacommon.Bean;

public class ParamDefTBean {
	/* 	コマンドライン引数ラベル名 	*/
	String			label;
	/* 	コマンドライン引数選択文字列 	*/
	StrValTBean		stringValue;
	
	int				mustFlag;
	String			defaultString;
	int				defaultNumeric;
	
	/* 	コマンドライン引数で指定された文字列 	*/
	String			stringData;
	/* 	コマンドライン引数で指定された数字  	*/
	int				numericData;
	

}
