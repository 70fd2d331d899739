/*
 * Parses KEY=value settings into a fixed table and serves them by call number. init resets the
 * table, main splits the text into lines, line matches each to a table label, and set_check then
 * rejects any required key that is missing or repeated. Afterwards get_num, get_string and
 * get_string2 read values and setNum overwrites numbers, each finding entries by call number.
 * DIRECTORY can be overridden through set_directory.
 */
package jp.co.fentero.javacat.Dtf;

import jp.co.fentero.javacat.Include.InterLibconf;
import jp.co.fentero.javacat.Lbase.Asc;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lbase.Io;
import jp.co.fentero.javacommon.Cbase.Tools;

public class Libconf implements InterLibconf {
    Io i_Io = null;
    Asc i_Asc = null;
    LibconfTable [] libtable;
    /**
     * Override for DIRECTORY; all zero after construction, so get_string uses the table value
     * until set_directory fills it.
     */
    char[] force_directory;

    String className = "Libconf";
    /**
     * <p>
     * コンストラクタ
     * </p>
     */
    public Libconf() {
        super();
//インスタンスの生成
        i_Io = new Io();
        i_Asc = new Asc();
        this.init_table();
        force_directory = new char[1000];
    }


    protected void set_directory(char[] direc) {
        // Copies exactly 1000 chars, so direc must hold at least that many or arraycopy throws.
        System.arraycopy(direc,0,force_directory,0,1000);
    }
    /**
     * <p>
     * 設定ファイルを読み込む
     * </p>
     *
     * @param config
     *            String
     * @return int
     */
    public int init(String config) {
        int length;
        int result = -1;
        byte[] data = null;

        // A fresh table drops counts and values from any earlier init.
        this.init_table();

        // Gives -1 when stat reports -1 or the read yields no bytes, so an empty file fails;
        // otherwise a nonzero main result, else the set_check result.
        length = i_Io.stat(config);
        if (length != -1) {
            data = new byte[length];
            result = i_Io.read(config, data, length);
            if (result > 0) {
                result = main(data, length);
                if (result != 0) {
                    return result;
                }
                result = set_check();
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * 設定内容のバイト列から初期化する
     */
    public int init(byte[] data) {
        int length;
        int result = 0;
        // A null array gives -1; an empty one parses no lines and then fails set_check on the
        // required keys.
        if(data == null) return -1;
        length = data.length;
        this.init_table();

        if (length != -1) {
            result = main(data, length);
            if (result != 0) {
                return result;
            }
            result = set_check();
        }
        return result;
    }

    /**
     * 設定項目テーブル (call, label, flag: 1=数値 2=文字列)
     */
    public void init_table() {
        int i = 0;
        // Twelve entries plus a terminator with call 0 and no label that ends the scans in line
        // and set_check; flag 1 marks a numeric value and 2 a string.
        libtable = new LibconfTable[13];
        //MAX_FILE_SIZE
        if (i < libtable.length)
            libtable[i] = new LibconfTable(1             , "MAX_FILE_SIZE" , 1                       , 0L, null,      0);
        i++;
        //MAX_BUF_SIZE
        if (i < libtable.length)
            libtable[i] = new LibconfTable(2             , "MAX_BUF_SIZE"  , 1                       , 0L, null,      0);
        i++;
        //MAX_TEXT_SIZE
        if (i < libtable.length)
            libtable[i] = new LibconfTable(9             , "MAX_TEXT_SIZE" , 1                       , 0L, null,      0);
        i++;
        //LOG_FILE
        if (i < libtable.length)
            libtable[i] = new LibconfTable(3             , "LOG_FILE"      , 2                       , 0L, null,      0);
        i++;
        //DIRECTORY
        if (i < libtable.length)
            libtable[i] = new LibconfTable(4             , "DIRECTORY"     , 2                       , 0L, null,      0);
        i++;
        //HTML_HEAD
        if (i < libtable.length)
            libtable[i] = new LibconfTable(5             , "HTML_HEAD"     , 2                       , 0L, null,      0);
        i++;
        //HTML_FOOT
        if (i < libtable.length)
            libtable[i] = new LibconfTable(6             , "HTML_FOOT"     , 2                       , 0L, null,      0);
        i++;
        //XML_HEAD
        if (i < libtable.length)
            libtable[i] = new LibconfTable(7             , "XML_HEAD"      , 2                       , 0L, null,      0);
        i++;
        //XML_FOOT
        if (i < libtable.length)
            libtable[i] = new LibconfTable(8             , "XML_FOOT"      , 2                       , 0L, null,      0);
        i++;
        //XDW_PATH
        if (i < libtable.length)
            libtable[i] = new LibconfTable(10            , "XDW_PATH"      , 2                       , 0L, null,      0);
        i++;
        //MAX_EXTRACT_SIZE
        if (i < libtable.length)
            libtable[i] = new LibconfTable(11,"MAX_EXTRACT_SIZE",1                                   , 0L, null,      0);
        i++;
        //OFFICE_EXTRACT_CONTROL
        if (i < libtable.length)
            libtable[i] = new LibconfTable(12,"OFFICE_EXTRACT_CONTROL",1, 0L, null, 0);
        i++;
        //EOF
        if (i < libtable.length)
            libtable[i] = new LibconfTable(0             , null            , 0                       , 0L, null,      0);
    }

    public int main(byte[] data, int size) {
        int i,j;

        int tmpcnt = 0;

        // j is the line length up to the newline; the next line starts after those j bytes plus
        // the newline bytes counted by look_for_nlskip.
        for (i = 0; i < size; i += j + i_Asc.look_for_nlskip(data,
                i + j, size - i - j)) {
            j = i_Asc.look_for_newline(data, i, size - i);
            // The first failing line stops the parse with its result.
            int res = line(data, i, j, tmpcnt++);
            if (res != 0) {
                return res;
            }
        }
        // Optional keys that never appeared are counted once with number 0 so set_check accepts
        // them; their string stays null.
        for(i=0;i<libtable.length;i++) {
            LibconfTable tempTable = libtable[i];
            if(this.checkOption(tempTable.call)) {
                if(tempTable.appear_flag == 0) {
// optional item not given
                    tempTable.appear_flag = 1;
                    tempTable.number = 0;
                }
            }
        }
        return 0;
    }

    /**
     * 省略可能な項目 (MAX_TEXT_SIZE, LOG_FILE, XDW_PATH, MAX_EXTRACT_SIZE, OFFICE_EXTRACT_CONTROL)
     */
    private boolean checkOption(int parm) {

        if(parm == 9) return true;
        if(parm == 3) return true;
        if(parm == 10) return true;
        if(parm == 11) return true;
        if(parm == 12) return true;
        return false;
    }
    public int line(byte[] data, int from, int size, int lineno)
    {
        String cmp = null;
        int i,j;
        int res = 0;
        boolean get = false;
        // A line starting with '#' is skipped as a comment.
        if (data[from] == '#') {
            return 0;
        }
        for (i = 0; i < libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            if (tempTable == null || tempTable.label == null) {
                break;
            }
            j = tempTable.label.length();
            // A label that, with its '=', does not fit in the line cannot match it.
            if (j >= size) {
                continue;
            }
            // cmp has the label's length, so startsWith acts as equality, and the next byte must
            // be '='; for MAX_BUF_SIZE=1048576 the label is 12 bytes and the value is the
            // remaining size - 13 bytes.
            cmp = new String(data, from, j);
            if (tempTable.label.startsWith(cmp) &&
                data[from + j] == '=') {
                get = true;
                if ((tempTable.flag & 1) > 0) {
                    // Numeric values must be digits only; an empty value passes and stores 0.
                    if (check_number(data, from + j + 1,
                                     size - j - 1) != 0) {
                        res = -1;
                        break;
                    }
                    tempTable.set_number(get_intval(data,
                            from + j + 1, size - j - 1));
                }
                else {
                    tempTable.set_string(
                            new String(data, from + j + 1,
                                       size - j - 1));
                }
                // Counts every occurrence so set_check can reject duplicates.
                tempTable.appear_flag++;
                break;
            }
        }
        // A line matching no label fails the whole parse.
        if(get == false) {
            res = -1;
        }

        return res;
    }


    public int set_check(){
        int res = 0;
        for(int i=0;i<libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            // Stops at the terminator; each entry before it must have appeared exactly once.
            if(tempTable.call == 0) break;
            if(tempTable.appear_flag == 0) {
// missing item
                res = -1;
                break;
            }
            if(tempTable.appear_flag > 1) {
// appear twice
                res = -1;
                break;
            }
        }
        return res;
    }

    public int check_number(byte[] data, int from, int size) {
        int i;
        int res = 0;
        int value;

        for (i = 0; i < size; i++) {
            value = data[from + i];
            // Signs, spaces and any other non-digit byte fail the check.
            if (value < '0' || value > '9') {
                res = -1;
                break;
            }
        }
        return res;
    }

    public long get_intval(byte[] data, int from, int size) {
        long ival = 0;
        String value = new String(data, from, size);
        if (value.length() > 0) {
            // Parses only when Tools.numCheck accepts the text; otherwise the result is 0.
            if (Tools.numCheck(value) == true)
                ival = Long.parseLong(value);
        }
        return ival;
    }

    /**
     * @param call
     *            int
     * @return long
     */
    public long get_num(int call) {
        // Returns the number of the first entry with this call, or 0 for an unknown call, the same
        // as an unset value.
        for (int i = 0; i < libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            if (tempTable.call == call) {
                return tempTable.number;
            }
        }
        return 0;
    }

    /**
     * @param call
     *            int
     * @return String
     */
    public String get_string(int call) {

        // DIRECTORY may be forced by set_directory
        if(call == 4 && force_directory[0] != '\0') {
            String temp = new String(force_directory);
            return temp;
        }

        // Returns null for an unknown call or for an optional string key that was absent.
        for (int i = 0; i < libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            if (tempTable.call == call) {
                return tempTable.string;
            }
        }
        return null;
    }
    /**
     * <p>
     * get_string2
     * </p>
     *
     * @param call
     *            int
     * @param spacter
     *            int
     * @return String
     */
    public String get_string2(int call,int spacter) {
        byte []tmp;
        int len;
        int from;
        int size;
        for (int i = 0; i < libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            if (tempTable.call == call) {
                tmp = Clib.String2Bytes(tempTable.string);
                len = tempTable.string.length();
                from = 0;
                // Keeps the part of the value before the first spacter character, taking the
                // length that look_for_a_char returns.
                size = i_Asc.look_for_a_char(tmp, from, len, spacter);
                return new String(tmp, from, size );
            }
        }
        return null;
    }
    public void setNum(int call,int num) {
        for(int i=0; i<libtable.length; i++) {
            LibconfTable tempTable = libtable[i];
            // Changes only the number, not the appearance count; an unknown call changes nothing.
            if (tempTable.call == call) {
                tempTable.number = num;
            }
        }
    }
}
