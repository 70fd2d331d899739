/*
 * Static ASCII character tests and max/min helpers; the tests return 1 or 0 instead of a boolean.
 */
package jp.co.fentero.javacat.Mpdf;

public class Function
{
	private Function()
	{
	}
	public static final int isdigit(int c)
	{
		if(c>='0' && c<='9' )
		{
			return 1;
		}
		return 0;
	}
	/**
	 * Only LF, CR, tab, form feed and space count; other control codes do not.
	 */
	public static final int isSpace(int c)
	{
		if(
			(c==0x0a) ||		// \n
			(c==0x0d) ||		// \r
			(c==0x09) ||		// \t
			(c==0x0c) ||		// \f
			(c==0x20))			// blank
		{
			return 1;
		}
		return 0;
	}
	public static final int isxDigit(int c)
	{
		if(		(c>='0' && c<='9' )
			||	(c>='a' && c<='f' )
			||	(c>='A' && c<='F' ) )
		{
			return 1;
		}
		return 0;
	}
	public static final int isalNum(int c)
	{
		if(
			(c>='a' && c<='z' ) ||
			(c>='A' && c<='Z' ) ||
			(c>='0' && c<='9' ))
		{
			return 1;
		}
		return 0;
	}
	
	/**
	 * Returns the larger argument, or b when they are equal; isMin likewise returns the smaller
	 * one.
	 */
	public static final int isMax(int a,int b)
	{
		int retCode=b;
		if(a > b)
		{
			retCode=a;
		}
		return retCode;
	}
	public static final int isMin(int a,int b)
	{
		int retCode=b;
		if(a < b)
		{
			retCode=a;
		}
		return retCode;
	}
}
