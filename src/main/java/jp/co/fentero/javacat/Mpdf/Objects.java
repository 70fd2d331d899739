package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;
import java.util.Arrays;

/*
 * dhkpdf_objects
 * 
 * [Description]
 * This class generates, frees relative objects to objects kind.
 *
 */
public class Objects implements InterMpdf {
  private static String className = "Objects";
  /**
   * Only static helpers are offered, and no instance is ever made.
   */
  private Objects() {
  }
  /* Dhkpdf_Object_New(int type);
   * Create the variables of Object data type.
   * EXIT
   *	return NULL: if there is no more available space.
   */
  public static T_Object New(int type) {
    T_Object obj = null;
    try {
      switch (type) {
      case DHKPDF_OBJECT_BOOLEAN:
        obj = new T_ObjectBoolean();
        break;
      case DHKPDF_OBJECT_INTEGER:
        obj = new T_ObjectInteger();
        break;
      case DHKPDF_OBJECT_REAL:
        obj = new T_ObjectReal();
        break;
      case DHKPDF_OBJECT_STRING:
        obj = new T_ObjectString();
        break;
      case DHKPDF_OBJECT_NAME:
        obj = new T_ObjectName();
        break;
      case DHKPDF_OBJECT_ARRAY:
        obj = new T_ObjectArray();
        break;
      case DHKPDF_OBJECT_DICTIONARY:
        obj = new T_ObjectDictionary();
        break;
      case DHKPDF_OBJECT_STREAM:
        obj = new T_ObjectStream();
        break;
      case DHKPDF_OBJECT_NULL:
        obj = new T_ObjectNull();
        break;
      case DHKPDF_OBJECT_INDIRECT:
        obj = new T_ObjectIndirect();
        break;
      case DHKPDF_OBJECT_COMMAND:
        obj = new T_ObjectCommand();
        break;
      // An unknown type still yields a plain T_Object, so null from this method means only that
      // memory ran out.
      default:
        obj = new T_Object();
        break;
      }
      return obj;
    }
    catch (OutOfMemoryError e) {
      return null;
    }
  }
  /* Dhkpdf_Object_Reset(T_Object obj, int type)
   * Change the object data type.
   */
  public static T_Object Reset(T_Object obj, int type) {
    // The returned object must replace the caller's reference. When the type differs, a fresh
    // object of the new type is made, and the old one is left as it was.
    if (obj != null) { /*  if there is an available area */
      if (obj.type != type) {
        obj = New(type);
      }
      // The clearing and the reference count of 1 apply to whichever object is returned, so a
      // reset object behaves as a newly made one.
      obj.Reset();
      /* obj is ready */
      obj.type = type;
      obj.ref_count = 1;
    }
    return obj;
  }
  /* Dhkpdf_Object_Type_String(T_Object obj)
   * Return a char data type with the data
   * type of variable Object.
   */
  public static String Type_String(T_Object obj) {
    String types = null;
    // A null argument yields a message string rather than null, so the result can always be
    // printed.
    if (obj == null) {
      return new String("Objects.Type_String(): null argument is provided.");
    }
    switch (obj.type) {
    case DHKPDF_OBJECT_ARRAY:
      types = new String("Dhkpdf_Object_Array");
      break;
    case DHKPDF_OBJECT_BOOLEAN:
      types = new String("Dhkpdf_Object_Boolean");
      break;
    case DHKPDF_OBJECT_COMMAND:
      types = new String("Dhkpdf_Object_Command");
      break;
    case DHKPDF_OBJECT_DICTIONARY:
      types = new String("Dhkpdf_Object_Dictionary");
      break;
    case DHKPDF_OBJECT_INTEGER:
      types = new String("Dhkpdf_Object_Integer");
      break;
    case DHKPDF_OBJECT_INDIRECT:
      types = new String("Dhkpdf_Object_Indirect");
      break;
    case DHKPDF_OBJECT_NAME:
      types = new String("Dhkpdf_Object_Name");
      break;
    case DHKPDF_OBJECT_NULL:
      types = new String("Dhkpdf_Object_Null");
      break;
    case DHKPDF_OBJECT_REAL:
      types = new String("Dhkpdf_Object_Real");
      break;
    case DHKPDF_OBJECT_STRING:
      types = new String("Dhkpdf_Object_String");
      break;
    case DHKPDF_OBJECT_STREAM:
      types = new String("Dhkpdf_Object_Stream");
      break;
    default:
      types = new String("Dhkpdf_Object_Unknown");
      break;
    }
    return types;
  }
  /* Dhkpdf_Object_Delete(T_Object obj)
   * Return zero, if the object is successfully removed.
   * Otherwise, return non-zero value.
   */
  public static int delete(T_Object obj) {
    int tmp = 0;
    T_Object temp;
    // A null argument is reported as error 5 and returns 1. Otherwise the result is the type's
    // Delete result, or 0.
    if (obj == null) {
      Error.error(5, -1,
          "null arg in Object_Delete");
      return 1;
    }
    temp = obj;
    // Strings, names, commands and containers use their own Delete. Every other type only loses
    // one reference.
    switch (obj.type) {
    case DHKPDF_OBJECT_ARRAY:
      tmp = temp.Delete();
      break;
    case DHKPDF_OBJECT_DICTIONARY:
      tmp = temp.Delete();
      break;
    case DHKPDF_OBJECT_STREAM:
      tmp = temp.Delete();
      break;
    case DHKPDF_OBJECT_STRING:
      tmp = temp.Delete();
      break;
    case DHKPDF_OBJECT_NAME:
      tmp = temp.Delete();
      break;
    case DHKPDF_OBJECT_COMMAND:
      tmp = temp.Delete();
      break;
    default: /* basic_object */
      obj.ref_count--;
      if (obj.ref_count <= 0) {
        temp = null;
      }
      break;
    }
    return tmp;
  }
  /* Dhkpdf_Object_Integer_New(int num)
   * Stores integer data to a variable of
   * Dhkpdf_Object data type.
   * ERROR
   * return NULL if the variable of Dhkpdf_Object
   * data type has no available data area.
   */
  public static T_Object objectIntegerNew(int num) {
    T_Object obj;
    T_Object ret;
    if (null == (ret = New(DHKPDF_OBJECT_INTEGER))) {
      return null;
    }
    obj = (T_ObjectInteger) ret;
    if (obj == null) {
      return null;
    }
    ((T_ObjectInteger)obj).num = num;
    return ret;
  }
  /* Dhkpdf_Object_Integer_Reset(T_Object obj, int num)
   * Stores integer data to the memory area of obj.
   * RETURN:
   * Dhkpdf_Object if the integer is successfully saved.
   * Otherwise, return NULL.
   */
  public static T_Object objectIntegerReset(T_Object obj, int num) {
    T_Object int_obj;
    if (obj == null) {
      return null;
    }
    int_obj = Reset(obj, DHKPDF_OBJECT_INTEGER);
    ((T_ObjectInteger)int_obj).num = num;
    return int_obj;
  }
  /* Dhkpdf_Object_Integer_Return_Data(Dhkpdf_Object obj)
   * Returns the data found in the object that has
   * the integer data type.
   * ERROR
   * return -1: if obj is NULL, or if the data type of obj
   *            is not integer type.
   */
  public static int objectIntegerGetNum(T_Object obj) {
    // -1 is both the error result and a valid stored number. Callers that must tell them apart
    // check the type first.
    if( obj == null )
      return -1;
    if( obj.type == DHKPDF_OBJECT_INTEGER) {
    }
    else {
      return -1;
    }
    return ((T_ObjectInteger)obj).num;
  }
  /* Dhkpdf_Object_Real_New(double num)
   * Stores real the data to a variable of
   * Dhkpdf_Object data
   * RETURN:
   *	Pointer to the variable of Object data type
   *	if the real the data is successfully saved.
   * ERROR
   * return NULL: if there is no available place to
   *              arrange the real the data.
   *
   */
  public static T_Object objectRealNew(double num) {
    T_Object ret;
    if (null == (ret = New(DHKPDF_OBJECT_REAL))) { /* if there is no available place to arrange the real the data */
      return null;
    }
    ((T_ObjectReal)ret).num = num;
    return ret;
  }
  /* Dhkpdf_Object_Real_Reset(T_Object obj, double num)
   * Stores real data to the memory area of obj.
   */
  public static T_Object objectRealReset(T_Object obj, double num) {
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_REAL);
    ((T_ObjectReal)obj).num = num;
    return obj;
  }
  /* Dhkpdf_Object_Boolean_Return_Data(struct dhkpdf_object_basic_object *obj)
   * returns the boolean data found in object.
   */
  public static int objectBooleanGetValue(T_Object obj) {
    // Only null is checked. Any other argument must be a boolean object, or the cast fails.
    if( obj == null )
      return -1;
    return ((T_ObjectBoolean)obj).val;
  }
  /* Dhkpdf_Object_Real_Return_Data(struct dhkpdf_object_basic_object *obj)
   * is the static function to return the real data found in the variable obj.
   * if there is no data to be returned, return -1.
   */
  public static double objectRealGetNum(T_Object obj) {
    // Only null is checked. Any other argument must be a real object, or the cast fails, and a
    // stored -1.0 looks like the error result.
    if (obj == null) {
      return -1.;
    }
    return ((T_ObjectReal)obj).num;
  }
  /* Dhkpdf_Object_Boolean_New(int val)
   * Stores the boolean data to a variable of
   * Dhkpdf_Object data type.
   * RETURN:
   *	Pointer to the variable of Dhkpdf_Object data type
   *	if the boolean the data is successfully saved.
   * ERROR:
   *	NULL
   * REMARKS:
   *	the function to store the data of the object.
   */
  public static T_Object objectBooleanNew(int val) {
    T_Object ret;
    if (null == (ret = New(DHKPDF_OBJECT_BOOLEAN))) { /* if there is no available place to arrange the boolean data */
      return null;
    }
    ((T_ObjectBoolean)ret).val = val;
    return ret;
  }
  /* Dhkpdf_Object_Boolean_Reset(T_Object obj, int val)
   * Stores the boolean data to the memory area of Object.
   * RETURN:
   *	Pointer to the variable of Dhkpdf_Object data type
   *	if the boolean data is successfully saved.
   * ERROR:
   *	NULL
   * REMARKS:
   *	The function to store the data to the memory area of obj.
   */
  public static T_Object objectBooleanReset(T_Object obj, int val) {
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_BOOLEAN);
    ((T_ObjectBoolean)obj).val = val;
    return obj;
  }
  /* Dhkpdf_Object_Null_New()
   * Create a variable with NULL data.
   */
  public static T_Object objectNullNew() {
    T_Object ret;
    if (null == (ret = New(DHKPDF_OBJECT_NULL))) { /* if there is no available place to arrange the null data */
      return null;
    }
    return ret;
  }
  /* Dhkpdf_Object_Null_Reset(Dhkpdf_Object obj)
   * Reset the variable obj.
   */
  public static T_Object objectNullReset(T_Object obj) {
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_NULL);
    return obj;
  }
  /* Dhkpdf_Object_String_New(char *str, int str_size)
   * stores the string and the length of the string associated with the object.
   */
  public static T_Object objectStringNew(String str, int str_size) {
    T_Object obj;
    T_ObjectString string_obj;
    T_Object ret;
    // A null string, or a size of zero or less, returns null before any object is made.
    if (str == null || str_size <= 0) { /* invalid request */
      return null;
    }
    if (null == (ret = New(DHKPDF_OBJECT_STRING))) { /* if there is no available place to arrange the string data */
      return null;
    }
    obj = ((T_ObjectString)ret);
    string_obj = (T_ObjectString) obj;
    // Bytes go to estr only when str_size is below the length of estr, and otherwise to str. Every
    // reader, delete and clear repeats this test, so str_size alone decides which buffer is live.
    // For example, with an 8-byte estr a size of 7 selects estr and a size of 8 selects str.
    if (str_size < string_obj.estr.length) {
      // str_size comes from the caller and is not checked against the byte count, which getBytes
      // produces with the platform default charset.
      string_obj.estr = Arrays.copyOf(str.getBytes(), string_obj.estr.length);
    } else {
      string_obj.str = str.getBytes();
    }
    string_obj.str_size = str_size;
    return ret;
  }
  /* Dhkpdf_Object_String_Reset(T_Object obj, char *str, short str_size)
   * stores the string and the length of the string associated with the object.
   */
  public static T_Object objectStringReset(T_Object obj, String str,
      int str_size) {
    T_ObjectString string_obj;
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_STRING);
    string_obj = (T_ObjectString) obj;
    // After the reset, a null string or a non-positive size returns obj without storing bytes.
    if (str == null || str_size <= 0) { /* invalid request */
      return obj;
    }
    if (str_size < string_obj.estr.length) {
      string_obj.estr = Arrays.copyOf(str.getBytes(), string_obj.estr.length);
    } else { /* there are no enough space to store the string, then alloc new space */
      string_obj.str = str.getBytes();
    }
    string_obj.str_size = str_size;
    return obj;
  }
  /* Dhkpdf_Object_String_Delete(T_Object obj)
   * Discard a string object from memory.
   * Return Value:
   *  0: normal termination
   *  1: error, the object was NULL
   */
  public static int objectStringDelete(T_Object obj) {
    T_ObjectString obj_string;
    if (obj == null) {
      return 1;
    }
    obj_string = (T_ObjectString) obj;
    obj.ref_count--;
    if (obj.ref_count <= 0) { /* we free this data, if there is no refference */
      // The bytes are dropped only when str is the live buffer. A string kept in estr keeps its
      // bytes.
      if (obj_string.str_size < obj_string.estr.length
          || obj_string.str == null) {
      } else {
        obj_string.str = null;
      }
      obj_string = null;
    }
    return 0;
  }
  /* Dhkpdf_Object_String_Return_Str(Object temp)
   * Return the string associated with the object to the calling routine.
   */
  public static byte[] objectStringGetStr(T_Object obj) {
    T_ObjectString obj_string;
    if (obj == null) {
      return null;
    }
    if (obj.type != DHKPDF_OBJECT_STRING) {
      return null;
    }
    obj_string = (T_ObjectString) obj;
    if (obj_string.str_size < obj_string.estr.length) {
      return obj_string.estr;
    } else {
      return obj_string.str;
    }
  }
  /* Dhkpdf_Object_String_Return_Length(Object temp)
   * return the length of the string associated with the internal structure of this valiable.
   * ERROR
   *  return 1: obj variable was a null valiable.
   *  return 2: the type of the obj was not a string type.
   */
  public static int objectStringGetLength(T_Object obj) {
    // The error codes 1 and 2 are also valid lengths, so check the type before trusting the
    // result.
    if (obj == null) {
      return 1;
    }
    if (obj.type != DHKPDF_OBJECT_STRING) {
      return 2;
    }
    return ((T_ObjectString)obj).str_size;
  }
  /* Dhkpdf_Object_String_Set_Size(T_Object obj, int size)
   * sets the length of the string "str_size" in the obj.
   * it does not care about the realocatoin of the space about the "str".
   */
  public static int objectStringSetLength(T_Object obj, int size) {
    // Moving the size across the length of estr switches which buffer the readers return, and no
    // bytes are moved.
    if (obj == null) {
      return 1;
    }
    if (obj.type != DHKPDF_OBJECT_STRING) {
      return 2;
    }
    ((T_ObjectString)obj).str_size = size;
    return 0;
  }
  /* Dhkpdf_Object_Name_New(char *str, int str_size)
   * Returns a pointer to a variable with a Dhkpdf_Object data type.
   * ERROR
   * return NULL: if there is no available memory area to store
   *              the variable of Dhkpdf_Object data type.
   */
  public static T_Object objectNameNew(String str, int str_size) {
    T_Object ret;
    T_ObjectName name_obj;
    T_Object obj;
    if (str == null || str_size <= 0) { /* invalid request */
      return null;
    }
    if (null == (ret = New(DHKPDF_OBJECT_NAME))) { /* if there is no available place to arrange the string data */
      return null;
    }
    obj = ret;
    name_obj = (T_ObjectName) obj;
    // The same buffer choice as for strings applies: estr when str_size is below its length,
    // otherwise str.
    if (str_size < name_obj.estr.length) {
      name_obj.estr = Arrays.copyOf(str.getBytes(), name_obj.estr.length);
    } else {
      name_obj.str = str.getBytes();
    }
    name_obj.str_size = str_size;
    return ret;
  }
  /* Dhkpdf_Object_Name_Reset(T_Object obj, char *str, int str_size)
   * stores the string(object name).
   */
  public static T_Object objectNameReset(T_Object obj, String str,
      int str_size) {
    T_ObjectName name_obj;
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_NAME);
    name_obj = (T_ObjectName) obj;
    // After the reset, a null string or a non-positive size returns obj without storing bytes.
    if (str == null || str_size <= 0) { /* invalid request */
      return obj;
    }
    if (str_size < name_obj.estr.length) {
      name_obj.estr = Arrays.copyOf(str.getBytes(), name_obj.estr.length);
    } else {
      name_obj.str = str.getBytes();
    }
    name_obj.str_size = str_size;
    return obj;
  }
  /* Dhkpdf_Object_Name_Delete(T_Object obj)
   * Discard a name object from memory.
   */
  public static int objectNameDelete(T_Object obj) {
    T_ObjectName obj_name;
    if (obj == null) {
      return 1;
    }
    obj_name = (T_ObjectName) obj;
    obj.ref_count--;
    if (obj.ref_count <= 0) { /* if there is no reference of this data, then free it */
      // The bytes are dropped only when str is the live buffer. A name kept in estr keeps its
      // bytes.
      if (obj_name.str_size < obj_name.estr.length
          || obj_name.str == null) {
      } else {
        obj_name.str = null;
      }
      obj_name = null;
    }
    return 0;
  }
  /* Dhkpdf_Object_Name_Compare(T_Object obj1, T_Object obj2)
   * compares the names of the two name objects.
   * return 0 if they are equal.
   */
  public static int objectNameCompare(T_Object obj1, T_Object obj2) {
    byte[] name1 = null;
    int length1;
    byte[] name2 = null;
    int length2;
    int i;
    if( obj1 == null || obj2 == null ) {
      return 1;
    }
    if( obj1.type != DHKPDF_OBJECT_NAME || obj2.type != DHKPDF_OBJECT_NAME ) {
      return 3;
    }
    // Both objects are known to be names here, so the 1 and 2 error codes of objectNameGetLength
    // cannot appear. Names of different length return 4 without any byte being compared.
    length1 = objectNameGetLength( obj1 );
    length2 = objectNameGetLength( obj2 );
    if( length1 != length2 ) {
      return 4;
    }
    name1 = objectNameGetStr( obj1 );
    name2 = objectNameGetStr( obj2 );
    if( name1 == null || name2 == null ) {
      return 5;
    }
    for(i = 0; i < length1; i++) {
      if( name1[i] != name2[i] ) { /* then compare them */
        // The result is the difference of two signed Java bytes. Callers should test only for
        // zero, since other results can coincide with the error codes.
        return name1[i] - name2[i];
      }
    }
    return 0;
  }
  /* Dhkpdf_Object_Name_Compare_Str(char *str, T_Object obj)
   * checks the string is equal to the string contained in the object.
   * The name length of the object includes a terminating null character.
   * return code
   * 0: equal
   * non-0: not equal
   * 1: given string or object was NULL
   * 3: the type of the object was not a name type.
   * 4: different length of name.
   * 5: there no such a name in the obj.
   */
  public static int objectNameCompareStr(String str, T_Object obj) {
    byte[] name1 = null;
    int length1;
    byte[] name2 = null;
    int length2;
    int length3;
    int i;
    if (str == null || obj == null) {
      return 1;
    }
    if (obj.type != DHKPDF_OBJECT_NAME) {
      return 3;
    }
    name1 = str.getBytes();
    if (name1 == null) {
      return 5;
    }
    length1 = name1.length;
    length2 = objectNameGetLength(obj);
    // The stored size counts a terminating null byte and the Java string has none, hence the + 1.
    // For example, "Filter" has 6 bytes and matches only a name whose size is 7.
    length3 = Clib.strlen(name1) + 1;
    if (length3 != length2) {
      return 4;
    }
    name2 = objectNameGetStr(obj);
    if (name2 == null) {
      return 5;
    }
    length3 = name2.length;
    /* compare byte by byte within both buffers */
    for (i = 0; i < length2; i++) {
      if (i < length1 && i < length3 && name1[i] != name2[i]) { /* then compare them */
        return name1[i] - name2[i];
      }
    }
    return 0;
  }
  /* Dhkpdf_Object_Name_Return_Str(T_Object obj)
   * returns a null ended string that contains the object name.
   * if there was no such a string, then return NULL.
   */
  public static byte[] objectNameGetStr(T_Object obj) {
    T_ObjectName obj_name;
    if (obj == null) {
      return null;
    }
    if (obj.type != DHKPDF_OBJECT_NAME) { /* then this is not name object */
      return null;
    }
    obj_name = (T_ObjectName) obj;
    if (obj_name.str_size < obj_name.estr.length) { /* there is enough space in estr */
      return obj_name.estr;
    } else { /* we have to access the space for the string */
      return obj_name.str;
    }
  }
  /* Dhkpdf_Object_Name_Return_Length(T_Object obj)
   * Return length of the name.
   * ERROR
   * return 1: if obj was NULL.
   * return 2: if obj had different type data.
   */
  public static int objectNameGetLength(T_Object obj) {
    // The error codes 1 and 2 are also valid lengths, so check the type before trusting the
    // result.
    if (obj == null) {
      return 1;
    } else if (obj.type != DHKPDF_OBJECT_NAME) { /* then this is not name object */
      return 2;
    } else {
    }
    return ((T_ObjectName) obj).str_size;
  }
  public static T_Object objectCommandNew(String cmd, int cmd_size) {
    T_Object temp;
    T_ObjectCommand obj;
    if (cmd == null || cmd_size <= 0) { /* then examine the arguments. */
      return null;
    }
    obj = (T_ObjectCommand) New(DHKPDF_OBJECT_COMMAND);
    if (obj == null) { /* == NULL */
      return null;
    }
    // Bytes go to ecmd only when cmd_size is below the length of ecmd, and otherwise to cmd. The
    // readers, delete and clear repeat the same test.
    if (cmd_size < obj.ecmd.length) {
      obj.ecmd = Arrays.copyOf(cmd.getBytes(), obj.ecmd.length);
      temp = null;
    } else {
      obj.cmd = cmd.getBytes();
    }
    obj.cmd_size = cmd_size;
    return obj;
  }
  public static T_Object objectCommandReset(T_Object obj, String cmd,
      int cmd_size) {
    T_ObjectCommand obj_cmd;
    if (obj == null) {
      return null;
    }
    obj = Reset(obj, DHKPDF_OBJECT_COMMAND);
    obj_cmd = (T_ObjectCommand) obj;
    // After the reset, a null command or a non-positive size returns obj without storing bytes.
    if (cmd == null || cmd_size <= 0) { /* then examine the arguments. */
      return obj;
    }
    if (cmd_size < obj_cmd.ecmd.length) {
      obj_cmd.ecmd = Arrays.copyOf(cmd.getBytes(), obj_cmd.ecmd.length);
    } else { /* there are no enough place to arrange the data */
      obj_cmd.cmd = cmd.getBytes();
    }
    obj_cmd.cmd_size = cmd_size;
    return obj;
  }
  public static int objectCommandDelete(T_Object obj) {
    T_ObjectCommand obj_cmd;
    if (obj == null) {
      return 1;
    }
    obj_cmd = (T_ObjectCommand) obj;
    obj.ref_count--;
    if (obj.ref_count <= 0) { /* we free this data, if there is no refference */
      // cmd is dropped only when it is the live buffer. A command kept in ecmd keeps its bytes.
      if (obj_cmd.cmd_size < obj_cmd.ecmd.length
          || obj_cmd.cmd == null) {
      } else {
        obj_cmd.cmd = null;
      /* free up the space of cmd */
      }
      obj_cmd = null;
    }
    return 0;
  }
  public static int objectCommandCompare(String cmd, T_Object obj) {
    byte[] temp = null;
    if (obj == null || cmd == null) {
      return 1;
    }
    if (obj.type != DHKPDF_OBJECT_COMMAND) {
      return 3;
    }
    // A command whose live buffer is null returns -1 without any comparison.
    temp = objectCommandGetStr(obj);
    if (temp == null) {
      return -1;
    }
    temp = cmd.getBytes();
    // The given command and the live buffer are compared over their full array lengths.
    return Clib.strcmp(temp, temp.length, objectCommandGetStr(obj),
        objectCommandGetStr(obj).length);
  }
  public static byte[] objectCommandGetStr(T_Object obj) {
    T_ObjectCommand obj_cmd;
    if (obj == null) {
      return null;
    }
    if (obj.type != DHKPDF_OBJECT_COMMAND) {
      return null;
    }
    obj_cmd = (T_ObjectCommand) obj;
    if (obj_cmd.cmd_size < obj_cmd.ecmd.length) {
      return obj_cmd.ecmd;
    } else {
      return obj_cmd.cmd;
    }
  }
  public static int objectCommandGetLength(T_Object obj) {
    // The error codes 1 and 2 are also valid lengths, so check the type before trusting the
    // result.
    if (obj == null) {
      return 1;
    } else if (obj.type != DHKPDF_OBJECT_COMMAND) {
      return 2;
    }
    return ((T_ObjectCommand) obj).cmd_size;
  }
  /* Dhkpdf_Object_Indirect_New(int ref_obj_num, int ref_gen_num)
   * stores indirect reference the data to a variable of Dhkpdf_Object data type.
   */
  public static T_Object objectIndirectNew(int ref_obj_num, int ref_gen_num) {
    T_Object ret;
    T_ObjectIndirect obj;
    if (null == (ret = New(DHKPDF_OBJECT_INDIRECT))) { /* if there is no available place to arrange the Dhkpdf_Object_Indirect data */
      return null;
    }
    obj = (T_ObjectIndirect) ret;
    obj.ref_obj_num = ref_obj_num;
    obj.ref_gen_num = ref_gen_num;
    return ret;
  }
  /* Dhkpdf_Object_Array_New()
   * Generate area to store array data.
   */
  public static T_Object objectArrayNew() {
    T_Object ret;
    T_ObjectArray obj;
    if (null == (ret = New(DHKPDF_OBJECT_ARRAY))) /* if there is no available place to arrange the array data */ {
    	/* then we can't store any more data */
      return null;
    }
    obj = (T_ObjectArray) ret;
    // An empty table with size 0 makes the first append allocate 32 entries.
    obj.objs = null;
    obj.objs_size = 0;
    obj.objs_count = 0;
    return ret;
  }
  /* Dhkpdf_Object_Array_Delete(T_Object obj)
   * discard the array data from memory.
   */
  public static int objectArrayDelete(T_Object obj) {
    T_ObjectArray obj_array;
    T_Object[] objs = null;
    int objs_count;
    if (obj == null) {
      return 1;
    }
    obj_array = (T_ObjectArray) obj;
    int i = 0;
    obj.ref_count--;
    // The elements are released only when the last reference to the array goes. Each element is
    // passed to delete and so drops one reference of its own.
    if (obj.ref_count <= 0) { /* we free this data, if there is no refference */
      if (obj_array.objs == null) { /* this obj has no contents. */
      } else {
        objs = obj_array.objs;
        for (objs_count = obj_array.objs_count; objs_count > 0; objs_count--, i++) {
          /*delete each*/
          delete(objs[i]);
        }
        objs = null;
        obj_array.objs = null;
      }
      obj = null;
    }
    return 0;
  }
  /* Dhkpdf_Object_Array_Append(T_Object cont, T_Object array)
   * Appends the object cont to the array object.
   * 
   * Return Value
   * ------------
   * 0   success
   * 1   cont or array is NULL
   * 3   array is not an array object
   * -1  the table could not be expanded
   * 
   * Remarks
   * ----------
   * The table of the array is allocated with 32 entries at first,
   * and expanded to double size whenever it is full.
   */
  public static int objectArrayAppend(T_Object cont, T_Object array) {
    T_ObjectArray obj_array;
    int replace_count = -1;
    if (cont == null || array == null) {
      return 1;
    }
    if (array.type != DHKPDF_OBJECT_ARRAY) {
      return 3;
    }
    obj_array = (T_ObjectArray) array;
    // The table starts at 32 entries and doubles when full. The 33rd append grows it to 64, and
    // the 65th to 128.
    if (obj_array.objs_size == 0) { /* 0 size, then allocate 32 objects size */
      replace_count = 32;
    } else if (obj_array.objs_size <= obj_array.objs_count) { /* objs_count is grater than objs_size */
      replace_count = obj_array.objs_size * 2;
    }
    if (replace_count > 0) { /* if we should expand the table */
      obj_array.objs = Util.expandTable(
          obj_array.objs, obj_array.objs_size, replace_count);
      // A failed expansion leaves the table null and both counts at zero. The array then loses
      // every element it held, not only the one being added.
      if (obj_array.objs == null) { /* can't allocate memory */
        /* Error recovery */
        obj_array.objs_size = 0;
        obj_array.objs_count = 0;
        return -1;
      } else {
        obj_array.objs_size = replace_count;
      }
    }
    /* Here, array is expanded correctly (if it is necessary) */
    obj_array.objs[obj_array.objs_count] = cont;
    obj_array.objs_count++;
    return 0;
  }
  /* Dhkpdf_Object_Array_Return_Size(T_Object array)
   * Return the object number contained in the object with the array data type.
   * ERROR
   * return 0 if the data type of this object isn't array, or this object doesn't contain data.
   */
  public static int objectArrayGetSize(T_Object array) {
    // 0 is returned both for an error and for an empty array.
    if (array == null) {
      return 0;
    }
    if (array.type != DHKPDF_OBJECT_ARRAY) {
      return 0;
    }
    return ((T_ObjectArray) array).objs_count;
  }
  /* Dhkpdf_Object_Array_Return_Object(T_Object array, int i)
   * Return a pointer to the component object by a specified array of values of
   * i in a variable with a Dhkpdf_Object data type.
   * ERROR
   * return NULL: if the data type of this object isn't array, or
   *  			this object doesn't contain data,
   *	      			  and i isn't contained within the array.
   */
  public static T_Object objectArrayGetObject(T_Object array, int i) {
    T_ObjectArray obj_array;
    if (array == null) {
      return null;
    }
    if (array.type != DHKPDF_OBJECT_ARRAY) {
      return null;
    }
    obj_array = (T_ObjectArray) array;
    // Indexes at or beyond count return null, even when the table has spare room.
    if (i < 0 || i >= obj_array.objs_count) { /* then examine the array boundary */
      return null;
    }
    return obj_array.objs[i];
  }
  /* Dhkpdf_Object_Dictionary_New()
   * Allocate a space for storing a dictionary data that is specified by
   * a obj data type.
   * Remark :
   * This is the only way you can obtain a dictionary data type object,
   * and the obj is the only data for specifying a objered dictionary data type.
   */
  public static T_Object objectDictionaryNew() {
    T_Object ret;
    T_ObjectDictionary object;
    if (null == (ret = New(DHKPDF_OBJECT_DICTIONARY))) /* if there is no available place to arrange the dictionary data */ {
    /* then we can't store any more data */
      return null;
    }
    object = (T_ObjectDictionary) ret;
    /* we will initialize the Variables */
    object.keys = null;
    object.values = null;
    object.size = 0;
    object.count = 0;
    return ret;
  }
  /* Dhkpdf_Object_Dictionary_Delete(T_Object obj)
   * deletes this objects from the memory.
   * Remark:
   * delete area of dictionary objects, the space which has obj data, return values as below.
   * Return value:
   * -1: obj is NULL data
   * 0: Normal end
   */
  public static int objectDictionaryDelete(T_Object obj) {
    T_ObjectDictionary obj_dict;
    T_Object[] keys = null;
    T_Object[] values = null;
    int k = 0;
    int v = 0;
    int keys_count;
    int keys_size;
    int values_size;
    if (obj == null) {
      return -1;
    }
    obj_dict = (T_ObjectDictionary) obj;
    obj.ref_count--;
    if (obj.ref_count <= 0) { /* we free this data, if there is no refference */
      // If either table is missing, no key or value is deleted.
      if (obj_dict.keys == null || obj_dict.values == null) { /* this obj has no contents. */
      } else {
        keys = obj_dict.keys;
        values = obj_dict.values;
        keys_count = obj_dict.count;
        keys_size = keys.length;
        values_size = values.length;
        // The loop stops at count or at the end of either table, whichever comes first.
        for (; keys_count > 0 && k < keys_size && v < values_size; keys_count--, k++, v++) {
          delete(keys[k]);
          delete(values[v]);
        }
        keys = null;
        values = null;
        obj_dict.keys = null;
        obj_dict.values = null;
      }
      obj_dict = null;
    }
    return 0;
  }
  /* Dhkpdf_Object_Dictionary_Add(T_Object name, T_Object value, T_Object dictionary)
   * Add values to the key values (names/value pairs).
   */
  public static int objectDictionaryAdd(T_Object name, T_Object value,
      T_Object dictionary) {
    T_ObjectDictionary dict;
    int replace_count = -1;
    if (name == null || value == null || dictionary == null) {
      return 1;
    }
    if ((name.type != DHKPDF_OBJECT_NAME || dictionary.type != DHKPDF_OBJECT_DICTIONARY)) {
      return 3;
    }
    dict = (T_ObjectDictionary) dictionary;
    /* a key that already exists is rejected */
    if (objectDictionaryLookup(name, dictionary) != null) {
      return 4;
    }
    if (dict.size == 0) { /* 0 desc, then allocate 32 objs */
      replace_count = 32;
    } else if (dict.size <= dict.count) { /* count is grater than size */
      replace_count = dict.size * 2;
    }
    // keys and values share one size and grow together, so index count refers to the same pair in
    // both tables. If either expansion fails, both counts reset and the dictionary is treated as
    // empty.
    if (replace_count > 0) { /* if we should expand the table */
      dict.keys = Util.expandTable(
          dict.keys, dict.size, replace_count);
      dict.values = Util.expandTable(
          dict.values, dict.size, replace_count);
      if ((dict.keys == null || dict.values == null)) { /* can't allocate memory */
        /* Error recovery */
        dict.size = 0;
        dict.count = 0;
        return -1;
      } else {
        dict.size = replace_count;
      }
    }
    /* Here, array is expanded correctly (if it is necessary) */
    dict.keys[dict.count] = name;
    dict.values[dict.count] = value;
    dict.count++;
    return 0;
  }
  /* Dhkpdf_Object_Dictionary_Lookup(T_Object name, T_Object dictionary)
   * Returns the data of the object name specified in the object, using the
   * object dictionary as the key.
   * Remark
   *	if objects share the dictionary objects list, modifying a objects in
   *	a list may affect the other objects in the list.
   * ERROR:
   *	return NULL.
   */
  public static T_Object objectDictionaryLookup(T_Object name,
      T_Object dictionary) {
    int err = 0;
    T_ObjectDictionary dict;
    int i = 0;
    int j;
    if (name == null || dictionary == null) {
      /* Null object */
      return null;
    }
    // Streams are accepted because a stream object carries the keys and values taken over from its
    // dictionary.
    if (dictionary.type != DHKPDF_OBJECT_DICTIONARY
        && dictionary.type != DHKPDF_OBJECT_STREAM) {
      err = 1;
    }
    if (name.type != DHKPDF_OBJECT_NAME) {
      err = 1;
    }
    if (err == 1) {
      /* bad object type */
      return null;
    }
    dict = (T_ObjectDictionary) dictionary;
    // j counts the entries not yet searched, and it reaches 0 only when no key matched, which is
    // the not-found test below. With a count of 0 the tables are never indexed.
    for (j = dict.count, i = 0; j > 0
        && (objectNameCompare(dict.keys[i], name) != 0);) {
      i++;
      j--;
    }
    if (j == 0) { /* No such a name in the dictionary */
      return null;
    }
    return dict.values[i];
  }
  /* Dhkpdf_Object_Dictionary_Lookup_Name(char *str, T_Object dictionary)
   * Returns the data of the object name specified in the object, using the
   * object dictionary as the key.
   * return value
   * : the object, if the key(str) exists in the keys.
   *	  : NULL, the key doesn't exist.
   */
  public static T_Object objectDictionaryLookupStr(String name,
      T_Object dictionary) {
    int org_key_size;
    T_ObjectDictionary dict;
    int i = 0;
    int j;
    if (name == null || dictionary == null) {
      /* Null object */
      return null;
    }
    if (dictionary.type != DHKPDF_OBJECT_DICTIONARY
        && dictionary.type != DHKPDF_OBJECT_STREAM) {
    /* bad object type */
      return null;
    }
    /* search name(compare var. str) from key and return values */
    dict = (T_ObjectDictionary) dictionary;
    // A null keys table counts as size 0, so the search stops at the table's length as well as at
    // count.
    org_key_size = dict.keys == null ? 0 : dict.keys.length;
    for (j = dict.count; j > 0 && i < org_key_size
        && objectNameCompareStr(name, dict.keys[i]) != 0;) {
      i++;
      j--;
    }
    if (j == 0) { /* No such a name in the dictionary */
      return null;
    }
    return dict.values[i];
  }
  /* Dhkpdf_Object_Dictionary_Return_Size(T_Object obj)
   * Count and return the number of data found within the dictionary object.
   * Error
   *	return 0 if there was an error.
   */
  public static int objectDictionaryGetSize(T_Object dictionary) {
    if (dictionary == null) {
      return 0;
    }
    if (dictionary.type != DHKPDF_OBJECT_DICTIONARY
        && dictionary.type != DHKPDF_OBJECT_STREAM) { /* dictinary is not dictionary or stream data */
      return 0;
    }
    return ((T_ObjectDictionary) dictionary).count;
  }
  /* Dhkpdf_Object_Dictionary_Return_Name(T_Object dictionary, int i)
   * Returns a pointer to a variable with a Dhkpdf_Object data type that contains
   * a specified name at nth the variable of the Dhkpdf_Object data type.
   * ERROR
   *	Return NULL, if the data can not be obtained.
   */
  public static T_Object objectDictionaryGetName(T_Object dictionary,
      int nth) {
    T_ObjectDictionary dict;
    if (dictionary == null) {
      return null;
    }
    if (dictionary.type != DHKPDF_OBJECT_DICTIONARY
        && dictionary.type != DHKPDF_OBJECT_STREAM) { /* bad data type */
      return null;
    }
    dict = (T_ObjectDictionary) dictionary;
    // Indexes at or beyond count return null, even when the tables have spare room.
    if (nth < 0 || nth >= dict.count) {
      return null;
    }
    return (dict.keys[nth]);
  }
  /* Dhkpdf_Object_Dictionary_Return_Value(T_Object obj, int i)
   * Returns a pointer to a variable with a Dhkpdf_Object data type that contains
   * a specified process data at nth Dhkpdf_Object data type of the Dhkpdf_Object.
   * ERROR
   *	Return NULL, if the data can not be obtained.
   */
  public static T_Object objectDictionaryGetValue(T_Object dictionary,
      int nth) {
    T_ObjectDictionary dict;
    if (dictionary == null) {
      return null;
    }
    if (dictionary.type != DHKPDF_OBJECT_DICTIONARY
        && dictionary.type != DHKPDF_OBJECT_STREAM) { /* bad data type */
      return null;
    }
    dict = (T_ObjectDictionary) dictionary;
    if (nth < 0 || nth >= dict.count) {
      return null;
    }
    return (dict.values[nth]);
  }
  /* Dhkpdf_Object_Stream_New(T_Object dict, T_Buf *buf)
   * Create a stream object memory.
   * The keys and values of the dictionary object are taken over by the
   * new stream object, and the stream data is decoded with its filters.
   * Remark
   *  on any failure the given dictionary object is deleted and NULL is returned.
   */
  public static T_Object objectStreamNew(T_Object dict, T_Stream str) {
    T_Object ret = null;
    T_Object filter = null;
    T_Object param = null;
    T_ObjectDictionary Dict;
    T_ObjectStream strm = null;
    int length;
    if (dict == null) {
      return null;
    }
    // Every failure path below deletes dict, so the caller gives up its reference to dict in all
    // cases.
    if (str == null) { /* delete dictionary object */
      delete(dict);
      return null;
    }
    if (dict.type != DHKPDF_OBJECT_DICTIONARY) {
      delete(dict);
      return null;
    }
    Dict = (T_ObjectDictionary) dict;
    /* allocate the other members and copy keys, values */
    if (null == (ret = New(DHKPDF_OBJECT_STREAM))) {
      delete(dict);
      return null;
    }
    strm = (T_ObjectStream) ret;
    // The stream takes over the dictionary's tables rather than copying them. Deleting the stream
    // later deletes these keys and values.
    strm.keys = Dict.keys;
    strm.values = Dict.values;
    strm.size = Dict.size;
    strm.count = Dict.count;
    strm.str = null;
    dict = null;
    /* now seek the filter members of dictionary */
    filter = objectDictionaryLookupStr("Filter", ret);
    // Without a Filter key, the given stream is stored as it is.
    if (filter == null) { /* no filter, then just obj */
      strm.str = str;
    } else if (filter.type == DHKPDF_OBJECT_NAME) { /* the contents was encoded with this filter */
      // DP is the abbreviated key for DecodeParms. The full key wins when both are present.
      param = objectDictionaryLookupStr("DecodeParms", ret);
      if (param == null) {
        param = objectDictionaryLookupStr("DP", ret);
      }
      // An unsupported filter name yields null here, and the new stream object is deleted along
      // with the tables it took over.
      strm.str = objectStreamDecode(str, filter, param);
      str.Close();
      if (strm.str == null) {
        delete(ret);
        return null;
      }
    } else if (filter.type == DHKPDF_OBJECT_ARRAY) { /* now we have an array of filters */
      int i = 0;
      T_Stream temp = null;
      param = objectDictionaryLookupStr("DecodeParms", ret);
      if (param == null) {
        param = objectDictionaryLookupStr("DP", ret);
      }
      // With a filter array, any parameters must also be an array, matched to the filters by
      // index. A missing entry gives null parameters for that filter.
      if (param == null) { /* Param.fields is not defined */
      } else if (param.type != DHKPDF_OBJECT_ARRAY) { /* the fields does not correct type, then delete the object */
        str.Close();
        delete(ret);
        return null;
      }
      for (i = 0, length = objectArrayGetSize(filter); i < length; i++) {
        // An element that is not a supported filter name makes the decode return null, and the
        // whole stream object is deleted.
        if (null == (temp = objectStreamDecode(
            str, objectArrayGetObject(filter, i),
            param == null ? null : objectArrayGetObject(param, i)))) {
          str.Close();
          delete(ret);
          return null;
        }
        str.Close();
        // Each filter's output feeds the next one, in array order. For [ASCII85Decode
        // FlateDecode], the data is first decoded from ASCII85 and then inflated.
        str = temp;
      }
      strm.str = str;
    }
    return ret;
  }
  /* Dhkpdf_Object_Stream_Delete(T_Object stream)
   * deletes the objects from the memory.
   */
  public static int objectStreamDelete(T_Object obj) {
    T_Object[] keys = null;
    T_ObjectStream stream_obj = null;
    T_Object[] values = null;
    int count = 0;
    int k = 0; /* counter */
    int v = 0;

    if (obj == null) {
      return -1;
    }
    stream_obj = (T_ObjectStream) obj;
    obj.ref_count--;
    if (obj.ref_count <= 0) { /* we free this data, if there is no refference */
      /* we first free each objects */
      if (stream_obj.keys != null) {
        keys = stream_obj.keys;
        values = stream_obj.values;
        count = stream_obj.count;
        // count entries are taken from both tables in step, so count must not exceed either
        // table's length.
        for (; count != 0;) {
          delete(keys[k]);
          k++;
          delete(values[v]);
          v++;
          count--;
        }
      }
      /* now we can free the table of the keys and contents */
      if (stream_obj.keys != null) {
        stream_obj.keys = null;
      }
      if (stream_obj.values != null) {
        stream_obj.values = null;
      }
      // The decoded stream belongs to the stream object and is closed with it.
      if (stream_obj.str != null) {
        stream_obj.str.Close();
      }
      stream_obj = null;
    }
    return 0;
  }
  /* Dhkpdf_Object_Stream_Decode(T_Stream buf, T_Object filter, T_Object params)
   * Decode stream data according to the object with name data type.
   * EXIT:
   * return Dhkpdf_Buf pointer object that contains perfectly decoded stream.
   * remark: the other decoding filters such as DCT are not supported,
   *   and NULL is returned for them.
   */
  public static T_Stream objectStreamDecode(T_Stream rawbuf,
      T_Object filter, T_Object params) {
    T_Stream streambuf = null;
    // These starting values are the PDF defaults for absent decode parameters: predictor 1 (no
    // prediction), one colour, 8 bits per component, one column and early change 1.
    int predictor = 1;
    int colors = 1;
    int bits_per_component = 8;
    int columns = 1;
    int early_change = 1;
    T_Object lookupObj = null;
    if (rawbuf == null || filter == null) {
      /* invalid imput data */
      return null;
    }
    // Both the full filter names and their abbreviations are recognised. A filter matching none of
    // them falls through, and null is returned.
    if (objectNameCompareStr("ASCIIHexDecode", filter) == 0
        || objectNameCompareStr("AHx", filter) == 0) { /* then we can decode this content */
      streambuf = FilterASCIIHEX.decodeStream(rawbuf, rawbuf.Length());
    } else if (objectNameCompareStr("ASCII85Decode", filter) == 0
        || objectNameCompareStr("A85", filter) == 0) { /* then we can decode this content */
      streambuf = FilterASCII85.decodeStream(rawbuf, rawbuf.Length());
    } else if (objectNameCompareStr("LZWDecode", filter) == 0
        || objectNameCompareStr("LZW", filter) == 0) { /* then we can decode this content */
      if (params != null) {
        lookupObj = objectDictionaryLookupStr("Predictor",
            params);
        // An entry that is absent or not an integer leaves its default in place.
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          predictor = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr("Colors", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          colors = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr(
            "BitsPerComponent", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          bits_per_component = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr("Columns", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          columns = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr("EarlyChange",
            params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          early_change = objectIntegerGetNum(lookupObj);
        }
      }
      streambuf = FilterLZW.decodeStream(
          rawbuf, rawbuf.Length(), early_change);
      // For LZW the predictor stage runs for any value other than 1. For Flate it runs only for
      // values above 1.
      if (predictor != 1 && streambuf != null) {
        T_Stream temp_streambuf = null;
        temp_streambuf = FilterPredictor.decodeStream(streambuf, streambuf
            .Length(), predictor, colors, bits_per_component, columns);
        streambuf = temp_streambuf;
      }
    } else if (objectNameCompareStr("FlateDecode", filter) == 0
        || objectNameCompareStr("Fl", filter) == 0) { /* then we can decode this content */
      if (params != null) {
        lookupObj = objectDictionaryLookupStr("Predictor",
            params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          predictor = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr("Colors", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          colors = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr(
            "BitsPerComponent", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          bits_per_component = objectIntegerGetNum(lookupObj);
        }
        lookupObj = objectDictionaryLookupStr("Columns", params);
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          columns = objectIntegerGetNum(lookupObj);
        }
      }
      streambuf = (new FilterFlate()).decodeStream(rawbuf, rawbuf.Length());
      if (predictor > 1 && streambuf != null) {
        T_Stream temp_streambuf = null;
        temp_streambuf = FilterPredictor.decodeStream(streambuf, streambuf
            .Length(), predictor, colors, bits_per_component, columns);
        streambuf = temp_streambuf;
      }
    }
    return streambuf;
  }
  /* Stream_Decode(T_Stream buf, T_Object filter, T_Object params)
   * Decode stream data with the filter name object and its parameters.
   * The raw stream (and any intermediate stream) is closed after decoding.
   * ERROR:
   * return null if buf or filter is null, or the filter is not supported.
   */
  public static T_Stream Stream_Decode(T_Stream rawbuf, T_Object filter, T_Object params) {
    // Past this null check, rawbuf is closed on every path, including an unsupported filter, so
    // the caller must not use it after the call.
    if (rawbuf == null || filter == null) {
      Error.error(0, -1, "null arg given in object_stream_decode");
      return null;
    }
    T_Stream streambuf = null;
    FilterFlate flate = new FilterFlate();
    int predictor = 1;
    int colors = 1;
    int bits_per_component = 8;
    int columns = 1;
    int early_change = 1;
    T_Object lookupObj = null;
    if (filter.Compare("ASCIIHexDecode") == 0
        || filter.Compare("AHx") == 0) {
      streambuf = FilterASCIIHEX.decodeStream(rawbuf, rawbuf.Length());
    } else if (filter.Compare("ASCII85Decode") == 0
        || filter.Compare("A85") == 0) {
      streambuf = FilterASCII85.decodeStream(rawbuf, rawbuf.Length());
    } else if (filter.Compare("LZWDecode") == 0
        || filter.Compare("LZW") == 0) {
      if (params != null) {
        lookupObj = params.Lookup_Str("Predictor");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          predictor = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("Colors");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          colors = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("BitsPerComponent");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          bits_per_component = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("Columns");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          columns = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("EarlyChange");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          early_change = ((T_ObjectInteger) lookupObj).Get_Num();
        }
      }
      streambuf = FilterLZW.decodeStream(rawbuf, rawbuf.Length(), early_change);
      // The first stage's output replaces rawbuf. The final Close after the branches therefore
      // closes this intermediate stream, and only the predictor's output is returned.
      if (predictor != 1 && streambuf != null) {
        /* the LZW output becomes the input of the predictor */
        rawbuf.Close();
        rawbuf = streambuf;
        streambuf = FilterPredictor.decodeStream(rawbuf, rawbuf.Length(),
            predictor, colors, bits_per_component, columns);
      }
    } else if (filter.Compare("FlateDecode") == 0
        || filter.Compare("Fl") == 0) {
      if (params != null) {
        lookupObj = params.Lookup_Str("Predictor");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          predictor = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("Colors");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          colors = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("BitsPerComponent");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          bits_per_component = ((T_ObjectInteger) lookupObj).Get_Num();
        }
        lookupObj = params.Lookup_Str("Columns");
        if (lookupObj != null && lookupObj.type == DHKPDF_OBJECT_INTEGER) {
          columns = ((T_ObjectInteger) lookupObj).Get_Num();
        }
      }
      streambuf = flate.decodeStream(rawbuf, rawbuf.Length());
      if (predictor > 1 && streambuf != null) {
        /* the inflated output becomes the input of the predictor */
        rawbuf.Close();
        rawbuf = streambuf;
        streambuf = FilterPredictor.decodeStream(rawbuf, rawbuf.Length(),
            predictor, colors, bits_per_component, columns);
      }
    }
    // When no predictor stage ran, this closes the original input. The decoded stream is returned
    // open.
    rawbuf.Close();
    return streambuf;
  }
  /* Dhkpdf_Object_Stack_Copy(T_Object stack)
   * make a deep copy of the stack object.
   * EXIT:
   * return the copy of the object
   * ERROR:
   * return null if the stack object is null
   */
  public static T_Object Stack_Copy(T_Object stack) {
    // Unlike Clone, this makes a new object through deepClone even for scalar types.
    if (stack != null) {
      return (T_Object) stack.deepClone();
    }
    else {
      return null;
    }
  }
  /* Dhkpdf_Object_Clear(T_Object object)
   * releases the separately allocated buffer of string, name and command objects.
   * EXIT:
   * return 1 if there is no object to clear.
   */
  public static int Clear(T_Object object) {
    T_ObjectString string_obj;
    T_ObjectName name_obj;
    T_ObjectCommand cmd_obj;
    if (object == null) {
      return 1;
    }
    // Only string, name and command objects have a separate buffer to release. Other listed types,
    // and any unlisted type, are left untouched.
    switch (object.type) {
    case DHKPDF_OBJECT_ARRAY:
    case DHKPDF_OBJECT_DICTIONARY:
    case DHKPDF_OBJECT_STREAM:
    case DHKPDF_OBJECT_REAL:
    case DHKPDF_OBJECT_INTEGER:
    case DHKPDF_OBJECT_INDIRECT:
      break;
    case DHKPDF_OBJECT_STRING:
      string_obj = (T_ObjectString) object;
      // str is dropped only when it is the live buffer, so a value kept in estr survives.
      if (string_obj.str_size < string_obj.estr.length) {
      } else if (string_obj.str == null) {
      } else {
        string_obj.str = null;
      }
      break;
    case DHKPDF_OBJECT_NAME:
      name_obj = (T_ObjectName) object;
      if (name_obj.str_size < name_obj.estr.length) {
      } else if (name_obj.str == null) {
      } else {
        name_obj.str = null;
      }
      break;
    case DHKPDF_OBJECT_COMMAND:
      cmd_obj = (T_ObjectCommand) object;
      if (cmd_obj.cmd_size < cmd_obj.ecmd.length) {
      } else if (cmd_obj.cmd == null) {
      } else {
        cmd_obj.cmd = null;
      }
      break;
    }
    return 0;
  }
  public static T_Object Clone(T_Object obj) {
    if (obj == null) {
      return obj;
    }
    // Scalars, strings, names, commands and indirect references are shared, not copied. The same
    // instance comes back with one more reference, so a later delete of either holder only lowers
    // the count.
    switch (obj.type) {
    case DHKPDF_OBJECT_BOOLEAN:
    case DHKPDF_OBJECT_INTEGER:
    case DHKPDF_OBJECT_REAL:
    case DHKPDF_OBJECT_STRING:
    case DHKPDF_OBJECT_NAME:
    case DHKPDF_OBJECT_NULL:
    case DHKPDF_OBJECT_INDIRECT:
    case DHKPDF_OBJECT_COMMAND:
      (obj).ref_count++;
      return obj;
    default:
      break;
    // Containers get a new object through their own Clone, streams going through the dictionary
    // one. An unknown type gives null.
    case DHKPDF_OBJECT_ARRAY:
    	return T_ObjectArray.Clone(obj);
    case DHKPDF_OBJECT_STREAM:
    case DHKPDF_OBJECT_DICTIONARY:
    	return T_ObjectDictionary.Clone(obj);
    }
    return null;
  }
}
