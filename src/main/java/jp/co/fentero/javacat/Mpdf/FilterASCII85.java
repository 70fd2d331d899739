/*
 * Decodes ASCII base-85 text read from input, consuming at most len characters, into a memory
 * stream. Groups of up to five characters from '!' to 'u' become up to four bytes, 'z' becomes
 * four zero bytes and '~' ends the data. Bytes collect in a 1024-byte buffer that is flushed into
 * a growing array whenever it is full. An error stops decoding, but the bytes decoded so far are
 * still returned.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

public class FilterASCII85 implements InterMpdf {
	private FilterASCII85() {
	}

	protected static T_Stream decodeStream(T_Stream input,int len) {
		byte[] outbuf;
		byte[] cptr=null;
		int outbufPos = 0;
		int loop=0;
		int offset=0;

		int tuple;
		byte[] result;
		int[] lp=new int[(5)];

		int c;

		outbuf=new byte[1024];

		while(loop==0 && len!=0){
			c = input.GetC(); len--;
		
			if( c==-1){
				Error.error(0, -1, "EOF in ascii85");
				break;
			}
		
			if(Tokenizer.Dhkpdf_character_map[c]== 1){ continue;}
		
			// 'z' stands for four zero bytes
			if(c=='z'){
				for(int i=0; i < 4; i++){
					outbufPos=Util.DHKPDF_BUFFER_APPEND(outbuf, outbufPos, (byte)0);
					if(Util.DHKPDF_BUFFER_FULL(outbufPos)){
						cptr=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset);
						offset += outbufPos;
						outbufPos = 0;
					}
				}
				continue;
			}
		
			if( c=='~'){ 
				loop=1;
				continue;
			}
		
			if( c<33 ||c>117){
				Error.error(0, -1, "invalid char in ascii85");
				break;
			}
		
			lp[0]=c;
			int t;
			for(t = 1; t < 5; t++){ 
				// Skips characters the tokenizer map marks with 1, and ends the group early at
				// '~', at end of input or once len runs out.
				do{ if(len==0){ lp[t]=-1; break;} lp[t]=input.GetC(); len--;} while((lp[t]!=-1 &&Tokenizer.Dhkpdf_character_map[(lp[t]& 0xff)]== 1));
				if(lp[t]=='~'|| lp[t]==-1){ loop = 1; break;}
			}
		
			// number of output bytes of this group
			int blockLen = t-1;
		
			if (blockLen==0){
				Error.error(0, -1, "inp block size 1 in ascii85");
				break;
			}
		
			// pad an incomplete group with 'u'
			for(int i=blockLen+1; i < 5; i++) {
				 lp[i]=(byte)'u';
			}
		
			// For example, '!!' followed by '~' is padded to '!!uuu', giving 84*85*85+84*85+84 =
			// 614124, whose top byte 0 is the single output byte; int overflow on a full group
			// only drops bits above the 32 that are emitted.
			tuple=0;
			for(t = 0; t < 5; t++){ 
				tuple= tuple*85 +(lp[t] -33);
			}
		
			for(t = 0; t < blockLen; t++){ 
				outbufPos=Util.DHKPDF_BUFFER_APPEND(outbuf, outbufPos, (byte)((tuple &0xff000000)>>24));
				if(Util.DHKPDF_BUFFER_FULL(outbufPos)){
					cptr=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset);
					offset += outbufPos;
					outbufPos = 0;
				}
				tuple <<= 8;
			}
		}
		result=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset);
		outbufPos += offset;
		cptr=null;
	
		return     T_StreamMemory.Create(result,outbufPos);
	
	}

	
} /* end_class FilterASCII85*/
