/*
 * Writes timestamped log lines to one file that all instances share through static fields, keeps
 * only lines whose class name is on a registered list, and can rotate the file once it grows past
 * a byte limit. open sets the static file handle, isOpen and comLog. The static logWrite and
 * logWriteRetCo entry points then forward to that instance's write, which appends date, level,
 * class and message as one line. SEVERE entries skip the class filter while stack-trace reporting
 * is on, and the class list exists only when the debug flag was set. After each logWrite, logCheck
 * renames an oversized file to a numbered .sub file and starts a new one, so flags must be set
 * before open and before writing.
 */
package jp.co.fentero.javacommon.Cbase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;
import jp.co.fentero.javacommon.InterFace.InterComLog;

public class ComLog extends Common implements InterComLog {
  // ログファイル
  protected static RandomAccessFile lf=null;
  // ロギングをするかどうか
  private static List debugStaticClassList = null;
  /**
   * Marks whether debugStaticClassList exists; every reader checks this first, because the list is
   * null until open or setDebugClass creates it with the debug flag on, and close nulls it again.
   */
  private static boolean debugStaticClassListFormat = false;

  /**
   * When true, entries whose level equals LEVEL_SEVERE are written even if their class is not
   * registered.
   */
  protected static boolean reportExceptionStackTrace = true;
  /**
   * Set only after open succeeds; write does nothing while it is false.
   */
  protected static boolean isOpen = false;

  // スタックレベルの深さフラグ
  public static final int Enter = 1;
  public static final int Exit = -1;
  public static final int Default = 0;
  /**
   * Current nesting depth printed by makeBoredPrint; Enter raises it after printing, Exit lowers
   * it, and an Exit without a matching Enter takes it below zero.
   */
  public static int padding = 0;
  private static int iMaxCount = 0;
  /**
   * Next suffix number tried during rotation; makeOldLog sets it one past the name it used, and
   * makeOldLogSta advances it past every name it checks.
   */
  private static int iFileCount = 0;
  /**
   * Path of the file opened by open, kept so that logCheck can rotate it; stays null when open
   * returned before reaching the file.
   */
  private static String logFilePath = null;

  // ログ出力先(開かれていないときは null)
  public static ComLog comLog = null;

  /**
   * Read by open and setDebugClass: the class list is created only when this is true, so with it
   * false nothing below SEVERE is ever written.
   */
  protected static boolean bDebugLog = false;
  /**
   * When true, open reports success without opening a file, which leaves every write a no-op.
   */
  protected static boolean bNoLog = false;
  private Date nowDate = null;
  /**
   * Rotation threshold in bytes, compared with the file length after each logWrite; a value of
   * zero or below disables rotation even when the rename flag is on.
   */
  private static long lMaxLength = 100000000;
  /**
   * Turns on size-based rotation in logCheck; it is off by default.
   */
  private static boolean bMaxReName = false;

  /***********/
  /* getter */
  /***********/
  public boolean getIsOpen() {
    return isOpen;
  }
  /***********/
  /* setter */
  /***********/

  public void setMaxLogLength(long _lMaxLength) {
    lMaxLength = _lMaxLength;
  }

  public void setMaxReNameFlg(boolean _bMaxReName) {
    bMaxReName = _bMaxReName;
  }

  public void setNoLogFlg(boolean _bNoLog) {
    bNoLog = _bNoLog;
  }

  public boolean getNoLogFlg() {
    return (bNoLog);
  }

  public void setDebugLogFlg(boolean _bDebugLog) {
    bDebugLog = _bDebugLog;
  }

  public boolean getDebugLogFlg() {
    return (bDebugLog);
  }

  /******************************************************************************/
  /* open                                                                       */
  /* ログファイルを開き、末尾から追記する                                        */
  /******************************************************************************/
  public boolean open(String path, boolean boolWT) {
    // Creates a fresh, empty class list when debug logging is on, discarding classes registered
    // earlier; this happens even when no file is opened below.
    if (bDebugLog) {
      debugStaticClassList = new ArrayList();
      debugStaticClassListFormat = true;
    }
    if (bNoLog) {
      return true;
    }

    // makeNewLogName returns the path unchanged when it is non-empty and null otherwise, so a null
    // or empty path reports success without opening anything.
    logFilePath = makeNewLogName(path);
    if (logFilePath == null) {
      return true;
    }
    try {
      // Closing the previous handle lets open be called again to switch to another file.
      if (lf != null) {
        lf.close();
      }
      lf = new RandomAccessFile(logFilePath, "rw");
      // Seeking to the current length makes every later write append, so existing content is kept.
      lf.seek(lf.length());
    }catch (FileNotFoundException e) {
      System.err.println("log file is not :" + e.getMessage());
      return false;
    }catch (Exception e) {
      System.err.println("log file error :" + e.getMessage());
      return false;
    }

    isOpen = true;
    // comLog must be set before setFormatDebugClasses, because that method writes through
    // ComLog.comLog.
    comLog = this;
    setFormatDebugClasses();
    return true;
  }


  /******************************************************************************/
  /* makeNewLogName                                                                 */
  /******************************************************************************/
  public String makeNewLogName(String path){
    // Returns the given path as it is, or null for a null or empty path; open treats null as a
    // request not to open a file.
    if (path != null && path.length() > 0) {
      StringBuffer s = new StringBuffer();
      int altername1 = 0;
      int altername2 = 0;
      int findex = 1;
      String backupFilename = null;

      File f = new File(path);
      return (path);
    }
    return (null);
  }


  /******************************************************************************/
  /* getNowData                                                                 */
  /******************************************************************************/
  public long getNowData(){
    // Returns the current time in milliseconds since the epoch; the nowDate field holds the Date
    // only briefly and is cleared before returning.
    nowDate = new Date();
    long cTime = nowDate.getTime();
    nowDate = null;
    return (cTime);
  }

  /******************************************************************************/
  /* makeOldLog                                                                 */
  /******************************************************************************/
  protected void makeOldLog(String path) throws IOException{

    File f = new File(path);
    File f2 = null;
    String tmp = path;
    StringBuffer sb = new StringBuffer();
    int fc = 1;
    boolean exit = f.exists();

    // An existing but empty file is deleted rather than kept as a backup.
    if (exit) {
      if (f.length() <= 0) {
        f.delete();
        return;
      }
      // The loop condition never changes, so the loop ends only by returning after a rename or by
      // throwing; fc counts up from 1 to the first free name. Example: with app.log_1.sub present
      // and app.log_2.sub absent, the file becomes app.log_2.sub and iFileCount becomes 3.
      while (exit) {
        // Empties the buffer so that each candidate name is built from scratch.
        sb=sb.delete(0, sb.length()+1);
        sb.append(path);
        sb.append('_');
        sb.append(fc);
        sb.append(".sub");
        f2 = new File(sb.toString());
        if (!f2.exists()) {
          iFileCount = fc + 1;
          if (!f.renameTo(f2)) {
            throw (new IOException("file rename failure!"));
          }else {
            return;
          }
        }
        fc++;
      }
      // while
    }
    return;
  }

  /**
   * Static rotation used by logCheck: it closes the handle before renaming the file, then opens a
   * new handle at the same path.
   */
  private static void makeOldLogSta(String path) throws IOException{
    if (lf != null) {
      lf.close();
      lf = null;
    }

    File f = new File(path);
    File f2 = null;
    String tmp = path;
    StringBuffer sb = new StringBuffer();
    boolean exit = f.exists();

    // If the file no longer exists, no rename is done, and the open below creates a new file at
    // the path.
    if (exit) {
      // Each pass tests path_N.sub with N equal to iFileCount and increments the counter whether
      // or not the name was free, so the next rotation starts after the name just used. Example:
      // with iFileCount 0 and app.log_0.sub present, app.log_1.sub is tried next, the file is
      // renamed to it, and iFileCount ends at 2.
      while (exit) {
        sb = sb.delete(0, sb.length() + 1);
        sb.append(path);
        sb.append('_');
        sb.append(iFileCount);
        sb.append(".sub");
        f2 = new File(sb.toString());
        exit = f2.exists();
        iFileCount++;
        if (!exit) {
          if (!f.renameTo(f2)) {
            throw (new IOException("file rename failure!"));
          }else {
          }
        }
      }
      // while
    }
    // The new file starts empty at position 0. If the rename throws, this line is not reached and
    // logCheck reopens the current file for appending.
    lf = new RandomAccessFile(path, "rw");
    return;
  }



  /******************************************************************************/
  /* deleteOldLog                                                                 */
  /******************************************************************************/
  protected void deleteOldLog(String path) throws IOException{

    // Removes the file if it is present and throws when the delete fails; a missing file is not an
    // error.
    File f = new File(path);
    boolean exit = f.exists();

    if (exit) {
      if (!f.delete()) {
        throw (new IOException("file delete failure!"));
      }
    }
    return;
  }

  /******************************************************************************/
  /* setFormatDebugClasses                                                                 */
  /******************************************************************************/
  protected void setFormatDebugClasses() {
    int i,iMax;
    // Registers each built-in class name from InterComLog and logs them in one INFO line under
    // class "Log". Registration takes effect only while the class list is enabled, and the line
    // passes the same filter as any other write.
    iMax = InterComLog.COMMON_FORMAT_DEBUG_CLASSES.length;
    StringBuffer sb = new StringBuffer(iMax+2);

    sb.append("DebugClasses:");
    for( i=0 ; i < iMax ; i++ ) {
      setDebugClass(InterComLog.COMMON_FORMAT_DEBUG_CLASSES[i]);
      // Each name is followed by a comma, so names A and B give the text "DebugClasses:A,B, that's
      // all".
      sb.append(InterComLog.COMMON_FORMAT_DEBUG_CLASSES[i] + ',');
    }
    sb.append(" that's all");
    ComLog.comLog.write(sb.toString(), "Log", "INFO");
    return;
  }

  /******************************************************************************/
  /* setDebugClass                                                                 */
  /******************************************************************************/
  public void setDebugClass(String strClassInfo){

    // Creates the list lazily when the debug flag was turned on after open; with the flag off and
    // no list, the call is ignored.
    if (!debugStaticClassListFormat) {
      if(bDebugLog){
        debugStaticClassList = new ArrayList();
        debugStaticClassListFormat = true;
      }
    }
    if (!debugStaticClassListFormat) {
      return;
    }

    // Duplicates are kept, so a name added twice needs two removeDebugClass calls before it
    // disappears.
    debugStaticClassList.add(strClassInfo);
    return;
  }

  /******************************************************************************/
  /* setDebugClass                                                                 */
  /******************************************************************************/
  public void setDebugClass(String[] strClassInfo){
    int i,iMax;

    if (!debugStaticClassListFormat) {
      if(bDebugLog){
        debugStaticClassList = new ArrayList();
        debugStaticClassListFormat = true;
      }
    }
    if (!debugStaticClassListFormat) {
      return;
    }
    // A null array adds nothing; otherwise each element, null entries included, is added in order.
    if (strClassInfo != null) {
      for( i=0 , iMax=strClassInfo.length; i< iMax ; i++ ){
        debugStaticClassList.add(strClassInfo[i]);
      }
    }
    return;
  }

  /******************************************************************************/
  /* getDebugClass

  /******************************************************************************/
  public String getDebugClass(){

    // Returns the list's toString form, for example "[A, B]", or an empty string while the list is
    // disabled.
    if(debugStaticClassListFormat){
      return(debugStaticClassList.toString());
    }else{
      return("");
    }
  }

  /******************************************************************************/
  /* removeDebugClass

  /******************************************************************************/
  public void removeDebugClass(String strClassInfo){
    int iRet;

    if (debugStaticClassListFormat) {
      // indexOf compares with equals, and only the first matching entry is removed.
      iRet = debugStaticClassList.indexOf(strClassInfo);
      if(iRet != -1){
        // ある
        debugStaticClassList.remove(iRet);
      }else{
        // ない
      }
    }
    return;
  }

  /******************************************************************************/
  /* checkDebugClass                                                                 */
  /******************************************************************************/
  protected boolean checkDebugClass(String strClassInfo){

    // Decides filtering for write: the result is true only when the exact class string is
    // registered, and while the list is disabled every class is filtered out.
    if(debugStaticClassListFormat){
      if( debugStaticClassList.indexOf(strClassInfo) == -1 ){
        // ない
        return(false);
      }else{
        // ある
        return(true);
      }
    }else{
      // なし、ログ出力しない
      return(false);
    }
  }
  /******************************************************************************/
  /* checkStaticDebugClass                                                                 */
  /******************************************************************************/
  private static boolean checkStaticDebugClass(String strClassInfo){
    // Same test as checkDebugClass, but usable without an instance.
    if(debugStaticClassListFormat){
      if( debugStaticClassList.indexOf(strClassInfo) == -1 ){
        // ない
        return(false);
      }else{
        // ある
        return(true);
      }
    }else{
      // なし、ログ出力しない
      return(false);
    }
  }


  /******************************************************************************/
  /* isDebugClass                                                                 */
  /******************************************************************************/
  public static boolean isDebugClass(String strDirectInfo){
    // Before open has set comLog, every class reports false.
    if(comLog != null) {
      return(comLog.checkDebugClass(strDirectInfo));
    } else {
      return (false);
    }
  }

  /******************************************************************************/
  /* clearDebugClass                                                                 */
  /******************************************************************************/
  public void clearDebugClass() {
    // Empties the list but leaves it enabled, so later setDebugClass calls work without recreating
    // it.
    if(debugStaticClassListFormat){
      debugStaticClassList.clear();
    }
  }

  /******************************************************************************/
  /* setErrorWriteNo                                                                 */
  /******************************************************************************/
  public void setErrorWriteNo() {
    // With this off, SEVERE entries go through the class filter like any other level.
    reportExceptionStackTrace = false;
    return;
  }

  /******************************************************************************/
  /* getErrorWrite                                                                 */
  /******************************************************************************/
  public static boolean getErrorWrite() {
    // Reports false before open, whatever the flag holds.
    if(comLog != null) {
      return(comLog.getReportExceptionStackTrace());
    }else{
      return(false);
    }
  }

  public boolean getReportExceptionStackTrace(){
    return(reportExceptionStackTrace);
  }


  /******************************************************************************/
  /* setErrorWriteYes                                                                 */
  /******************************************************************************/
  public void setErrorWriteYes() {
    // Restores the default, under which SEVERE entries skip the class filter.
    reportExceptionStackTrace = true;
    return;
  }

  /******************************************************************************/
  /* logWriteRetCo                                                                 */
  /******************************************************************************/
  public static int logWriteRetCo(String[] strLog,String strClassInfo, String strLevel) {
    int iRet = 0;
    int i,iMax;
    // Returns the number of array elements handed to write, whether or not the filter let them
    // through; a null array or no open logger gives 0. Unlike logWrite, no rotation check follows.
    if(strLog != null){
      iMax = strLog.length;
    }else{
      return(iRet);
    }
    if ((comLog == null) || (strLog == null)) {
      return(iRet);
    }
    for (i = 0; i < iMax; i++) {
        iRet++;
        comLog.write(strLog[i],strClassInfo,strLevel);
    }

    return(iRet);
  }

  /******************************************************************************/
  /* logWriteRetCo                                                                 */
  /******************************************************************************/
  public static int logWriteRetCo(String strLog,String strClassInfo, String strLevel) {
    int iRet = 0;

    if ((comLog == null) || (strLog == null)) {
      return(iRet);
    }
    comLog.write(strLog,strClassInfo,strLevel);
    // The result is the message's character count, not the number of bytes written, and it is
    // returned even when the filter drops the line. Example: "abc" returns 3.
    iRet =  strLog.length();

    return(iRet);
  }


  /******************************************************************************/
  /* logWrite                                                                 */
  /******************************************************************************/
  public static void logWrite(String[] strLog,String strClassInfo, String strLevel) {
    int i,iMax;
    if(strLog != null){
      iMax = strLog.length;
    }else{
      return;
    }

    if ((comLog == null) || (strLog == null)) {
      return;
    }
    // Rotation is checked after every element, so the lines of one array can end up split across
    // two files.
    for (i=0; i<iMax; ++i) {
        comLog.write(strLog[i],strClassInfo,strLevel);
        logCheck();
    }
    return;
  }

  /******************************************************************************/
  /* logWrite                                                                 */
  /******************************************************************************/
  public static void logWrite(String strLog,String strClassInfo, String strLevel) {
    if (comLog == null) {
      return;
    }
    // logCheck runs after the write so that the size test sees the new line; the file can
    // therefore exceed the limit by one entry before it is rotated.
    comLog.write(strLog,strClassInfo,strLevel);
    logCheck();
    return;
  }
  /******************************************************************************/
  /* logWrite                                                                 */
  /******************************************************************************/
  public static void logWrite(byte[] strLog,String strClassInfo, String strLevel) {
    if (comLog == null) {
      return;
    }
    // Writes the whole byte array as the message, then checks rotation.
    comLog.write(strLog,strClassInfo,strLevel);
    logCheck();
    return;
  }

  /******************************************************************************/
  /* logWrite                                                                 */
  /******************************************************************************/
  public static void logWrite(byte[] strLog,int iStr, int iEnd, String strClassInfo, String strLevel) {
    if (comLog == null) {
      return;
    }
    // iStr is the first index and iEnd the exclusive end, both passed on to mainWrite.
    comLog.write(strLog, iStr, iEnd, strClassInfo,strLevel);
    logCheck();
    return;
  }
  /******************************************************************************/
  /* write本体                                                                 */
  /******************************************************************************/
  protected void write(String strLog,
                       String strClassInfo, String strLevel) {
    boolean checkD;
    int iRet = 0;
    // Returns quietly before open and after close, because those states leave isOpen false or lf
    // null.
    if (isOpen == false) {
      return;
    }else if (lf == null) {
      return;
    }
    // strLevel must not be null, since String.compareTo throws on null; a SEVERE level skips the
    // class filter only while reportExceptionStackTrace is true.
    if (InterBasicCommon.LEVEL_SEVERE.compareTo(strLevel) == 0 &&
        reportExceptionStackTrace == true) {
      checkD = true;
    }else{
      checkD = checkDebugClass(strClassInfo);
    }

    // A written entry is one line: the Date.toString text, then the level and the class each set
    // off by spaces, then the message and a newline.
    if (checkD) {
      dateWrite();
      stringWrite(strLevel);
      stringWrite(strClassInfo);
      mainWrite(strLog);
    }
    return;
  }

  /******************************************************************************/
  /* write本体                                                                 */
  /******************************************************************************/
  protected void write(byte[] strLog, String strClassInfo, String strLevel) {
    boolean checkD;
    int iRet = 0;

    if (isOpen == false) {
      return;
    }else if (lf == null) {
      return;
    }
    if (InterBasicCommon.LEVEL_SEVERE.compareTo(strLevel) == 0 &&
        reportExceptionStackTrace == true) {
      checkD = true;
    }else{
      checkD = checkDebugClass(strClassInfo);
    }

    // Same filter and line layout as the String version; the message bytes are written as they
    // are.
    if (checkD) {
      dateWrite();
      stringWrite(strLevel);
      stringWrite(strClassInfo);
      mainWrite(strLog);
    }
    return;
  }

  /******************************************************************************/
  /* write本体                                                                 */
  /******************************************************************************/
  protected void write(byte[] strLog,int iStr, int iEnd, String strClassInfo, String strLevel) {
    boolean checkD;
    int iRet = 0;

    if (isOpen == false) {
      return;
    }else if (lf == null) {
      return;
    }
    if (InterBasicCommon.LEVEL_SEVERE.compareTo(strLevel) == 0 && reportExceptionStackTrace == true) {
      checkD = true;
    } else {
      checkD = checkDebugClass(strClassInfo);
    }

    // Same filter and layout, but only the requested slice of the byte array is written as the
    // message.
    if (checkD) {
      dateWrite();
      stringWrite(strLevel);
      stringWrite(strClassInfo);
      mainWrite(strLog, iStr, iEnd);
    }
    return;
  }


  /******************************************************************************/
  /* makeBoredPrint                                                                 */
  /******************************************************************************/
  public static String makeBoredPrint(String className, String message,int cal) {
    String callback = new String();
    String str = null;

    // Any cal other than Enter or Exit, Default included, is marked with "$" and leaves padding
    // unchanged.
    if (cal == Enter) {
      str = "> Enter";
    }else if (cal == Exit) {
      str = "< Exit";
    }else{
      str = "$";
    }

    // Example: with padding 0, className Foo and message run, Enter returns "[0] Foo: > Enter run"
    // and raises padding to 1; the matching Exit then returns "[1] Foo: < Exit run" and lowers it
    // back to 0.
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    sb.append(padding);
    sb.append("] ");
    sb.append(className);
    sb.append(": ");
    sb.append(str);
    sb.append(" ");
    sb.append(message);
    // padding changes after the text is built, so the printed number is the depth before this
    // call.
    if (cal == Enter) {
      padding++;
    }else if (cal == Exit) {
      padding--;
    }
    return (sb.toString());
  }

  /******************************************************************************/
  /* dateWrite                                                                 */
  /******************************************************************************/
  protected void dateWrite(){
    // I/O errors are swallowed here and in the other write helpers, so a failed write loses that
    // part of the line without telling the caller.
    String vs = new Date().toString();
    byte[] vByte = ComClib.String2Bytes(vs);

    try{
      lf.write(vByte);
      // 1バイトずつなので
      lf.write('\u0020');
    }catch(IOException e){
    }
    return;
  }

  /******************************************************************************/
  /* stringWrite                                                                 */
  /******************************************************************************/
  protected void stringWrite(String str){
    byte[] vByte = ComClib.String2Bytes(str);

    try{
      // Spaces on both sides separate the field from its neighbours; together with dateWrite's
      // trailing space this gives two spaces between fields.
      lf.write('\u0020');
      lf.write(vByte);
      lf.write('\u0020');
    }catch(IOException e){
    }
    return;
  }


  /******************************************************************************/
  /* mainWrite                                                                 */
  /******************************************************************************/
  protected void mainWrite(String str){

    // Checks for a null handle because a failed reopen in logCheck can leave lf null.
    if (lf == null) {
      return;
    }
    byte[] vByte = ComClib.String2Bytes(str);
    try{
      lf.write(vByte);
      lf.write('\n');
    }catch(IOException e){
    }
    return;
  }

  /******************************************************************************/
  /* mainWrite                                                                 */
  /******************************************************************************/
  protected void mainWrite(byte[] strByte){

    if (lf == null) {
      return;
    }
    try{
      lf.write(strByte);
      lf.write('\n');
    }catch(IOException e){
    }
    return;
  }

  /******************************************************************************/
  /* mainWrite                                                                 */
  /******************************************************************************/
  protected void mainWrite(byte[] strByte,int iStr, int iEnd){

    if (lf == null) {
      return;
    }
    try{
      // iEnd is an end index (exclusive), so iStr 2 and iEnd 5 write bytes 2 to 4.
      lf.write(strByte, iStr, iEnd - iStr);
      lf.write('\n');
    }catch(IOException e){
    }
    return;
  }

  /******************************************************************************/
  /* logCheck                                                                 */
  /******************************************************************************/
  private static void logCheck() {
    // Runs after each logWrite and does nothing unless rotation is enabled and a file is open.
    if (!bMaxReName) {
      return;
    }
    if (lf == null) {
      return;
    }

    long lPos = 0;

    try {
      // A failed length read becomes -1, which never exceeds a positive limit, so no rotation
      // happens.
      lPos = lf.length();
    }catch (IOException e) {
      lPos = -1;
    }
    if (logFilePath != null) {
      // Example: with the default limit of 100000000 bytes, a file that reaches 100000001 bytes is
      // rotated, while one at exactly the limit is not.
      if (lPos > lMaxLength) {
        if (lMaxLength> 0) {
          try{
            makeOldLogSta(logFilePath);
          }catch (Exception e) {
            // A failed rotation leaves the current file in use, reopened for appending if it was
            // closed.
            if (lf == null) {
              try {
                lf = new RandomAccessFile(logFilePath, "rw");
                lf.seek(lf.length());
              }catch (IOException e2) {
              }
            }
            return;
          }
        }
      }
    }
    return;
  }

  /******************************************************************************/
  /* close                                                                  */
  /******************************************************************************/
  public void close() {
    // The class list is dropped even when no file is open, so after close only SEVERE entries can
    // pass the filter until the debug flag recreates the list.
    debugStaticClassList = null;
    debugStaticClassListFormat = false;

    // isOpen and comLog stay set, but write returns early once lf is null; calling open again
    // reopens a file.
    if (lf == null) {
      return;
    }
    try{
      if (lf.length() > 0) {
      }
      lf.close();
      lf = null;
    }catch(IOException e){
    }
    return;
  }


}
