/*
 * Plain record of idf, type, str and cp; the full constructor caches str's length, so str must be
 * non-null.
 */
package jp.co.fentero.javacat.Ltf;

class Prop_t {

	int idf         = 0x0;
	int type        = 0x0;
	String str      = null;
	int str_len     = 0x0;
	int cp          = 0x0;

	Prop_t(int idf, int type, String str, int cp) {
		this.idf = idf;
		this.type = type;
		this.str = str;
		this.str_len = str.length();
		this.cp = cp;

	}
	
	Prop_t(){

	}
	
}
