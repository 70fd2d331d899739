/*
 * Boolean value object that keeps its value as an int in val under type code 0, which both the
 * constructor and Reset pass to the base class. The static Reset reuses a passed object of this
 * class or replaces any other subclass with a new one, then sets val; null input is returned
 * unchanged.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectBoolean extends T_Object {
	int val;

	T_ObjectBoolean() {
		super(0);
		Reset();
	}

	protected T_ObjectBoolean(T_ObjectBoolean tob) {
		super(tob);
		val = tob.val;
	}

	public DeepCloneable deepClone() {
		return new T_ObjectBoolean(this);
	}

	protected void Reset() {
		super.Reset(0);
		val = 0;
	}

	protected static T_Object Reset(T_Object aObj, int t_val) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectBoolean objb;
			try {
				objb = (T_ObjectBoolean) obj;
			} catch (ClassCastException ce) {
				objb = new T_ObjectBoolean();
				obj = objb;
			}
			obj = Objects.Reset(obj, 0);
			objb.val = t_val;
		}
		return obj;
	}

	protected int Get_Value() {
		return val;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		return 0;
	}

	protected T_Object DeepCopy() {
		return new T_ObjectBoolean(this);
	}
}
