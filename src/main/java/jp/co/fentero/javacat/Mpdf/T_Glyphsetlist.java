/*
 * Holds an array of glyph set nodes with three integer counters, and print writes every non-null
 * node, each null slot's index and the counters to Log at INFO level.
 */
package jp.co.fentero.javacat.Mpdf;

import java.util.ArrayList;
import java.util.List;

import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Log;

public class T_Glyphsetlist implements InterMpdf {

	private static String className = "T_Glyphsetlist";

	/**
	 * May stay null; print logs that case instead of iterating.
	 */
	public T_Glyphsetnode[] nodes = null;
	private List nodesList = null;

	public int nodes_size = 0;
	public int free = 0;
	public int curr = 0;

	public T_Glyphsetlist()
	{
		nodesList = new ArrayList();
	}

	public void print(){
		Log.logWrite("print start", className, "INFO");
		if(nodes == null){
			Log.logWrite("nodes == null", className, "INFO");
		}else{
			int nodesLen = nodes.length;
			for(int i = 0; i<nodesLen; i++){
				if(nodes[i] != null){
					Log.logWrite("textmatrix print start", className, "INFO");
					nodes[i].print();
					Log.logWrite("textmatrix print end", className, "INFO");
				}else{
					// Logs the index of each empty slot and continues.
					Log.logWrite("nodes[i] == null i", i, className, "INFO");
				}
			}
		}

		// Counters are logged even when nodes is null.
		Log.logWrite("nodes_size", nodes_size, className, "INFO");
		Log.logWrite("free", free, className, "INFO");
		Log.logWrite("curr", curr, className, "INFO");
		Log.logWrite("print end", className, "INFO");
	}
}
