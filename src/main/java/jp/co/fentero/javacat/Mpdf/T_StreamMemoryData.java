package jp.co.fentero.javacat.Mpdf;

/**
 * Holds fields only. Here the positions are byte arrays, unlike the int indices used by
 * T_StreamMemory.
 */
public class T_StreamMemoryData
{	
	//whole block
	byte[] basep;  
	// End of whole block. 
	byte[] endp;
	//Current position 
	byte[] posp;
	// Size of whole block. 
	int size;
	// Free when closed? 
	int will_free;
}
