/*
 * Converts Shift_JIS, EUC-JP, escape-sequence JIS, UTF-16 or UTF-8 bytes into characters and
 * appends them to the shared Mp with mp_set. It uses the Mcc tables for the legacy encodings and
 * Dpucc.sptodc for composition. head looks at the Mp's leading bytes and reports whether any of
 * these encodings fits. proc picks a converter from the low 16 bits of a conversion type. The
 * Shift_JIS, EUC and JIS converters read their bytes from the Mp through Lim, while the UTF
 * converters read the given array and hold back certain base characters so that a following
 * combining mark can be merged into them.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lconv.Dpucc;
import jp.co.fentero.javacat.Lconv.Mcc;

/**
 * The Mp is read by head and the legacy converters and written by every converter, so one instance
 * works on one Mp.
 */
public class Jis implements InterCommon {
	private String className = "Jis";

	Mp jisMp;
	Mcc jisMcc;

	public Jis(Mp mp, Mcc mcc){
		jisMp = mp;
		jisMcc = mcc;
	}

/** Entry prefix check of unicode.
 *                          Returns:                     0 = else,
 *                                                       1 ~ = check ok
 */
	public int head(final byte[] src,int src_max){

		int int16;

		// A failed check or a thrown exception while reading the first two bytes both give 0.
		try{
			if(!Lim.checkGetshort(jisMp,0,className)) return(0);
			int16 = Lim.getshort(jisMp,0);
		}catch(JavaCatExceptions e){
			return(0);
		}
		// A UTF-16 byte-order mark in either order is accepted only for an even length; for
		// example, 7 bytes starting FF FE give 0.
		if((int16 == 0xfeff) || (int16 == 0xfffe)){
			if((jisMp.lim_size & 1) != 0)	return(0); //Check number of bytes.
			return(1);
		}
		// Otherwise at most 30 leading bytes are probed, and any checker reporting a positive
		// count gives 1.
		int count = Math.min(jisMp.lim_size,30);
		if(jisMcc.SjisCheck(jisMp.lim_buf,0,count) > 0)	return(1);
		if(jisMcc.EucCheck(jisMp.lim_buf,0,count) > 0)	return(1);
		if(jisMcc.JisCheck(jisMp.lim_buf,0,count) > 0)	return(1);
		if(jisMcc.Utf8Check(jisMp.lim_buf,0,count) > 0)	return(1);
		return(0);
	}

	/**
	 * Low bits 1 to 5 select Shift_JIS, EUC, JIS, UTF-16 or UTF-8; 13 passes the whole value to
	 * any2ucs; other values convert nothing.
	 */
	public void proc(int convType,final byte[] src,int src_max){
		switch(convType & 0xffff){
			case 1: sjis2ucs(src,0,src_max);break;
			case 2: euc2ucs(src,0,src_max);break;
			case 3: jis2ucs(src,0,src_max);break;
			case 4: unicode2ucs(src,0,src_max);break;
			case 5: utf82ucs(src,0,src_max);break;
			case 13: any2ucs(convType,src,0,src_max);break;
			default:
				break;
		}
	}

	public void any2ucs(int code,final byte[] src,int start,int src_max)
	{
		// The high half is a set of flags: each of bits 1, 2, 4 and 8 that is set runs its
		// converter over the same input in that order, so several set bits append several
		// conversions.
		code >>= 16;
		if((code & 0) !=0) unicode2ucs(src,start,src_max);
		if((code & 1) !=0) sjis2ucs(src,start,src_max);
		if((code & 2) !=0) euc2ucs(src,start,src_max);
		if((code & 4) !=0) jis2ucs(src,start,src_max);
		if((code & 8) !=0) utf82ucs(src,start,src_max);
	}

	public void utf82ucs(final byte[] src,int src_max){
		utf82ucs(src,0,src_max);
	}

	/**
	 * i is 1 while saveChar holds a base character that a following combining mark may join.
	 */
	public void utf82ucs(final byte[] src,int start,int src_max)
	{
		int c = 0;
		int i = 0;
		int saveChar = 0x20;
		int nextChar = 0x20;
		int delChar =  0xf2ff;
		int dc=0;

		if((src_max==0) || (src == null)) return;
		int lastIndex = src_max - 1;

   		if(src_max >= 3 &&((src[start+0] & 0xff) == 0xef)
   				        &&((src[start+1] & 0xff) == 0xbb)
   				        &&((src[start+2] & 0xff) == 0xbf)){
   		   	src_max -= 3;
   	   		start += 3;
   	   	}

   		// src_max counts remaining bytes; each multi-byte branch subtracts its own continuation
   		// bytes. A character cut off by the end of the input ends the conversion there, as a
   		// short one does in Utf8Check; a held base is still written after the loop.
   		while(src_max-- > 0){
   			if(!(src.length > start)){
   				break;
   			}
   			c = Str.abs(src[start++]); //Start,Next
   			// A control byte first releases any held base; carriage returns are then dropped, and
   			// other controls are written unchanged below.
   			if(c < ' ') {
				if(i ==1){
					jisMp.mp_set(saveChar);
					i = 0;
					if(jisMp.maxTextOverCheck() == 1) return;
				}
				if(c == '\r') continue;
			}else if(c < 0x80){
				if(i ==1){
					jisMp.mp_set(saveChar);
					i = 0;
					if(jisMp.maxTextOverCheck() == 1) return;
				}
				c = jisMcc.mccCcc.sjis2ucs(c);
			}else if((c & 0xE0) == 0xC0){	//U+00080 - U+000007FF
				if((src_max < 1) || (src.length < start + 1)) break;
				// Example: C3 A6 gives ((0x03)<<6)|0x26 = 0xE6, which is in the hold list.
				c = ((c & 0x1F) << 6) | (src[start++] & 0x3F);
				// A combining mark is joined with the held base character.
				if((i == 1)
						&& ((c == 0x309a) || (c == 0x300) || (c == 0x301) || (c == 0x2e5) || (c == 0x2e9))){
					dc = Dpucc.sptodc(saveChar,c);
					// A delChar result means the pair has no combined form, so the base is written
					// alone and the mark goes on as an ordinary character.
					if(dc == delChar){
						jisMp.mp_set(saveChar);
						i = 0;
						if(jisMp.maxTextOverCheck() == 1) return;
					}else{
						c = dc;
					}
				}else{
					if(i ==1){
						jisMp.mp_set(saveChar);
						i = 0;
						if(jisMp.maxTextOverCheck() == 1) return;
					}
				}
				// Base characters that can take a combining mark are held back.
				if(i == 0){
					// At this point src_max - 1 is the number of bytes after this character, so a
					// base that ends the input is written at once rather than held.
					switch(c){
					case 0xe6:case 0x254:case 0x259:case 0x25a:case 0x28c:
					case 0x2e5:case 0x2e9:case 0x304b:case 0x304d:case 0x304f:
					case 0x3051:case 0x3053:case 0x30ab:case 0x30ad:case 0x30af:
					case 0x30b1:case 0x30b3:case 0x30bb:case 0x30c4:case 0x30c8:
					case 0x31f7:
						if((src_max - 1) > 0){
							saveChar = c;
							i = 1;
							--src_max;
							continue;
						}
						break;
					default: break;
					}
				}
				// The continuation byte is subtracted here because the held path subtracts it
				// itself before its continue.
				--src_max;
			}else if((c & 0xF0) == 0xE0){	//U+00800 - U+0000FFFF
				if((src_max < 2) || (src.length < start + 2)) break;
				byte byte1 = src[start++];
				byte byte2 = src[start++];
				if((c == 0xef) && (byte1 == 0xbb) && (byte2 == 0xbf) && lastIndex == src_max){
					i = 0;
					src_max -= 2;
					continue;
				}else{
					// Example: E3 81 8B gives 0x3000|0x40|0x0B = 0x304B, a held base; a following
					// E3 82 9A (0x309A) is then passed with it to Dpucc.sptodc.
					c = ((c & 0x0F) << 12)
					  | ((byte1 & 0x3F) << 6)
					  | (byte2 & 0x3F);

					if((i == 1) && ((c == 0x309a) ||(c == 0x300) || (c == 0x301) || (c == 0x2e5) || (c == 0x2e9))){
						dc = Dpucc.sptodc(saveChar,c);
						if(dc == delChar){
							jisMp.mp_set(saveChar);
							i = 0;
							if(jisMp.maxTextOverCheck() == 1) return;
						}else{
							c = dc;
						}
					}else{
						if(i ==1){
							jisMp.mp_set(saveChar);
							i = 0;
							if(jisMp.maxTextOverCheck() == 1) return;
						}
					}
					if(i == 0){
						switch(c){
						case 0xe6:case 0x254:case 0x259:case 0x25a:case 0x28c:
						case 0x2e5:case 0x2e9:case 0x304b:case 0x304d:case 0x304f:
						case 0x3051:case 0x3053:case 0x30ab:case 0x30ad:case 0x30af:
						case 0x30b1:case 0x30b3:case 0x30bb:case 0x30c4:case 0x30c8:
						case 0x31f7:
							if((src_max - 2) > 0){
								saveChar = c;
								i = 1;
								--src_max;
								--src_max;
								continue;
							}
							break;
						default: break;
						}
					}
					--src_max;
					--src_max;
				}
			}else if((c >= 0xF0) && (c<=0xFD)) {	// 4-byte sequence, converted through a surrogate pair
				if(i ==1){
					jisMp.mp_set(saveChar);
					i = 0;
					if(jisMp.maxTextOverCheck() == 1) return;
				}
				if((src_max < 3) || (src.length < start + 3)) break;
				byte byte1 = src[start++];
				byte byte2 = src[start++];
				byte byte3 = src[start++];
				// Example: F0 9F 98 80 gives 0x1F600 - 0x10000 = 0xF600, which is split into the
				// pair D83D DE00 for Dpucc.sptodc.
				long d = ((byte3 & 0xff) - 0x80 +(((byte2 & 0xff) - 0x80) << 6) +(((byte1 & 0xff) - 0x80) << 12) +(((c & 0xff) - 0xf0) << 18)- 0x10000L);
				c = Dpucc.sptodc((int)(((d >> 10) & 0x03ffL) + 0xd800L), (int)((d & 0x03ffL) + 0xdc00L));
				--src_max;
				--src_max;
				--src_max;
			}
			// Every decoded character that is not held ends here: the hold is cleared, c is
			// written and the output limit is checked.
			saveChar = 0;
			i = 0;
			jisMp.mp_set(c); //Save,Put sequence
			if(jisMp.maxTextOverCheck() == 1) return;
		}
		// A base still held when the input runs out is written last.
		if(i == 1) jisMp.mp_set(saveChar);
	}

	/**
	 * Bytes come from the Mp through Lim, starting at offset 0.
	 */
	public void sjis2ucs(final byte[] src,int dest_max){
   		sjis2ucs(null,0,dest_max);
   	}

	/**
	 * src_max counts bytes, and a double-byte character takes one extra decrement; an unreadable
	 * offset or a Lim exception ends the conversion.
	 */
	public void sjis2ucs(final byte[] src,int start,int src_max){
		int c,src_chptr=0;

		while(src_max-- > 0){
			try{
				if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				c = Lim.getchar(jisMp,start + src_chptr++);
				// Control bytes are written unchanged, except carriage returns, which are dropped.
				if(c >= 0x20){
					// Bytes 0x81 to 0xA0 and 0xE0 upward are lead bytes that form one 16-bit code
					// with the next byte, for example 0x88 0x9F becomes 0x889F. Lower bytes and
					// 0xA1 to 0xDF convert alone.
					if(!(c < 0x81)){
						if((c > 0xa0) &&(c < 0xe0)){
							c = jisMcc.mccCcc.stou.conv(c);
						}else{
				   	   		if(Lim.checkGetchar(jisMp,start + src_chptr,className)){
								c = jisMcc.mccCcc.stou.conv((c << 8) | Lim.getchar(jisMp,start + src_chptr++));
								--src_max;
							}else{ break; }
						}
					}else{
				   	   	c = jisMcc.mccCcc.stou.conv(c);
					}
				}else if(c == '\r') continue;
  	   	   		jisMp.mp_set(c);
	   	 	}catch(JavaCatExceptions obe){
	   	 		break;
	   	 	}
	   		if(jisMp.maxTextOverCheck() != 0) return;
	   	}
	}

	protected void euc2ucs(final byte[] src,int start,int src_max)
	{
	   	int c,src_chptr,dest_chptr;
	   	dest_chptr = src_chptr = 0;
	   	while(src_max-- > 0){
			try{
				if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				c = Lim.getchar(jisMp,start + src_chptr++);
				if(c >= 0x20){
					if(!(c < 0x80)){
						// After 0x8E only the following byte is converted, and it keeps its high
						// bit.
						if(c == 0x8e){
							if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
							c = jisMcc.mccCcc.ieuc2ucs(Lim.getchar(jisMp,start + src_chptr++));
						}else{
				   	   		if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				   	   		// Any other high byte pairs with the next one, and the 0x7f7f mask
				   	   		// clears both high bits; for example, B0 A1 gives 0x3021.
				   	   		c = (c << 8) | Lim.getchar(jisMp,start + src_chptr++);
				   	   		c = jisMcc.mccCcc.ieuc2ucs(c&0x7f7f);
				   	   	}
				   	   --src_max;
					}else{
						c = jisMcc.mccCcc.ieuc2ucs(c);
					}
				}else if(c == '\r') continue;
  	   	   		jisMp.mp_set(c);
	   	 	}catch(JavaCatExceptions obe){
	   	 		break;
	   	 	}
   	 		if(jisMp.maxTextOverCheck() != 0) return;
 		}
	}

	/**
	 * jis keeps the current designation across the whole input; an ESC and its two bytes count
	 * three against src_max.
	 */
	protected void jis2ucs(final byte[] src,int start,int src_max)
	{
		// jis: 0 = ASCII/Roman, 1 = JIS X 0201 Kana, 1978/1983/1990 = JIS X 0208, 212 = JIS X 0212
		int esc = 0,jis = 0,r;
		int c,src_chptr=0;
		while(src_max-- > 0){
			try{
				if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				c = Lim.getchar(jisMp,start + src_chptr++);
				if(c == '\033'){
				   	if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				   	esc = Lim.getchar(jisMp,start + src_chptr++);
				   	if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				   	r = Lim.getchar(jisMp,start + src_chptr++);
				   	--src_max;
				   	--src_max;
				   	// The escape sequence selects the character set.
					if(esc == '$' && r == '@'){jis = 1978; continue;} 		// JIS X 0208-1978
					// A later ESC $ B leaves a 1990 designation in place.
					if(esc == '$' && r == 'B'){if(jis != 1990) jis = 1983; continue;}		// JIS X 0208-1983
					if(esc == '&' && r == '@'){jis = 1990; continue;}		// JIS X 0208-1990
					if(esc == '(' && r == 'B'){jis = 0; continue;}		// ASCII
					if(esc == '(' && r == 'J'){jis = 0; continue;}		// JIS X 0201-Roman
					if(esc == '(' && r == 'I'){jis = 1; continue;}		// JIS X 0201-Kana
					if(esc == '$' && r == '('){
						if(!Lim.checkGetchar(jisMp,start + src_chptr,className)) break;
				   	   	r = Lim.getchar(jisMp,start + src_chptr++);
						--src_max;
						if(r == 'D'){jis = 212; continue;}// JIS X 0212
				   	   	if(r == 'B'){jis = 1990; continue;}// JIS X 0208
	   	 		   		if(r == '@'){jis = 1990; continue;}// JIS X 0208
						break;// An unknown designation ends the conversion.
					}
					continue;// Other escape sequences are skipped.
				}
				if(c == '\r') continue;
				switch(jis){
				// In kana mode a 7-bit byte gains the high bit, for example 0x31 becomes 0xB1.
				case 1:c |= 0x80;break;
				// Double-byte modes pair the byte with the next one, for example 0x30 0x21 gives
				// 0x3021, or 0xB0A1 under JIS X 0212; a missing second byte ends the conversion.
				case 212:case 1978:case 1983:case 1990:
					//Read next character.
					--src_max;
					try{
						if(Lim.checkGetchar(jisMp,start + src_chptr,className)){
							c = (c<<8) | Lim.getchar(jisMp,start + src_chptr++);
						}else break;
					}catch(JavaCatExceptions e){
						break;
					}
					if(jis == 212) c |= 0x8080;
					break;
				default: break;
				}
				// Every result, plain ASCII included, goes through ieuc2ucs.
				c = jisMcc.mccCcc.ieuc2ucs(c);
	  	   	    jisMp.mp_set(c);
			}catch(JavaCatExceptions obe){
				break;
			}
	   		if(jisMp.maxTextOverCheck() != 0) return;
		}
	}

	/**
	 * nl is 0 when nothing is held, 1 while nextChar holds a high surrogate and 2 while it holds a
	 * base that awaits a mark; src_max counts bytes and drops by 2 for each unit.
	 */
	public void unicode2ucs(final byte[] src,int start,int src_max)
	{
		int src_chptr=0;
		int a,b;
		int c;
		int nl = 0; //Start
   		int delChar = 0xf2ff;
    	int byte_order = 1;
    	int saveChar = 0;
    	int nextChar = 0;
    	int dc;
		if((src == null)||(src_max==0)) return;
	    try{
	    	a = Str.abs(src[start + src_chptr++]);
	    	b = Str.abs(src[start + src_chptr++]);
    	}catch(ArrayIndexOutOfBoundsException e){
    		return;
    	}
        if((a == 0xff) && (b == 0xfe)){
        	byte_order = 1; src_max -= 2; //Little endian
        }else if ((a == 0xfe) && (b == 0xff)){
        	byte_order = 2; src_max -= 2; //Big endian
       	}else{
       		// Without a mark both bytes are read again as data in the default little-endian order.
       		src_chptr -= 2; //No byte order mark.
        }

        // With an odd byte count the last read runs past the array, and the caught exception ends
        // the loop.
        while(src_max > 0){
        	try{
    	    	a = Str.abs(src[start + src_chptr++]);
    	    	b = Str.abs(src[start + src_chptr++]);
        	}catch(ArrayIndexOutOfBoundsException e){
        		break;
        	}
        	// Example, little-endian: bytes 4B 30 give 0x304B.
        	if(byte_order == 1){
    	    	c = ((b << 8) + a);
        	}else{
    	    	c = ((a << 8) + b);
        	}

      	   	// A combining mark is joined with the held base character.
      	   	if(nl ==2){
    			// A merged result replaces c and is written below with the hold cleared; a delChar
    			// result writes the base alone, dropping a held carriage return.
    			if((c == 0x309a) || (c == 0x300) || (c == 0x301) || (c == 0x2e5) || (c == 0x2e9)){
    				dc = Dpucc.sptodc(nextChar,c);
    				if(dc == delChar){
	   	   				if(nextChar != '\r'){
	   	   					jisMp.mp_set(nextChar);
	   	   					if(jisMp.maxTextOverCheck() != 0) return;
	   	   				}
						nl = 0;
    				}else{
    					c = dc;
    				}
    			}else{
   	   				// Any other unit releases the held base and is then handled from scratch, so
   	   				// it may itself be held.
   	   				if(nextChar != '\r'){
   	   					jisMp.mp_set(nextChar);
   	   					if(jisMp.maxTextOverCheck() != 0) return;
   	   				}
					nl = 0;
				}
			}

      	   	// A held high surrogate is joined with the following character.
      	   	if(nl == 1){
    	    	// State 1 only ever holds D800 to DBFF, so the following unit is always replaced
    	    	// by the sptodc result.
    	    	dc = Dpucc.sptodc(nextChar,c);
    	    	if((nextChar >= 0xD800) && (nextChar <= 0xDBFF)){
    	    		c = dc;
    	    	}else if(dc == delChar){
   	   				if(nextChar != '\r'){
   	   					jisMp.mp_set(nextChar);
   	   					if(jisMp.maxTextOverCheck() != 0) return;
   	   				}
					nl = 0;
    			}else{
    				c = dc;
    			}
			}

        	// Holding happens only when another unit follows (src_max - 2 > 0); a unit at the end
        	// of the input is written directly.
        	if((nl == 0) && (c >= 0xD800) && (c <= 0xDBFF)){
				if((src_max - 2) > 0){
					nextChar = c;
					nl = 1;
   					src_max -= 2;
					continue;
	           	}
        	}else if(nl == 0){
	   			switch(c){
				case 0xe6:case 0x254:case 0x259:case 0x25a:case 0x28c:
				case 0x2e5:case 0x2e9:case 0x304b:case 0x304d:case 0x304f:
				case 0x3051:case 0x3053:case 0x30ab:case 0x30ad:case 0x30af:
				case 0x30b1:case 0x30b3:case 0x30bb:case 0x30c4:case 0x30c8:
				case 0x31f7:
	   				if((src_max - 2) > 0){
	   					nextChar = c;
						nl = 2;
   						src_max -= 2;
						continue;
	   	      		}
	   	      		break;
				default: break;
				}
			}
			// Carriage returns are never written, but they still consume their two bytes.
			if(c != '\r'){
				jisMp.mp_set(c);
     			if(jisMp.maxTextOverCheck() != 0) return;
			}
       		nextChar = 0;
			nl = 0;
        	src_max -= 2;
    	}
	}
}
