/*
 * Holds one saved position record: five int positions and counters, a fixed 4352-byte buffer, and
 * its location, all exposed through getters and setters. The record can replay its buffer into an
 * Mp. Each object creates the buffer array once and only overwrites it in place.
 */
package jp.co.fentero.javacat.Include;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterSx;

public class Sxtab implements InterSx {
    private int sxCurpos;	//cur_posを保持
    private int sxN;		//n を保持
    private int sxPosSt;	//pos_st,sp->periodposを保持
    private int sxPosEnd;	//pos_end, sp->lastposを保持
    private int sxKnjL1;		//knjl1を保持
    private byte sxBuf[] = new byte[4352];	//bufを保持
    private int sxBufLoc;	//buflocを保持
    
    private String className = "Sxtab";
    
    /**
     * Seeds every int field and every buffer byte with curpos. The byte cast keeps only the low 8
     * bits, so curpos 300 puts 44 in each byte.
     */
    public Sxtab(int curpos) {    	
    	this.sxCurpos = curpos;
    	this.sxN = curpos;
    	this.sxPosSt = curpos;
    	this.sxPosEnd = curpos;
    	this.sxKnjL1 = curpos;
    	
    	for(int i=0;i<sxBuf.length;i++) {
    		this.sxBuf[i] = (byte) curpos;
    	}
    	this.sxBufLoc = curpos;
    }
    
    public Sxtab(int curpos,int n,int posSt,int posEnd,int knjl1,byte buf[], int buflc) {
    	
    	this.sxCurpos = curpos;
    	this.sxN = n;
    	this.sxPosSt = posSt;
    	this.sxPosEnd = posEnd;
    	this.sxKnjL1 = knjl1;
    	
    	// Copies buf element by element into the existing 4352-byte array. A shorter buf leaves
    	// the remaining bytes zero, a longer one throws ArrayIndexOutOfBoundsException, and a null
    	// one throws NullPointerException.
    	int len = buf.length;
    	for(int i=0;i<len;i++) {
    		this.sxBuf[i] = buf[i];
    	}
    	this.sxBufLoc = buflc;
    }
    

	public int getSxCurpos() {
		return sxCurpos;
	}

	public void setSxCurpos(int sxCurpos) {
		this.sxCurpos = sxCurpos;
	}

	public int getSxN() {
		return sxN;
	}

	public void setSxN(int sxN) {
		this.sxN = sxN;
	}

	public int getSxPosSt() {
		return sxPosSt;
	}

	public void setSxPosSt(int sxPosSt) {
		this.sxPosSt = sxPosSt;
	}

	public int getSxPosEnd() {
		return sxPosEnd;
	}

	public void setSxPosEnd(int sxPosEnd) {
		this.sxPosEnd = sxPosEnd;
	}

	public int getSxKnjL1() {
		return sxKnjL1;
	}

	public void setSxKnjL1(int sxKnjL1) {
		this.sxKnjL1 = sxKnjL1;
	}

	/**
	 * Returns the internal array itself, so a caller's writes change this record.
	 */
	public byte[] getSxBuf() {
		return sxBuf;
	}

	public void setSxBuf(byte buf[]) {
		// Same copy rule as the constructor, except that bytes past buf.length keep their earlier
		// contents.
		int len = buf.length;
    	for(int i=0;i<len;i++) {
    		this.sxBuf[i] = buf[i];
    	}
	}

	public int getSxBufLoc() {
		return sxBufLoc;
	}

	public void setSxBufLoc(int sxBufLoc) {
		this.sxBufLoc = sxBufLoc;
	}

	/**
     * MpをUPDATEする（Mp_set）
     * @param mp 更新対象のMp
     * @return 更新後のMp
     */
    public Mp updateMp(Mp mp) {
    	// Walks all 4352 bytes and passes only positive ones to mp_set, then returns the same mp.
    	// Java bytes are signed, so zero and every value from 0x80 to 0xFF (negative here) are
    	// skipped.
    	int len = this.sxBuf.length;
    	for(int i=0;i<len;i++) {
        	byte c = sxBuf[i];
        	
            if(c > 0) { 
    	    	mp.mp_set(c);
            }
    	}

    	return mp;
    }
    
    
    public void allDataPrint() {
    }

}
