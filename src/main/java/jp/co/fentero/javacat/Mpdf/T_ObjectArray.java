/*
 * Growable array object with type code 5 that releases its children once its own reference count
 * drops to zero.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_ObjectArray extends T_Object implements InterMpdf{
	T_Object[] objs;
	int objs_size;
	int objs_count;
	
	T_ObjectArray() {
		super(5);
		Reset();
	}
	
	T_ObjectArray(T_ObjectArray array){
		super(array);
		objs_size=array.objs_size;
		objs_count=array.objs_count;
		
		 objs=null;
		 if(array.objs!=null){
			objs=new T_Object[array.objs.length];
			deepArrayClone(array.objs,objs);
		 }
		
	}

	public DeepCloneable deepClone(){
		DeepCloneable dc=new T_ObjectArray(this);
		return dc;
	}

	
	/**
	 * Leaves a one-slot placeholder with objs_size 0, so the first Append allocates 32 slots.
	 */
	protected void Reset() {
	    super.Reset(5);
	    objs = new T_Object[1];
	    objs[0] = null;
	    objs_size = 0;
	    objs_count = 0;
	  }

	protected int Delete() {
		super.Delete();
		if (ref_count <= 0 && objs != null) {
			int i;
			// Walks back from the last entry and calls Delete on each one, so no entry may be
			// null.
			for (i = objs_count - 1; i >= 0; i--) {
				objs[i].Delete();
			}
			objs = null;
		}
		return 0;
	}

	/**
	 * Grows to 32 slots on first use, then doubles when full: for example, the 33rd append raises
	 * the size from 32 to 64. If expandTable returns null, the contents and counters are dropped
	 * and -1 is returned.
	 */
	protected int Append(T_Object obj) {int new_size = -1;
	  if (objs_size == 0) {
	    new_size = 32;
	  } else if (objs_size <= objs_count) {
	    new_size = objs_size * 2;
	  }

	  if (new_size > 0) {
		  objs=Util.expandTable(objs,objs_size,new_size);
	    if (objs == null) {
	      objs_size = 0;
	      objs_count = 0;
	      return -1;
	    }
	    objs_size = new_size;
	  }

	  objs[objs_count++] = obj;
	  return 0;

	}
	
	protected int Get_Size(){
		return objs_count;
	}
	
	protected T_Object Get_Object(int i)
	{
		if(i < 0 || i >= objs_count){
			Error.error(0, -1, "invalid pos in Array_Get_Object");
			return null;
		}
		return objs[i];
	}
	
	
	/**
	 * Shares the same object and raises its count instead of copying it. The argument must be a
	 * T_ObjectArray, or the cast throws.
	 */
	protected static T_Object Clone(T_Object o){
		T_Object ret=o;
		((T_ObjectArray)ret).ref_count++;
		return ret;
	}
	
}
