/*
 * Holds a child type code paired with its UnionTBean data; both fields keep their defaults.
 */
package jp.co.fentero.javacommon.Bean;

public class XmlChildTBean {
	int 		type;				/* 子要素タイプ		*/
    UnionTBean	data;				/* 子要素データ		*/

    XmlChildTBean(){}
}
