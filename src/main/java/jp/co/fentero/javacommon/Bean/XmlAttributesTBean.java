/*
 * Holds an attribute count with one XmlAttrTBean reference, which default to zero and null.
 */
package jp.co.fentero.javacommon.Bean;

public class XmlAttributesTBean {
	int 		num;				/* 属性数				*/
    XmlAttrTBean	data;				/* 属性情報 			*/

    XmlAttributesTBean(){}
}
