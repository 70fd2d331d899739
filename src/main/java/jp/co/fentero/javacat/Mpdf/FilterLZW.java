/*
 * Decodes LZW-compressed data read from input, at most len bytes, into a memory stream. Input
 * bytes are shifted into the bit buffer bitCnt, and codes of 9 to 12 bits are taken from its top.
 * Code 256 resets the string table and 257 ends the data; codes below 256 are literal bytes, and
 * higher codes index a table of prefix code, last byte and length. The outer loop restarts after
 * each reset, while the inner loop decodes codes, adds one table entry per code and widens the
 * code size.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class FilterLZW implements InterMpdf {
	private static String className = "FilterLZW";

	private FilterLZW() {
	}

	protected static T_Stream decodeStream(T_Stream input,int len, int offset) {
		byte[] 		result;
		byte[] 		stack;
		byte[] 		outbuf;
		int bitsLeft = 0;
		int eof = 0;
		int bitCnt = 0;
		byte[] 		cptr = null;
		int nextCode,nextBits;
		int newLen,entryLen,l,code;
		int inbuf;
		int outbufPos = 0;
		int s;
		int[]    	newLenTab=null;
		int[]       suffixTab=null;
		int[]       prefixTab=null;
		int offset2=0;
		
		int 		c;

	
		outbuf = new byte[1025];
		stack = new byte[4096];
		newLenTab = new int[4096];
		suffixTab = new int[4096];
		prefixTab = new int[4096];
	
		for(int k = 0; k < (outbuf.length); k++){outbuf[k] = 0;}
		
		for(int e=0; e < 4096; e++){
			suffixTab[e]=prefixTab[e]=0;}

		
		outer:
		for(;;){
			// after a clear code the table restarts with 9-bit codes
			nextCode = 258;
			nextBits = 9;
		
			while((Util.DHKPDF_BITSTREAM_CANBUFFER(bitsLeft))){
				if(len--<=0){ eof = 1; break;} inbuf = input.GetC();
				if( inbuf==-1){
					eof = 1;
					Error.error(0, -1, "EOF in LZW decode");
					break;
				}
		
				bitCnt = (bitCnt << 8) | ((inbuf) & 0xff);
				bitsLeft += 8;
			}
		
			// Too few bits for a whole code means the input is exhausted, so the bytes decoded so
			// far are returned.
			if( bitsLeft<nextBits){
				result=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset2);
				outbufPos += offset2;
				return T_StreamMemory.Create(result,outbufPos);
			}
		
			l = (bitCnt >> (bitsLeft -= nextBits))
				& ((1 << nextBits)-1);
		
			if( l==256){
				continue;
			}
		
			if( l>256){
				eof = 1;
				Error.error(0, -1, " after table clear in LZW decode");
		
			} else {
				stack[0]=(byte)l;
				outbufPos=Util.DHKPDF_BUFFER_APPEND(outbuf, outbufPos, (byte)l);
			}
		
			newLen=1;
			c=stack[0];
		
			while(bitsLeft>=nextBits&&eof==0){
				code = (bitCnt >> (bitsLeft -= nextBits))
					& ((1 << nextBits)-1);
		
				if((nextCode)>=4097){
					Error.error(0, -1, "DHKPDF_MAX_VALUE over(#1) in LZW decode");
					return null;
				}
		
			if( code==257){ eof=1;}
		
				if( code==256) continue outer;
		
				entryLen=newLen+1;
		
				if( (code)<256) { stack[0]=(byte)code; newLen=1;
				} else if( (code)<(nextCode)){
					newLen=newLenTab[code];
					// walk the prefix chain back to the first byte
					int k=code;
					// The entry is rebuilt from its last byte backwards: suffixTab gives each byte
					// and prefixTab the shorter entry, until k is the leading literal byte.
					for(int j=newLen-1; j > 0; j--){
						if(k>=4096||k<0){
							Error.error(0, -1, "DHKPDF_MAX_VALUE over(#1) in LZW decode");
							return null;
						}
		
						stack[j]=(byte)suffixTab[k];
						k=prefixTab[k];
					}
					if(k>=4096||k<0){
						Error.error(0, -1, "DHKPDF_MAX_VALUE over(#2) in LZW decode");
						return null;
					}
					stack[0]=(byte)k;
				} else if( code>=(nextCode)){
					// A code not yet in the table reuses the previous string, which is still in
					// stack, followed by that string's first byte c.
					stack[newLen++]=(byte)c;
				}
		
				c=stack[0];
		
				for(int k = 0; k < newLen; k++){
			
					outbufPos=Util.DHKPDF_BUFFER_APPEND(outbuf, outbufPos, (byte)stack[k]);
					if(Util.DHKPDF_BUFFER_FULL(outbufPos)){
						cptr=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset2);
						offset2 += outbufPos;
						outbufPos = 0;
					}
				}
		
				// The new entry is the previous code l followed by the first byte of the current
				// string, one byte longer than the previous string.
				if(nextCode<4096){
					suffixTab[s=nextCode++]=c;
					prefixTab[s]=l;
					newLenTab[s]=entryLen;
				}
		
				// widen the code size as the table fills
				if(nextCode+offset==512 ){
					// offset moves each switch earlier: with offset 1 the width becomes 10 bits
					// once nextCode reaches 511 rather than 512.
					nextBits=10; } 
				else if(nextCode+offset==1024 ){
					nextBits=11; } 
				else if(nextCode+offset==2048 ){
					nextBits=12;}
		
				l=code;
		
				while((Util.DHKPDF_BITSTREAM_CANBUFFER(bitsLeft))){
					if(len--<=0){ eof = 1; break;} inbuf = input.GetC();
					if( inbuf==-1){
						eof = 1;
						Error.error(0, -1, "EOF in LZW decode");
						break;
					}
					bitCnt = (bitCnt << 8) | ((inbuf) & 0xff);
					bitsLeft += 8;
				}
			}
	
			result=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset2);
			outbufPos += offset2;
	
	
			return T_StreamMemory.Create(result,outbufPos);
		}
	}

	
} /* end_class FilterLZW*/
