/*
 * Builds object trees from the tokens of a PDF file. getObject reads one token, and for "[" or
 * "<<" it recurses into getObjectArray or getObjectDictionary, which call getObject again for each
 * element. read_normal_object finds an object by its "num gen obj" header at a file offset, and
 * read_compressed_object finds it through an object stream's header table. load_object picks
 * between the two from the cross-reference entry and caches the result there. dereference resolves
 * indirect references through load_object, and getObjectDictionary calls dereference for a
 * stream's Length, so parsing and loading are mutually recursive and share the file stream's
 * position.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class Parser implements InterMpdf {

	private static String className = "Parser";

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private Parser() {
	}

	/* attempt to read a dictionary from the stream */
	/* on a syntax error the entries read so far are returned, null only if allocation fails */
	protected static T_Object getObjectDictionary(
			T_Stream str,
			T_File pdf,
			int obj_num,
			int gen_num,
			int obj_stream) {
		int saved_pos;

		T_Object dict = null;

		// Allocation failure is reported by returning null instead of propagating the error.
		try{
			dict = new T_ObjectDictionary();
		}catch(OutOfMemoryError e){
			return null;
		}
		
		if (null == dict) {
			return null;
		}
		

		// Each pass reads one key and one value. The loop ends only through break: on a command
		// token, a bad key or value, or end of input. Apart from a failed stream wrap, the entries
		// collected so far are returned.
		while (true) {
		
			T_Object key = null;
			T_Object val = null;

			key = Parser.getObject(str, pdf, obj_num, gen_num, obj_stream);

			if (null == key) {
				Error.error(0, -1, "null object in dictionary");
				break;
			}

			/* the end of the dictionary has two potential markers */
			if (key.type == 11) {
				// Any command ends the dictionary; a command other than ">>" is reported but still
				// treated as the end.
				if (key.Compare(">>") != 0) {
					Error.error(0, -1, "unknown command in dictionary");
					
				}
				key.Delete();

				// Peek one token past the dictionary to see whether a stream body follows; if not,
				// the position is restored so the caller reads that token again.
				saved_pos = str.GetPos();
				T_Object tmp = Parser.getObject(str,pdf,obj_num,gen_num,obj_stream);
				
				if (tmp == null) {
					str.SetPos(saved_pos);
					break;
				}

				if ((tmp.type != 11) || tmp.Compare("stream") != 0) {
					str.SetPos(saved_pos);
					tmp.Delete();
				} else {
					tmp.Delete();

					// Stream data starts on the line after the stream keyword.
					Util.findNextLineStr(str);
					int stream_pos = str.GetPos();
					// Length may be an indirect reference. Resolving it can load another object
					// through this same file stream and move its position, so the start of the
					// data is restored afterwards.
					T_Object obj = dereference(pdf, dict.Lookup_Str("Length"));

					str.SetPos(stream_pos);
					int l = 0;
					if (obj == null || obj.type != 1) {
						Error.error(0, -1, "obj is NULL in Integer_Get_Num");
						l = 0;
					} else {
						l = ((T_ObjectInteger) obj).Get_Num();
					}
					// Clamp the length to the bytes left. For example, with a 1200-byte stream,
					// data starting at 1000 and Length 500, avail is 200 and l becomes 200. A
					// missing or non-integer Length gives 0.
					int avail = str.Length() - stream_pos;
					if (avail < 0) {
						avail = 0;
					}
					if (l < 0 || l > avail) {
						Error.error(0, -1, "stream length out of range  --Parser.getObjectDictionary");
						l = avail;
					}

					T_Stream filter = T_StreamMemory.Create_From_Stream(
							str,
							l);
							
					// Only the stream data is decrypted here, and a negative gen_num turns
					// decryption off.
					if (pdf.get_encrypted() == 1 && gen_num >= 0) {
						filter = Encryption.decrypt_stream(pdf, dict, filter, obj_num, gen_num);
					}
					// The dictionary is replaced by a stream object wrapping it and the data, so
					// the caller receives a stream instead of a plain dictionary.
					dict = T_ObjectStream.New(dict, filter);
					if (null == dict) {
						return (T_Object) null;
					}

					T_Object tmp2 = null;
					// The keyword endstream is expected next; any other token is only reported and
					// consumed, not pushed back.
					tmp2 = getObject(
							str,
							pdf,
							obj_num,
							gen_num,
							obj_stream);
					if (tmp2 == null) 
						Error.error(0, -1, "eof before endstream  --Parser.getObjectDictionary");
					else
					if (tmp2.type != 11)
						Error.error(0, -1, "unexpected token before endstream  --Parser.getObjectDictionary");
					else 
					if( tmp2.Compare("endstream") != 0)
						Error.error(0, -1, "unexpected command "
								+ "\"" + new String(tmp2.Get_Str()) + "\""
								+ "before endstream --Parser.getObjectDictionary");

					if(tmp2 != null)
					tmp2.Delete();
					}
				// Whether or not a stream followed, the closing command finishes the dictionary.
				break;
			}

			// Keys must be name tokens (type 4); anything else ends the dictionary with what was
			// read so far.
			if (key.type != 4) {
				Error.error(0, -1, "not name for key in dict");
				key.Delete();
				break;
			}

			val = getObject(
					str,
					pdf,
					obj_num,
					gen_num,
					obj_stream);
			
			if (val == null) {
				Error.error(0, -1, "null object in dictionary");
				key.Delete();
				break;
			}

			// A command in value position, such as ">>" right after a key, ends the dictionary and
			// drops that key.
			if (val.type == 11) {
				Error.error(0, -1, "command for value in dict");
				key.Delete();
				val.Delete();
				break;
			}

			// A nonzero result from Add means the pair was not stored, so both objects are
			// released here.
			if (0 != ((T_ObjectDictionary) dict).Add(key, val)) {
				if(key != null)
				key.Delete();
				if(val != null)
				val.Delete();
			}

		}

		return (T_Object) dict;

	}

	/* attempt to read an array from the stream */
	protected static T_Object getObjectArray(
			T_Stream str,
			T_File pdf,
			int obj_num,
			int gen_num,
			int obj_stream) {
		T_Object array = null;

		array = new T_ObjectArray();
		
		if (null == array) {
			return null;
		}

		// Elements are appended until any command token or end of input. The closing token is
		// consumed and deleted, and an array cut short by end of input is returned with the
		// elements read so far.
		while (true) 
		{
		
			T_Object obj = getObject(str, pdf, obj_num, gen_num, obj_stream);

			if (obj == null) {
				break;
			}
			if (obj.type == 11) {
				if (obj.Compare("]") != 0) {
				}
				obj.Delete();
				break;
			}
			((T_ObjectArray) array).Append(obj);

		}

		return array;
	}
	
	/* returns the next object from the stream; arrays, dictionaries and
	 * indirect references are assembled here from the tokens */
 	/* streams are handled by getObjectDictionary above */
	protected static T_Object getObject(
		T_Stream istr,
		T_File pdf,
		int obj_num,
		int gen_num,
		int in_object_stream) {

		// tmp and tmp2 are token buffers handed to the Tokenizer; results are returned through
		// Objects.Stack_Copy rather than as the buffers themselves.
		T_Object obj = null;
		T_Object tmp = new T_Object();
		T_Object tmp2 = new T_Object();

		if (istr == null) {
			return null;
		}

			obj = Tokenizer.getToken(istr, tmp);
			if (obj == null) return null;

			switch(obj.type) {
				case 1: /* integer */
					{
					/* an integer may start an indirect reference "num gen R",
					 * so look ahead by two tokens */

					int old_pos = istr.GetPos();
					T_Object tmp_obj = Tokenizer.getToken(istr, tmp2);
					if(tmp_obj == null) {
						istr.SetPos(old_pos);
						return Objects.Stack_Copy(obj);
					}
					if(tmp_obj.type != 1){
						istr.SetPos(old_pos);
						Objects.Clear(tmp_obj);
						return Objects.Stack_Copy(obj);
					} 

					int gen_num1 = ((T_ObjectInteger)tmp_obj).Get_Num();

					tmp_obj = Tokenizer.getToken(istr,tmp_obj);
					if (tmp_obj == null){
						istr.SetPos(old_pos);
						return Objects.Stack_Copy(obj);
					} 
					// For "12 0 R" this returns an indirect reference to object 12, generation 0.
					// For "12 0 obj" or "12 /Name", the position is reset to just after 12 and the
					// integer alone is returned.
					if (tmp_obj.type == 11 && tmp_obj.Compare("R") == 0) {
						return	T_ObjectIndirect.New(((T_ObjectInteger)obj).Get_Num(), gen_num1);
					}
					istr.SetPos(old_pos);
					Objects.Clear(tmp_obj);
					return Objects.Stack_Copy(obj);
					}
				 
				case 0:
				case 2:
				case 4: /* name */
				case 8:
					return Objects.Stack_Copy(obj);

				case 3: /* string */
					// Strings are decrypted in place before copying, except inside an object
					// stream (in_object_stream nonzero), with a negative gen_num, or without a
					// file.
					if(pdf != null && pdf.get_encrypted() == 1 && gen_num >= 0 && in_object_stream == 0)
						Encryption.decrypt_string(pdf, obj, obj_num, gen_num);
					return Objects.Stack_Copy(obj);

				case 11: /* command */
					// Brackets and double angle brackets start containers, which consume tokens up
					// to their closing command. Every other command, closing ones included, is
					// returned as a token for the caller to test.
					if(obj.Compare("[") == 0) {
						tmp = getObjectArray(
								istr,
								pdf,
								obj_num, 
								gen_num,
								in_object_stream);
						return tmp;
					}
					else if( obj.Compare("<<") == 0) {
						tmp = getObjectDictionary(
							istr,
							pdf,
							obj_num,
							gen_num,
							in_object_stream);
						
						return tmp;
					}
					else {
						return Objects.Stack_Copy(obj);
					}

				// Unrecognised token types give null, which callers handle as they do end of
				// input.
				default:
					return null;


			}

		
	}

	/* reads an object of the form "num gen obj ... endobj" at the
	   current position of the stream */
	protected static T_Object read_normal_object(T_Stream str, T_File pdf, int objecnum, int generation){
		int savepos;
		T_Object intobj = null;
		T_Object value = null;
		T_Object tmp = new T_Object();
		

		if (str == null) {
			return null;
		}
		// The header must be "objecnum generation obj". A token of the wrong type or value returns
		// null without restoring the position.
		intobj = Tokenizer.getToken(str,tmp);
		if (intobj==null)
		{
			Error.error(0, -1, "null object in read_normal_object A");
			return null;
		}
		if (intobj.type != 1) 
		{
			Objects.Clear(intobj);
			return null;
		}
		
		if (((T_ObjectInteger)intobj).Get_Num() != objecnum) 
		{
			Objects.Clear(intobj);
			return null;
		}
		
		tmp = Tokenizer.getToken(str,intobj);
		if (tmp==null)
		{
			Error.error(0, -1, "null object in read_normal_object B");
			return null;
		}
		if (tmp.type != 1)
		{
			Objects.Clear(tmp);
			return null;
		} 
		if (((T_ObjectInteger)tmp).Get_Num() != generation) 
		{
			Objects.Clear(tmp);
			return null;
		}
		
		intobj = Tokenizer.getToken(str,tmp);
		if (intobj==null)
		{
			Error.error(0, -1, "null object in read_normal_object C");
			return null;
		}
		if (intobj.type != 11) 
		{
			Objects.Clear(intobj);
			return null;
		}
		if (intobj.Compare("obj") != 0) 
		{
			Objects.Clear(intobj);
			return null;
		}
		
		// The body is parsed with this object's own number and generation, which the string and
		// stream decryption receive.
		value = getObject(str, pdf, objecnum, generation, 0);

		if (value == null) 
		{
			Error.error(0, -1, "null object in read_normal_object(ret) --Parser");
			return null;
		}

		// A missing endobj is tolerated: the position goes back to where the body ended and the
		// value is still returned.
		savepos = str.GetPos();
		tmp = Tokenizer.getToken(str, intobj);
		if (tmp==null)
		{
			Error.error(0, -1, "null object in read_normal_object");
			str.SetPos(savepos);
		}
		else
		if (tmp.type != 11) 
		{
			Objects.Clear(tmp);
			str.SetPos(savepos);
		}else
		if (tmp.Compare("endobj") != 0) 
		{
			Objects.Clear(tmp);
			str.SetPos(savepos);
		}

		return value;

	}

	/* reads an object from an object stream that has already been loaded */

	protected static T_Object read_compressed_object(T_Object objecstm, T_File pdf, int objec_num, int gen_num){
		T_Object obj = null;
		int offset = 0;
		int first;
		int nn;
		boolean error_flg = false;
		T_Stream obj_str;

		// objecstm must be a loaded stream object (type 7). Its N entry gives the number of header
		// pairs, and First is added to each pair's offset.
		if(objecstm==null || pdf == null)
			return null;
		if(objecstm.type != 7) {
			Error.error(0, -1, "obj not stream in read_compressed_object");
			return null;
		}

		obj = objecstm.Lookup_Str("N");
		if (obj==null || obj.type != 1) 
			return null;
		nn = ((T_ObjectInteger) obj).Get_Num();
		obj = objecstm.Lookup_Str("First");
		if (obj==null || obj.type != 1) 
			return null;
		first = ((T_ObjectInteger) obj).Get_Num();
		obj_str = objecstm.Get_Stream();

		if(obj_str== null) return null;

		obj_str.SetPos(0);
	
		obj = new T_Object();
		T_Object tmp1 = new T_Object();
		int i3;
		/* the stream starts with pairs of object number and offset */
		for (i3 = 0; i3<nn; i3++) {
			obj = Tokenizer.getToken(obj_str, obj);
			tmp1 = Tokenizer.getToken(obj_str, tmp1);

			if ( obj == null) error_flg = true;
			else {
				if (obj.type != 1) error_flg = true;
			}

			if ( tmp1 == null) error_flg = true;
			else {
				if (tmp1.type != 1) error_flg = true;
			}

			if(error_flg){
				Error.error(0, -1, "token error in read_compressed_object --Parser");
				return null;
			}
			
			// Finding the wanted number leaves its offset set. For example, N=2, First=12 and
			// header "5 0 7 6" give offset 6 for object 7, so parsing starts at byte 18 of the
			// stream.
			int num = ((T_ObjectInteger) obj).Get_Num();
			offset = ((T_ObjectInteger) tmp1).Get_Num();
			
			if (num == objec_num) {
				break;
			}
		
		}

		/*trap the case of asking for an object which doesn't exist */
		if (i3 >= nn) {
			Error.error(0, -1, "object not found in cpm@ object in read_compressed --Parser");
			return null;
		}
		
		obj_str.SetPos(offset+first);
		// The final 1 marks the parse as inside an object stream, so getObject skips string
		// decryption.
		obj = getObject(obj_str, pdf, objec_num, gen_num, 1);

		if (obj==null) 
		{
			Error.error(0, -1, "null object in read_compressed_object -- Parser");
			return null;
		}

		return obj;
		
	}

	/* loads an object through the cross reference table and keeps it
	   in the table entry */

	protected static T_Object load_object(
			T_File pdf,
			int obj_num,
			int gen_num) {

		T_ReferenceList tmp;
		T_ReferenceList stm;
		T_Object value = null;
		T_Stream entry = null;
	
		// obj_num indexes the reference table; numbers past its end give null.
		if (pdf == null || pdf.get_references() == null || obj_num >= pdf.get_references_size()) return null;
	
		tmp = pdf.get_reference(obj_num);
	
		if (tmp.get_set() != 1) {
			Error.error(0, -1, "obj number not set --Parser.load_object");
			return null;
		}
		
		// An object loaded earlier is returned from the entry's cache.
		if (tmp.get_obj() != null) {
			value = tmp.get_obj();
			return (T_Object) value;
		}

		switch (tmp.get_type()) {
			case 1: /* object at a file offset */
				entry = pdf.get_str();
				
				entry.SetPos(tmp.get_offset());
			
				// The result is cached even when null, so a failed load is tried again on the next
				// call.
				value = read_normal_object(entry, pdf, obj_num, gen_num);
	
				tmp.set_obj(value);
	
				return value;
	
			case 2: /* object in an object stream, the offset holds the stream's object number */
			if(tmp.get_offset() >= pdf.get_references_size()) return null;
			stm = pdf.get_reference(tmp.get_offset());
			if (stm.get_obj() == null) {
				// The containing stream must be a plain file-offset entry and not the object
				// itself, which keeps this recursion one level deep.
				if(obj_num == tmp.get_offset() || stm.get_type() != 1) {
					Error.error(0, -1, "file structure error");
					return null;
				}
				// The container is loaded with generation 0; load_object stores it in its entry,
				// and it is read back from there.
				if(load_object(pdf,tmp.get_offset(),0) == null)
					return null;
				if(stm.get_obj() == null)
					return null;
			}
			value = read_compressed_object(stm.get_obj() , pdf, obj_num, gen_num);
			tmp.set_obj(value);
	
			return value;
	
			default:        {
			return null;
			}
		}

	}

	/* follows indirect references until a direct object is reached */

	protected static T_Object dereference(T_File pdf, T_Object obj1){

	T_ReferenceList entry;
	int obj_num;
	int gen_num;
	T_ObjectIndirect obj = null;
	if (obj1 == null) return null;
	
	if(pdf == null)
	{return null;}
		
	int steps = 0;
	// Loops while obj1 is an indirect reference (type 9, cast to T_ObjectIndirect); a direct
	// object is returned unchanged.
	while (obj1 != null && obj1.type == 9) 
		{
			// Bounds the chain so a cycle of references cannot loop forever. With a table of 3
			// entries, up to 4 hops are followed and the fifth reports a loop.
			if (steps++ > pdf.get_references_size()) 
			{	Error.error(0, -1, "reference loop in dereference  --Parser.dereference");
				return	null;}

			obj = (T_ObjectIndirect) obj1;
			
			obj_num = obj.ref_obj_num;
				gen_num = obj.ref_gen_num;
		
				if (obj_num < 0 || obj_num >= pdf.get_references_size()) 
				{	Error.error(0, -1, "obj number too big in dereference");
					return	null;}
		
				entry = pdf.get_reference(obj_num);
		      
				if (entry.get_set() != 1) 
				{	Error.error(0, -1, "obj_number not set in dereference  --Parser.dereference");
					return	null;}
				// Cached objects are used directly; otherwise load_object reads and caches the
				// object. A null from it ends the loop and is returned.
				if (entry.get_obj() != null) 
					obj1 = entry.get_obj();
				else
					obj1 = load_object(pdf, obj_num, gen_num);
			 }
		return obj1;
	
	}

}
