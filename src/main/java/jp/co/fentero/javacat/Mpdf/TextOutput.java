/*
 * Turns text-drawing calls into plain text, keeping the text matrix, line matrix, transformation
 * matrix, font and spacing state in a T_OutputState. A print call runs the bytes through the
 * current font handler's convert into the text buffer tobuf. It then works out each run's
 * device-space position, upper and lower extents (dyu, dyl) and advance, and hands the run to the
 * add routine for its mode. In mode 1 each run is written to pout.cap straight away, preceded by a
 * space or newline chosen by comparing it with the previous run, which is held in a 20-slot ring.
 * In mode 2 runs are linked into a list ordered top to bottom and left to right, and are only
 * written when textOutputLayoutFinish walks that list. textOutputInit must come first, and a run
 * matching an earlier one in position, advance and content is dropped.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterMpdf;
import jp.co.fentero.javacat.Lbase.Clib;

public class TextOutput implements InterMpdf {
	private static final String className = "TextOutput";

	/**
	 * Expands once free reaches nodes_size-1. With 1024 slots, the insert that takes slot 1022
	 * leaves free at 1023 and triggers growth to 2048, so the slot the next insert takes always
	 * exists.
	 */
	public static void glyphlistCheckCapacity( T_Glyphsetlist glist ) {
		if ( glist.free >= (glist.nodes_size-1) ) {
			glyphlistExpand(glist);
		}
	}

	/**
	 * Returns 1 only when both runs cover the same number of buffer codes and every code matches,
	 * otherwise 0. Two zero-length runs give 1, because the loop ends with i equal to the length.
	 */
	public static int compareNodeContents(T_Glyphsetnode n1, T_Glyphsetnode n2, T_OutputState pout) {
		int i, ret = 0;
		if ( n1.length != n2.length ) {
			ret = 0;
		} else {
			for (i=0; i<n1.length; i++) {
				if ( TextOutbuf.txtbufferGet(pout.tobuf, n1.startpos + i) != TextOutbuf.txtbufferGet(pout.tobuf, n2.startpos + i) ) {
					break;
				}
			}
			if ( i >= n1.length ) {
				ret = 1;
			} else {
				ret = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Computes out = [m11 m12; m21 m22; m31 m32] times m in row-vector form, which prepends a
	 * transform to m. out must be a different object from m, because out's fields are written
	 * while m's fields are still being read.
	 */
	public static void multiplyMatrix1(T_Matrix out, float m11, float m12, float m21, float m22, float m31, float m32, T_Matrix m) {
		out.n11 = m11*m.n11 + m12*m.n21;
		out.n12 = m11*m.n12 + m12*m.n22;
		out.n21 = m21*m.n11 + m22*m.n21;
		out.n22 = m21*m.n12 + m22*m.n22;
		out.n31 = m31*m.n11 + m32*m.n21 + m.n31;
		out.n32 = m31*m.n12 + m32*m.n22 + m.n32;
	}
	
	/**
	 * Applies only the 2x2 linear part of m, with no translation. tmp holds both results so that y
	 * is computed from the old x. Callers that need a position add n31/n32 themselves.
	 */
	public static void multiplyPoint(T_Point p, T_Matrix m, T_Point tmp) {
		tmp.x = p.x*m.n11 + p.y*m.n21;
		tmp.y = p.x*m.n12 + p.y*m.n22;
		p.x = tmp.x;
		p.y = tmp.y;
	}
	
	/**
	 * Used after multiplyPoint has mapped an offset through the matrix's linear part. Together the
	 * two calls move the matrix origin by that offset given in the matrix's own space.
	 */
	public static void moveMatrix(T_Point p, T_Matrix m) {
		m.n31 += p.x;
		m.n32 += p.y;
	}
	
	/**
	 * Glyph units are thousandths of text space, scaled by font size and by scale as a percentage.
	 * For example x=500, fontsize 12 and scale 100 give 6.0.
	 */
	public static float glyphToTextSpace(float x, T_Textstate ts) {
		float ret;
		ret = (float) (x/1000.0 * ts.fontsize * (ts.scale/100.0));
		return ret;
	}
	
	/**
	 * The tolerance is strict: exactly ±0.0001 counts as nonzero.
	 */
	public static boolean floatZeroCheck(float f) {
		if ( f < 0.0001 && f > -0.0001) {
			return true;
		}
		return false;
	}

	public static boolean floatEqual(float f1, float f2) {
		if (f1-f2 < 0.001 && f1-f2 > -0.001) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 in every case. A mode other than 1 or 2 leaves gslist as it was.
	 */
	public static int textOutputInit(T_OutputState pout, int mode, T_FontHandler[] fhl, Mp mp_node) {
		int ret = 0;
		int[] nodeval = {0,0,0, 0,0,0, 0,0,0, 0, -1,-1};
		int[] matval = {1,0, 0,1, 0,0};
		
		TextOutbuf.txtbufferInit(pout.tobuf);

		// The 20 preallocated nodes form a ring indexed by curr, and free is not used in this
		// mode.
		if ( mode == 1 /* no-layout mode */ ) {
			pout.gslist.nodes_size = 20;
			pout.gslist.nodes = new T_Glyphsetnode[20];
			for (int i=0; i<20; i++) {
				pout.gslist.nodes[i] = new T_Glyphsetnode();
				pout.gslist.nodes[i].setAll(nodeval);
			}
			pout.gslist.free = -1;
			pout.gslist.curr = 0;
		} else if ( mode == 2 /* layout mode */ ) {
			// Node 0 serves as the list head that textOutputLayoutFinish starts from, and free=1
			// is the next slot to hand out.
			pout.gslist.nodes_size = 1024;
			pout.gslist.nodes = new T_Glyphsetnode[1024];
			pout.gslist.nodes[0] = new T_Glyphsetnode();
			pout.gslist.nodes[0].setAll(nodeval);
			pout.gslist.free = 1;
			pout.gslist.curr = 0;
		}
		
		pout.fhl = fhl;
		
		pout.tstate.charspace = 0;
		pout.tstate.wordspace = 0;
		pout.tstate.scale = 100;
		pout.tstate.leading = 0;
		pout.tstate.fontsize = 0;
		pout.tstate.rise = 0;
		pout.tstate.fhp = null;
		pout.tstate.ctmatrix = new T_Matrix();
		pout.tstate.ctmatrix.setAll(matval);
		pout.tstate_stackpos = -1;
		
		pout.mode = mode;
		pout.cap = mp_node;
		
		return ret;
	}
	
	public static int textOutputDestroy(T_OutputState pout) {
		int ret = 0;

		TextOutbuf.txtbufferDestroy(pout.tobuf);
		if ( pout.gslist.nodes != null ) pout.gslist.nodes = null;
		
		return ret;
	}
	
	/**
	 * Returns 1 when gn has a nonzero advance equal to gn2's within 0.001, and the squared
	 * distance between their positions is under 1% of gn's squared extent. With an extent of 10,
	 * ldist is 100, so positions closer than 1 unit match. A zero extent is treated as ldist 100.
	 * Both nodes are printed on a match.
	 */
	public static int multipleInstanceCheck(T_Glyphsetnode gn, T_Glyphsetnode gn2) {
		if ( floatZeroCheck(gn.width.x) && floatZeroCheck(gn.width.y) ) {
			return 0;
		}
		
		if (floatEqual(gn.width.x, gn2.width.x) && floatEqual(gn.width.y, gn2.width.y)) {
			float distx, disty, dist, ldx, ldy, ldist;
			distx = gn.pos.x - gn2.pos.x;
			disty = gn.pos.y - gn2.pos.y;
			dist = distx*distx + disty*disty;
			ldx = gn.dyu.x - gn.dyl.x;
			ldy = gn.dyu.y - gn.dyl.y;
			ldist = ldx*ldx + ldy*ldy;
			if ( floatZeroCheck(ldist) ) ldist = 100.0f;

			if ( (dist/ldist) < 0.01 ) {
				gn.print();
				gn2.print();
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * For horizontal runs (width.y near 0) the result is {left, width, top, bottom, height}, and a
	 * negative advance is flipped so that left is the leftmost edge. Vertical runs fill the slots
	 * with the mixed values below. If neither advance component is near zero the array stays all
	 * zeros, and any exception turns the result into null.
	 */
	public static float[] calculateBBox(T_Glyphsetnode gn) {
		float[] ret = new float[5];
		try {
			if (floatZeroCheck(gn.width.y)) {
				if (gn.width.x > 0) {
					ret[0] = gn.pos.x;
					ret[1] = gn.width.x;
				} else {
					ret[0] = gn.pos.x + gn.width.x;
					ret[1] = -1.0f*gn.width.x;
				}
				ret[2] = gn.pos.y + gn.dyu.y;
				ret[3] = gn.pos.y + gn.dyl.y;
				ret[4] = gn.dyu.y - gn.dyl.y;
			} else if (floatZeroCheck(gn.width.x)) {
				if (gn.width.y > 0) {
					ret[0] = gn.pos.x + gn.dyu.x;
					ret[1] = gn.pos.y + gn.width.y;
					ret[2] = gn.pos.y;
					ret[3] = gn.dyl.x - gn.dyu.x;
					ret[4] = gn.width.y;
				} else {
					ret[0] = gn.pos.x + gn.dyl.x;
					ret[1] = gn.pos.y;
					ret[2] = gn.pos.y + gn.width.y;
					ret[3] = gn.dyu.x - gn.dyl.x;
					ret[4] = -1.0f*gn.width.y;
				}
			}
		} catch(Exception e) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns 1 when gn1's line lies below gn2, 2 when gn2 lies below gn1, 3 when they share a
	 * line with gn1 to the right, and 4 when they share a line with gn1 at or left of gn2. A null
	 * box gives 0.
	 */
	public static int compareGNode(T_Glyphsetnode gn1, T_Glyphsetnode gn2) {
		int ret = 0;
		float bbox_left1 = 0.0f, bbox_width1 = 0.0f, bbox_top1 = 0.0f, bbox_bottom1 = 0.0f, bbox_height1 = 0.0f;
		float bbox_left2 = 0.0f, bbox_width2 = 0.0f, bbox_top2 = 0.0f, bbox_bottom2 = 0.0f, bbox_height2 = 0.0f;
		float dtop, dbottom, asc, desc, base;
		float[] bbox = null;
		
		bbox = calculateBBox(gn1);
		if (null == bbox) { return 0; }
		bbox_left1 = bbox[0];
		bbox_width1 = bbox[1];
		bbox_top1 = bbox[2];
		bbox_bottom1 = bbox[3];
		bbox_height1 = bbox[4];

		bbox = calculateBBox(gn2);
		if (null == bbox) { return 0; }
		bbox_left2 = bbox[0];
		bbox_width2 = bbox[1];
		bbox_top2 = bbox[2];
		bbox_bottom2 = bbox[3];
		bbox_height2 = bbox[4];
		
		dtop = bbox_top1 - bbox_top2;
		dbottom = bbox_bottom1 - bbox_bottom2;

		if ( floatZeroCheck(dtop) && floatZeroCheck(dbottom) ) {
			ret = 5;
		} else {
			// Boxes with no vertical overlap are on different lines.
			if (bbox_top1 <= bbox_bottom2) {
				ret = 1;
			} else if ( bbox_top2 <= bbox_bottom1) {
				ret = 2;
			} else if ((dtop>=0&&dbottom<=0)||(dtop<=0&&dbottom>=0)) {
				ret = 5;
			} else {
				// Partly overlapping boxes stay on one line if the smaller edge offset is under a
				// quarter of the taller height. With two heights of 10, dtop=dbottom=2 gives 0.2,
				// so the same line. Offsets of 4 give 0.4, so ret 2, meaning gn1 sits higher.
				if ( Math.abs(dtop) < Math.abs(dbottom) ) {
					asc = Math.abs(dtop);
				} else {
					asc = Math.abs(dbottom);
				}
				if ( bbox_height1 > bbox_height2 ) {
					desc = bbox_height1;
				} else {
					desc = bbox_height2;
				}
				if ( floatZeroCheck(desc) ) desc = 10.0f;
				base = asc/desc;
				if ( base < 0.25 ) {
					ret = 5;
				} else if (dtop>0&&dbottom>0) {
					ret = 2;
				} else if (dtop<0&&dbottom<0) {
					ret = 1;
				} else {
					ret = 4;
				}
			}
		}
		// same line: decide by horizontal order
		if (ret == 5) {
			// A tie on left gives 4, so a node at the same x is ordered after the existing one.
			if (bbox_left1 > bbox_left2) {
				ret = 3;
			} else {
				ret = 4;
			}
		}
		return ret;
	}
	
	// 1: a space goes between the nodes, 2: a line break goes between them, 0: nothing
	public static int compareGNodeNoLayout(T_Glyphsetnode gn1, T_Glyphsetnode gn2) {
		// Codes 4, 5 and 6 are intermediate. The branches below turn them into 0, 1 or 2 before
		// return.
		int ret = 0;
		float valA1 = 0, valA2 = 0, valB1 = 0, valB2 = 0;
		float valX1 = 0, valX2 = 0, valY1 = 0, valY2 = 0;
		float dtop, dbottom, asc, desc;
		int vertical = 0;
		int width_zero_flgA = 0;
		int width_zero_flgB = 0;
		asc = 0.0f;
		desc = 0.0f;
		
		// flgA means both runs advance vertically and flgB that both advance horizontally.
		if (floatZeroCheck(gn1.width.x) && floatZeroCheck(gn2.width.x)) {
			width_zero_flgA = 1;
		}
		if (floatZeroCheck(gn1.width.y) && floatZeroCheck(gn2.width.y)) {
			width_zero_flgB = 1;
		}

		if ( width_zero_flgA == 1 || width_zero_flgB == 1 ) {
			// gn1's advance decides the direction, and a run with no advance gives 0.
			if ( !floatZeroCheck(gn1.width.x) ) { vertical = 0; }
			else if ( !floatZeroCheck(gn1.width.y) ) { vertical = 1; }
			else { return 0; }
			
			// A is the coordinate across the line, B the coordinate along it, and X/Y are the
			// upper and lower extents. Vertical text swaps the axes.
			if ( vertical == 0 ) {
				valA1 = gn1.pos.y; valA2 = gn2.pos.y; valB1 = gn1.pos.x; valB2 = gn2.pos.x;
				valX1 = gn1.dyu.y; valX2 = gn2.dyu.y; valY1 = gn1.dyl.y; valY2 = gn2.dyl.y;
			} else {
				valA1 = gn1.pos.x; valA2 = gn2.pos.x; valB1 = gn1.pos.y; valB2 = gn2.pos.y;
				valX1 = gn1.dyu.x; valX2 = gn2.dyu.x; valY1 = gn1.dyl.x; valY2 = gn2.dyl.x;
			}

			if ( valA1 == valA2) {
				ret = 5;
			} else if (floatEqual(valB1, valB2) && gn1.length == 1 && gn2.length == 1 ) {
				ret = 6;
			} else {
				// The extents become absolute edges, so edges that do not overlap across the line
				// mean a break.
				valX1 += valA1;
				valY1 += valA1;
				valX2 += valA2;
				valY2 += valA2;
				if ( valX1 <= valY2 || valX2 <= valY1 ) {
					ret = 2;
				} else {
					float valX;
					dtop = valX1 - valX2;
					dbottom = valY1 - valY2;
					asc = valX1 - valY1;
					desc = valX2 - valY2;
					if ( asc > desc ) {
						valX = asc;
					} else {
						valX = desc;
					}
					if ( floatZeroCheck(valX) ) valX = 10.0f;
					// Containment, or a baseline offset under a quarter of the larger extent,
					// counts as the same line. Extents of 10 with baselines 2 apart give 0.2, so
					// the same line.
					if ((dtop>=0&&dbottom<=0)||(dtop<=0&&dbottom>=0)) {
						ret = 5;
					} else if ( Math.abs((valA1-valA2)/valX) < 0.25 ) {
						ret = 5;
					} else if (dtop>0&&dbottom>0) {
						// Both edges are shifted the same way. The smaller shift decides against
						// the same quarter threshold.
						if (Math.abs(dtop)<Math.abs(dbottom)) {asc=Math.abs(dtop);}else{asc=Math.abs(dbottom);}
						if (asc/valX < 0.25) {
							ret = 5;
						} else {
							ret = 2;
						}
					} else if (dtop<0&&dbottom<0) {
						if (Math.abs(dtop)<Math.abs(dbottom)){asc=Math.abs(dtop);}else{asc=Math.abs(dbottom);}
						if (asc/valX < 0.25) {
							ret = 5;
						} else {
							ret = 2;
						}
					} else {
						ret = 4;
					}
				}
			}
			
			if ( ret == 5 ) {
				if ( vertical == 0 ) {
					valA1 = gn1.width.x;
					valA2 = gn2.width.x;
				} else {
					valA1 = gn1.width.y;
					valA2 = gn2.width.y;
				}
				// With forward advances the gap runs from gn1's end to gn2's start, measured
				// against 40% of the average per-glyph advance. For gn1 at 0 with width 30 and
				// length 3, and gn2 with width 20 and length 2, the average is 10 and desc is 4.
				// gn2 at 35 gives a gap of 5, so a space. At 33 the gap is 3, so nothing. At 10
				// the gap is -20, which exceeds 16, so a space.
				if ( valA1 > 0 && valA2 > 0 ) {
					dtop = (valB1 + valA1);
					dbottom = valB2;
					dbottom = dbottom - dtop;
					asc = (valA1/gn1.length + valA2/gn2.length)/2;
					desc = asc * 0.4f;
					if ( dbottom > desc || -1.0f*dbottom > 4.0f*desc ) {
						ret = 1;
					} else {
						ret = 0;
					}
				} else if ( valA1 < 0 && valA2 < 0 ) {
					dtop = (valB1 + valA1);
					dbottom = valB2;
					dtop = dtop - dbottom;
					asc = (valA1/gn1.length + valA2/gn2.length)/2;
					desc = -1.0f * asc * 0.4f;
					if ( dtop > desc || -1.0f*dtop > 4.0f*desc ) {
						ret = 1;
					} else {
						ret = 0;
					}
				} else if ( valB2 < valB1 ) {
					ret = 1;
				} else {
					ret = 0;
				}
			} else if ( ret == 6 ) {
				// single glyphs at the same position across the line: compare line extents
				float height;
				// dtop is the gap from gn1's lower edge down to gn2's upper edge, relative to the
				// larger extent, or 10 when neither is positive. With height 10, a gap of 5 gives
				// a space and a gap of 2 gives nothing. The reverse gap is then checked the same
				// way.
				valX1 += valA1;
				valY1 += valA1;
				valX2 += valA2;
				valY2 += valA2;
				asc = valX1 - valY1;
				desc = valX2 - valY2;
				if ( asc > desc ) {
					if ( asc > 0 ) {
						height = asc;
					} else {
						height = 10.0f;
					}
				} else if ( desc > 0 ) {
					height = desc;
				} else {
					height = 10.0f;
				}
				dtop = valY1 - valX2;
				if ( dtop/height > 0.4 ) {
					ret = 1;
				} else if ( dtop > 0 ) {
					ret = 0;
				} else if ( (valY2 - valX1)/height > 0.4 ) {
					ret = 1;
				} else {
					ret = 0;
				}
			} else {
				// Cases 2 and 4 both end as a line break.
				ret = 2;
			}
		} else if (( floatZeroCheck(gn1.width.x) && floatZeroCheck(gn2.width.y) ) ||
				   ( floatZeroCheck(gn1.width.y) && floatZeroCheck(gn2.width.x) ) ) {
			ret = 2;
		} else {
			ret = 0;
		}
		
		return ret;
	}
		
	public static int glyphlistExpand(T_Glyphsetlist glist) {
		int ret = 0;
		// Grows by 1024 slots. The new size is recorded only when a table comes back, and a null
		// table sets the size to 0.
		int newsize = glist.nodes_size + 1024;
		
		glist.nodes = Util.expandTable(glist.nodes, glist.nodes_size, newsize);
		
		if ( glist.nodes != null ) {
			glist.nodes_size = newsize;
		} else {
			glist.nodes_size = 0;
		}
		
		return ret;
	}
	
	public static int textOutputNoLayoutAdd(T_OutputState pout, int startpos, int length,
												T_Point dyu, T_Point dyl, T_Point advance) {
		int ret = 0;
		T_Point tmp;
		T_Glyphsetnode gn = new T_Glyphsetnode(), gn2 = null, gn3;
		int i;
		int[][] casebuf = null;
		int[] readlen = null;
		int len;
		
		tmp = new T_Point();
		
		// The position is the text matrix origin mapped through the whole transformation matrix,
		// linear part and then translation. dyu, dyl and width are offsets, so they get only the
		// linear part.
		gn.pos.x = pout.textmatrix.n31;
		gn.pos.y = pout.textmatrix.n32;
		multiplyPoint(gn.pos, pout.tstate.ctmatrix, tmp);
		gn.pos.x += pout.tstate.ctmatrix.n31;
		gn.pos.y += pout.tstate.ctmatrix.n32;
		gn.dyu.x = dyu.x;
		gn.dyu.y = dyu.y;
		multiplyPoint(gn.dyu, pout.tstate.ctmatrix, tmp);
		gn.dyl.x = dyl.x;
		gn.dyl.y = dyl.y;
		multiplyPoint(gn.dyl, pout.tstate.ctmatrix, tmp);
		gn.width.x = advance.x;
		gn.width.y = advance.y;
		multiplyPoint(gn.width, pout.tstate.ctmatrix, tmp);
		gn.startpos = startpos;
		gn.length = length;
		
		int n_pos = 0, small_pos, large_pos;
		
		// All 20 ring slots are checked. A duplicate run returns 1 before anything is written or
		// stored.
		for (i=0; i<20; i++) {
			gn3 = pout.gslist.nodes[i];
			if ( (ret=multipleInstanceCheck(gn, gn3) ) == 1) {
				if ( (ret=compareNodeContents(gn, gn3, pout)) != 0 ) {
					return 1;
				}
			}
		}
		
		// A run starting at buffer position 0 gets no separator.
		if (startpos > 0) {
			gn2 = pout.gslist.nodes[ pout.gslist.curr ];
			ret = compareGNodeNoLayout(gn2, gn);

			if (ret == 1 ) {
				n_pos = gn2.startpos + gn2.length - 1;
				small_pos = TextOutbuf.txtbufferGet(pout.tobuf, n_pos);
				large_pos = TextOutbuf.txtbufferGet(pout.tobuf, startpos);
				// 32 and 12288 are the ASCII space and the ideographic space. No space is added
				// when either adjoining code already is one.
				if (small_pos!=32&&small_pos!=12288&&large_pos!=32&&large_pos!=12288) {
					pout.cap.mp_set(' ');
				}
			} else if ( ret == 2 ) {
				pout.cap.mp_set('\n');
			}
			
		}
		
		// the buffer may hand the text back in two parts
		casebuf = new int[1][];
		// readlen goes in as the wanted count and comes back as the count read. A second read
		// picks up from startpos+len for the rest.
		readlen = new int[1];
		readlen[0] = length;
		TextOutbuf.txtbufferRead(pout.tobuf, startpos, casebuf, readlen);
		len = readlen[0];
		TextExtractor.convert2char(casebuf[0], len, pout.cap);
		if (len < length) {
			readlen[0] = length - len;
			TextOutbuf.txtbufferRead(pout.tobuf, startpos + len, casebuf, readlen);
			TextExtractor.convert2char(casebuf[0], readlen[0], pout.cap);
		}
		
		// The new run replaces the oldest slot and becomes the reference for the next call.
		pout.gslist.curr = (pout.gslist.curr + 1) % 20;
		pout.gslist.nodes[pout.gslist.curr] = gn;
			
		return 0;
	}
	
	public static int textOutputLayoutAdd(T_OutputState pout, int startpos, int length,
											T_Point dyu, T_Point dyl, T_Point advance) {
		int ret = 0;
		T_Point tmp;
		T_Glyphsetlist glist;
		T_Glyphsetnode gn, gn2, gn3;
		int refpt, newpos;
		
		glist = pout.gslist;
		gn = new T_Glyphsetnode();
		tmp = new T_Point();
		
		gn.pos.x = pout.textmatrix.n31;
		gn.pos.y = pout.textmatrix.n32;
		multiplyPoint(gn.pos, pout.tstate.ctmatrix, tmp);
		gn.pos.x += pout.tstate.ctmatrix.n31;
		gn.pos.y += pout.tstate.ctmatrix.n32;
		gn.dyu.x = dyu.x;
		gn.dyu.y = dyu.y;
		multiplyPoint(gn.dyu, pout.tstate.ctmatrix, tmp);
		gn.dyl.x = dyl.x;
		gn.dyl.y = dyl.y;
		multiplyPoint(gn.dyl, pout.tstate.ctmatrix, tmp);
		gn.width.x = advance.x;
		gn.width.y = advance.y;
		multiplyPoint(gn.width, pout.tstate.ctmatrix, tmp);
		gn.startpos = startpos;
		gn.length = length;
		
		// The search starts from the last inserted node, since consecutive runs usually land near
		// each other.
		gn2 = glist.nodes[ glist.curr ];
		ret = compareGNode(gn2, gn);
		
		// find the node after which the new one is linked in
		if ( ret != 2 && ret != 4 ) {
			// Walks backward until the new node belongs after gn2 (2 or 4), or a node with no
			// predecessor is reached.
			while (gn2.prev >= 0) {
				gn3 = glist.nodes[ gn2.prev ];
				gn2 = gn3;
				ret = compareGNode(gn3, gn);
				if ( ret == 2 || ret == 4 ) {
					break;
				}
			}
		} else {
			// Walks forward while the new node still follows, so gn2 ends as its predecessor.
			while (gn2.next >= 0) {
				gn3 = glist.nodes[ gn2.next ];
				ret = compareGNode(gn3, gn);
				if ( ret == 1 || ret == 3 ) {
					break;
				}
				gn2 = gn3;
			}
		}
		
		int mret;
		ret = 0;
		// The run is checked for duplication against its predecessor and then its successor. A
		// match with the same content returns 1 without inserting.
		if ( (mret=multipleInstanceCheck(gn, gn2) ) == 1) {
			if ( (ret=compareNodeContents(gn, gn2, pout)) != 0 ) {
				return 1;
			}
		} else 	if (gn2.next >= 0) {
			gn3 = glist.nodes[ gn2.next ];
			if ( (mret=multipleInstanceCheck(gn, gn3)) == 1) {
				if ( (ret=compareNodeContents(gn, gn3, pout)) != 0 ) {
					return 1;
				}
			}
		}

		// The new node takes the slot at free.
		refpt = glist.free;
		glist.free++;
		gn.next = gn2.next;
		// Nodes do not store their own index, so gn2's index is read back through a neighbour's
		// link. Without neighbours gn2 is the head, index 0.
		if (gn2.next >= 0) {
			gn.prev = glist.nodes[gn2.next].prev;
		} else if (gn2.prev >= 0) {
			gn.prev = glist.nodes[gn2.prev].next;
		} else {
			gn.prev = 0;
		}

		// The successor's prev must be repointed before gn2.next is overwritten, because it is
		// found through gn2.next.
		if (gn2.next >= 0) {
			glist.nodes[gn2.next].prev = refpt;
		}
		gn2.next = refpt;

		// Run before the store. refpt is already within range, and this keeps the next free slot
		// available.
		glyphlistCheckCapacity(glist);

		newpos = refpt;
		glist.curr = newpos;
		glist.nodes[newpos] = gn;

		pout.gslist = glist;

		return ret;
	}

	/**
	 * Returns 0 even when the mode routine reports -1. Other modes print nothing.
	 */
	public static int textOutputPrint(T_OutputState pout_p, byte[] bytes_p, int length) {
		int ret=0;
		int mode;

		mode = pout_p.mode;

		switch (mode) {
		case 1: // no-layout mode
			textOutputPrintNoLayout(pout_p, bytes_p, length);
			break;
		case 2: // layout mode
			textOutputPrintLayout(pout_p, bytes_p, length);
			break;
		}

		return ret;
	}

	public static int textOutputPrintLayout(T_OutputState pout_p, byte[] bytes_p, int length) {
		int ret = 0;
		int bytelen;
		byte[] input = bytes_p;
		int anchor;
		float wscale;
		int[] inlen;
		int outlen;
		int subufX;
		float textX;
		T_Point advance, dyu, dyl, tmp;
		int bufhead;
		int subufpos;
		int prev_code, code;

		inlen = new int[1];
		inlen[0] = 0;
		subufX = 0;
		advance = new T_Point();
		dyu = new T_Point();
		dyl = new T_Point();
		tmp = new T_Point();
		bufhead = 0;
		code = 0;

		// Without a font, -1 is returned and nothing is buffered.
		if ( pout_p.tstate.fhp == null ) {
			return -1;
		}

		// Font bbox entries 3 and 1, converted to text space, give the upper and lower extents
		// through the text matrix's linear part.
		dyu.x = 0;
		dyu.y = glyphToTextSpace(pout_p.tstate.fhp.bbox[3], pout_p.tstate);
		multiplyPoint(dyu, pout_p.textmatrix, tmp);

		dyl.x = 0;
		dyl.y = glyphToTextSpace(pout_p.tstate.fhp.bbox[1], pout_p.tstate);
		multiplyPoint(dyl, pout_p.textmatrix, tmp);

		bytelen = length;
		anchor = 0;
		// subufpos marks where the current word starts in tobuf, and subufX accumulates its width
		// in glyph units.
		subufpos = TextOutbuf.txtbufferPos(pout_p.tobuf);

		while ( bytelen > 0 ) {
			inlen[0] = 0;

			bufhead = TextOutbuf.txtbufferPos(pout_p.tobuf);
			// As used here, convert returns the bytes still unconsumed and reports a glyph-unit
			// width through inlen. anchor is therefore the index of the next unread byte.
			bytelen = pout_p.tstate.fhp.convert(input, anchor, bytelen, pout_p.tobuf, inlen);
			anchor = length - bytelen;

			prev_code = code;
			code = TextOutbuf.txtbufferTop(pout_p.tobuf);
			// Inside a word the matrix is not moved, so the node added later gets the word's start
			// position. The whole width is applied in one move once the word ends.
			if ( code != 32 && code != 12288 ) {
				subufX += inlen[0];
				continue;
			}
			if ( prev_code != 32 && prev_code != 12288
						&& bufhead != subufpos ) {
				// the text before this space becomes one node
				outlen = bufhead - subufpos;

				textX = glyphToTextSpace(subufX, pout_p.tstate);
				// Only positive character spacing widens the node, but the matrix moves below
				// include negative values.
				wscale = (float)outlen * pout_p.tstate.charspace * (pout_p.tstate.scale/100.0f);
				if ( wscale > 0 ) {
					advance.x = textX + wscale;
				} else {
					advance.x = textX;
				}
				advance.y = 0;
				multiplyPoint(advance, pout_p.textmatrix, tmp);

				textOutputLayoutAdd(pout_p, subufpos, outlen, dyu, dyl, advance);

				// The move covers the word plus the space, with character spacing for outlen+1
				// codes and word spacing only after code 32. For 3 codes with charspace 1,
				// wordspace 2 and scale 100, the move adds 6.
				textX = glyphToTextSpace(subufX + inlen[0], pout_p.tstate);
				wscale = (float)(outlen+1) * pout_p.tstate.charspace;
				if ( code == 32 ) {
					wscale += pout_p.tstate.wordspace;
				}
				wscale = wscale * (pout_p.tstate.scale/100.0f);
				subufX = 0;
			} else {
				// A space with no word before it moves only by its own width and spacing.
				textX = glyphToTextSpace(inlen[0], pout_p.tstate);
				wscale = pout_p.tstate.charspace;
				if ( code == 32 ) {
					wscale += pout_p.tstate.wordspace;
				}
				wscale = wscale * (pout_p.tstate.scale/100.0f);
			}
			advance.x = textX + wscale;
			advance.y = 0.0f;
			multiplyPoint(advance, pout_p.textmatrix, tmp);
			moveMatrix(advance, pout_p.textmatrix);
			subufpos = TextOutbuf.txtbufferPos(pout_p.tobuf);
		}

		// A word not followed by a space is added here.
		outlen = TextOutbuf.txtbufferPos( pout_p.tobuf ) - subufpos;
		if ( outlen > 0 ) {
			textX = glyphToTextSpace(subufX, pout_p.tstate);

			wscale = (float)outlen * pout_p.tstate.charspace * (pout_p.tstate.scale/100.0f);

			if ( wscale > 0 ) {
				advance.x = textX + wscale;
			} else {
				advance.x = textX;
			}
			advance.y = 0;
			multiplyPoint(advance, pout_p.textmatrix, tmp);

			textOutputLayoutAdd(pout_p, subufpos, outlen, dyu, dyl, advance);
			// Negative spacing was left out of the node's advance but is applied to the text
			// matrix.
			if ( wscale < 0 ) {
				advance.x = textX + wscale;
				advance.y = 0;
				multiplyPoint(advance, pout_p.textmatrix, tmp);
			}
			moveMatrix(advance, pout_p.textmatrix);
		}
		return ret;
	}

	/**
	 * The whole string becomes one node, and spaces are kept inside it.
	 */
	public static int textOutputPrintNoLayout(T_OutputState pout_p, byte[] bytes_p, int length) {
		int ret=0;
		int bytelen, outlen;
		byte[] input = bytes_p;
		int anchor;
		int subufX;
		float textX, wscale;
		int[] inlen;
		T_Point advance, dyu, dyl, tmp;
		int bufhead;
		int subufpos;

		subufpos = 0;
		inlen = new int[1];
		inlen[0] = 0;
		subufX = 0;
		wscale = 0.0f;
		advance = new T_Point();
		dyu = new T_Point();
		dyl = new T_Point();
		tmp = new T_Point();
		bufhead = 0;

		if ( pout_p.tstate.fhp == null ) {
			return -1;
		}

		bytelen = length;
		anchor = 0;
		bufhead = TextOutbuf.txtbufferPos(pout_p.tobuf);

		while ( bytelen > 0 ) {
			inlen[0] = 0;

			bytelen = pout_p.tstate.fhp.convert(input, anchor, bytelen, pout_p.tobuf, inlen);
			anchor = length - bytelen;
			subufX += inlen[0];

			// Word spacing is added once per convert call whose last code is 32.
			if ( TextOutbuf.txtbufferTop(pout_p.tobuf) == 32 ) {
				wscale += pout_p.tstate.wordspace;
			}
		}

		subufpos = TextOutbuf.txtbufferPos(pout_p.tobuf);
		outlen = subufpos - bufhead;
		if ( outlen > 0 ) {
			// Character spacing counts every buffered code. For 5 codes with charspace 0.5 and one
			// space at wordspace 2, wscale is 4.5 before scaling.
			wscale = wscale + pout_p.tstate.charspace * (float)outlen;

			wscale = wscale * (pout_p.tstate.scale/100.0f);

			textX = glyphToTextSpace(subufX, pout_p.tstate);

			if ( wscale > 0 ) {
				advance.x = textX + wscale;
			} else {
				advance.x = textX;
			}
			advance.y = 0;
			multiplyPoint(advance, pout_p.textmatrix, tmp);

			dyu.x = 0.0f;
			dyu.y = glyphToTextSpace(pout_p.tstate.fhp.bbox[3], pout_p.tstate);
			multiplyPoint(dyu, pout_p.textmatrix, tmp);
			dyl.x = 0.0f;
			dyl.y = glyphToTextSpace(pout_p.tstate.fhp.bbox[1], pout_p.tstate);
			multiplyPoint(dyl, pout_p.textmatrix, tmp);

			textOutputNoLayoutAdd(pout_p, bufhead, outlen, dyu, dyl, advance);

			if ( wscale < 0 ) {
				advance.x = textX + wscale;
				advance.y = 0;
				multiplyPoint(advance, pout_p.textmatrix, tmp);
			}
			moveMatrix(advance, pout_p.textmatrix);
		}

		return ret;
	}


	/**
	 * vals needs six entries. The line matrix starts equal to the text matrix, so that newlines
	 * measure from here.
	 */
	public static int textOutputSetMatrix(T_OutputState pout_p, float[] vals) {
		int ret = 0;

		pout_p.textmatrix.n11 = vals[0];
		pout_p.textmatrix.n12 = vals[1];
		pout_p.textmatrix.n21 = vals[2];
		pout_p.textmatrix.n22 = vals[3];
		pout_p.textmatrix.n31 = vals[4];
		pout_p.textmatrix.n32 = vals[5];

		pout_p.textlinematrix.assignValues(pout_p.textmatrix);

		return ret;
	}

	/**
	 * New matrix = vals times the old matrix. A separate result matrix is needed because
	 * multiplyMatrix1 must not write into its input.
	 */
	public static int textOutputSetCTMatrix(T_OutputState pout_p, float[] vals) {
		int ret = 0;
		T_Matrix matrix;

		matrix = new T_Matrix();
		multiplyMatrix1(matrix,
			vals[0], vals[1],
			vals[2], vals[3],
			vals[4], vals[5],
			pout_p.tstate.ctmatrix);
		pout_p.tstate.ctmatrix.assignValues(matrix);

		return ret;
	}

	public static int textOutputSetFont(T_OutputState pout_p, byte[] name, float size) {
		int i;
		int len;
		int ret = 0;

		if ( (name != null) && (pout_p.fhl != null) ) {
			T_FontHandler[] fp_list = null;
			int index = -1;

			// The size is stored even when the name lookup fails.
			pout_p.tstate.fontsize = size;
			fp_list = pout_p.fhl;

			len = fp_list.length;
			for (i=0; i<len; i++) {
				// A null entry ends the list, and entries without a name are skipped.
				if ( fp_list[i] == null ) break;
				if ( fp_list[i].name == null ) continue;
				if ( Clib.strcmp(fp_list[i].name, 0, name, 0) == 0 ) {
					index = i;
					break;
				}
			}

			if ( index >= 0 ) {
				pout_p.tstate.fhp = fp_list[index];
			}

			// An unknown name keeps the previous font, and returns 11 only when no font was ever
			// set. A null name or list clears the font and returns 0.
			if ( pout_p.tstate.fhp == null ) {
				return 11;
			}
		} else {
			pout_p.tstate.fhp = null;
		}

		return ret;
	}

	public static int textOutputMoveGS(T_OutputState pout_p, float inval) {
		int ret = 0;
		T_Point tmp = null;
		T_Point mxval = null;

		mxval = new T_Point();
		tmp = new T_Point();

		// Positive values move against the writing direction. With inval 1000 and fontsize 10, the
		// move is 10 text-space units back.
		mxval.x = (-1) * glyphToTextSpace(inval, pout_p.tstate);
		mxval.y = 0;
		multiplyPoint(mxval, pout_p.textmatrix, tmp);
		moveMatrix(mxval, pout_p.textmatrix);

		return ret;
	}

	public static int textOutputSetCharSpace(T_OutputState pout_p, float inval) {
		int ret = 0;

		pout_p.tstate.charspace = inval;
		return ret;
	}

	public static int textOutputSetWordSpace(T_OutputState pout_p, float inval) {
		int ret = 0;

		pout_p.tstate.wordspace = inval;
		return ret;
	}

	public static int textOutputSetScale(T_OutputState pout_p, float inval) {
		int ret = 0;

		pout_p.tstate.scale = inval;
		return ret;
	}

	public static int textOutputSetLeading(T_OutputState pout_p, float inval) {
		int ret = 0;

		// Stored negated so that textOutputNewline can use it directly as the downward y offset.
		pout_p.tstate.leading = -inval;
		return ret;
	}

	public static int textOutputSetRise(T_OutputState pout_p, float inval) {
		int ret = 0;

		pout_p.tstate.rise = inval;
		return ret;
	}

	public static int textOutputFinish(T_OutputState pout_p) {
		int ret = 0;
		int mode;

		mode = pout_p.mode;

		// With no text buffered for this page, nothing at all is written.
		if ( TextOutbuf.txtbufferPos(pout_p.tobuf) == 0 ) { return 0; }
		
		// Returns 0 whether or not the layout walk succeeds.
		switch (mode) {
		case 1: // no-layout mode
			textOutputNoLayoutFinish(pout_p);
			break;
		case 2: // layout mode
			textOutputLayoutFinish(pout_p);
			break;
		}

		return ret;
	}

	public static int textOutputNoLayoutFinish(T_OutputState pout_p) {
		int ret = 0;

		// The page's text in this mode ends with one newline.
		pout_p.cap.mp_set('\n');
		
		return ret;
	}
		
	public static int textOutputLayoutFinish(T_OutputState pout_p) {
		int ret = 0;
		T_Glyphsetnode curr, curr_tmp;
		int[] buf = null;
		float prevX, prevWid, currX, currY;
		float widz;
		int len, pos;
		
		pout_p.print();
		curr = pout_p.gslist.nodes[0];
		// Node 0 is the head, so real text starts at its successor. An empty list returns 7.
		if ( curr.next > 0 ) {
			curr = pout_p.gslist.nodes[ curr.next ];
		} else {
			return 7;
		}
		prevX = 0.0f;
		prevWid = 0.0f;
		
		// Flushed before tobuf.data is copied directly by position.
		TextOutbuf.textoutbufFlush(pout_p.tobuf);
		while (true) {
			len = curr.length;
			pos = curr.startpos;
			// buf is reused across nodes and reallocated only when a longer run appears.
			if ( buf == null || buf.length < len) {
				buf = new int[len];
			}
			System.arraycopy(pout_p.tobuf.data, pos, buf, 0, len);

			float[] bboxVal = null;
			float width0;
			bboxVal = calculateBBox(curr);
			currX = bboxVal[0];
			width0 = bboxVal[1];
			currY = bboxVal[2];

			widz = prevWid;
			// Uses half the per-glyph width of each run. A space goes in when the gap from the
			// previous run's end exceeds 30% of those two halves added together. For widths 30/3
			// and 20/2 the halves are 5 and 5, so the threshold is 3 and a gap of 4 adds a space.
			prevWid = width0/len/2.0f;
			if ( prevWid > 0 ) {
				// prevX of zero marks the start of a line, where no space is added.
				if ( !floatZeroCheck(prevX) ) {
					if ( currX - prevX > (prevWid+widz) * 0.3 ) {
						 pout_p.cap.mp_set(' ');
					}
				}
			}
			
			pout_p.tobuf.print();
			TextExtractor.convert2char(buf, len, pout_p.cap);
			
			prevX = currX + width0;

			if ( curr.next < 0 ) {
				 pout_p.cap.mp_set('\n');
				break;
			} else {
				curr_tmp = curr;
				curr = pout_p.gslist.nodes[ curr.next ];
				// A result of 2 means the next node lies wholly below. A newline is written and
				// prevX reset, so no space follows it.
				if (compareGNode(curr_tmp, curr) == 2) {
					 pout_p.cap.mp_set('\n');
					prevX = 0.0f;
				}
			}
		}
		
		return ret;
	}

	public static int textOutputNewline(T_OutputState pout_p) {
		int ret = 0;
		T_Point advance = null, tmp = null;

		advance = new T_Point();
		tmp = new T_Point();

		advance.x = 0.0f;
		// leading is already negated, so a leading of 14 moves y by -14 in line space. The text
		// matrix then restarts from the line matrix.
		advance.y = pout_p.tstate.leading;
		multiplyPoint(advance, pout_p.textlinematrix, tmp);
		moveMatrix(advance, pout_p.textlinematrix);
		pout_p.textmatrix.assignValues(pout_p.textlinematrix);

		return ret;
	}

	public static int textOutputNewlineAndMove(T_OutputState pout_p, float tx, float ty) {
		int ret = 0;
		T_Point advance = null, tmp = null;

		advance = new T_Point();
		tmp = new T_Point();

		// Same as textOutputNewline, with the offset given directly in line-matrix space.
		advance.x = tx;
		advance.y = ty;
		multiplyPoint(advance, pout_p.textlinematrix, tmp);
		moveMatrix(advance, pout_p.textlinematrix);
		pout_p.textmatrix.assignValues(pout_p.textlinematrix);

		return ret;
	}

}
