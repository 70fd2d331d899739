/*
 * Public string data with size and length counters; they default to null and zero.
 */
package jp.co.fentero.javacommon.Bean;

public class StringTBean {
	public String data; 			/* データ					*/
	public int max;    			/* データサイズ			*/
	public int len;     			/* 格納文字数				*/

}
