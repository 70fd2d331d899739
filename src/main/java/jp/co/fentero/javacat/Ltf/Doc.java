/*
 * Extracts text from binary Word documents. wordanal checks the values at offsets 24 and 28 as a
 * text range and tests a flag bit at offset 11. It then walks that range in blocks of up to 512
 * bytes and, for each block, chooses byte-wise output through get00 or two-byte output through
 * swap_u2u. word95anal instead sends the whole range through swap_s2u, which converts each value
 * with Ccc.sjis2ucs. The doc_enable field is shared by all three writers: 0x13 switches output off
 * and 0x14 or 0x15 switch it back on, so the state carries across blocks until the next analysis
 * resets it.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lconv.Ccc;
import jp.co.fentero.javacat.Lconv.Mcc;

/**
  * Ole Object Auxiliary Class (Doc)<br>
 * <br>
  *    Doc Object Auxiliary Class<br>
 */
public class Doc implements InterCommon{

    /**
     * Values for doc_enable. While it is off, get00, swap_u2u and swap_s2u drop ordinary
     * characters but still react to the 0x13 to 0x15 switch values.
     */
    private static final int DOC_WRITE_ON = 1;
    private static final int DOC_WRITE_OFF = 0;

    //
    private int doc_enable  =  DOC_WRITE_ON;
    //
    Ole docOle = null;
    /**
     * These references come from the Ole given to the constructor, so the docMp that Lim reads and
     * mp_set receives is the same object the Ole holds.
     */
    Mp docMp   = null;
    Mcc docMcc = null;
    /**
     * A Ccc created for each Doc; only swap_s2u uses it.
     */
    Ccc docCcc = null;

    /**
     * constructor  *<br>
     */
    public Doc(Ole ole){
        // ole must be non-null, because its oleMp and oleMcc are read right away.
        this.docOle = ole;
        this.docMp  = this.docOle.oleMp;
        this.docMcc  = this.docOle.oleMcc;
        this.docCcc  = new Ccc();
    }

    /**
     * word analysis process (converted into Unicode) *<br>
     * @param chunk
     * @param len
     * @return
     */
    protected int wordanal( byte[] chunk, int len ){

        // Returns 0 both on success and when the input or its ranges fail the checks, so a 0
        // result does not mean text was passed on. Returns -6 when a read throws and -8 when the
        // flag bit is set.
        int ret = 0;
        int count = 0, pos= 0;
        int used = 0;
        int unprocessed = 0;
        int code = 0;
        int buff = 0;

        // A full 512-byte header must be present before any value is read; shorter input returns 0
        // with no output.
        if ( len < 512 ) {
            return 0;
        }

        //-------------------------------------------------------------------------
        // Processing FIB
        //-------------------------------------------------------------------------
        Lim.init( this.docMp, chunk, len );

        // text area location (start / end)
        try {
            // Offset 24 gives the text start and offset 28 the text end. The end is stored in len,
            // so the loop below compares against it rather than the chunk size; for example, a
            // start of 1024 and an end of 3000 give 1976 bytes.
            pos = Lim.getlong( this.docMp, 24 );
            len = Lim.getlong( this.docMp, 28 );
        }catch (JavaCatExceptions mce){
            return -6;
        }

        // Is the text area inside the basic file?
        ret = Lim.pos_chk( this.docMp, pos, len - pos );
        // Both the whole range and the single end position must pass Lim.pos_chk; a negative
        // result quietly returns 0.
        if ( (ret) < 0 ) {
            return 0;
        }

        // End is the text area inside the basic file?
        ret = Lim.pos_chk( this.docMp, len, 1 );
        if (ret < 0) {
            return 0;
        }

        // flag byte at offset 11
        try {
            code  = Lim.getchar( this.docMp, 11 );
        }catch (JavaCatExceptions mce){
            return -6;
        }
        if (code < 0) {
            return 0;
        }
        // Only bit 0 of the flag byte counts; a byte of 0x05 leaves 1, and the method returns -8
        // before writing anything.
        code &= 1;
        // unsupported document
        if (code != 0) {
           return -8;
        }

        // Reset here so that a switch left off by an earlier document does not hide this one's
        // text.
        this.doc_enable = DOC_WRITE_ON;
        //-------------------------------------------------------------------------
        // text area processing
        //-------------------------------------------------------------------------
        unprocessed = 0;
        // Blocks are at most 512 bytes each, so a 1976-byte range is read as 512, 512, 512 and
        // 440.
        while ( (pos < len )) {

            used = Math.min( len - pos, 512);

            // logical file memory
            if ( used == 0 ) {
                break;
            }

            // 先頭 word 取得
            try {
                // The first value of each block decides its handling: a value from 1536 to 65535
                // skips the whole block, and only pos moves on.
                code = Lim.getlong( this.docMp, pos  );
            }catch (JavaCatExceptions mce){
                return -6;
            }

            if (( code < 1536 ) || ( code >= 65536  )) {
                // A block outside the checked area ends the walk, rather than skipping just that
                // block.
                ret = Lim.pos_chk( this.docMp, pos, used);
                if (ret < 0) {
                    break;
                }

                // check End Count
                buff = check_back00( pos, used );

                //-------
                if (( count00(pos, used - buff ) == 0 ) &&
                    ( kuten(pos, used - buff ) == 0 )){
                    // Reached when the block, minus the zero run counted by check_back00, has no
                    // zero byte and no kuten pair; each of its bytes is then treated as one
                    // character.
                    try{
                        // get   Word   Data
                        get00( pos, used - buff );
                        //
                        count = used - buff;
                    }catch (JavaCatExceptions mce){
                        return -6;
                    }
                }else{
                    // Any zero byte or kuten pair sends the trimmed block to swap_u2u as two-byte
                    // values, so count is halved; 512 bytes with 2 zeros trimmed give 255.
                    try{
                        // kuten process
                        swap_u2u( pos, used - buff );
                    }catch (JavaCatExceptions mce){
                        return -6;
                    }
                    count = ( used - buff ) / 2;
                }
                unprocessed += count;

            }
            // pos moves by the full block, including the trimmed zeros, so the next block starts
            // on the next 512-byte step.
            pos += used;

            // text area run out check
            if ( this.docMp.maxTextOverCheck() != 0 ) {
                // A nonzero result from docMp.maxTextOverCheck ends the walk early; the closing
                // line feed below is still sent.
                break;
            }

        }
        //
        this.docMp.mp_set('\n');
        return 0;
    }

    /**
     * Word 95 document analysis process *<br>
     * @param chunk
     * @param len
     * @return
     */
    protected int word95anal( byte[] chunk, int len ){

        // Needs only 32 bytes and makes no Lim.init call, so the header is read from docMp as it
        // already stands. Returns 0 for short input or out-of-range positions, and -6 when a read
        // throws.
        int ret = 0;
        int pos=0;
        int used = 0;
        int unprocessed = 0;
        int code = 0;
        int buff = 0;

        if ( len < 32 ) {
            return 0;
        }

        // Processing FIB
        // get text area start / end
        try {
            pos = Lim.getlong( this.docMp, 24  );
            used = Lim.getlong( this.docMp, 28  );
        }catch (JavaCatExceptions mce){
            return -6;
        }
        // Start and end are each checked against len alone. used then becomes the length of the
        // range, so a start of 600 and an end of 2000 give 1400. An end below the start makes used
        // negative, and then swap_s2u reads nothing.
        if ((pos < 0) || (pos >  len)) {
            return 0;
        }
        if ((used < 0) || (used >  len)) {
            return 0;
        }
        used -= pos;

        // Resets the switch state, as wordanal does, before the whole range is converted in one
        // call.
        this.doc_enable = DOC_WRITE_ON;

        // all get shift jis code data and print ret
        try{
            // SJIS コードなので２バイトずつループする
            this.swap_s2u( pos, used );
        }catch (JavaCatExceptions mce){
            return -6;
        }

        //
        this.docMp.mp_set('\n');
        return 0;
    }

    /**
     * count x00 (end word)
     * @param pos
     * @param l_len
     * @return
     */
    public int check_back00( int pos, int l_len){

        // Walking backward, nonzero bytes met before any zero are passed over, so the result is
        // the length of the last zero run in the range. For example, 41 00 00 42 gives 2. A run of
        // exactly one zero gives 0, and a read exception also gives 0.
        int buff = 0;
        int zero_num = 0;

        for ( int cnt = 0; cnt < l_len; cnt++ ) {
            //
            try{
               buff = Lim.getchar( this.docMp, pos + l_len - cnt - 1  );
            }catch (JavaCatExceptions mce){
                return 0;
            }

            // End Code
            if ( buff == 0 ) {
                zero_num++;
            } else if ( zero_num != 0 ) {
                if ( zero_num == 1 ) {
                    zero_num = 0;
                }
                break;
            }
        }
        //
        return zero_num;
    }

    /**
     * count x00
     * @param pos
     * @param l_len
     * @return
     */
    public int count00( int pos, int l_len){

        // Counts every zero byte in the range, although wordanal only tests whether the count is
        // 0. A read exception returns the count reached so far.
        int work = 0;
        int cnt = 0;
        int zero_num = 0;

        for ( cnt = 0; cnt < l_len; cnt++ ) {
            //
            try{
                 work = Lim.getchar( this.docMp, pos + cnt );
            }catch (JavaCatExceptions mce){
                return zero_num;
            }
            // end code
            if ( work == 0 ) {

                zero_num++;
            }
        }
        return zero_num;
    }

    /**
     * search for punctuation codes (2 byte, low byte first)
     * @param pos
     * @param l_len
     * @return
     */
    public int kuten( int pos, int l_len ){

        // Pairs are taken at even offsets from pos, low byte first. The method returns 1 at the
        // first pair that matches one of five fixed pairs, and 0 when none matches or a read
        // throws.
        int ret_code = 1;
        int cnt         = 0;
        int word1   = 0;
        int word2  = 0;

        for ( cnt = 0; cnt < l_len; cnt+=2 ) {
            //
            try{
               word1 = Lim.getchar( this.docMp, pos + cnt );
               word2 = Lim.getchar( this.docMp, pos + cnt + 1 );
            }catch (JavaCatExceptions mce){
                return 0;
            }

            //
            if (( word1 == 1 ) && ( word2 == 0x30 )) {
                ret_code = 1;
                return ret_code;
            }

            //
            if (( word1 == 2 ) && ( word2 == 0x30 )) {
                ret_code = 1;
                return ret_code;
            }

            if (( word1 == 12 ) && ( word2 == 0xff )) {
                ret_code = 1;
                return ret_code;
            }

            if (( word1 == 14 ) && ( word2 == 0xff )) {
                ret_code = 1;
                return ret_code;
            }

            if (( word1 == 13 ) && ( word2 == 0xff )) {
                ret_code = 1;
                return ret_code;
            }
        }
        ret_code = 0;
        return ret_code;

    }

    /**
     * get   Word   Data
     * @param pos
     * @param   l_len
     * @throws JavaCatExceptions
     */
    public void get00( int pos, int l_len) throws JavaCatExceptions{

        // Handles one byte per character: zero bytes are dropped, and the 0x13 to 0x15 switch
        // bytes change doc_enable without being written. While output is on, 0x0D becomes a line
        // feed, other values below 0x20 become a space, and the rest go to mp_set unchanged. A
        // read exception reaches wordanal, which returns -6.
        int get_char = 0;

        for ( int cnt = 0; cnt < l_len; cnt++ ) {
            //
            get_char = Lim.getchar( this.docMp, pos + cnt );
            if ( get_char == 0 ) {
                continue;
            }

            if ( get_char == 0x0013 ) {
                this.doc_enable = DOC_WRITE_OFF;
                continue;
            }

            if ( get_char == 0x0014 ) {
                this.doc_enable = DOC_WRITE_ON;
                continue;
            }

            if ( get_char == 0x0015 ) {
                this.doc_enable = DOC_WRITE_ON;
                continue;
            }

             if ( this.doc_enable != DOC_WRITE_ON ) {
                continue;
            }

            // control codes: CR to line feed, others to space
            if ( get_char < 0x0020) {
                switch ( get_char ) {
                case 0x000d:
                    this.docMp.mp_set('\n');
                    break;
                default:
                    // VT,FF or others is space code
                    this.docMp.mp_set(' ');
                    break;
                }
                continue;
            }

            //
            this.docMp.mp_set((int) (get_char));

        } //  end loop

        return;
    }

    /**
     * swap UNICODE2 to UNICODE
     * @param pos
     * @param   l_len
     * @throws JavaCatExceptions
     */
    public void swap_u2u( int pos, int l_len) throws JavaCatExceptions{

        // Reads two-byte values with Lim.getshort, moving pos by 2 on every path. An odd l_len
        // therefore rounds up; 5 bytes give three reads. Values 0 and 1 are dropped, and the
        // switches work as in get00, but every control value below 0x20 becomes a line feed
        // instead of a space.
        int get_char = 0;

        //
        for ( int cnt = l_len; cnt > 0; cnt-=2 ) {
            get_char = Lim.getshort( docMp, pos  );
            //
            if ( get_char <= 1 ) {
                pos+=2;
                continue;
            }

            if ( get_char == 0x0013 ) {
                this.doc_enable = DOC_WRITE_OFF;
                pos+=2;
                continue;
            }

            if ( get_char == 0x0014 ) {
                this.doc_enable = DOC_WRITE_ON;
                pos+=2;
                continue;
            }

            if ( get_char == 0x0015 ) {
                this.doc_enable = DOC_WRITE_ON;
                pos+=2;
                continue;
            }

            if ( this.doc_enable != DOC_WRITE_ON ) {
                pos+=2;
                continue;
            }

            // Write
            // control codes are written as line feed
            if ( get_char < 0x0020) {
                switch ( get_char) {
                case 0x000d:
                    this.docMp.mp_set('\n');
                    break;
                default:
                    this.docMp.mp_set('\n');
                    break;
                }

            } else {
                this.docMp.mp_set((int) get_char);
            }
            //
            pos+=2;

        } //  end loop

    }

    /**
     * swap shfit-jis code to unicode
     * @param pos
     * @param   l_len
     * @throws JavaCatExceptions
     */
    public void swap_s2u( int pos, int l_len) throws JavaCatExceptions{

        // Uses the same switch handling as swap_u2u, but 0 and 1 are not dropped, so a zero value
        // falls into the below-0x20 case and becomes a line feed. A value from 0x2000 to 0x20FF is
        // converted using its low byte alone, so 0x2041 goes to sjis2ucs as 0x41. Other values are
        // converted whole.
        int get_char  = 0;
        //
        for ( int cnt = 0; cnt < l_len; cnt+=2 ) {
            get_char = Lim.getshort( this.docMp,  pos + cnt );

            if ( get_char == 0x0013 ) {
                this.doc_enable = DOC_WRITE_OFF;
                continue;
            }

            if ( get_char == 0x0014 ) {
                this.doc_enable = DOC_WRITE_ON;
                continue;
            }

            if ( get_char == 0x0015 ) {
                this.doc_enable = DOC_WRITE_ON;
                continue;
            }

            if ( this.doc_enable != DOC_WRITE_ON ) {
                continue;
            }

            // 変換
            // control codes are written as line feed
            if ( get_char < 0x0020) {
                switch ( get_char ) {
                case 0x0d:
                    get_char = 0x0a;
                    break;
                default:
                    get_char = 0x0a;
                    break;
                }

            } else {
                if ( ( get_char & 0xff00) ==  0x00002000) {
                    get_char = docCcc.sjis2ucs( (int) ( get_char & 0x00ff));
                } else {
                    get_char = docCcc.sjis2ucs(  get_char );
                }
            }
            this.docMp.mp_set((int) get_char);

        }

    }


}
