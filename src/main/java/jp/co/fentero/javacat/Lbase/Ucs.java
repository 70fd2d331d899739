/*
 * Searches a byte array for a little-endian 16-bit value and returns how many 16-bit units come
 * before it.
 */
package jp.co.fentero.javacat.Lbase;

import jp.co.fentero.javacat.Ltf.Str;

public class Ucs
{


public int  look_for_a_short( byte[] _to_ , int off, int len, short what_s ) {
/** @param what_s は look_for_a_short( _to_ , 0, 10, 0x0a )の 0x0a */

        int        index ;

        index = 0  ;

	while( index < len && off + index +1 < _to_.length  ) {
		short s =  (short) ( Str.abs( _to_[off+index] ) | Str.abs( _to_[off+index+1] ) << 8 );
		if ( s == what_s )
			break ;
		index += 2  ; 
	}
        return( index /2 )  ;
} 

public int  look_for_a_short2( byte[] _to_ , int off, int len, short what_s )
{
        int        index ;
        short         i_s ;

        for( index = 0  ; index < len  && ( index+1 < len )  ;  index += 2 ){ 
        	// Returns 0 when a pair would fall outside the array, the same as a match at the first
        	// pair. For example, with bytes 41 00 0A 00, len 4 and what_s 0x0A, pair 1 is 0x000A,
        	// giving 1.
        	if( off+index < 0 ||  off+index+1 >= _to_.length )
          	  return( 0 )  ;
		i_s = (short) ( ( _to_[off+index] & 0xff ) | ( ( _to_[off+index+1] & 0xff ) << 8 ) );
         	if( i_s == what_s )
      	 	 	break  ;
        }

        return( index /2 )  ;

       }
}
