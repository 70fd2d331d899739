package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

/**
 * Dictionary object, type code 6: parallel key and value arrays with size slots, of which count
 * are used.
 */
class T_ObjectDictionary extends T_Object implements InterMpdf {
	T_Object[] keys;
	T_Object[] values;
	int size;
	int count;

	private static String className = "T_ObjectDictionary";

	T_ObjectDictionary() {
		super(6);
		Reset();
	}

	T_ObjectDictionary(T_ObjectDictionary objd) {
		super(objd);
		size = objd.size;
		count = objd.count;
		keys = null;
		if (objd.keys != null) {
			keys = new T_Object[objd.keys.length];
			DeepCloneable.deepArrayClone(objd.keys, keys);
		}
		values = null;
		if (objd.values != null) {
			values = new T_Object[objd.values.length];
			DeepCloneable.deepArrayClone(objd.values, values);
		}
	}

	public DeepCloneable deepClone() {
		return new T_ObjectDictionary(this);
	}

	// /reset
	protected void Reset() {
		super.Reset(6);
		keys = null;
		values = null;
		size = count = 0;
	}

	// /destructor
	protected int Delete() {
		// Keys and values are released only when the last reference goes.
		super.Delete();
		if (ref_count > 0 || keys == null)
			return 0;
		for (int i = 0, n = count; n > 0; n--, i++) {
			keys[i].Delete();
			values[i].Delete();
		}
		keys = null;
		values = null;
		return 0;
	}

	// / Add item to a dictionary
	protected int Add(T_Object key, T_Object value) {
		int newsize = -1; // negative value means not doing size increasing
		// check keys and value
		if (key == null || value == null) {
			Error.error(0, -1, "NULL arg given in Dict_add");
			return 1;
		}
		// Duplicate keys are refused with code 4; null arguments give 1.
		if (Lookup(key) != null) {
			Error.error(0, -1, "name already exists in Dict_Add");
			return 4;
		}
		// The first add allocates 32 slots; after that a full table doubles, e.g. from 32 to 64
		// slots when the 33rd pair arrives.
		if (size == 0)
			newsize = 32;
		else if (size <= count)
			newsize = size * 2;
		if (newsize > 0) { // Dictionary size needs re-allocation
			keys = Util.expandTable(keys, size, newsize);
			values = Util.expandTable(values, size, newsize);
			// When growth fails, the whole table is dropped and the dictionary is left empty,
			// returning -1.
			if (keys == null || values == null) {
				keys = null;
				values = null;
				size = count = 0;
				return -1;
			}
			// increase dictionary allocation
			size = newsize;
		}
		// key and value pairs that will be added to a dictionary
		keys[count] = key;
		values[count] = value;
		// increase dictionaly item number
		count++;
		return 0;
	}

	// / find object with name that corresponds to a dictionary object
	protected T_Object Lookup(T_Object key) {
		if (key == null) {
			Error.error(0, -1, "NULL arg given in Dict_lookup");
			return null;
		}
		// Keys must be names (type 4). Both dictionaries (6) and streams (7) can be searched.
		if (key.type != 4 || !(type == 6 || type == 7)) {
			Error.error(0, -1, "arg type mismatch in Dict_lookup");
			return null;
		}
		int i, n;
		// linear search over the unsorted keys
		for (i = 0, n = count; n > 0 && keys[i].Compare(key) != 0; i++, n--)
			;
		// n reaches 0 only when no key matched.
		if (n == 0)
			return null;
		return values[i];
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
		for (i = 0, n = count; n > 0 && keys[i].Compare(name) != 0; i++, n--)
			;
		if (n == 0)
			return null;
		return values[i];
	}

	// /get number of items in a dictionary
	protected int Get_Size() {
		return count;
	}

	// / get dictionary name
	protected T_Object Get_Name(int pos) {

		if (pos >= 0 && pos < count)
			return keys[pos];
		Error.error(0, -1, "invalid pos in Get_Name");
		return null;
	}

	// / get value of dictionary at a given position
	protected T_Object Get_Value(int pos) {

		if (pos >= 0 && pos < count)
			return values[pos];
		Error.error(0, -1, "invalid pos in Get_Value");
		return null;
	}

	// /shares the given dictionary object by increasing its reference count
	protected static T_Object Clone(T_Object obj) {
		T_ObjectDictionary aObj = (T_ObjectDictionary) obj;
		aObj.ref_count++;
		return aObj;
	}
}
