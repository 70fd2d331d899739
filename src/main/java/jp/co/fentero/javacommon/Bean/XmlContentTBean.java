/*
 * Holds a public type code and UnionTBean data for one piece of content.
 */
package jp.co.fentero.javacommon.Bean;

public class XmlContentTBean {
	public int			type;		/* タイプ		*/
	public UnionTBean	data;		/* データ		*/
}
