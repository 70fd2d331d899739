/*
 * Decodes hexadecimal text from input, at most len characters, into a memory stream. Characters
 * the tokenizer map marks with 1 are skipped, and '>' ends the data. Each pair of digits gives one
 * byte, collected in a 1024-byte buffer that is flushed whenever full. An invalid character stops
 * decoding but keeps the bytes decoded so far.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class FilterASCIIHEX implements InterMpdf {
	private FilterASCIIHEX() {
	}

	protected static T_Stream decodeStream(T_Stream input,int len) {
		byte[] outbuf;
	
		byte[] cptr=null;
		byte[] result;
	
		int loop,digit,digitCnt;
		int c;
		int outbufPos = 0;
		int offset=0;
		
		loop = digitCnt = digit = 0;
		outbuf=new byte[1024];

		for(;loop==0 && len!=0;){
			c = input.GetC(); len--;
		
			if(c==-1){ 
				Error.error(0, -1, "EOF in asciihex");
				break;
			}
		
			if(Tokenizer.Dhkpdf_character_map[(c)]== 1){ continue;}
		
			if(Clib.isdigit(c)){ digit=(digit<<4)+(c-'0');}
			else if('a'<=c&&c<='f'){ digit=(digit<<4)+(c-'a'+10);}
			else if('A'<=c&&c<='F'){ digit=(digit<<4)+(c-'A'+10);}
			// '>' ends the data; a single trailing digit counts as the high nibble
			else if(c=='>'){ loop = 1; if(digitCnt==1){ digit<<= 4;} }
			else {
				Error.error(0, -1, "invalid char " + c + " (not hex) str");
				break;
			}
		
			// '>' also counts here, so a lone pending digit is still emitted: "4>" yields 0x40,
			// while '>' with no pending digit emits nothing.
			if((++digitCnt)==2) {
				outbufPos=Util.DHKPDF_BUFFER_APPEND(outbuf, outbufPos,(byte)digit);
				digitCnt=digit=0;
				if(Util.DHKPDF_BUFFER_FULL(outbufPos)){
					cptr=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset );
					offset += outbufPos;
					outbufPos = 0;
				}
			}
		}
		result=Util.DHKPDF_BUFFER_FLUSH(outbufPos, outbuf, cptr, offset);
		outbufPos += offset;
		
		return     T_StreamMemory.Create(result,outbufPos);
	
	}

	
} /* end_class FilterASCIIHEX*/
