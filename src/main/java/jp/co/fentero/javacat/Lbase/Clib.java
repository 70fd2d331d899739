/*
 * Holds only what it inherits from ComClib; the private constructor stops other classes from
 * creating a Clib.
 */
package jp.co.fentero.javacat.Lbase;

import jp.co.fentero.javacommon.Cbase.ComClib;

public class Clib extends ComClib
{
/****************************************************************************/
private static String className = "Clib" ;

private Clib()
{ }
}
