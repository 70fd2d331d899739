/*
 * Name object under type code 4, storing its bytes in the 1024-byte inline buffer estr when short,
 * or by reference in str otherwise. str_size is one more than the visible text length, as the
 * string Compare expects. Get_Str chooses the buffer by that size, and both Compare methods need
 * equal lengths before any bytes are compared.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectName extends T_Object implements InterMpdf {
	byte[] str; // name
	int str_size; // length of name
	byte[] estr; // buffer for storing names that are smaller than 1024

	T_ObjectName() {
		super(4); // name type
		Reset();
	}

	protected T_ObjectName(T_ObjectName obn) {
		super(obn);
		str_size = obn.str_size;
		str = null;
		if (obn.str != null) {
			str = new byte[obn.str.length];
			System.arraycopy(obn.str, 0, str, 0, obn.str.length);
		}
		estr = null;
		if (obn.estr != null) {
			estr = new byte[obn.estr.length];
			System.arraycopy(obn.estr, 0, estr, 0, obn.estr.length);
		}
	}

	public DeepCloneable deepClone() {
		return new T_ObjectName(this);
	}

	protected void Reset() {
		super.Reset(4);
		str = null;
		str_size = 0;
		estr = new byte[1024];
	}

	protected static T_Object Reset(T_Object aObj, byte[] name_buf,
			int namebuf_size) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectName obn;
			try {
				obn = (T_ObjectName) obj;
			} catch (ClassCastException ce) {
				obn = new T_ObjectName();
				obj = obn;
			}
			// name resetting
			Objects.Reset(obj, 4);
			if (name_buf == null || namebuf_size <= 0)
				return obj;
			// name str resetting
			if (namebuf_size < obn.estr.length) {
				// Copies namebuf_size + 1 bytes, so name_buf must hold one byte past the given
				// size; for example, size 5 copies 6 bytes into estr. Sizes of 1024 and up keep
				// name_buf itself.
				System.arraycopy(name_buf, 0, obn.estr, 0, namebuf_size + 1);
			} else
				obn.str = name_buf;
			obn.str_size = namebuf_size;
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		if (ref_count > 0)
			return 0;
		if (str_size >= estr.length && str != null) {
			str = null;
		}
		return 0;
	}

	// /get the length of a name
	protected int Get_Length() {
		return str_size;
	}

	// /get name string
	protected byte[] Get_Str() {
		if (str_size < estr.length)
			return estr;
		return str;
	}

	protected int Compare(T_Object obj) {
		if (obj == null || this == null) {
			Error.error(0, -1, "NULL arg given in name_compare");
			return 1;
		}
		T_ObjectName a = null, b = null;
		try {
			a = (T_ObjectName) obj;
			b = this;
		} catch (ClassCastException ce) {
			Error.error(0, -1, "arg type mismatch in Compare");
			return -1;
		}
		int alen = a.Get_Length();
		int blen = b.Get_Length();
		// Differing lengths return 4 before any bytes are read, so a nonzero result does not show
		// order.
		if (alen != blen) {
			return 4;
		}
		byte[] astr = a.Get_Str();
		byte[] bstr = b.Get_Str();
		if (astr == null || bstr == null) {
			return 5;
		}
		return Clib.memcmp(astr, 0, bstr, 0, blen);
	}

	protected int Compare(String obj) {
		if (obj == null) {
			Error.error(0, -1, "NULL arg given in name_compare");
			return 1;
		}
		// check the length
		if (obj.length() + 1 != str_size)
			return 4;
		byte[] bstr = Get_Str();
		if (bstr == null)
			return 5;

		return Clib.memcmp(Clib.String2Bytes(obj), 0, bstr, 0, str_size);
	}

	protected T_Object DeepCopy() {
		return new T_ObjectName(this);
	}
}
