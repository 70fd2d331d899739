/*
 * Gathers a token's bytes in a fixed 1024-byte buffer: setStart appends a byte, setLen records how
 * many were written, and discountIdx rewinds for the next token.
 */
package jp.co.fentero.javacat.Mpdf;

public class T_CMapToken{

		int type;
		int len;
		byte[] start;
		int start_index = 0;
		
		public T_CMapToken(){
			len=0;
			type=0;
			start=new byte[1024];
		}
		
		protected boolean getCheck(){
			if(start_index >= 1024 ){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Returns a copy of all 1024 bytes, so readers must stop at getLen(), and bytes from
		 * earlier, longer tokens remain past that point.
		 */
		protected byte[] getStart(){
			byte[] temp=new byte[start.length];
			System.arraycopy(start,0,temp,0,start.length);
			return temp;
		}
		
		protected void setStart(int one_byte){
			// ignore bytes beyond the buffer capacity
			if(start_index >= 1024 ){
				return;
			}
			start[start_index++]=(byte)one_byte;
		}
		
		protected int getType(){
			return type;
		}
		
		protected void setType(int Type){
			type=Type;
		}
		
		protected int getLen(){
			return len;
		}
		
		protected void setLen(){
			len=start_index;
		}
		
		protected void countIdx(){
			start_index++;
		}
		
		protected void discountIdx(){
			start_index=0;
		}
}
