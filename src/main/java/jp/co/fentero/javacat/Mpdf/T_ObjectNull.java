/*
 * Null object, type code 8, with no value field; the static Reset only resets the base part and
 * returns null input unchanged.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectNull extends T_Object {
	T_ObjectNull() {
		super(8);
		Reset();
	}

	protected T_ObjectNull(T_ObjectNull obn) {
		super(obn);
	}

	public DeepCloneable deepClone() {
		return new T_ObjectNull(this);
	}

	protected void Reset() {
		super.Reset(8);
	}

	protected static T_Object Reset(T_Object aObj) {
		T_Object obj = aObj;
		if (obj != null) {
			obj = Objects.Reset(obj, 8);
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		return 0;
	}
}
