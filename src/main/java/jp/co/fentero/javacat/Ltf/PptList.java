/*
 * Holds page, x, y, cmd, len and pos values; the six-argument constructor sets all of them
 * together and the no-argument one sets each to 0.
 */
package jp.co.fentero.javacat.Ltf;

class PptList {
	int page;
    int x, y;
    int cmd;
    int len;
    int pos;
    
    
    public PptList (int page, int x, int y, int cmd, int len, int pos) {
    	this.page = page;
    	this.x = x;
    	this.y = y;
    	this.cmd = cmd;
    	this.len = len;
    	this.pos = pos;
    }
    
    public PptList () {
    	this.page = 0;
    	this.x = 0;
    	this.y = 0;
    	this.cmd = 0;
    	this.len = 0;
    	this.pos = 0;
    }
}
