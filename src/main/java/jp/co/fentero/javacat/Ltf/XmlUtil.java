/*
 * Byte-level search helpers that compare raw bytes one by one against a String's chars. xmlLookCmp
 * and xmlLookCmp2 return the index of the first match at or after offset, or their end bound
 * (array length or maxLen) when there is none. lookForElement tests for a match at exactly offset.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Include.InterCommon;

class XmlUtil implements InterCommon
{
	private final static String className = "XmlInfo";


	/**
	 * Returns 0 when the first counter chars all match and 1 at the first mismatch.
	 */
	private static int dhkStrNCmp(byte[] c_str, int offset,String cmp_str, int counter){
		for(int i=0;i<counter;i++){
			if(c_str[offset+i] != cmp_str.charAt(i)){
					return 1;
			}
		}
		return 0;
	}

	static int xmlLookCmp(byte[] c_str, int offset,String cmp_str) {
		int len = cmp_str.length();
		try{
			for(int i=offset;i<c_str.length;i++){
				if(c_str[i] == cmp_str.charAt(0)) {
					// A match that would run past the array returns the end bound rather than -1,
					// so callers compare the result against that bound.
					if(i+len-1 >= c_str.length) {
						return c_str.length;
					}
					if(dhkStrNCmp(c_str,i,cmp_str,len) == 0){
						return i;
					}
				}
			}
		}catch(IndexOutOfBoundsException oob){}
		return c_str.length;
	}

	static int xmlLookCmp2(byte[] c_str, int offset,int maxLen,String cmp_str) {
		int len = cmp_str.length();
		try{
			for(int i=offset;i<maxLen;i++){
				if(c_str[i] == cmp_str.charAt(0)) {
					if(i+len-1 >= c_str.length) {
						return maxLen;
					}
					if(dhkStrNCmp(c_str,i,cmp_str,len) == 0){
						return i;
					}
				}
			}
			return maxLen;
		}catch(IndexOutOfBoundsException oob){}
		return maxLen;
	}

	static boolean lookForElement(byte[] c_str,int offset,String cmp_str) {
		int len = cmp_str.length();
		if(len == 0){return false;}
		if(c_str[offset] == cmp_str.charAt(0)){
			if(offset + (len-1) >= c_str.length) {return false;}
			if(dhkStrNCmp(c_str,offset,cmp_str,len) == 0){
				return true;
			}
		}else {
			return false;
		}
		return false;
	}
}
