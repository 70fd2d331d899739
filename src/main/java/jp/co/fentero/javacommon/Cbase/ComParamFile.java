/*
 * Each of the three methods returns 0 at once: paramGet as an instance method, and setAParam and
 * checkOneParam as static ones, with checkOneParam never reading aParam.
 */
package jp.co.fentero.javacommon.Cbase;

import jp.co.fentero.javacommon.Bean.StringTBean;
import jp.co.fentero.javacommon.InterFace.InterComLog;

public class ComParamFile extends Common implements InterComLog {
	
	public int paramGet() {
		int exitcode = 0;
		return exitcode;
	}
	
	public static int setAParam(){
		int exitcode = 0;
		return exitcode;
	}
	
	public static int checkOneParam(StringTBean aParam){
		int exitcode = 0;
		return exitcode;
	}
}
