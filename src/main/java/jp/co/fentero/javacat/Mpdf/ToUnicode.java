/*
 * Builds and reads tables that map a font's character codes to Unicode values for PDF text
 * extraction. A table comes from New or Clone and is filled by parseCMap, which scans a CMap
 * stream for "beginbfchar" and "beginbfrange" sections and passes each entry to setMappings;
 * applyDiff applies a Differences array of glyph names to a copy. Codes with one value live in the
 * flat map array. Codes with several values sit in str_map and set a bit in str_map_lookup so
 * readers know to search there. getCMap caches CMaps loaded by name in the file's tuc list, and
 * codeToUnicode and toUnicodeCodeToUnicode read a table back.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

import java.io.File;
import java.io.IOException;

public class ToUnicode implements InterMpdf {

    private static String className="ToUnicode";

    /**
     * Every member is static, so no instance is ever made.
     */
    private ToUnicode(){
	return;
    }
    
    /**
     * Returns null if allocating the record throws OutOfMemoryError; both tables start empty so
     * the first setMappings call sizes them.
     */
    protected static T_ToUnicode New(String name, String collection_name){
	T_ToUnicode u=null;
	try{
	    u=new T_ToUnicode();
	} catch (OutOfMemoryError ex) {
	    return null;
	}
	if(name!=null)
	    u.name=new String(name);
	if(collection_name!=null)
	    u.collection_name=new String(collection_name);
	u.map=null;
	u.map_size=0;
	u.str_map=null;
	u.str_map_size=0;
	u.str_map_len=0;
	
	return u;
    }
    
    /**
     * The name is not carried over, only collection_name; map is copied into a fresh array and
     * each str_map slot is rebuilt with the T_StrMap copy constructor, and on OutOfMemoryError the
     * partial copy is released and null returned.
     */
    protected static T_ToUnicode Clone(T_ToUnicode u){
	if(u==null)return null;
	T_ToUnicode new_u=New(null,u.collection_name);
	if(new_u==null)return null;
	try{
	    if(u.map_size>0){
		new_u.map=new int[u.map.length];	
		System.arraycopy(u.map,0,new_u.map,0,u.map.length);
		new_u.map_size=u.map_size;
	    }
	    if(u.str_map_size>0){
		new_u.str_map=new T_StrMap[u.str_map.length];
		for(int i=0;i<u.str_map.length;i++)
		    new_u.str_map[i]=new T_StrMap(u.str_map[i]);
		new_u.str_map_size=u.str_map_size;
		new_u.str_map_len=u.str_map_len;
		System.arraycopy(u.str_map_lookup,0,new_u.str_map_lookup,0,u.str_map_lookup.length);
	    }
	}
	catch(OutOfMemoryError ex){
	    deleteUnicode(new_u);
	    return null;
	}
	return new_u;
    }

    /**
     * Returns 1 for a null table and 0 otherwise; the arrays are only dropped so they can be
     * garbage collected.
     */
    protected static int deleteUnicode(T_ToUnicode u){
	if(u==null)return 1;
	u.name=null;
	u.collection_name=null;
	u.map=null;
	u.map_size=0;
	u.str_map=null;
	u.str_map_size=0;
	return 0;
    }

    /**
     * Returns 2 for a null table, 10 for codes outside 0..65535, a reversed range or a count
     * outside 1..16, and 3 or 4 when a table cannot grow. Each code in start..end gets the value
     * after the previous one because the caller's vec is incremented in place, e.g. start 0x20,
     * end 0x22, vec {0x41} gives 0x41, 0x42, 0x43 and leaves vec at 0x44.
     */
    protected static int setMappings(T_ToUnicode u,int start,int end,int n,int[] vec,int vec_index){
	if(u==null)return 2;
	if(start<0||end<0||start>end||start>65535||end>65535||
	   n<=0||n>16||vec==null)return 10;
	int i,j;
	if(end>=u.map_size){
	    // Grows to end+1024 rounded down to a multiple of 1024, at least 1024, which is always
	    // above end, e.g. end 1500 gives 2524&~1023 = 2048.
	    i=Clib.max(1024,(end+1024)&~1023);
	    u.map=Util.expandTable(u.map,u.map_size,i);
	    if(u.map==null){
		u.map_size=0;
		return 3;
	    }
	    u.map_size=i;
	}
	if(n==1){
	    for(j=start;j<=end;++j){
		u.map[j]=vec[vec_index];
		vec[vec_index]++;
	    }
	}
	else{
	    for(j=start;j<=end;++j){
		// A zero in map means "no single value", which sends readers on to str_map.
		u.map[j]=0;
		if(u.str_map_len>=u.str_map_size){
		    // str_map grows 16 slots at a time.
		    i=u.str_map_size+16;
		    u.str_map=Util.expandTable(u.str_map,u.str_map_size,i);
		    if(u.str_map==null){
			u.str_map_size=0;
			u.str_map_len=0;
			return 4;
		    }
		    u.str_map_size=i;
		}
		u.str_map[u.str_map_len].code=j;
		u.str_map[u.str_map_len].length=n;
		int[] mapping=u.str_map[u.str_map_len].mapping;
		for(i=0;i<n;++i)
		    mapping[i]=vec[vec_index+i];
		// The bitmap has 128 bytes, so codes 1024 apart share a bit and readers must still search
		// str_map for the exact code.
		++u.str_map_len;

		// mark the code in the multi-char lookup bitmap
		u.str_map_lookup[(j>>3)&0x7f]|=1<<(j&7);
		// Only the last value advances, so in a range starting at <0041 0301> the next code maps
		// to <0041 0302>.
		++vec[vec_index+n-1];
	    }
	}
	return 0;
    }
    
    /*
     * Parse a "beginbfrange" ... "endbfrange" section, which looks like:
     *     <XX> <XX> <XXYY>
     *   or
     *     <XX> <XX> [ <XXYY> <XXYY> ... ]
     * where <XX> is in the code space range, and <XXYY> is the
     * resulting Unicode char(s).
     */
    protected static int parseCMapRange(T_Stream str,
			    T_ToUnicode u,
				 String encoding){
	// Reads entries until the command named by encoding ends the section or the tokenizer fails.
	// Returns 1 on a syntax error, 2 on a bad range or value count, and 0 at the end.
	T_CMapToken tok1 = new T_CMapToken();
	T_CMapToken tok2 = new T_CMapToken();
	T_CMapToken tok3 = new T_CMapToken();

	int c0=0,c1=0,n=0;
	int[] mapping=new int[16];
	byte[] buf = new byte[5];
	int loop;
	int tokenerror;
	while ((tokenerror=CMapTokenizer.cMapGetToken(str, tok1)) == 0 &&
	       !(tok1.getType()== Types.T_Command &&
		 Clib.strncmp(tok1.getStart(),0,  encoding) == 0) ) {
		if (tok1.getType() != Types.T_Hex) {
			Error.error(0, -1, "error in unicode cmap range 1");
			return 1;
		}
		

		
		tokenerror=CMapTokenizer.cMapGetToken(str, tok2);
		if (tokenerror != 0 || tok2.getType() != Types.T_Hex) {
		    Error.error(0, -1, "error in unicode cmap range 2");
		    return 1;
		}

		tokenerror=CMapTokenizer.cMapGetToken(str, tok3);
		tok3.countIdx();
		if (tokenerror != 0) {
		    Error.error(0, -1, "error in unicode cmap range 3");
		    return 1;
		}

		// Invalid hex makes both bounds -1 so the check below returns 2.
		try{
		    c0 = Integer.parseInt(new String(tok1.getStart(),
						     0,
						     tok1.len),16);
		    c1 = Integer.parseInt(new String(tok2.getStart(),
						     0,
						     tok2.len),16);
		}catch(NumberFormatException ex){
		    c0=-1;
		    c1=-1;
		}
		
		// Both bounds must be written with the same number of digits, so <00> <FF> is accepted but
		// <00> <00FF> returns 2.
		if (!(c0 < 0 || c0 > c1) && tok1.getLen()==tok2.getLen()) {
  		    if(tok3.getType()==Types.T_Hex){
			// parse n two-byte hex numbers
			n = (tok3.getLen() + 2) / (2 * 2);
			// Each value is four hex digits, so n = (length+2)/4, e.g. 8 digits give 2 values and
			// 4 or 2 digits give 1.
			if(!(n <= 0||n > 16)){
			    for (loop = 0; loop < n; loop++) {
				// Copies four digits into buf and ends them with a zero byte for sscanf.
				System.arraycopy(tok3.getStart(),loop*4,buf,0,4);
				buf[4]=0;
				Clib.sscanf(buf,0,"%x",mapping,loop);
				
				tok3.discountIdx();
			    }
			    // The whole range goes in one call, so the last value climbs by one per code.
			    setMappings(u, c0, c1, n, mapping, 0);
			}
			else{
			    return 2;
			}
		    }
  		    else if(tok3.getType()==Types.T_Command && 
			    new String(tok3.getStart()).startsWith("[")){
			for (; c0 <= c1; ++c0) {
			    tokenerror=CMapTokenizer.cMapGetToken(str, tok3);
		            
			    if (tokenerror != 0 || tok3.getType() != Types.T_Hex) {
				Error.error(0, -1, "error in unicode cmap range 4");
				return 1;
			    }

			    n = (tok3.getLen() + 2) / (2 * 2);

 			    if (n <= 0||n > 16) {
				return 2;
			    }

			    for (loop = 0; loop < n; loop++) {
				System.arraycopy(tok3.start,loop*4,buf,0,4);
				buf[4]=0;
				try{
				    mapping[loop] = Integer.parseInt(new String(buf).trim(),16);
				}catch(NumberFormatException ex){
				    Error.error(0, -1, "error in unicode NumberFormat");
				    return 1;
				}
			    }
			    setMappings(u, c0, c0, n, mapping, 0);
			}
			
			// Consumes the token that closes the array.
			tokenerror=CMapTokenizer.cMapGetToken(str, tok3);
 			if (tokenerror != 0 || tok3.getType() != Types.T_Command) {
			    Error.error(0, -1, "error in unicode cmap range 5");
			    return 1;
			}
			else{
			    continue;
			}
		    }
  		    else {
			Error.error(0, -1, "error in unicode cmap range 6");
			return 1;
		    }
		}
		else
		    return 2;
	    
	}
    
	return 0;
    }
    
    /**
     * Each entry is <code> <unicode>; returns 1 on a syntax error, 2 on a value count outside
     * 1..16, and 0 at the end command.
     */
    protected static int parseCMapChar(T_Stream str,
			   T_ToUnicode u,
				String encoding){
	T_CMapToken tok1 = new T_CMapToken();
	T_CMapToken tok2 = new T_CMapToken();
	
	int[] c0=new int[1];
	int n=0;
	int[] mapping=new int[16];
	byte[] buf = new byte[5];
	int tokenerror;
	int loop;
	while ((tokenerror=CMapTokenizer.cMapGetToken(str, tok1)) == 0 &&
	       !(tok1.getType()== Types.T_Command &&
		 Clib.strncmp(tok1.getStart(),0,  encoding) == 0) ) {
	    String tmpbuf;

	    if (tok1.getType() != Types.T_Hex) {
		Error.error(0, -1, "error in unicode cmap range 1-2");
		return 1;
	    }

	    tokenerror=CMapTokenizer.cMapGetToken(str, tok2);
	    if (tokenerror != 0 || tok2.getType() != Types.T_Hex) {
		Error.error(0, -1, "error in unicode cmap range 2");
		return 1;
	    }

	    Clib.sscanf(tok1.getStart(),"%x",c0);

	    if(c0[0]<0)return 1;
	    // Rounds up more than the range parser does, e.g. 6 digits give (6+3)/4 = 2 values and 2
	    // digits give 1.
	    n = (tok2.getLen() + 3) / (2 * 2);
	    if(n<=0||n>16){
		return 2;
	    }
	    for (loop = 0; loop < n; loop++) {
		System.arraycopy(tok2.getStart(),loop*4,buf,0,4);
		buf[4]=0;
		tmpbuf=new String(buf);
		Clib.sscanf(buf,0,"%x",mapping,loop);
	    }
	    
	    setMappings(u, c0[0], c0[0], n, mapping, 0);
	    
	}

	return 0;
    }
    
    /**
     * Works on a new table or a clone of update, so update itself is left unchanged.
     */
    static protected T_ToUnicode parseCMap(T_Stream str, T_ToUnicode update){
	T_ToUnicode new_tuc = new T_ToUnicode();
	T_CMapToken tok = new T_CMapToken();
	int tokenerror;

	if(update==null){
	    new_tuc=New(null,null);
	}
	else{
	    new_tuc=Clone(update);
	}
	if(new_tuc==null)return null;

	// Rewinds so the whole stream is scanned from its start.
	str.SetPos(0);

	while ((tokenerror=CMapTokenizer.cMapGetToken(str, tok)) == 0) {
	    if(tok.getType()==Types.T_Name && 
	       Clib.strncmp(tok.getStart(),0,"CMapName")==0){
	    	// If CMapName is not followed by a name, the table built so far is returned.
	    	if((tokenerror=CMapTokenizer.cMapGetToken(str, tok)) != 0||
		   tok.getType() != Types.T_Name){
		    return new_tuc;
		}
		new_tuc.name=new String(tok.start);
	    }
	    else{
		// a section starts with "<count> begin..."
		if(tok.getType() != Types.T_Integer){
		    continue;
		}
		if((tokenerror=CMapTokenizer.cMapGetToken(str,tok)) != 0)break;
		if(tok.getType() != Types.T_Command)continue;
		// The return codes of the section parsers are not checked; scanning resumes at the token
		// where they stopped.
		if(Clib.strncmp(tok.getStart(),0,"beginbfchar")==0){
		    parseCMapChar(str,new_tuc,"endbfchar");
		}
		else if(Clib.strncmp(tok.getStart(),0,"beginbfrange")==0){
		    parseCMapRange(str,new_tuc,"endbfrange");
		}
	    }
	}

 	return new_tuc;
    }
    
    /*
     * Map a char code to Unicode.  The result is written into <code>
     * starting at <_index[0]>; <_index[0]> and <len[0]> are updated.
     * Returns the number of Unicode values written.
     */
    protected static int codeToUnicode(T_ToUnicode map,
			   int c,
			   int[] len,//space remaining
			   int[] code,//out codes
			   int[] _index){//out index
	int m=0,n=0;

 	if(map==null)return 0;// failed

 	int index=_index[0];
	int remaining=len[0];

	if(remaining>1&&c<map.map_size){
	    try{
		if(map.map[c]!=0){
		    code[index]=map.map[c];
		    ++index;
		    --remaining;
		    m=1;
		}
		else if(0!=(map.str_map_lookup[(c>>3)&0x7f] & 1<<(c&7))){
		    for(n=0;n<map.str_map_size&&map.str_map[n].code!=c;++n);
		    if(n>=map.str_map_size){
			return 0;
		    }
		    // Copies at most as many values as space remains; m ends as the count written.
		    for(m=0;remaining>0&&m<map.str_map[n].length;++m,--remaining){
			if(index<code.length&&n<map.str_map.length)
			    code[index]=map.str_map[n].mapping[m];
			++index;
		    }
		}
	    }
	    catch(NullPointerException ex){
		return 0;
	    }
	    catch(Exception ex){
		return 0;
	    }
	    _index[0]=index;
	    len[0]=remaining;
	    return m;
	}
	return 0;
    }
    
    /**
     * Same lookup as codeToUnicode but appends to outbuf without a space limit and returns the
     * count appended.
     */
    protected static int toUnicodeCodeToUnicode(T_ToUnicode u,
				    int c,
				    T_TextOutbuf outbuf){
	int[] mapping;
	int len,i;

	if(u==null)return 0;

	if(c>=u.map_size)return 0;

	if(u.map[c]!=0){
	    TextOutbuf.txtbufferAppend(outbuf,u.map[c]);
	    return 1;
	}
	
	if(0!=(u.str_map_lookup[(c>>3)&0x7f]&1<<(c&7))){
	    for(i=0;i<u.str_map_size&&u.str_map[i].code!=c;++i);
	    if(i>=u.str_map_size)return 0;

	    len=u.str_map[i].length;
	    mapping=u.str_map[i].mapping;
	    for(i=0;i<len;++i){
		TextOutbuf.txtbufferAppend(outbuf,mapping[i]);
	    }
	    return i;
	}
	return 0;
    }
    
    /**
     * Looks first among the first count cached tables for a matching name. Otherwise it loads the
     * file from cmap_dir, marks it from_name and appends it to the cache, growing the cache by 10.
     * If growing fails the cache is emptied and null returned.
     */
    protected static T_ToUnicode getCMap(T_File file,
			     byte[] name){
	T_ToUnicode[] new_tuc_list = new T_ToUnicode[file.get_tuc_list_size()];
	T_ToUnicode new_tuc = new T_ToUnicode();
	T_StreamFile str = new T_StreamFile();
	int i;

	if(file.get_tuc_list()!=null){
	    new_tuc_list=file.get_tuc_list();
	    i=file.get_tuc_list_count();
	    for(int j=0;i>0&&new_tuc_list[j]!=null;--i,++j){
		if(new_tuc_list[j].name!=null&&Clib.strncmp(name,0,new_tuc_list[j].name)==0)
		    return new_tuc_list[j];
	    }
	}
	
	String cmapDir=Clib.Bytes2String(file.cmap_dir);
	StringBuffer sb=new StringBuffer(cmapDir);
	sb.append(Clib.Bytes2String(name));
	
	// A name that resolves outside cmap_dir is not opened, and null is returned.
	if(isInCMapDir(cmapDir,sb.toString()))
	    str=T_StreamFile.Open(sb.toString(),0);
	else
	    str=null;
	
	if(str==null){
	    new_tuc=null;
	}
	else{
	    new_tuc=ToUnicode.parseCMap(str,null);
	    str.Close();
	}

	if(new_tuc!=null){
	    new_tuc.from_name=1;
	    if(file.get_tuc_list_count()>=file.get_tuc_list_size()){
		i=file.get_tuc_list_size()+10;
		file.set_tuc_list(Util.expandTable(file.get_tuc_list(),
						   file.get_tuc_list_size(),
						   i));
		if (file.get_tuc_list() == null){
		    file.set_tuc_list_size(0);
		    file.set_tuc_list_count(0);
		    ToUnicode.deleteUnicode(new_tuc);
		    new_tuc=null;
		    return null;
		}
		file.set_tuc_list_size(i);
	    }
	    file.set_tuc_list(new_tuc,file.get_tuc_list_count());
	    file.set_tuc_list_count(file.get_tuc_list_count()+1);
	}
	return new_tuc;
    }

    /**
     * Appending "x" and taking the parent yields dir itself when it ends in a separator, e.g.
     * "cmaps/" gives "cmaps". Canonical paths resolve ".." and links before each ancestor of the
     * target is compared.
     */
    private static boolean isInCMapDir(String dir, String path){
	try{
	    File base=new File((dir==null?"":dir)+"x").getAbsoluteFile()
		.getParentFile().getCanonicalFile();
	    File target=new File(path).getCanonicalFile();
	    for(File f=target.getParentFile();f!=null;f=f.getParentFile()){
		if(f.equals(base))return true;
	    }
	    return false;
	}catch(IOException ex){
	    return false;
	}
    }

    /**
     * Drops the last byte of the stored string before matching. ".notdef" gives 0, then the name
     * table is tried, then number patterns; a name matching nothing gives 0.
     */
    protected static int nameToUnicode(T_Object obj) {
	int u=0;
	String str=new String(obj.Get_Str(),0,obj.Get_Length()-1);

 	if(str.equals(".notdef"))return 0;
	for(int i=0;T_NameToUnicodeMap.name[i]!=null;++i){
	    if(T_NameToUnicodeMap.name[i].equals(str)){
		return T_NameToUnicodeMap.u[i];
	    }
	}
	
	// letter followed by 2 hex digits
	if(str.length()==3&&
	   Clib.isalpha(str.charAt(0))&&
	   Clib.isxdigit(str.charAt(1))&&
	   Clib.isxdigit(str.charAt(2))){
	    // "G41" gives 0x41; every letter-plus-two-digit name matches here as hex, so
	    // three-character names never reach the decimal letter branch.
	    u=Integer.parseInt(str.substring(1),16);
	}
	// 2 hex digits
	else if(str.length()==2&&
		Clib.isxdigit(str.charAt(0))&&
		Clib.isxdigit(str.charAt(1))){
	    // Two digits are read as hex first, so "41" gives 65, not 41.
	    u=Integer.parseInt(str,16);
	}
	// 2 to 4 decimal digits
	else if(str.length()>=2&&str.length()<=4 && 
		Clib.isdigit(str.charAt(0))&&
		Clib.isdigit(str.charAt(1))
		){
	    // Takes up to four leading digits, e.g. "123" gives 123 and "12a" gives 12.
	    if(str.length()==4 && 
		    Clib.isdigit(str.charAt(3))&&
		    Clib.isdigit(str.charAt(2))){
		u=Integer.parseInt(str,10);
	    }
	    else if(str.length()>=3 && Clib.isdigit(str.charAt(2))){
		u=Integer.parseInt(str.substring(0,3),10);
	    }
	    else{
		u=Integer.parseInt(str.substring(0,2),10);
	    }
	}
	// letter followed by decimal digits
	else if(str.length()>=3&&str.length()<=5 &&
		Clib.isalpha(str.charAt(0))&& 
		Clib.isdigit(str.charAt(1))&&
		Clib.isdigit(str.charAt(2))
		){
	    // Only four- or five-character names reach here, e.g. "g123" gives 123.
	    if(str.length()==5&& 
		    Clib.isdigit(str.charAt(3))&& 
		    Clib.isdigit(str.charAt(4))){
		u=Integer.parseInt(str.substring(1),10);
	    }
	    else if(str.length()>=4 && Clib.isdigit(str.charAt(3))){
		u=Integer.parseInt(str.substring(1,4),10);
	    }
	    else{
		u=Integer.parseInt(str.substring(1,3),10);
	    }
	}
	// two letters followed by decimal digits
	else if(str.length()>=4&&str.length()<=6&&
		Clib.isalpha(str.charAt(0))&&
		Clib.isalpha(str.charAt(1))&&
		Clib.isdigit(str.charAt(2))&&
		Clib.isdigit(str.charAt(3))
		){
	    // E.g. "ab12" gives 12 and "ab123" gives 123.
	    if(str.length()==6&& 
		    Clib.isdigit(str.charAt(5)) && 
		    Clib.isdigit(str.charAt(4))){
		u=Integer.parseInt(str.substring(2),10);
	    }
	    else if(str.length()>=5 && Clib.isdigit(str.charAt(4))){
		u=Integer.parseInt(str.substring(2,5),10);
	    }
	    else{
		u=Integer.parseInt(str.substring(2,4),10);
	    }
	}
	
 	return u;		
    }
    
    // Apply a Differences array to a copy of the map; null on error.
    protected static T_ToUnicode applyDiff(T_ToUnicode u,
			   T_Object obj) {

 	// An integer element sets the next code and each name maps that code and moves on by one, e.g.
 	// [32 /a /b] maps 32 and 33. A null element or one of any other type returns null.
 	T_ToUnicode new_u = Clone(u);

	T_Object obj2;
	int c=0;
	int n = 0;
	int[] name=new int[1];

	if(new_u==null||obj==null||obj.type!=Types.O_Array)
	    return null;

 	n = obj.Get_Size();
	for(int i=0;i<n;++i){
	    obj2=obj.Get_Object(i);
	    
	    if(obj2==null)return null;
	    if(obj2.type==Types.O_Integer){
		c=((T_ObjectInteger)obj2).Get_Num();
	    }
	    else if(obj2.type==Types.O_Name){
		name[0] = nameToUnicode(obj2);
		setMappings(new_u,c,c,1,name,0);
		++c;
	    }
	    else{
		return null;
	    }
	}
	new_u.from_name=0;
	return new_u;
    }
}
