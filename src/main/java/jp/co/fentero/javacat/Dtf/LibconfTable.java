/*
 * Holds one settings entry: its lookup call number, label, value type, parsed number or string,
 * and how many times it appeared.
 */
package jp.co.fentero.javacat.Dtf;

class LibconfTable {
    int call;
    String label;
    int flag;
    long number;
    String string;
    /**
     * Raised by Libconf.line; set_check requires exactly one.
     */
    int appear_flag;


    public LibconfTable(int ncall, String nlabel, int nflag,
                        long nnumber, String nstring, int nappear_flag) {
        super();
        call = ncall;
        label = nlabel;
        flag = nflag;
        number = nnumber;
        string = nstring;
        appear_flag = nappear_flag;
    }

    public void set_number(long value) {
        number = value;
    }

    public void set_string(String value) {
        string = value;
    }

    public void set_appear_flag(int value) {
        appear_flag = value;
    }
}
