/*
 * Extracts text from RTF bytes and hands each character to rtfMp.mp_set. proc enters the top group
 * and rtfBmain walks the groups recursively. When a group closes, rtfBdel zeroes the groups nested
 * in it and rtfOut decodes what remains, so each nested group's text is emitted before the text of
 * the group around it. Groups opening with \fonttbl, \colortbl, \stylesheet, \pict or \info, and
 * every group inside them, produce no output. The rtfBmain scan stops once
 * rtfMp.maxTextOverCheck() returns nonzero.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterRtf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;

public class Rtf implements InterRtf {


	Mp rtfMp;
	Mcc rtfMcc;
	Mp oleMp;
	Ccc rtfCcc;
	int put_rem = 0;
	int brap_num = 0;
	private String className = "Rtf";

	public Rtf(Ole ole, Mp mpData, Mcc mcc) {
		rtfMp = mpData;
		rtfMcc = mcc;
		rtfCcc = new Ccc();
	}

	/**
	 * Reads a byte as unsigned 0..255, so the 0x80 tests below see high bytes as large values.
	 */
	int getchar(byte[] buf, int counter) {
		return (int) (buf[counter] & 0xFF);
	}


	/**
	 * Returns the bytes consumed, including the closing brace. The control word just inside the
	 * brace is matched with its backslash, length + 1 bytes, against the five names; a match
	 * clears define for this group and every group it nests.
	 */
	public int rtfBmain( byte[] buf, int start, int len, int depth, int define) {
		int def = 0, point = 0;
		byte[] byteArray1, byteArray2;
		int length = 0;
		int aa;
		length = this.rtfDefine( buf, start + 1, len - 1);
		byteArray2 = "\\fonttbl".getBytes();
		if( Clib.memcmp( buf, start, byteArray2, 0, length + 1  )  == 0) {
			define = 0;
		}
		byteArray2 = "\\colortbl".getBytes();
		if( Clib.memcmp( buf, start, byteArray2, 0, length + 1  )  == 0) {
			define = 0;
		}
		byteArray2 = "\\stylesheet".getBytes();
		if( Clib.memcmp( buf, start, byteArray2,  0, length + 1  )  == 0) {
			define = 0;
		}
		byteArray2 = "\\pict".getBytes();
		if( Clib.memcmp( buf, start, byteArray2,  0, length + 1  )  == 0) {
			define = 0;
		}
		byteArray2 = "\\info".getBytes();
		if( Clib.memcmp( buf, start, byteArray2,  0, length + 1  )  == 0) {
			define = 0;
		}
		while( point < len  && ( start + point ) < buf.length ) {
			def = 1;
			aa = this.getchar( buf, start + point );
			// A byte of 0x80 or more steps over two bytes, so a double-byte character's second
			// byte is never read as a brace or backslash.
			if(aa >= 0x80) {
				def=2;
			} else if(aa == '}' ) {
				// At the group's own closing brace, its bytes without the brace are copied and
				// sent through rtfBdel only when define is still 1.
				if(define == 1) {
					byteArray1 = new byte[point];
					for(int i = 0; i < point; i ++) {
						byteArray1[i] = buf[start + i];
					}
					this.rtfBdel( byteArray1, start, point, depth+1);
				}
				return point + 1;
			} else if(aa == '{' ) {
				// The nested call returns the bytes it consumed, and 1 more covers its opening
				// brace.
				def=this.rtfBmain( buf, start + point + 1, len - point - 1, depth+1, define);
				def = def + 1;
			} else if(aa == '\\' ) {
				// A backslash and the byte after it are stepped over together, so escaped braces
				// do not change nesting.
				point = point + 1;
				aa = this.getchar( buf, start + point );
			}
			point = point + def;
			if(rtfMp.maxTextOverCheck() != 0) {
				break;
			}
		}
		// Reached when len runs out with no closing brace or the check stops the scan; the group
		// then emits no text.
		return len;
	}

	/**
	 * Finds the end of a group whose opening brace precedes start, counting nesting from 1:
	 * returns the bytes up to and including the matching brace, or len when none matches.
	 */
	public int rtfBsub( byte[] buf, int start, int len, int depth) {
		int depth1 = 1;
		for(int i = 0; i < len; i ++) {
			int buf1 = this.getchar( buf, i + start );
			if(buf1 == '}' ) {
				if(--depth1 == 0) {
					return i + 1;
				}
			} else if(buf1 == '{' ) {
				depth1 = depth1 + 1;
			} else if(buf1 == '\\' ) {
				i = i + 1;
			}
		}
		return len;
	}

	public int rtfBdel( byte[] buf, int start, int len, int depth ) {
		int def = 0, point = 0;
		int length;
		for(; point < len && point < buf.length ;point = point + def) {

			def = 1;
			length = this.getchar( buf, point );
			if(length >= 0x80) {
				def = 2;
			}
			else if(length == '{' ) {
				// def becomes the nested group's full length, e.g. 3 + 1 = 4 for {ab}, and that
				// many bytes are zeroed so rtfOut skips them.
				def = this.rtfBsub( buf, point + 1, len - point - 1, depth + 1 );
				def = def + 1;
				length = def;
				if(length > buf.length) {
					length = buf.length;
				}
				for( int i = 0; i < length; i ++ ) {
					buf[ point + i ] = 0;
				}
			}
			else if(length == '\\' ) {
				def = 2;
			}
		}
		this.rtfOut( buf, 0, len ) ;
		return 0;
	}

	public int rtfOut( byte[] buf, int ptr, int len ) {
		// t holds pending characters: a byte below 0x80 or in 0xA1 to 0xDF is emitted at once, and
		// other bytes wait for a second byte to form a two-byte code. endFlag at 0 means the next
		// space is dropped as a delimiter.
		int point = 0, length, count, endFlag = 0;
		char[] t = new char[2];
		String string, f;
		int counter;
		int f2=0;
		t[0] = (char)0x00;
		t[1] = (char)0x00;
		int length2 = buf.length;
		while( point < len && (ptr + point) < length2 ) {
			counter = this.getchar( buf, ptr + point );
			if(counter == '\\' ) {
				if((ptr + point + 1) >= length2) {
					return 0;
				}
				length = this.getchar( buf, ptr + point + 1 );
				if((ptr + point + 2) >= length2) {
					return 0;
				}
				count = this.getchar( buf, ptr + point + 2 );
				// \'hh gives one byte from two hex digits; with the loop's final step, 4 bytes are
				// consumed.
				if(length == '\'' ) {
					counter = (int)this.rtfStr2hex( buf, ptr + point + 2, 2 )[0];
					if(t[0] != 0) {
						t[1] = (char)counter;
					}
					else {
						t[0] = (char)counter;
					}
					point = point + 3;
				}
				else if(length == 'u' && count >= '0' && count <= '9' ) {
					int[] res;
					res = this.rtfStr2dec( buf, ptr + point + 2, len - point - 2 );
					counter = res[0];
					int len2 = res[1];
					if (makeStr( buf, 1 , ptr+point+len2+2).compareTo(" ") == 0) {
						len2++;
					}
					string = makeStr( buf, 4 , ptr+point+len2+2);
					f = makeStr( buf, 2 , ptr+point+len2+2);
					if (string.compareTo("\\'3f") == 0){
						point += len2 + 5;
						rtfMp.mp_set((char) counter);
					} else {
						if (f.compareTo("\\'") == 0) {
							point += len2 + 9;
							rtfMp.mp_set((char) counter);
						} else {
							point += len2 + 2;
							rtfMp.mp_set((char) counter);
						}
					}
				}
				else if(length == '*' ) {
					// \* is skipped alone, so the destination word after it is read as an ordinary
					// control word.
					point = point + 1;
				}
				else if(length == '\\'|| length == '{' || length == '}' ) {
					counter = length;
					point = point + 1;
					f2 = 1;
				}
				else {
					// counter is the word length without the backslash, letters then digits, e.g.
					// 3 for \par and 4 for \fs24. Only \par, \tab, \cell and \info become LF or
					// TAB, and \pict ends output for this buffer.
					counter = this.rtfDefine( buf, ptr + point + 1, len - point - 1 );
					length = ptr + point;
					if(counter == 3) {
						string = this.makeStr( buf, 4 ,length );
						if(string.length() > 4) {
							string = string.substring(0, 4);
						}
						if(string.compareTo("\\par") == 0) {
							t[0] = (char)0xa;						//LF
						}
						else if(string.compareTo("\\tab") == 0) {
							t[0] = '\t';						//TAB
						}
					}
					else if(counter==4) {
						string = this.makeStr( buf, 5 ,length);
						if(string.length() > 5) {
							string = string.substring(0,5);
						}
						if( string.compareTo("\\cell") == 0 ||
							string.compareTo("\\info") == 0) {
							t[0] = (char)0xa;
						}	//LF
						if(string.compareTo("\\pict") == 0) {
							return 0;
						}
					}
					// Resetting endFlag, allowing for the LF or TAB emitted below, lets the next space
					// be dropped as the word's delimiter.
					endFlag = (t[0] == 0xa || t[0] == '\t') ? -1 : 0;
					// point lands on the word's last byte, and the loop's final step moves past
					// it.
					point += counter;
				}
			}
			else if(counter >= 0x20) {
				// Bytes below 0x20, including CR, LF and bytes zeroed by rtfBdel, produce nothing.
				f2 = 1;
			}
			if(f2 == 1) {
				// 制御語直後の最初の空白は区切りとして読み捨てる
				if(counter == ' ' && endFlag == 0) {
					endFlag++;
				}
				else if(t[0] != 0) {
					t[1] = (char)counter;
				}
				else {
					t[0] = (char)counter;
				}
				f2 = 0;
			}
			if(t[0] != 0) {
				int tmp = (int)t[0];
				if(tmp > 0 && tmp < 0x80) {
					rtfMp.mp_set( (byte)(int)t[0] );
					endFlag++;
					t[0] = 0;
				}
				else if( ( tmp > 0xA0 ) && ( tmp < 0xE0 ) ) {
					// A byte in 0xA1 to 0xDF is converted alone by rtfCcc.sjis2ucs.
					counter = rtfCcc.sjis2ucs( t[0] );
					rtfMp.mp_set( counter );
					endFlag++;
					t[0] = 0;
				}
				else if(t[0] != 0 && t[1] != 0) {
					// Two bytes combine high byte first, e.g. 0x82 and 0xA0 give 0x82A0 before
					// conversion.
					counter = t[0] << 8 | t[1];
					counter = rtfCcc.sjis2ucs( counter );
					rtfMp.mp_set( (char) counter );
					endFlag++;
					t[0] = 0;
					t[1] = 0;
				}
			}
			point = point + 1;
		}
		return 0;
	}

	public int[] rtfStr2hex( byte[] buf, int start, int len) {
		int b, flag1 = 0, flag2 = 1;
		int lenFinal = 0;
		int[] result = new int[2];
		b = 0;
		// Each digit is added and b is shifted by 4 before the next, e.g. e9 gives 14, then 224,
		// then 233; result[1] counts the bytes stepped over, 1 here.
		while( flag2 == 1 ) {
			if( buf[start] >= 0x30 && buf[start] <= 0x39 ) {
				b += buf[start] - 0x30;
			}
			else if( buf[start] >= 0x41 && buf[start] <= 0x46 ) {
				b = b + buf[start] - 0x41 + 10;
			}
			else if( buf[start] >= 0x61 && buf[start] <= 0x66 ) {
				b = b + buf[start] - 0x61 + 10;
			}
			else {
				break;
			} //bad.
			flag1++;
			if( flag1 >= len ) {
				break;
			}
			start = start+1;
			lenFinal++;
			// CR/LF は桁として数えない
			if( buf[start] != 0xa && buf[start] != 0xd ) {
				b = b<<4;
			}
		}
		result[0] = b;
		result[1] = lenFinal;
		return result;
	}

	// [0] に値、[1] に読んだ桁数を返す
	public int[] rtfStr2dec( byte[] buf, int start, int len) {
		int b;
		int result2 = 0;
		int[] result = new int[2];
		// Stops at the first non-digit or at the end of buf, e.g. 12354 followed by a space gives
		// the value 12354 and 5 digits.
		for(b = 0; b < len ; b ++) {
			int tmp = start + b;
			if(tmp >= buf.length) {
				break;
			}
			tmp = this.getchar( buf, tmp );
			if(tmp < 0x30 || tmp > 0x39) {
				break;
			}
			result2 = result2 * 10 + (tmp - 0x30);
		}
		result[0] = result2;
		result[1] = b;
		return result;
	}

	/**
	 * Length of a control word after its backslash: a run of letters and hyphens, then a run of
	 * digits, e.g. li-360 gives 6 and par gives 3.
	 */
	public int rtfDefine( byte[] buf, int start, int len ){
		int t = 0;
		for(t = 0; t < len && start + t < buf.length; t++) {
			int tmp = buf[start + t];
			if( ( tmp<'a' || tmp > 'z' ) && ( tmp < 'A' || tmp > 'Z' )  && tmp != '-' ) {
				break;
			}
		}
		for(; t < len && start + t < buf.length; t++) {
			int a = buf[start + t];
			if(a < '0' || a > '9') {
				break;
			}
		}
		return t;
	}

	/**
	 * Returns 1 only when more than 6 bytes start with {\rtf1; put_rem is reset on every call.
	 */
	public int head(byte[] buf, int size) {
		String str;
		put_rem = 0;
		if(size > 6) {
			str = makeStr( buf, 6 , 0);
			if ( str.equals("{\\rtf1") ) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Positions past the end of buf read as spaces, so tests near the end never index out of
	 * range.
	 */
	private String makeStr( byte[] buf, int len, int start) {
		char[] retByte= new char[len];
		int i,j,buf1;
		for(i = 0; i < len; i ++) {
			j = start+i;
			if(j < buf.length) {
				buf1 = this.getchar( buf, start + i );
				retByte[i] = (char)buf1;
			} else {
				retByte[i] = ' ';
			}
		}
		return new String(retByte);
	}

	/**
	 * buf must not be empty. The scan starts at index 1, after the opening '{'. Returns the bytes
	 * used, or 0 when buf does not start with '{'.
	 */
	public int proc(byte[] buf, int size) {
		int i1;
		if(buf[0]=='{') {
			// define starts at 1, so the top group's text is emitted unless its first control word
			// is one of the five skipped names.
			i1 = this.rtfBmain(buf, 1, size - 1, 0, 1);
		} else {
			i1 = 0;
		}
		return i1;
	}
}
