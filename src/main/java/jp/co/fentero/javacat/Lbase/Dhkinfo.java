/*
 * Loads a license through a Libconf settings file and reports its system, program and expiration
 * fields. read_license must be called first: the three getters return null until it has stored a
 * property and built a JLicense.
 */
package jp.co.fentero.javacat.Lbase;

import jp.co.fentero.javacat.Dtf.Libconf;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Llic.JLicense;

public class Dhkinfo implements InterCommon
{
/****************************************************************************/

// 同時に読み込めるのは1個だけとする
String prop = null;
Libconf i_Libconf = null;
JLicense jlic = null;

public String
get_version()
{
	return "4.016_18";
}

public int 
read_license( String property )
{
	if ( property == null )
		return -1 ;
	prop = property;

	i_Libconf = new Libconf();

	if ( i_Libconf.init( property ) < 0 )
		return -1 ;

	String license;
	// Gives -1 when entry 4 of the settings is absent. The JLicense is created only after this
	// check, so when a first call fails here the getters still return null.
	if ( (license = i_Libconf.get_string( 4 )) == null )
		return -1 ;

        jlic = new JLicense();
	return jlic.get_license( license );
}

public String 
get_system_name()
{
	if ( prop != null && jlic != null )
		return jlic.get_lic_system();
	else 
		return null;
}

public String
get_program_name()
{
	if ( prop != null && jlic != null )
		return jlic.get_lic_program();
	else
		return null;
}

public String	
get_expiration()
{
	if ( prop != null && jlic != null )
		return jlic.get_lic_time();
	else 
		return null;
}

public void close()
{
}


}
