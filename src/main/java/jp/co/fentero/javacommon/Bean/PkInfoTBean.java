/*
 * Holds a name array and a count, which start null and zero, as in InfoTBean.
 */
package jp.co.fentero.javacommon.Bean;

public class PkInfoTBean {
	public	String[] 			name;
	public	int		num;
	
	public PkInfoTBean(){
		this.name = null;
		this.num = 0;
		return;
	}
		
}
