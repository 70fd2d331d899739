/*
 * Stream object under type code 7: a dictionary's keys and values plus the decoded data stream.
 * New turns a type-6 dictionary and a raw stream into one, applying the decoders named by its
 * Filter entry with parameters from DecodeParms or DP. Lookup_Str searches the keys linearly, and
 * Delete releases keys, values and the stream once no references remain.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectStream extends T_Object implements InterMpdf {
	T_Object[] keys;
	T_Object[] values;
	int size;
	int count;
	T_Stream str;

	private static String className = "T_ObjectStream";

	T_ObjectStream() {
		super(7);
		Reset();
	}

	T_ObjectStream(T_ObjectStream objs) {
		super(objs);
		size = objs.size;
		count = objs.count;
		str = (T_Stream) objs.str.deepClone();
		keys = null;
		if (objs.keys != null) {
			keys = new T_Object[objs.keys.length];
			DeepCloneable.deepArrayClone(objs.keys, keys);
		}
		values = null;
		if (objs.values != null) {
			values = new T_Object[objs.values.length];
			DeepCloneable.deepArrayClone(objs.values, values);
		}
	}

	public DeepCloneable deepClone() {
		return new T_ObjectStream(this);
	}

	// /reset
	protected void Reset() {
		super.Reset(7);
		keys = null;
		values = null;
		size = count = 0;
		str = null;
	}

	// / create new stream
	protected static T_Object New(T_Object obj, T_Stream stream) {
		T_ObjectDictionary objd = null;
		T_ObjectStream ret = null;
		// check args
		if (obj == null || stream == null) {
			Error.error(0, -1, "null arg in stream new");
			if (obj != null)
				obj.Delete();
			return null;
		}
		if (obj.type == 6) {
			objd = (T_ObjectDictionary) obj;
		} else {
			Error.error(0, -1, "obj not dictionary in stream_new");
			obj.Delete();
			return null;
		}
		try {
			ret = new T_ObjectStream();
		} catch (OutOfMemoryError oe) {
			Error.error(0, -1, "cannot allocate memory");
			obj.Delete();
			return null;
		} // catch
		// The new stream takes over the dictionary's arrays by reference, with the same size and
		// count; the arrays are not copied.
		ret.keys = objd.keys;
		ret.values = objd.values;
		ret.size = objd.size;
		ret.count = objd.count;
		ret.str = null;
		// From here on obj is the new stream, so Lookup_Str searches its keys, and every failure
		// below deletes the stream rather than the dictionary passed in.
		obj = ret;
		T_Object filter = null;
		// look up for the "Filter" keyword
		filter = obj.Lookup_Str("Filter");
		if (filter == null) { // no decoding needed
			ret.str = stream;
		} else if (filter.type == 4) { // exactly one decoder
			T_Object obj2 = null;
			T_Stream helper = null;
			obj2 = obj.Lookup_Str("DecodeParms");
			if (obj2 == null)
				obj2 = obj.Lookup_Str("DP");
			// A single name filter gets one parameter object, taken from DecodeParms or else DP; a
			// null result from decoding aborts with null.
			helper = Objects.Stream_Decode(stream, filter, obj2);
			if (helper == null) {
				obj.Delete();
				return null;
			}
			ret.str = helper;
		} else if (filter.type == 5) { // multiple decoders
			T_Stream helper = stream;
			T_Object all = null;
			int i;
			all = obj.Lookup_Str("DecodeParms"); // look up for DecodeParms
			if (all == null)
				all = obj.Lookup_Str("DP");
			// With several filters, the parameters must be absent or of type 5 too; any other type
			// aborts.
			if (!(all == null || all.type == 5)) {
				Error.error(0, -1,
						"DecodeParms object invalid type in stream_new");
				obj.Delete();
				return null;
			}
			// Decoders are chained in order, each taking the previous output. With two filters,
			// the raw stream passes filter 0 with parameter 0, and that result passes filter 1
			// with parameter 1.
			for (i = 0; i < filter.Get_Size(); i++) {
				T_Object temp = null;
				temp = (all == null) ? null : all.Get_Object(i);
				helper = Objects.Stream_Decode(helper,
						filter.Get_Object(i), temp);
				if (helper == null) {
					obj.Delete();
					return null;
				}
			}
			ret.str = helper;
		} else { // should never be executed
			Error.error(0, -1,
					"filter type object invalid type in stream_new");
			ret.str = stream;
		}
		return obj;
	}

	// /destructor
	protected int Delete() {
		super.Delete();
		// Shared objects and ones already emptied stop here; otherwise every key and value up to
		// count is deleted and the stream is closed.
		if (ref_count > 0 || keys == null)
			return 0;
		for (int i = 0, n = count; n > 0; n--, i++) {
			keys[i].Delete();
			values[i].Delete();
		}
		keys = null;
		values = null;
		if (str != null) {
			str.Close();
			str = null;
		}
		return 0;
	}

	// /get stream
	protected T_Stream Get_Stream() {
		return str;
	}

	// / find a string that coresponds to a name in a dictionary
	protected T_Object Lookup_Str(String name) {
		int i, n;
		// check arguments
		if (name == null) {
			Error.error(0, -1, "NULL arg given in Dict_lookup");
			return null;
		}
		if (!(type == 6 || type == 7)) {
			Error.error(0, -1, "arg type mismatch in Dict_lookup");
			return null;
		}
		// string compare
		for (i = 0, n = count; n > 0
				&& keys[i].Compare(name) != 0; i++, n--) {
		}
		if (n == 0)
			return null;
		return values[i];
	}

	protected void Print() {
		super.Print();
		if (values != null) {
			int size = keys.length;
			StringBuffer s = new StringBuffer();
			s.append("data: ");
			for (int i = 0; i < size; i++) {

				s.append(keys[i]);
				s.append(", ");
			}
		}
		if (values != null) {
			int size = values.length;
			StringBuffer s = new StringBuffer();
			s.append("data: ");
			for (int i = 0; i < size; i++) {
				s.append(values[i]);
				s.append(", ");
			}
		}
		if (str != null) {
		}
	}
}
