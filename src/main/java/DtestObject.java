/*
 * Command-line driver that reads leading dash options into static flags and locals, checks and
 * loads a configuration file through Dhktf, then for each remaining argument opens the file,
 * detects its type, extracts its text and writes it to standard output. buf_out converts the
 * extracted character buffer with Dhkmcc in two passes, first sizing and then filling, and writes
 * the bytes in chunks; buf_out_old instead writes through an OutputStreamWriter with a Java
 * charset name. usage prints the options and license details to standard error. The static flags
 * are shared between main and the output methods, so option parsing must finish before buf_out
 * runs.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Dhktf;
import jp.co.fentero.javacat.Lbase.Dhkinfo;
import jp.co.fentero.javacat.Lconv.Dhkmcc;

class DtestObject{

  /**
   * Selects the output conversion in buf_out and buf_out_old; it defaults to 'e' (EUC) unless -o
   * is given.
   */
  public static int oflag    = 'e';
  /**
   * Bit mask passed to detect_type: -p sets 0x1, -X 0x10, -H 0x20 and -t 0x100, so "-p -X" gives
   * 0x11.
   */
  public static int openflag = 0;
  public static int kflag    = 0;

  static String[] command={"Examplco Dtest                : Version   : ",
                           "Examplco TF Library for Java  : Version   : "};


  static String[] copyright={"(C) Copyright Examplco Limited. 2000-2007",
                             "All rights reserved.",
                             "------------------------------------------"};

  public static void main(String args[] ) {
    
    int fcnt ; // for filename
    int fsize; // file  size
    int usz; // extracted data size
    char inputcode = 0; // input code specification
    int type; // varieties of FILE_TYPE
    int bk_kn = 0; // hankaku kana to zenkaku kana conversion
    
    String cfile = "./javacat.properties"; // configuration file path
    
    Dhktf dhktf = null;
    boolean layout_flg = false;

    for(fcnt=0; fcnt < args.length; fcnt++) {

      // Options are read only while arguments start with "-"; the first other argument breaks out,
      // leaving fcnt on the first file name, and any later dash arguments are then treated as
      // files.
      if ( args[fcnt].startsWith("-") ) {
      }
      else {
        break;
      }
      
      if ( args[fcnt].startsWith("-f") ) {
        // The value must exist and be non-empty, and only its first character is kept, so "-f
        // sjis" gives 's'.
        if ( fcnt + 1 >= args.length || args[fcnt + 1].length() == 0 ) { usage(cfile); return; }
        fcnt++;
        inputcode = args[fcnt].charAt(0);
      }
      
      if ( args[fcnt].startsWith("-k") ) {
        bk_kn = 1;
      }
      
      if ( args[fcnt].startsWith("-o") ) {
        if ( fcnt + 1 >= args.length || args[fcnt + 1].length() == 0 ) { usage(cfile); return; }
        fcnt++;
        DtestObject.oflag = args[fcnt].charAt(0);
      }
      
      if ( args[fcnt].startsWith("-p") ) {
        DtestObject.openflag |=1;
      }
      
      if ( args[fcnt].startsWith("-r") ) {
        // Unlike -f and -o, an empty path is accepted here.
        if ( fcnt + 1 >= args.length ) { usage(cfile); return; }
        fcnt++;
        cfile = args[fcnt];
      }

      if ( args[fcnt].startsWith("-X") ) {
        DtestObject.openflag |=0x10;
      }
      
      if ( args[fcnt].startsWith("-H") ) {
        DtestObject.openflag |=0x20;
      }

      if ( args[fcnt].startsWith("-t") ) {
        DtestObject.openflag |= 0x100;
      }

      // Help and version options print usage and end the run before any file is processed.
      if ( args[fcnt].startsWith("-V") ||
           args[fcnt].startsWith("-?") ||
           args[fcnt].startsWith("-h") ||
           args[fcnt].startsWith("-v")
           ) {
        usage(cfile);
        return;
      }
      if ( args[fcnt].startsWith("-L") ) {
        layout_flg = true;
      }
    }

    //
    // configuration file check
    //
    File pprop = new File(cfile);
    // A missing configuration file ends the run before any Dhktf is created.
    if (!pprop.exists()) {
      System.err.println("Property File Read error : "+cfile);
      return;
    }
    //
    // 0.0 Prepare text extraction
    // -------------------------------
    //
    dhktf = new Dhktf();
    
    // Any non-zero result from init is treated as failure.
    if ( dhktf.init(cfile) != 0 ) {
      System.err.println("conf file read error occured. See your conf file.");
      return ;
    }
    
    // Resumes from the index the option loop stopped at; with no file arguments the loop body
    // never runs.
    for(; fcnt < args.length; fcnt++) {
      //
      // 1.1 open file and detect its type
      // -------------------------------
      //
      System.err.println("args[fcnt]:" + args[fcnt] + ":");
      dhktf.setFile(args[fcnt]);
      if (layout_flg) dhktf.setLayOutFlg(layout_flg);
      fsize = dhktf.open();
      System.err.println("fsize:" + fsize + ":");

      // A negative size means the open failed, so the file is closed and skipped.
      if ( fsize < 0 ) {
        dhktf.close();
        continue;
      }
      
      type=0;
      // If detection runs out of memory, type stays 0 and the type check below skips the file, so
      // the remaining files are still processed.
      try {
        type = dhktf.detect_type(openflag, inputcode, bk_kn);
      }catch(OutOfMemoryError e) {
        System.err.println("File size " + fsize +" is too big to Java OutOfMemoryError occured");
      }
      
      usz = dhktf.getSize();
      System.err.println("usz:" + usz + ":");
      if ( type > 0 && usz > 0) {

        int ret = 0;

        try {
          // An extraction exception is turned into -1 so that no output is written for this file.
          ret = dhktf.read_text(type);
        }catch (JavaCatExceptions e) {
          System.err.println(e.getMessage());
          ret = -1;
        }
        if( ret == 0 ) {
          ret = DtestObject.buf_out(dhktf.getData(), usz);
          if (ret < 0)
            System.err.println("cannot extract text data from "+ args[fcnt]);
        }
      }
    }
    
    // Called once after the loop; files whose open failed were already closed inside it.
    dhktf.close();
  }

  public static int buf_out(char[] buf_array, int charcnt) {

    Dhkmcc mcc = new Dhkmcc();
    
    int size;
    int ucsncnt;
    int fp_index;
    
    // The count handed to Dhkmcc is twice the character count, so 100 characters give 200.
    ucsncnt = charcnt * 2;
    
    fp_index = 0;
    size = 0;
    
    // First pass asks only for the converted size; an unknown oflag gives 0 and the method returns
    // -1.
    switch( oflag ) {
      
    case 'u':
      size = mcc.ucslen2unicode (buf_array, fp_index,ucsncnt);
      break;
      
    case 's':
      size = mcc.ucslen2sjis(buf_array, fp_index, ucsncnt);
      break;
      
    case 'j':
      size = mcc.ucslen2jis(buf_array, fp_index, ucsncnt);
      break;
      
    case 'e':
      size = mcc.ucslen2euc(buf_array, fp_index, ucsncnt);
      break;
      
    case '8':
      size = mcc.ucslen2utf8(buf_array, fp_index, ucsncnt);
      break;
      
    default:
      size = 0;
    }
    if (size <= 0) return (-1);

    // Second pass fills a buffer of exactly that size, so both switches must list the same cases.
    char[] ucsbuf = new char[size];
    int ssize = size;

    switch( oflag ) {
      
    case 'u':
      mcc.ucs2unicode(buf_array, fp_index, ucsncnt, ucsbuf);
      break;
      
    case 's':
      mcc.ucs2sjis(buf_array, fp_index, ucsncnt, ucsbuf);
      break;
      
    case 'j':
      mcc.ucs2jis(buf_array, fp_index, ucsncnt, ucsbuf);
      break;
      
    case 'e':
      mcc.ucs2euc(buf_array, fp_index, ucsncnt, ucsbuf);
      break;
      
    case '8':
      mcc.ucs2utf8(buf_array, fp_index, ucsncnt, ucsbuf);
      break;
      
    default:
      break;
    }

    byte[] wk_buf = new byte[ssize];
    
    // Each converted char is packed into one byte of a buffer of the same length.
    mcc.char2byte(ucsbuf, ssize, wk_buf);

    mcc.close();
    
    int i;
    DataOutputStream dos = null;
    int o_maxsize=10000;
    
    try {
      dos = new DataOutputStream(System.out);
      // Writes in blocks of at most 10000 bytes, so 25000 bytes go out as 10000, 10000 and 5000.
      for ( i = 0; i < ssize ; i+= o_maxsize) {
        dos.write(wk_buf, i , Math.min(o_maxsize, ssize - i) );
      }
      dos.flush();
    }catch (IOException e) {
      System.err.println(e.toString());
      return (-1);
    }finally {
      // The stream is dropped without close so System.out stays open for the next file.
      if ( dos != null) {
        dos = null;
      }
    }
    
    return (0);
  }


  /**
   * Maps oflag to a Java charset name, keeping EUC_JP for unknown flags, and writes the chars
   * directly with no size pass.
   */
  public static int buf_out_old(char[] buf_array, int charcnt) {

    OutputStreamWriter osw = null;
    
    String encode = "EUC_JP";
    
    switch( oflag ) {
      
    case 'u':
      encode = "Unicode";
      break;
      
    case 's':
      encode = "MS932";
      break;
      
    case 'j':
      encode = "JIS";
      break;
      
    case 'e':
      encode = "EUC_JP";
      break;
      
    case '8':
      encode = "UTF8";
      break;
      
    default:
      break;
    }
    
    try {
      // A charset name the JVM does not know raises UnsupportedEncodingException, which returns
      // -1.
      osw = new OutputStreamWriter(System.out,encode);
      osw.write(buf_array, 0 , charcnt) ;
      osw.flush();
    }catch (UnsupportedEncodingException e) {
      System.err.println(e.toString());
      return (-1);
    }catch (IOException e) {
      System.err.println(e.toString());
      return (-1);
    }finally {
      if( osw != null) {
        osw = null;
      }
    }
    return 0;
  }

  /**
   * Prints to standard error and returns 0; main returns right after calling it.
   */
  public static int usage( String cfile) {
    //
    // show usage

    Dhkinfo dhkinfo = new Dhkinfo();
    
    System.err.println(command[0] + "1.00");
    System.err.println(command[1] + dhkinfo.get_version());
    System.err.println("Date : "+new Date() );
    System.err.println(copyright[2]);
    System.err.println("< Following options are available >");
    System.err.println("-r filepath   configuration file path");
    System.err.println("-f s/e/j/8   kanji priority for auto detection");
    System.err.println("-k convert hankaku kana to zenkaku kana");
    System.err.println("-o s/e/j/u/8   output kanji code(sjis/euc/jis/ucs2/utf8)");
    System.err.println("-p for property mode");
    System.err.println("-t extract from even broken test file");
    System.err.println("-X insert XML tags");
    System.err.println("-H insert HTML tags");
    System.err.println(copyright[2]);
    System.err.println(copyright[0]);
    System.err.println(copyright[1]);
    System.err.println(copyright[2]);
    // A negative result means the license could not be read; any value of zero or more, even an
    // expiry code, still prints the license details.
    int ret = dhkinfo.read_license(cfile);
    
    System.err.println("License flag : " + ret + "(0:OK 1:sum 3:expire 4:soft)");
//  ret 0:OK 1:sum 3:expire 4:soft error
    
    if ( ret >= 0 ) {
      System.err.println("License System Name: "+dhkinfo.get_system_name());
      System.err.println("License Program Name: "+dhkinfo.get_program_name());
      System.err.println("License Expiration: "+dhkinfo.get_expiration());
    }
    else {
      System.err.println("license read error occured");
    }
    dhkinfo.close();
    
    return(0);
  }
}
