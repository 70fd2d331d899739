package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Lbase.DeepCloneable;

/**
 * String object, type code 3. Strings shorter than the 64-byte estr buffer are copied into it;
 * longer ones keep the caller's array in str.
 */
class T_ObjectString extends T_Object {
	byte[] str; // string
	int str_size; // length of a string
	byte[] estr; // buffer for storing strings that are smaller than 64

	T_ObjectString() {
		super(3); // string type
		Reset();
	}

	protected T_ObjectString(T_ObjectString obs) {
		super(obs);
		str_size = obs.str_size;
		str = null;
		if (obs.str != null) {
			str = new byte[obs.str.length];
			System.arraycopy(obs.str, 0, str, 0, obs.str.length);
		}
		estr = null;
		if (obs.estr != null) {
			estr = new byte[obs.estr.length];
			System.arraycopy(obs.estr, 0, estr, 0, obs.estr.length);
		}
	}

	public DeepCloneable deepClone() {
		return new T_ObjectString(this);
	}

	protected void Reset() {
		super.Reset(3);
		str = null;
		str_size = 0;
		estr = new byte[64];
	}

	/**
	 * Reuses aObj or substitutes a new string object. For short strings strbuf_size + 1 bytes are
	 * copied, so str_buf must be at least that long.
	 */
	protected static T_Object Reset(T_Object aObj, byte[] str_buf,
			int strbuf_size) {
		T_Object obj = aObj;
		if (obj != null) {
			T_ObjectString obj_str;
			try {
				obj_str = (T_ObjectString) obj;
			} catch (ClassCastException ce) {
				obj_str = new T_ObjectString();
				obj = obj_str;
			}
			obj = Objects.Reset(obj, 3);
			if (str_buf == null || strbuf_size <= 0)
				return obj;
			// string resetting
			if (strbuf_size < obj_str.estr.length) {
				System.arraycopy(str_buf, 0, obj_str.estr, 0, strbuf_size + 1);
			} else
				obj_str.str = str_buf;
			obj_str.str_size = strbuf_size;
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

	// /get string's length
	protected int Get_Length() {
		return str_size;
	}

	// /get the string pointer
	protected byte[] Get_Str() {
		if (str_size < estr.length)
			return estr;
		return str;
	}

	// /set the length; a string that shrinks below the estr size moves its bytes there
	protected int Set_Length(int len) {
		if (str_size >= estr.length && len < estr.length && len > 0 && str != null) {
			System.arraycopy(str, 0, estr, 0, len);
		}
		str_size = len;
		return 0;
	}
}
