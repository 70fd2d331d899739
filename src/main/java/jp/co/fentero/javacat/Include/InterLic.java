/*
 * Holds label strings, all upper case and some containing spaces. As Java Strings they match only
 * by exact, case-sensitive comparison, so any change in spacing or case changes every match.
 */
package jp.co.fentero.javacat.Include;

public interface InterLic extends InterCommon{	
	public static final String LICENSE_CHECK_SUM	= "LICENSE CHECK SUM";
	public static final String LICENSE_EXPIRATION	= "LICENSE EXPIRATION";
	public static final String SYSTEM_NAME			= "SYSTEM NAME";
	public static final String SOFTWARE_NAME		= "SOFTWARE NAME";
	public static final String NO_EXPIRATION 		= "NO EXPIRATION";
	
	public static final String FENTERO_TFLIB			= "FENTERO TFLIB";
}
