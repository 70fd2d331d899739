/*
 * Command-line text extractor that parses leading dash options and then handles each remaining
 * argument as a file. For each file, makeByte reads the whole file into a byte array and builds a
 * Dhktf from that buffer. The Dhktf is configured from the properties file and opened, then run
 * through either sxDetect and sxRead or detect_type and read_text. The option pass fills locals
 * and the static oflag and openflag, which buf_out and detect_type read later, so parsing must
 * finish before the first file. buf_out turns the extracted chars into bytes of the chosen code
 * with Dhkmcc and writes them to standard output.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Dhkinfo;
import jp.co.fentero.javacat.Lbase.Io;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacat.Lconv.Dhkmcc;

class DtestByte implements InterCommon {

	/**
	 * Char value of the -o letter, compared in buf_out against 's', 'e', 'j', 'u' and '8'. It
	 * defaults to 'e'.
	 */
	public static int oflag = "e".charAt(0);
	/**
	 * Options are OR-ed into this mask for detect_type: -p 0x1, -X 0x10, -H 0x20, -t 0x100, -T
	 * 0x200.
	 */
	public static int openflag = 0;
	public static int kflag = 0;

	/**
	 * Log entries from this class are tagged "Dtest".
	 */
	private String className = "Dtest";


	static String command[] = {
		"Sampleco Dtest                : Version   : ",
		"Sampleco TF Library for Java  : Version   : "
	};

	static String copyright[] = {
		"(C) Copyright Sampleco Limited. 2000-2007",
		"All rights reserved.",
		"------------------------------------------"
	};

	public DtestByte() {
	}

	public static void main(String [] args) {

		new DtestByte().init(args);
	}

	private void init(String[] args) {

		// NUL means no -f priority letter was supplied.
		char fflag = "\0".charAt(0);
		int zflag = 0;
		String configPath = "./javacat.properties";

		int sxFlagSet= 0;
		int sxFlag =0;

		String passwd = "";
		int passwdlen = 0;
		int passwdFlag =0;

		boolean debugFlag = false;
		boolean layoutFlag = false;
		int i;

		// オプション文字列を要求処理数分だけ読み飛ばす．
		for (i = 0; i < args.length; i++) {

			// The first argument without a dash ends option parsing, and i is kept so the file
			// loop resumes from that index. Each test is a separate startsWith check, so a longer
			// argument such as -ox still counts as -o.
			if (!args[i].startsWith("-")) {
				break;
			}
			if (args[i].startsWith("-f")) {
				// An option that needs a value takes the next argument. If that argument is absent
				// or empty, usage is printed and nothing is processed.
				if (i + 1 >= args.length || args[i + 1].length() == 0) { usage(configPath); return; }
				++i; fflag = args[i].charAt(0);
			}
			if (args[i].startsWith("-k")) {
				zflag = 1;
			}
			if (args[i].startsWith("-o")) {
				if (i + 1 >= args.length || args[i + 1].length() == 0) { usage(configPath); return; }
				++i; oflag = args[i].charAt(0);
			}
			if (args[i].startsWith("-p")) {
				openflag |= 0x1;
			}
			if (args[i].startsWith("-r")) {
				// Only the existence of a next argument is checked, so an empty config path gets
				// through.
				if (i + 1 >= args.length) { usage(configPath); return; }
				++i;
				configPath = args[i];
			}
			if (args[i].startsWith("-X")) {
				openflag |= 0x10;
			}
			if (args[i].startsWith("-H")) {
				openflag |= 0x20;
			}
			if (args[i].startsWith("-u")) {
				if (i + 1 >= args.length) { usage(configPath); return; }
				++i; passwdFlag = 1; passwd = args[i];
				if(passwd != null) { passwdlen = passwd.length(); }
			}
			if (args[i].startsWith("-t")) {
				openflag |= 0x100;
			}
			if (args[i].startsWith("-T")) {
				openflag |= 0x200;
			}
			if (args[i].startsWith("-s")) {
				if (i + 1 >= args.length || args[i + 1].length() == 0) { usage(configPath); return; }
                                ++i;
                                char sxFlagStr = args[i].charAt(0);
				// The value must start with a digit from '0' to '7'. For example "-s 5" gives
				// sxFlag 5, and "-s 8" prints usage and returns.
				if (48 > sxFlagStr || sxFlagStr> 55 ) {
					usage(configPath);
					return;
				}
				sxFlagSet=1;
				sxFlag=sxFlagStr-'0';
			}
			if (args[i].startsWith("-l")) {
				debugFlag = true;
			}
			// Each of -V, -?, -h and -v shows the usage report and ends the run.
			if (args[i].startsWith("-V")) {
				usage(configPath);
				return;
			}
			if (args[i].startsWith("-?")) {
				usage(configPath);
				return;
			}
			if (args[i].startsWith("-h")) {
				usage(configPath);
				return;
			}
			if (args[i].startsWith("-v")) {
				usage(configPath);
				return;
			}
			if (args[i].startsWith("-L")) {
				layoutFlag = true;
			}
		}

		// Done once, so a missing properties file stops the run before any input file is read.
		if (! new File(configPath).exists()) {
			System.err.println("Property File Read error : " +configPath);
			return;
		}
		for (; i < args.length; i++) {

			// インスタンス作成
			Dhktf dhktf = null;
			// makeByte returns null when the file cannot be sized or fully read. Such a file is
			// skipped with no close call, since no instance exists.
			dhktf = makeByte(args[i]);
			if (dhktf == null) {
				continue;
			}
			if (debugFlag) dhktf.setDebugLogFlg(debugFlag);
			// A nonzero init result leaves the method, so no later file is processed.
			if (dhktf.init(configPath) != 0) {
				System.err.println("conf file read error occured. See your conf file.");
System.err.println("args.length, args.length " +configPath);
            System.err.println("conf file read error occured. See your conf file.");
Log.logWrite("conf file read error occured. See your conf file.",className, "SEVERE");
Log.logWrite("args.length, args.length " + configPath,className, "SEVERE");
            Log.logWrite("conf file read error occured. See your conf file.",className, "SEVERE");
				return;
			}

			if (layoutFlag) dhktf.setLayOutFlg(layoutFlag);

			// ファイルオーブン処理
			int oflg = 0;
			if (passwdFlag == 1) {
				oflg = dhktf.open(passwd, passwdlen);
			} else {
				oflg = dhktf.open();
			}

			// Zero or below means the open failed: the instance is closed and the next file is
			// tried. A positive oflg feeds sxDetect and sxRead and is logged as the file size.
			if (oflg <= 0) {
				dhktf.close();
				continue;
			}
			// フォーマット判定処理
			int ret = 0;
			// An OutOfMemoryError during detection leaves ret at 0, so the read and output steps
			// are skipped for this file.
			try {
				if (sxFlagSet == 1) {
					ret = dhktf.sxDetect(oflg,0,sxFlag);
Log.logWrite("  Extract from binary ret ", className, "INFO");
				}
				else {
					ret = dhktf.detect_type(openflag, fflag, zflag);
				}
Log.logWrite("detect_type："+ret+"：", className, "INFO");
			} catch (OutOfMemoryError e) {
Log.logWrite("File size " + oflg + " is too big to Java OutOfMemoryError occured", className, "SEVERE");
System.err.println("File size " + oflg + " is too big to Java OutOfMemoryError occured");
			}

			int usz = dhktf.getSize();

Log.logWrite("size of Dhktf usz："+usz+"：", className, "INFO");
Log.logWrite(" fsize："+oflg+"：", className, "INFO");

			// 文字列出力
			if (ret > 0 && usz > 0) {
				// Reached only when both the detected value and getSize are positive. The detected
				// value is then handed to read_text or sxRead.
				int retc = 0;
				try {
					if (sxFlagSet == 1) {
						retc = dhktf.sxRead(oflg,ret,sxFlag);
					}
					else {
						retc = dhktf.read_text(ret);
					}
Log.logWrite("ret："+retc+"：", className, "INFO");
				} catch (JavaCatExceptions e) {
Log.logWrite(e.getMessage(), className, "SEVERE");
					retc = -1;
				}

				// buf_out runs only when the read returned 0, and it receives usz, the size taken
				// before reading.
				if (retc == 0) {
					retc = buf_out(dhktf.getData(), usz);
					if (retc < 0) {
Log.logWrite("cannot extract text data from " + args[i], className, "SEVERE");
					}
				}
			}

			// ファイルクローズ処理
			dhktf.close();
			// The instance is closed after every successful open, whether or not output was
			// produced.
			dhktf = null;

		}
	}

	/**
	 * Two-pass conversion of csz chars into the oflag encoding, followed by a write to standard
	 * output. It returns 0 on success, and -1 when sizing gives no bytes or the write throws. The
	 * converters get a length of csz * 2; for example csz 300 gives 600.
	 */
	public int buf_out(char[] data, int csz) {

		Dhkmcc cc = new Dhkmcc();
		int i = 0;
		int sz = 0;
		int ucho_minus = 1;
		int ret = 0;
		int ucho = csz * 2;

		// This pass returns the encoded length only, so the arrays below can be allocated at that
		// size. An unrecognised oflag leaves sz at 0, which leads to -1.
		switch(oflag) {
		case 's':	// SJIS
			sz = cc.ucslen2sjis((char[])data, i, ucho);
			break;
		case 'e':	// EUC
			sz = cc.ucslen2euc((char[])data, i, ucho);
			break;
		case 'j':	// JIS
			sz = cc.ucslen2jis((char[])data, i, ucho);
			break;
		case 'u':	// Unicode
			sz = cc.ucslen2unicode((char[])data, i, ucho);
			break;
		case '8':	// UTF8
			sz = cc.ucslen2utf8((char[])data, i, ucho);
			break;
		default:
			break;
		}
		if (sz <= 0) {
			return(-ucho_minus);
		}
		char[] out = new char[sz];

		// This pass fills out using the same letter and range as the sizing pass.
		switch(oflag) {
		case 's':	// SJIS
			cc.ucs2sjis((char[])data, i, ucho, (char[])out);
			break;
		case 'e':	// EUC
			cc.ucs2euc((char[])data, i, ucho, (char[])out);
			break;
		case 'j':	// JIS
			cc.ucs2jis((char[])data, i, ucho, (char[])out);
			break;
		case 'u':	// Unicode
			cc.ucs2unicode((char[])data, i, ucho, (char[])out);
			break;
		case '8':	// UTF8
			cc.ucs2utf8((char[])data, i, ucho, (char[])out);
			break;
		default:
			break;
		}

		// 出力処理
		byte buf[] = new byte[sz];
		// char2byte moves the sz values into buf, and the converter is then closed.
		cc.char2byte(out, sz, buf);
		cc.close();

		DataOutputStream os = null;
		try {
			os = new DataOutputStream(System.out);
			// Output goes in chunks of up to 10000 bytes; for example 12345 bytes are written as
			// 10000 and then 2345.
			for (int c = 0; c < sz; c += 10000) {
				int length = Math.min(10000, sz - c);
				os.write(buf, c, length);
			}
			os.flush();
		} catch (IOException e) {
			System.err.println(e.toString());
			return(-ucho_minus);
		} finally {
			// The stream is not closed, so System.out remains usable for later files.
			try {if (os != null) os = null;} catch (Exception e) {}
		}
		return(ret);
	}

	
	/**
	 * Direct write of csz chars through an OutputStreamWriter, using the charset name chosen by
	 * oflag and falling back to EUC_JP. It returns -1 on an unsupported charset or an I/O error.
	 */
	public int buf_out_old(char[] data, int csz) {

		int ret = 0;
		OutputStreamWriter os = null;
		String encoding = "EUC_JP";

		switch(oflag) {
		case 's':	// SJIS
			encoding = "MS932";
			break;
		case 'e':	// EUC
			encoding = "EUC_JP";
			break;
		case 'j':	// JIS
			encoding = "JIS";
			break;
		case 'u':	// Unicode
			encoding = "Unicode";
			break;
		case '8':	// UTF8
			encoding = "UTF8";
			break;
		default:
			break;
		}

		try {
			os = new OutputStreamWriter(System.out, encoding);
			os.write(data, 0, csz);
			os.flush();
		} catch (UnsupportedEncodingException e) {
			System.err.println(e.toString());
			return(-1);
		} catch (IOException e) {
			System.err.println(e.toString());
			return(-1);
		} finally {
			try {
				// Closing this writer closes System.out as well.
				if (os != null) os.close();
			} catch (IOException e) {
Log.logWrite(e.getMessage(), className, "SEVERE");
			}
			os = null;
		}
		return(ret);
	}

	// オプション説明
	public int usage(String config) {
		// Writes the version lines, the option help and the license status for the config path to
		// standard error. It always returns 0.
		int ret = 0;
		Dhkinfo info = new Dhkinfo();

		System.err.println(command[0] + "1.00");
		System.err.println(command[1] + info.get_version());
		System.err.println("Date : " + new Date());
		System.err.println(copyright[2]);

		System.err.println("< Following options are available >");
		System.err.println("-r filepath   configuration file path");
		System.err.println("-f s/e/j/8   kanji priority for auto detection");
		System.err.println("-k convert hankaku kana to zenkaku kana");
		System.err.println("-o s/e/j/u/8   output kanji code(sjis/euc/jis/ucs2/utf8)");
		System.err.println("-p for property mode");
		System.err.println("-u passwd set user password for pdf convert");
		System.err.println("-t extract from even broken test file");
		System.err.println("-s n binary extract( set no. sx Flag 0..7 )");
		System.err.println("-X insert XML tags");
		System.err.println("-H insert HTML tags");
		System.err.println(copyright[2]);
		System.err.println(copyright[0]);
		System.err.println(copyright[1]);
		System.err.println(copyright[2]);

		// A result of zero or above prints system name, program name and expiration; a negative
		// result prints an error line.
		ret = info.read_license(config);
		System.err.println("License flag : " + ret + "(0:OK 1:sum 3:expire 4:soft)");
		if (ret >= 0) {
			System.err.println("License System Name: " + info.get_system_name());
			System.err.println("License Program Name: " + info.get_program_name());
			System.err.println("License Expiration: " + info.get_expiration());
		}
		else {
			System.err.println("license read error occured");
		}

		info.close();
		info = null;
		return(0);
	}

	// ファイル全体をバイト配列に読み込み，そこからインスタンスを作成する．
	public static Dhktf makeByte(String filename) {

		// Io.stat supplies the size, and zero or below is reported as a missing file with null
		// returned. The file is then read in one call, and a count other than fsize also gives
		// null, so an instance is built only from a fully read buffer.
		Io io = new Io();
		int fsize = io.stat(filename);
		if (fsize <= 0) {
			String msg = "open: " + filename + " : No such file or directory";
System.err.println(msg);
			return (null);
		}
		byte tbuf[] = new byte[fsize];

		if (fsize != io.read(filename, tbuf, fsize)) {
			String msg = "open: " + filename + " : File read size error";
System.err.println(msg);
			return (null);
		}
		// インスタンス作成
		Dhktf dhktf = new Dhktf((byte[])tbuf, fsize);

		return(dhktf);
	}
}
