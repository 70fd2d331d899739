/*
 * Pulls text out of a document by running an external converter program on it. init records
 * whether the converter path exists, and head tests whether a buffer starts with one of eight
 * 4-byte signatures. proc writes the buffer to a temporary file, runs the converter and waits for
 * it. out_read then loads the converter's output file into the shared Mp buffer, converts it to
 * UCS through the Jis converter taken from the Ole object, and deletes it. proc returns -1 unless
 * init has seen a positive stat result.
 */
package jp.co.fentero.javacat.Ltf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterXdw;
import jp.co.fentero.javacat.Lbase.Io;

public class Xdw implements InterXdw {
	private int xdw_exist;
	private String xdw2TextFile = XDW2TEXT;
	private boolean bXdw2TextFileSet = false;
	private Ole xdwOle = null;
	private Jis xdwJis = null;
	private Mp xdwMp = null;
	private String className = "Xdw";
	/**
	 * Eight signatures that differ only in the second byte (0x08 to 0x0f).
	 */
	private static final byte [][] top = {
		{0x60,0x08,(byte)0x82,0x01},
		{0x60,0x09,(byte)0x82,0x01},
		{0x60,0x0a,(byte)0x82,0x01},
		{0x60,0x0b,(byte)0x82,0x01},
		{0x60,0x0c,(byte)0x82,0x01},
		{0x60,0x0d,(byte)0x82,0x01},
		{0x60,0x0e,(byte)0x82,0x01},
		{0x60,0x0f,(byte)0x82,0x01},
	};
	
	public Xdw(Ole ole) {
		xdwOle = ole;
		xdwJis = ole.oleJis;
		xdwMp = ole.oleMp;
	}
	public void init() {
		xdw_exist = Io.stat(XDW2TEXT);
	}
	/**
	 * A null name keeps the default converter path and leaves the flag false, so proc passes "-s"
	 * and out_read decodes Shift_JIS rather than Unicode.
	 */
	public void init(String fileName) {
		if (fileName != null) {
			xdw2TextFile = fileName;
			bXdw2TextFileSet = true;
		}
		xdw_exist = Io.stat(xdw2TextFile);
	}
	/**
	 * Returns 1 only when the converter exists, size exceeds 32 and the first four bytes match one
	 * row of top; otherwise it returns 0.
	 */
	public int head (byte [] buf, int size) {
		int i;
		int j;
		
		if (xdw_exist <= 0)
			return 0;
		if ( size > 32)
		 	for (i=0;i<8;i++) {
				for (j=0;j<4;j++)
					if (buf[j] != top[i][j])
						break;
				if (j==4) {
					return 1;
				}
		 	}
		return 0;
	}
	public int proc (byte [] buf, int size) {
		File xdwFile;
		File textFile;
		int text_size;
		int return_value;
		if (xdw_exist <= 0)
			return -1;
		return_value = 0;
		try {
			xdwFile = File.createTempFile("tmp",".xdw");
		}
		catch (IOException e) {
			return return_value;
		}
		Calendar now = Calendar.getInstance();
		// The output name is the temp directory plus "/out", then the calendar fields appended as
		// plain numbers with no separators, then ".xdw". Calendar.MONTH counts from zero.
		StringBuffer textName = new StringBuffer();
		textName.append(System.getProperty("java.io.tmpdir"));
		textName.append("/out");
		textName.append(now.get(Calendar.YEAR));
		textName.append(now.get(Calendar.MONTH));
		textName.append(now.get(Calendar.DATE));
		textName.append(now.get(Calendar.HOUR_OF_DAY));
		textName.append(now.get(Calendar.MINUTE));
		textName.append(now.get(Calendar.SECOND));
		textName.append(now.get(Calendar.MILLISECOND));
		textName.append(".xdw");
		// fn_write returns 0 on success or -3 on failure; on -3 the empty temp input is removed
		// and proc returns -3.
		text_size = fn_write(xdwFile, buf, size);
		if (text_size == -3) {
			xdwFile.delete();
			return_value = -3;
		}
		else {
			String execstr[] = new String[4];
			execstr[0] = xdw2TextFile;
			// The switch passed here must agree with the decoding in out_read: "-u" pairs with
			// unicode2ucs and "-s" with sjis2ucs.
			if (bXdw2TextFileSet) {
				execstr[1] = "-u"; execstr[2] = xdwFile.getAbsolutePath(); execstr[3] = textName.toString();
			}
			else {
				execstr[1] = "-s"; execstr[2] = xdwFile.getAbsolutePath(); execstr[3] = textName.toString();
			}
			Runtime rt = Runtime.getRuntime();
			Process theProc = null;
			try {
				theProc = rt.exec(execstr);
				// Closing the child's stdin and reading stdout and stderr on their own threads
				// stops the child from blocking on a full pipe before waitFor can return.
				theProc.getOutputStream().close();
				drain(theProc.getInputStream());
				drain(theProc.getErrorStream());
				theProc.waitFor();
				return_value = text_size;
			}
			catch (IOException e) {
				xdwFile.delete();
				return return_value;
			}
			catch (InterruptedException e) {
				xdwFile.delete();
				return return_value;
			}
			// Only the size out_read reports decides the result, not the child's exit status.
			xdwFile.delete();
			textFile = new File(textName.toString());
			text_size = out_read(textFile);
			return_value = text_size;
		}
		return return_value;
	}
	/**
	 * Writes the first size bytes of buf to xdwFile. Returns -3 if the file cannot be opened or
	 * written, and closes the stream on both the success and the failure path.
	 */
	public int fn_write(File xdwFile, byte [] buf, int size) {
		int return_value;
		FileOutputStream xdwOutput;
		return_value = 0;
		try {
			xdwOutput = new FileOutputStream(xdwFile);
		}
		catch (FileNotFoundException e) {
			return -3;
		}
		try {
			xdwOutput.write(buf, 0, size);
			xdwOutput.close();
		}
		catch (IOException e) {
			try {
				xdwOutput.close();
			}
			catch (IOException e2) {
			}
			return -3;
		}
		return return_value;
	}
	/**
	 * Each stream gets its own thread, which reads into a 1 KB scratch buffer and throws the data
	 * away until end of stream or an error, then closes the stream.
	 */
	private static void drain(final InputStream in) {
		new Thread() {
			public void run() {
				byte [] b = new byte[1024];
				try {
					while (in.read(b) >= 0) {
					}
				}
				catch (IOException e) {
				}
				finally {
					try {
						in.close();
					}
					catch (IOException e) {
					}
				}
			}
		}.start();
	}
	/**
	 * Gets the size from Io.stat. If positive, reads the file into a new buffer, passes it to
	 * Lim.init on the shared Mp, converts it and deletes the file. Returns -2 on allocation
	 * failure, otherwise Io.read's count. A non-positive stat result is returned as is and the
	 * file is left in place.
	 */
	public int out_read(File textFile) {
		int text_size;
		text_size = 0;
		text_size = Io.stat(textFile.getAbsolutePath());
		if (text_size > 0) {
			byte [] buf;
			try {
				buf = new byte[text_size];
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return -2;
			}
			text_size = Io.read(textFile.getAbsolutePath(), buf, text_size);
			Lim.init(xdwMp, buf, text_size);
			if (bXdw2TextFileSet)
				xdwJis.unicode2ucs(buf, 0, text_size);
			else
				xdwJis.sjis2ucs(buf, 0, text_size);
			// Character 10 (line feed) is appended after the converted text.
			xdwMp.mp_set((char) 10);
			textFile.delete();
		}
		return text_size;
	}
}
