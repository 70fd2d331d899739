/*
 * Base of the object model: every object carries a type code and a reference count that starts at
 * 1, and Delete lowers that count by one. The type-specific accessors here (comparisons, lookups,
 * and size, length, string, number and stream getters) only report an error through Error.error
 * and return -1 or null. Subclasses override the ones that fit their kind, so calling the wrong
 * accessor is reported at run time and the caller gets a -1 or null result.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.DeepCloneable;

class T_Object extends DeepCloneable implements InterMpdf{

	  int type;			          /* Object Type */
	  int ref_count;            /* First Object have 1. */
	  String className="T_Object";
	  /**
	   * With no type given, the code defaults to 10.
	   */
	  protected T_Object()  { type = 10; ref_count = 1; }
	  protected T_Object(int type) { this.type = type; this.ref_count = 1; }
	  protected T_Object(T_Object obj){
		super();
	    type=obj.type;ref_count=obj.ref_count;
	  }
	  /**
	   * Copies only type and ref_count. Subclasses that hold contents override this, as
	   * T_ObjectArray does.
	   */
	  public DeepCloneable deepClone(){
		DeepCloneable dc=new T_Object(this);
		return dc;
	  }


	  /**
	   * Returns the object to a single reference, as after construction, with either the given
	   * type or the default of 10.
	   */
	  protected void Reset(int type) { ref_count=1; this.type=type; }
	  protected void Reset() { ref_count=1; type=10; }
    
	/* object free 関係の定義*/
	
	  protected int Delete() { ref_count --; return 0; }

	  protected int Compare(T_Object obj) {
	    // Callers reaching this base version get -1 and must treat it as no result.
	    Error.error(0,-1,"arg type mismatch in Compare");
	    return -1;
	  }
	  
	  protected int Compare(String str) {
		    Error.error(0,-1,"arg type mismatch in Compare");
		    return -1;
		  }

	  protected T_Object Lookup(T_Object obj) {
	    Error.error(0,-1,"arg type mismatch in Lookup");
	    return null;
	  }
	    protected T_Object Lookup_Str(String str) {
		    Error.error(0,-1,"arg type mismatch in Lookup_Str");
		    return null;
	  }
	    
	    
	  protected T_Stream Get_Stream() {
	    Error.error(0, -1, "arg type mismatch in Get_Stream");
	    return null;
	  }

	  protected int Get_Size() {
	    Error.error(0, -1, "arg type mismatch in Get_Size");
	    return -1;
	  }

	  protected T_Object Get_Object(int i) {
	    Error.error(0, -1, "arg type mismatch in Get_Object");
	    return null;
	  }

	  protected int Get_Length() {
	    Error.error(0, -1, "arg type mismatch in Get_Length");
	    return -1;
	  }

	  protected byte[] Get_Str() {
	    Error.error(0, -1, "arg type mismatch in Get_Str");
	    return null;
	  }

	  protected T_Object Get_Name(int n) {
	    Error.error(0, -1, "invalid pos in Get_Name");
	    return null;
	  }

	  protected T_Object Get_Value(int i) {
	    Error.error(0, -1, "invalid pos in Get_Value");
	    return null;
	  }

	  protected int Get_Num() {
	    Error.error(0, -1, "invalid pos in Get_Num");
	    return -1;
	  }
	  protected double Get_NumDoule(){
		    Error.error(0, -1,
		                                             "invalid pos in Get_Num");
		    return -1;
	  } 

	protected int Get_Value() {
		Error.error(0, -1,
				"invalid value in Get_Value");
		return -1;
	}

	protected int Set_Length(int n) {
	    Error.error(0, -1, "invalid value in Set_Length");
	    return -1;
	  }

	  protected void Print() {}

}
