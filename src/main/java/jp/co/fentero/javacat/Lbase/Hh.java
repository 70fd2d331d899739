/*
 * Prints byte buffers to standard output as hex dumps, 16 bytes per line. h_dmp and h_dmp_ofset
 * cut the range into chunks and pass each to h_out, which prints every byte as two uppercase hex
 * digits and a space.
 */
package jp.co.fentero.javacat.Lbase;

public class Hh {
	public void h_printf( String msg )
	{
		System.out.println( msg );
	}
	public void h_dmp( byte[] dmp_buf , int size )
	{

	int	dmp_size, idx ;
	for( idx = 0 ; idx < size ; idx += dmp_size  ) {
		// Every chunk holds 16 bytes except the last; for size 20 the lines hold 16 and then 4
		// bytes.
		dmp_size =( size - idx )<16 ? size - idx : 16 ;

		h_out( dmp_buf, idx, dmp_size ) ;
	}
	return ;
	}

public  void h_dmp_ofset( byte[] dmp_buf , int offset ,  int size )
	{

	int	dmp_size, idx ;
	for( idx = 0 ; idx < size ; idx += dmp_size  ) {
		dmp_size =( size - idx )<16 ? size - idx : 16 ;

		// Reads buf[offset] through buf[offset+size-1]; that range must lie inside the array, or
		// an ArrayIndexOutOfBoundsException is thrown.
		h_out( dmp_buf, offset + idx, dmp_size ) ;
	}
	return ;
	}

	public void h_out(byte[] buf,  int buf_i , int my_buf_size ) {
        int i ;

        for( i = 0 ; i < 16 ; i ++ ) {
                if ( i < my_buf_size )  {
                        h_out_16( buf[buf_i+i] );
		} else {
                	// A short last line gets three spaces for each missing byte, so every line has
                	// the same width.
                	System.out.print( "   " ) ;
		} 
        }
        System.out.print( " " ) ;

        for( i = 0 ; i < 16 ; i ++ ) {
                System.out.print( " " ) ;
        }
        System.out.println( " " ) ;
}

static void h_out_16( byte buf_i	)
{
        int        i1  ;
        int        i0  ;

	// Adding 256 to a negative byte gives its unsigned value, e.g. -1 becomes 255, which splits
	// into 15 and 15 and prints as FF.
	if ( buf_i < 0 )
		i1 = buf_i + 256 ;
	else
		i1 = buf_i ;
        i0 = i1 & 0xf;
        i1 = i1 >> 4 ;
        h_out_16_out( i1 ) ;
        h_out_16_out( i0 ) ;
        System.out.print( " " );
	return ;
	}

/**
 * Only 0 to 15 arrive here, because the caller passes a 4-bit mask and the top four bits of a 0 to
 * 255 value.
 */
static void h_out_16_out( int i1 )
{

        if ( i1 < 10 ) {
                System.out.print(i1 ) ;
        } else if ( i1 == 10 ) {
                System.out.print('A' ) ;
        } else if ( i1 == 11 ) {
                System.out.print('B' ) ;
        } else if ( i1 == 12 ) {
                System.out.print('C' ) ;
        } else if ( i1 == 13 ) {
                System.out.print('D' ) ;
        } else if ( i1 == 14 ) {
                System.out.print('E' ) ;
        } else if ( i1 == 15 ) {
                System.out.print('F' ) ;
        }
        return ;

				}
}
