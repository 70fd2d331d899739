/*
 * Holds a single char with size and length counters; the constructor sets a space and two zeros.
 */
package jp.co.fentero.javacommon.Bean;

public class charTBean {
	public char data; 			/* データ					*/
	public int max;    			/* データサイズ			*/
	public int len;     			/* 格納文字数				*/

	/**
	 * コンストラクタ
	 */
	public charTBean(){
		/* メンバーの初期値を設定 */
		this.data = ' ';
		this.max = 0;
		this.len = 0;
		return;
	}

}
