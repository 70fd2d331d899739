/*
 * Integer value object under type code 1, holding num. The static Reset reuses a passed object
 * when it already is an integer object, otherwise builds a new one, then resets the base part and
 * stores n; null input is returned unchanged.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectInteger extends T_Object {
	int num;

	T_ObjectInteger() {
		super(1);
		Reset();
	}

	protected T_ObjectInteger(T_ObjectInteger obi) {
		super(obi);
		num = obi.num;
	}

	public DeepCloneable deepClone() {
		return new T_ObjectInteger(this);
	}

	protected void Reset() {
		super.Reset(1);
		num = 0;
	}

	protected static T_Object Reset(T_Object aObj, int n) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectInteger obi;
			try {
				obi = (T_ObjectInteger) obj;
			} catch (ClassCastException ce) {
				obi = new T_ObjectInteger();
				obj = obi;
			}
			obj = Objects.Reset(obj, 1);
			obi.num = n;
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		return 0;
	}

	protected int Get_Num() {
		return num;
	}

	protected T_Object DeepCopy() {
		return new T_ObjectInteger(this);
	}
}
