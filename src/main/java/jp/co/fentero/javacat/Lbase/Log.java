/*
 * Static front end over ComLog that holds one shared log instance and filters every write. logOpen
 * must succeed first: it creates the instance, enables logging only if the file really opened, and
 * applies the format debug classes. Each write passes its message on only when bDebugLog is set or
 * the level is exactly "SEVERE"; title overloads join title and message, and the primitive and
 * byte[] overloads turn the value into text and go through that String form.
 */
package jp.co.fentero.javacat.Lbase;

import jp.co.fentero.javacat.Include.InterLog;
import jp.co.fentero.javacommon.Cbase.ComLog;

public class Log extends ComLog implements InterLog{

	/**
	 * Set by logOpen once the log file is open; every method here returns without logging while it
	 * stays false.
	 */
	private static boolean bLog = false;

	/**
	 * LOG_FILE を開く。空または null なら何も書かない。開いた後の呼び出しは何もしない
	 */
	public static void logOpen(String path) {
		if (comLog != null) {
			return;
		}
		comLog = new Log();
		// Both open's result and getIsOpen must be true, so a file that failed to open leaves
		// logging disabled.
		bLog = comLog.open(path, true) && comLog.getIsOpen();
		if (bLog) {
			setFormatJavacatDebugClasses();
		} else {
			// Clearing the instance lets a later logOpen call retry, because the guard above only
			// skips when an instance exists.
			comLog = null;
		}
	}

	public static void setFormatJavacatDebugClasses() {
		if(bLog) {
			// Applied only once the file is open; before that the call does nothing.
			comLog.setDebugClass(FORMAT_DEBUG_CLASSES);
		}
	}

	public static String getJavacatDebugClass() {
		if(bLog) {
			return comLog.getDebugClass();
		}
		// Callers get null while the log is not open.
		return null;
	}

	public static void logWrite(String[] msgInfo, String fromClass, String logLv) {
		if(bLog) {
			// compareTo is exact and case-sensitive, so "severe" is dropped unless bDebugLog is
			// on; a null level throws NullPointerException when bDebugLog is false.
			if((bDebugLog || "SEVERE".compareTo(logLv) == 0)) {
				ComLog.logWrite(msgInfo, fromClass, logLv);
			}
		}
	}

	public static void logWrite(String msg, String fromClass, String logLv) {
		if(bLog) {
			if((bDebugLog || "SEVERE".compareTo(logLv) == 0)) {
				ComLog.logWrite(msg, fromClass, logLv);
			}
		}
	}
	
	public static void logWrite(String title, String msg , String fromClass, String logLv) {
		if(bLog) {
			if((bDebugLog || "SEVERE".compareTo(logLv) == 0)) {
				StringBuffer buff = new StringBuffer();
				buff.append(title);
				buff.append(":");
				buff.append(msg);
				buff.append(":");
				// Example: title "id" and msg "7" are logged as "id:7:", trailing separator
				// included.
				ComLog.logWrite(buff.toString(), fromClass, logLv);
			}
		}
	}

	public static void logWrite(String title, int msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, float msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, short msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, long msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, double msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}
	
	public static void logWrite(String title, boolean msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, char msg , String fromClass, String logLv) {
		if(bLog) {
			logWrite(title, String.valueOf(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(String title, byte[] msg , String fromClass, String logLv) {
		if(bLog) {
			// new String decodes the bytes with the platform default charset.
			logWrite(title, new String(msg) , fromClass, logLv);
		}
	}

	public static void logWrite(byte[] msg, String fromClass, String logLv) {
		if(bLog) {
			if((bDebugLog || "SEVERE".compareTo(logLv) == 0)) {
				ComLog.logWrite(msg, fromClass, logLv);
			}
		}
	}

	public static void logWrite(byte[] msg, int offSet, int length, String fromClass, String logLv) {
		if(bLog) {
			if((bDebugLog || "SEVERE".compareTo(logLv) == 0)) {
				ComLog.logWrite(msg, fromClass, logLv);	//offSet, length は使用しない
			}
		}
	}

}
