/*
 * Adds a two-valued int flag, 1 and 0, to InterCommon's constants for implementing classes.
 */
package jp.co.fentero.javacat.Include;

public interface InterMp extends InterCommon{
    
    /** 
     * テキストバッファサイズの、メモリ割り当て上限超え判定
     *    MAX_TEXT_OVER: 超えた
     *    NO_MAX_TEXT_OVER: 超えてない
     */
    public final static int MAX_TEXT_OVER = 1;
    public final static int NO_MAX_TEXT_OVER = 0;
}
