/*
 * Holds a child count with one XmlChildTBean reference; only code in this package can construct
 * it.
 */
package jp.co.fentero.javacommon.Bean;

public class XmlChildrenTBean {
	int 			num;				/* 子要素数			*/
    XmlChildTBean		data;				/* 子要素情報		*/

    XmlChildrenTBean(){}
}
