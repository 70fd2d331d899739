/*
 * Holds a name array and its count, which start null and zero.
 */
package jp.co.fentero.javacommon.Bean;

public class InfoTBean {
	public String[]	name;			/* コンテンツ名   */
	public int		num;			/* コンテンツ数   */
	
	public InfoTBean(){
		this.name = null;
		this.num  = 0;
		return;
	}

}
