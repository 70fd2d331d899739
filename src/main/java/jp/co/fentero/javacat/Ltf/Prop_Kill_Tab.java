/*
 * Pairs a byte array with a length, keeping the caller's array itself.
 */
package jp.co.fentero.javacat.Ltf;

/* 無視するタイトルデータ */
class Prop_Kill_Tab
{
	byte	kt_buf[];	/* CHECK文字列 */
	int		kt_len;				/* 文字列長 */

	/**
	 * len is stored as given and is not checked against b.length.
	 */
	public Prop_Kill_Tab(byte b[], int len){
		kt_buf = b;
		kt_len = len;
	}
}
