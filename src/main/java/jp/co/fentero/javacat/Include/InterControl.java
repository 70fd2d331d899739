/*
 * Supplies string constants to implementing classes: a CMap path segment, a name, and HTML head
 * and body tags, each tag ending in a newline.
 */
package jp.co.fentero.javacat.Include;

/**
 * 定数を保持するインターフェース
 */

public interface InterControl extends InterCommon {
	public final static String ADDRESS_CMAP = "/CMap/";
	public final static String DOCCAT = "doccat";
	public final static String HEAD_START = "<head>\n";
	public final static String HEAD_END = "</head>\n";
	public final static String BODY_START = "<body>\n";
	public final static String BODY_END = "</body>\n";

}
