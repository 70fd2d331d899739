/*
 * Drives text extraction through Control using settings held in a Libconf. The settings come
 * either from a javacat.properties entry found on the class path or from property text built out
 * of the setter values. After that, input bytes or a file name are attached and open checks the
 * input size and allocates the work buffer. detect_type or sxDetect then counts the output
 * characters into usz, and read_text or sxRead copies them into odata and converts them to cdata.
 * setFile, open, setParam and the detect and read calls rely on i_Libconf or i_Control, which init
 * creates; a nonzero license_flag caps the returned text at 200 characters.
 */
package jp.co.fentero.javacat.Dtf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Include.InterDhktf;
import jp.co.fentero.javacat.Include2.IncLtf;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Io;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Llic.JLicense;

public class Dhktf extends Control implements InterDhktf{
    /**
     * Input bytes; left null when only a file name is known, in which case detect_type reads the
     * file into it.
     */
    byte[] idata;
    /**
     * Input length in bytes, from the caller or from Io.stat on the named file; open compares it
     * against MAX_FILE_SIZE.
     */
    int isize;
    /**
     * Output buffer with two big-endian bytes per character, so it is sized usz * 2.
     */
    byte[] odata;
    char[] cdata;
    /**
     * Output length in characters, set by detect_type or sxDetect and possibly lowered to 200 by
     * byte2char.
     */
    int usz=0;
    /**
     * Result of the license check in init; -1 until init runs, and any nonzero value limits output
     * to 200 characters.
     */
    int license_flag=-1;

    Control i_Control = null;
    Mp i_Mp = null;
    Mcc i_Mcc = null;
    IncLtf i_incLtf = null;
    Libconf i_Libconf = null;
    JLicense jlic = null;
    /**
     * Set only by the String constructor and setFile(String); detect_type and sxDetect read this
     * file when idata is null.
     */
    String fileName = null;
        private static String className = "Dhktf";
    /**
     * Setter values from here to xdwPath; -1 or null means unset, which makeProp handles with a
     * default, an empty value or by leaving the key out.
     */
    int maxFileSize = -1;
    int maxBufSize = -1;
    String logFile = null;
    String directory = null;
    String htmlHead = null;
    String htmlFoot = null;
    String xmlHead = null;
    String xmlFoot = null;
    int maxTextSize = -1;
    String xdwPath = null;

        /**
         * Set by init() just before it passes property text instead of a path to init(String),
         * which clears it again.
         */
        boolean bInitSecond = false;
        /**
         * Set by setDirectory; makes init() build the settings from the setter fields instead of
         * searching the class path.
         */
        boolean bInitSetDir = false;
        private boolean bLayOut = false;

        /**
         * オープンフラグ 0x20000 で設定される
         */
        private static boolean delimitationBlank = false;

        /**
         * オープンフラグ 0x10000 で設定される
         */
        private static boolean noPasswdExit = false;


    public Dhktf() {
        super();
// New instances
        i_Mp = new Mp();
        i_Mcc = new Mcc();
// Intializing instance
        setInnerData();
    }

    public Dhktf(byte[] idata, int isize) {
        super();
// New instances
        i_Mp = new Mp();
        i_Mcc = new Mcc();
// Intializing instance
        setInnerData();

        this.idata=idata;
        this.isize=isize;
    }

    public Dhktf(String fname) {
        super();

        fileName = fname;
// New instances
        i_Mp = new Mp();
        i_Mcc = new Mcc();
// Intializing instance
        setInnerData();

        // Io.stat gives the file size; a result of zero or less is only reported on stderr and
        // leaves isize unusable.
        isize=Io.stat(fname);
        if(isize<=0){
            System.err.println("file is not! file name:"+fname+":");
        }
    }

    /**
     * Builds a new Control from the already loaded settings; returns -1 when init has not run,
     * otherwise 0 or the negative result of Control.init.
     */
    public int setFile(byte[] idata, int isize) {
// Intializing instance
        setInnerData();

        // The previous input and output were cleared first, so the next detect call starts from
        // this input alone.
        this.idata=idata;
        this.isize=isize;

        int res = -1;
        if (i_Libconf != null) {
            String confDirectory;
            // DIRECTORY
            confDirectory = i_Libconf.get_string(4);
            i_Control = new Control(i_Mp, i_Mcc, i_Libconf);
            res = i_Control.init(confDirectory, null);
        }
        // Any nonnegative Control.init result is reported as 0.
        if (res >= 0)
            res = 0;
        return res;
    }

    /**
     * Like setFile(byte[]) but records a file name; idata stays null, so detect_type reads the
     * file on demand.
     */
    public int setFile(String fname) {
          fileName = fname;
// Intializing instance
        setInnerData();

        isize=Io.stat(fname);
        if(isize<=0){
            System.err.println("setFile Method file is not! file name:"+fname+":");
        }

        int res = -1;
        if (i_Libconf != null) {
            String confDirectory;
            // DIRECTORY
            confDirectory = i_Libconf.get_string(4);
            i_Control = new Control(i_Mp, i_Mcc, i_Libconf);
            res = i_Control.init(confDirectory, null);
        }
        if (res >= 0)
            res = 0;
        return res;
    }

    /**
     * setInnerData
     */
    private void setInnerData() {
        // Resets input and output state; used by the constructors, setFile and close.
        cdata = null;
        odata = null;
        usz = 0;
        idata = null;
        isize = 0;
    }

    /**
     * 設定を読み込み、ライセンス判定結果を返す
     */
    public int init(String filename){
        // Returns -1 for a null argument, a parse failure or missing required settings, -2 on an
        // allocation failure, a negative Control.init result, or otherwise the license result.
        if ( null == filename ) {
            return -1;
        }
        i_Libconf = new Libconf();

        // When init() set bInitSecond, the argument is property text from makeProp rather than a
        // path; resetting the flag makes a later direct call read a file again.
        if(bInitSecond) {
            bInitSecond = false;

            // filename holds the property text itself
            byte[] tBuf = filename.getBytes();
            if(i_Libconf.init(tBuf)<0) return -1;
        } else {
            if(i_Libconf.init(filename)<0) return -1;
        }
        // LOG_FILE
        Log.logOpen(i_Libconf.get_string(3));

        String confDirectory;
        String[] xmlDir;

        try {
            xmlDir = new String[4];
        } catch (OutOfMemoryError e) {
            return -2;
        }

        // DIRECTORY
        confDirectory = i_Libconf.get_string(4);

// Protected member variables
        i_Control = new Control(i_Mp, i_Mcc,i_Libconf);
        // The new Control shares this instance's Mp and Mcc and reads DIRECTORY; its failure ends
        // init before the license is checked.
        int res = i_Control.init(confDirectory, null);
        if(res < 0) return res;
// Instatiate License
        jlic = new JLicense();
        // get_license receives the same DIRECTORY value.
        license_flag = jlic.get_license(confDirectory);

// get value (Params): MAX_BUF_SIZE
        i_Mp.mp_qmax_size=(int)i_Libconf.get_num(2);
        // HTML_HEAD, HTML_FOOT, XML_HEAD, XML_FOOT
        xmlDir[0] = i_Libconf.get_string(5);
        xmlDir[1] = i_Libconf.get_string(6);
        xmlDir[2] = i_Libconf.get_string(7);
        xmlDir[3] = i_Libconf.get_string(8);
        return license_flag;
    }

    /**
     * Chooses the settings source: property text from makeProp after setDirectory, otherwise a
     * class path search.
     */
    public int init(){
      if(bInitSetDir) {
          bInitSecond = true;
          return init(makeProp());
      } else {
          bInitSecond = false;
          return initClassPass();
      }
    }

    /**
     * クラスパスから javacat.properties を探して初期化する
     */
    private int initClassPass() {
        Asc i_Asc = new Asc();
        int res = -1;
        String classpath; // classes(.jar)
        byte[] classpath_btype;
        int classpath_btypesize;
        String separator;
        String javacatProps=null; // javacat.propertiesPath

        // Walks the class path one separator-delimited entry at a time and stops at the first
        // entry for which Asc.check_string returns 0 against javacat.properties.
        classpath = System.getProperty("java.class.path");
        classpath_btype = Clib.String2Bytes(classpath);
        classpath_btypesize = classpath.length();
        separator = System.getProperty("path.separator");
        int j = 0;
        while (classpath_btypesize > j) {
            int char_len;
            // char_len is the length of the entry starting at j; adding one more skips the
            // separator.
            char_len = i_Asc.look_for_a_separator(
                classpath, j, classpath_btypesize-j, separator);
            // An entry running past the end of the class path ends the search.
            if((j+char_len) > classpath_btypesize) {
                break;
            }
            try
            {
                javacatProps = new String(classpath_btype, j, char_len);
            }
            catch (OutOfMemoryError e)
            {
                javacatProps = null;
                break;
            }
            if(0 == i_Asc.check_string
               (javacatProps, "javacat.properties")) {
                break;
            }
            j = j + char_len + 1;
        }
        classpath_btype = null;
        // Null when the class path is empty or an allocation failed; -1 is then returned without
        // calling init.
        if(null == javacatProps) {
            return res;
        }
        res = init(javacatProps);
        return(res);
    }

    /**
     * 設定値からプロパティ文字列を組み立てる
     */
    private String makeProp() {
        // Builds newline-terminated KEY=value lines as Libconf.main parses them, with defaults of
        // 40 * 1024 * 1024 = 41943040 for MAX_FILE_SIZE and 1024 * 1024 = 1048576 for
        // MAX_BUF_SIZE.
        StringBuffer val = new StringBuffer();
        val.append("MAX_FILE_SIZE=");
        if (maxFileSize != -1) {
            val.append(maxFileSize);
        } else {
            val.append(40 * 1024 * 1024);
        }
        val.append('\n');
        val.append("MAX_BUF_SIZE=");
        if (maxBufSize != -1) {
            val.append(maxBufSize);
        } else {
            val.append(1024 * 1024);
        }
        val.append('\n');
        // MAX_TEXT_SIZE and XDW_PATH are written only when set, which Libconf allows since they
        // are optional; DIRECTORY and the head and foot keys are required there and are always
        // written.
        if (maxTextSize != -1) {
            val.append("MAX_TEXT_SIZE=");
            val.append(maxTextSize);
            val.append('\n');
        }
        val.append("LOG_FILE=");
        if(logFile != null) {
            val.append(logFile);
        }
        else {
            val.append("");
        }
        val.append('\n');
        val.append("DIRECTORY=");
        if(directory != null) {
            val.append(directory);
        }
        else {
            val.append("");
        }
        val.append('\n');
        val.append("HTML_HEAD=");
        if(htmlHead != null) {
            val.append(htmlHead);
        }
        else {
            val.append("html/%s.head");
        }
        val.append('\n');
        val.append("HTML_FOOT=");
        if(htmlFoot != null) {
            val.append(htmlFoot);
        }
        else {
            val.append("html/%s.foot");
        }
        val.append('\n');
        val.append("XML_HEAD=");
        if(xmlHead != null) {
            val.append(xmlHead);
        }
        else {
            val.append("xml/%s.head");
        }
        val.append('\n');
        val.append("XML_FOOT=");
        if(xmlFoot != null) {
            val.append(xmlFoot);
        }
        else {
            val.append("xml/%s.foot");
        }
        val.append('\n');
        if(xdwPath != null) {
            val.append("XDW_PATH=");
            val.append(xdwPath);
            val.append('\n');
        }
        return val.toString();
    }

    /**
     * fileサイズ返却。
     */
    public int open(){
        // MAX_FILE_SIZE
        int res = (int) Math.min(i_Libconf.get_num(1), Integer.MAX_VALUE);
        // MAX_FILE_SIZE, capped at Integer.MAX_VALUE before the cast, must exceed isize strictly:
        // with 41943040, an input of exactly 41943040 bytes gives -5.
        if (res <= isize) {
            return -5;
        }
// get value (Params): MAX_BUF_SIZE, MAX_TEXT_SIZE
        i_Control.ctlMp.mp_qmax_size = i_Libconf.get_num(2);
        // Rereads MAX_BUF_SIZE and MAX_TEXT_SIZE, so setParam changes made after init take effect
        // here.
        i_Control.ctlMp.mp_qmax_outsize =
        i_Libconf.get_num(9);
        try {
            // Allocates the Control's work buffer of MAX_BUF_SIZE bytes; a size that turns
            // negative in the int cast, or running out of memory, gives -2.
            i_Control.ctlMp.mp_qbuf = new byte[(int) i_Control.ctlMp.mp_qmax_size];
        } catch (OutOfMemoryError e) {
            return -2;
        } catch (NegativeArraySizeException e) {
            return -2;
        }
        // On success the input size is returned.
        res = isize;
        return res;
    }

    /**
     * パスワードを設定してオープンする
     * fileサイズ返却。
     */
    public int open(String pw, int td_flag){

        // MAX_FILE_SIZE
        int res = (int) Math.min(i_Libconf.get_num(1), Integer.MAX_VALUE);
        // Same size check and buffer setup as open(), followed by the password step.
        if (res <= isize) {
            return -5;
        }
// get value (Params): MAX_BUF_SIZE, MAX_TEXT_SIZE
        i_Control.ctlMp.mp_qmax_size = i_Libconf.get_num(2);
        i_Control.ctlMp.mp_qmax_outsize =
        i_Libconf.get_num(9);
        try {
            i_Control.ctlMp.mp_qbuf = new byte[(int) i_Control.ctlMp.mp_qmax_size];
            // Any nonzero result from upw is reported as -2, the same code as an allocation
            // failure.
            if(i_Control.i_Pdf.upw(i_Control.i_Pdfctl, pw, td_flag) != 0){
                return -2;
            }
        } catch (OutOfMemoryError e) {
            return -2;
        } catch (NegativeArraySizeException e) {
            return -2;
        }
        res = isize;
        return res;
    }

    /**
     * param設定 at - MAX_FILE_SIZE。　fm_base - MAX_BUF_SIZE。　fm_attach - MAX_TEXT_SIZE
     */
    public void setParam(int at, int fm_base, int fm_attach){

        // Overwrites MAX_FILE_SIZE, MAX_BUF_SIZE and MAX_TEXT_SIZE in the loaded settings; needs
        // init first, and open reads the new values.
        i_Libconf.setNum(1,at);
        i_Libconf.setNum(2,fm_base);
        i_Libconf.setNum(9,fm_attach);
    }

    /**
     * 戻り値は Control.count の結果
     */
    public int detect_type(int param_flag,int flag,int mp_zenkana_flag){
        int res=0;
        int[] tCount = {0,0};
        // A positive param_flag becomes the control type on Control and Mp, is ORed into
        // mp_act_type and also sets the open flags.
        if(param_flag > 0) {
            i_Control.ctl_type = param_flag;
            i_Mp.mp_ctl_type = param_flag;
            i_Mp.mp_act_type |= param_flag;

            setOpenflag(param_flag);
        }
        // Checked after setOpenflag, so a positive flag overrides the Mcc.flag value chosen from
        // param_flag.
        if(flag > 0){
            i_Mcc.flag = flag;
        }
// Treatint Zenkana
        if(mp_zenkana_flag > 0) {
            i_Mp.mp_zenkana_flag = mp_zenkana_flag;
        }
        // With only a file name, the whole file is read on first use; later calls reuse idata.
        if(fileName!=null && idata==null && isize>0){
            try {
                idata=new byte[isize];
            }catch(OutOfMemoryError e){
                return -2;
            }
            Io.read(fileName,idata,isize);
        }
//modify for text buffer
        i_incLtf = new IncLtf(0, 0);
// call - count
        int tmp = i_Control.count(idata, isize, tCount, i_incLtf);
        // count filled tCount; its second element, the output length in characters, becomes usz,
        // and the IncLtf passed to count is kept for read_text.
        res = tCount[0];
        usz = tCount[1];

        return tmp;
    }

    /**
     * コピー
     */
    public int read_text(int cut_flag) throws JavaCatExceptions{
        int res=-1;
        // Needs a positive usz from detect_type; each character takes two bytes, so usz 300 gives
        // a 600-byte odata.
        if(usz>0){
            try {
                odata=new byte[usz*2];
            }catch(OutOfMemoryError e){
                return -1;
            }

            // Only a zero result from copy leads to the char conversion; any other result returns
            // -1.
            res = i_Control.copy(cut_flag, idata, isize, odata, i_incLtf);
            if(res==0){
                return(byte2char());
            }
        }
        return -1;
    }

    public char[] getData(){
        return cdata;
    }

    public int getSize(){
            int val;

            val = usz;

            // Matches the cut that byte2char applies to cdata when the license check did not
            // return 0.
            if(license_flag != 0 && usz > 200) {
                val = 200;
            }

            return val;
    }


    public byte[] getByteData(){
        return odata;
    }


    /**
     * char配列からバイト列へのコピー
     */
    private void char2byte(){
// Copy
        for(int i=0,j=0;i<usz;i++,j+=2){
            odata[j]=(byte)(cdata[i]<<8);
            odata[j+1]=(byte)cdata[i];
        }
    }

    /**
     * バイト列(ビッグエンディアン)からchar配列へのコピー
     */
    private int  byte2char(){
// Swithing the license
        if(license_flag != 0 && usz > 200) {
            // Lowers usz itself, so getSize and later reads also see at most 200 characters.
            usz = 200;
        }
        try {
            cdata=new char[usz];
        }catch(OutOfMemoryError e){
            return -1;
        }

        int a,b;
// Copy

        for(int i=0,j=0;i<(usz*2);i+=2,j++){
            // Each byte pair forms one big-endian char; adding 256 undoes Java's signed bytes, so
            // 0x01 and (byte)0xFF give 1 * 256 + 255 = 511.
            a = odata[i];
            b = odata[i+1];
            if(a < 0) a += 256;
            if(b < 0) b += 256;
            cdata[j]=(char)((a<<8) + b);
        }
        return 0;
    }

    /**
     * 終了処理
     */
    public void close(){
// End - Status code
        if (i_Control != null) i_Control.end();
// Destroying the instance
        i_Control = null;
        // Only buffers are cleared; the loaded settings remain, so setFile can build a new Control
        // without another init.
        setInnerData();
    }

    /**
     * オープンフラグの設定
     */
    public void setOpenflag(int type) {
        // 0x40 selects Mcc.flag 64 and 0x200 selects 512, with 0x200 winning when both are set:
        // 0x240 gives 512, and a type with neither gives 0.
        if((type & 0x40) > 0){
            i_Mcc.flag = 64;
        }

// Cut attachment
        if((type & 0x200) > 0){
            i_Mcc.flag = 512;
        }else if((type & 0x40) == 0){
            i_Mcc.flag = 0;
        }
        // These two flags are static, so the last call from any instance sets them for all.
        if((type & 0x10000) > 0){
            noPasswdExit = true;
        }else{
            noPasswdExit = false;
        }
        if((type & 0x20000) > 0){
            delimitationBlank = true;
        }else{
            delimitationBlank = false;
        }
    }

    /**
     * @param sx_type int
     * @param flag int
     * @param opt_type int
     * @return int
     */
    public int sxDetect(int sx_type,int flag,int opt_type) {

        int res = 0;
        int[] tCount = {0, 0};

        // Takes the bytes given to the constructor or setFile, else reads the whole named file,
        // into i_Mp.mp_qbuf. If makeByte fails, the previous buffer is kept. Any sxCount failure
        // is reported as -1.
        if (sx_type <= 0) {
            return( -1);
        }
        // The whole idata array is used, even when isize is smaller, because sxCount receives the
        // buffer length.
        byte[] buf = this.idata;
        if (buf == null) buf = makeByte(this.fileName);
        if (buf != null) {
            i_Mp.mp_qbuf = buf;
        }
        try {
            tCount = new int[2];
            // The new IncLtf is kept for sxRead.
            this.i_incLtf = new IncLtf(0, 0);
        } catch (OutOfMemoryError e) {
            return -2;
        }
        int tmp = i_Control.sxCount(this.i_Mp.mp_qbuf,
                                    this.i_Mp.mp_qbuf.length,
                                    tCount, flag, opt_type, this.i_incLtf);
        if (tmp < 0) {
            return( -1);
        }
        res = tCount[0];
        // sxRead sizes its output from this character count.
        this.usz = tCount[1];

        return tmp;
    }

    /**
     * 文字列のコピー
     */
    public int sxRead(int sx_type, int embuf_size, int opt_flag) {
        int res = 0;
        int[] tCount = {0, 0};
        int len = 0;
        if (sx_type <= 0) {
            return( -1);
        }
        // Needs a prior successful sxDetect, which sets usz, i_incLtf and mp_qbuf.
        try {
            tCount = new int[2];
            this.odata = new byte[this.usz * 2];
        } catch (OutOfMemoryError e) {
            return -2;
        }
        int tmp = i_Control.sxCopy(this.i_Mp.mp_qbuf,
                                   this.i_Mp.mp_qbuf.length, this.odata,
                                   opt_flag, this.i_incLtf);
        if (tmp < 0) {
            return( -1);
        }
        // Returns the byte2char result, 0 or -1.
        res = byte2char();
        len = tCount[0];
        if (tCount[1] > 0) this.usz = tCount[1];

        return res;
    }

    /**
     * Reads a whole file into a new array; returns null for a missing or empty file, an allocation
     * failure or a short read, printing a message for the first and last.
     */
    public static byte[] makeByte(String path) {
        byte[] empty = null;
        int bufSize = 0;

        bufSize = Io.stat(path);
        if (bufSize <= 0) {
            String val =
                "open" + " " + path + " : No such file or directory";
            System.err.println(val);
            return( null);
        }
        try {
            empty = new byte[bufSize];
        } catch (OutOfMemoryError e) {
            return( null);
        }
        int res = Io.read(path, empty, bufSize);
        if (bufSize != res) {
            String val =
                "open" + ": " + path + " : " + "File read size error";
            System.err.println(val);
            return( null);
        }
        return( empty);
    }

    /**
     * Setter values are used only by makeProp, so they take effect at the next init() after
     * setDirectory.
     */
    public void setMaxFileSize(int fileSize){
      this.maxFileSize = fileSize;
      return;
    }

    public void setMaxBufSize(int size){
      this.maxBufSize = size;
      return;
    }

    public void setLogFile(String fname){
      this.logFile = fname;
      return;
    }

    public void setDirectory(String path){
      this.directory = path;
      // Switches init() to building settings from these setter fields.
      this.bInitSetDir = true;
      return;
    }

    public void setHtmlHead(String fname){
      this.htmlHead = fname;
      return;
    }

    public void setHtmlFoot(String fname){
      this.htmlFoot = fname;
      return;
    }

    public void setXmlHead(String fname){
      this.xmlHead = fname;
      return;
    }

    public void setXmlFoot(String fname){
      this.xmlFoot = fname;
      return;
    }

    public void setMaxTextSize(int size){
      this.maxTextSize = size;
      return;
    }

    public void setLayOutFlg( boolean flg ){
        bLayOut = flg;
        // The flag is stored even without a Control, but only forwarded to one that exists.
        if(this.i_Control != null) {
            if( bLayOut )
            {
                i_Control.onLayOut();
            }
            else if( !bLayOut )
            {
                i_Control.offLayOut();
            }
        }
    }
    public boolean getLayOutFlg( ) {
        return( bLayOut );
    }

    /**
     * Static accessors for the flags last set by setOpenflag on any instance.
     */
    public static boolean getDelimitationBlankFlg() {
        return delimitationBlank;
    }

    public static boolean getNoPasswdExitFlg() {
        return noPasswdExit;
    }

}
