/*
 * Real-number object under type code 2, holding a double in num. Like the other value objects, the
 * static Reset keeps a passed object of this class or replaces any other subclass with a new one,
 * then stores n and returns the object to use.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectReal extends T_Object {
	double num; // real number

	T_ObjectReal() {
		super(2);
		Reset();
	}

	protected T_ObjectReal(T_ObjectReal obr) {
		super(obr);
		num = obr.num;
	}

	public DeepCloneable deepClone() {
		return new T_ObjectReal(this);
	}

	protected void Reset() {
		super.Reset(2);
		num = 0;
	}

	protected static T_Object Reset(T_Object aObj, double n) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectReal obr;
			try {
				obr = (T_ObjectReal) obj;
			} catch (ClassCastException ce) {
				obr = new T_ObjectReal();
				obj = obr;
			}
			obj = Objects.Reset(obj, 2);
			obr.num = n;
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		return 0;
	}

	protected double Get_NumDoule() {
		return num;
	}

	protected T_Object DeepCopy() {
		return new T_ObjectReal(this);
	}
}
