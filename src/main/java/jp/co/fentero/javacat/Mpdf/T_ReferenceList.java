/*
 * Holds one reference entry as plain fields (type, use count, set, offset, generation and a
 * T_Object), with a protected getter and setter for each; only the constructor and delete_obj do
 * more than copy a value.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_ReferenceList
{	
	int type;
	int usecount;
	int set;
	int offset;
	int gen;
	T_Object obj;

	protected void set_type(int s) {
		type = s;
	}
	protected void set_usecount(int s) {
		usecount = s;
	}
	protected void set_set(int s) {
		set = s;
	}
	protected void set_offset(int s) {
		offset = s;
	}
	protected void set_gen(int s) {
		gen = s;
	}
	protected void set_obj(T_Object s) {
		obj = s;
	}

	protected int get_type() {
		return type;
	}
	protected int get_usecount() {
		return usecount;
	}
	protected int get_set() {
		return set;
	}
	protected int get_offset() {
		return offset;
	}
	protected int get_gen() {
		return gen;
	}
	protected T_Object get_obj() {
		return obj;
	}

	protected void delete_obj() {
		obj = null;
	}

	public T_ReferenceList() {
		type = 0;
		// obj starts as a new T_Object rather than null, so get_obj returns a non-null value until
		// delete_obj or set_obj(null) clears it.
		obj = new T_Object();		// メンバ変数初期化用
	}
}
