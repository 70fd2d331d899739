/*
 * Reference object under type code 9 that records the object number and generation number of
 * another object without resolving it. New builds one with both numbers set, and reports and
 * returns null when allocation fails.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectIndirect extends T_Object implements InterMpdf {
	int ref_obj_num;
	int ref_gen_num;

	private static String className = "T_ObjectIndirect";

	protected void Print() {
		super.Print();
	}

	T_ObjectIndirect() {
		super(9);
		Reset();
	}

	T_ObjectIndirect(T_ObjectIndirect obi) {
		super(obi);
		ref_obj_num = obi.ref_obj_num;
		ref_gen_num = obi.ref_gen_num;
	}

	public DeepCloneable deepClone() {
		return new T_ObjectIndirect(this);
	}

	// /reset
	protected void Reset() {
		super.Reset(9);
		ref_obj_num = 0;
		ref_gen_num = 0;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		return 0;
	}

	// / create new indirect object
	protected static T_Object New(int num, int gen_num) {
		T_ObjectIndirect ret = null;
		try {
			ret = new T_ObjectIndirect();
		} catch (OutOfMemoryError oe) {
			Error.error(0, -1, "cannot allocate memory");
			return null;
		} // catch
		// Both numbers are stored as given, with no range check.
		ret.ref_obj_num = num;
		ret.ref_gen_num = gen_num;
		return ret;
	}
}
