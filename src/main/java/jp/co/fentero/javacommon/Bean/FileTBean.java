/*
 * Bundles a file handle and a position with a name string and a fresh MemoryTBean; fp stays null
 * until it is assigned.
 */
package jp.co.fentero.javacommon.Bean;

import java.io.File;

public class FileTBean {
	public MemoryTBean	memoryT;
	public String		look;			/* 拡張ファイル名					*/
	public int 			point;			/* ファイル位置						*/
	public File 		fp;				/* ファイル							*/
	
	
	/**
	 * コンストラクタ
	 */
	public FileTBean(){
		this.memoryT = new MemoryTBean();
		this.look = new String();
		this.point	= 0;
	}
}
