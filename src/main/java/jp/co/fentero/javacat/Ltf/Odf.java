/*
 * Drives the conversion of a zipped OpenDocument package. head reads META-INF/manifest.xml to pick
 * a document type code, and proc then uses that code to hand the whole archive to a text,
 * presentation or spreadsheet handler that it builds on each call. prop scans meta.xml for the
 * tags listed in propTable and outputs each value found under its property name. Embedded objects
 * go through attProc, which finds a content.xml; attExecute then dispatches each draw:object by
 * its manifest media type, and attBinExecute extracts each draw:object-ole entry for vista or ole.
 * head must run before proc, and attExecute needs the handlers and archive that proc stores.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Libconf;
import jp.co.fentero.javacat.Dtf.Lim;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include2.InterOdf;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacat.Mpdf.Pdf;
import jp.co.fentero.javacat.Mpdf.Pdfctl;

/**
 * driver application of ODF for Java
 *
 */
public class Odf implements InterOdf {
	Mp mp=null;
	Mcc mcc=null;
	Jis jis=null;
	Ole ole=null;
	Vista vista=null;
	Libconf libconf=null;
	
	private Odt odt=null;
	private Odp odp=null;
	private Ods ods=null;
	/**
	 * Archive last passed to head, proc or attProc; attExecute and attBinExecute reopen it to read
	 * embedded entries by path.
	 */
	private byte zipByte[] = null;
	/**
	 * Type code stored by head and read only by proc's switch; while it is 0, proc does nothing.
	 */
	private int type = 0;	
    private static String className = "Odf";
    private Pdf pdf=null;
    private Pdfctl pdfctl=null;
    
	/**
	 * Each row holds an opening-tag prefix, a closing tag and the property name passed to
	 * outputProp; the names ctime and mtime make extractData reformat the value as a date.
	 */
	String[][] propTable = 
		{
			{"<dc:subject"  ,"</dc:subject"           ,"subject"   },
			{"<meta:initial-creator"  ,"</meta:initial-creator" ,"author"    },
			{"<meta:keyword" ,"</meta:keyword" 	  ,"keywords"  },
			{"<dc:description"   	  ,"</dc:description"     ,"doc_comment"},
			{"<dc:creator"  ,"</dc:creator"           ,"operator"   },
			{"<meta:editing-cycles" 		  ,"</meta:editing-cycles"  ,"version"   },
			{"<meta:creation-date"     ,"</meta:creation-date"   ,"ctime" },
			{"<dc:date"      	  ,"</dc:date"            ,"mtime" },
			{"<dc:title"  ,"</dc:title"             ,"title"     }
		};
	/**
     * Constructor Odf
	 * @param mp
	 * @param mcc
	 * @param jis
	 * @param ole
	 * @param vista
	 * 
	 */
	public Odf(Mp mp, Mcc mcc, Jis jis, Ole ole, Vista vista) {
		this.mp=mp;
		this.mcc=mcc;
		this.jis=jis;
		this.ole=ole;
		this.vista=vista;
		// Read from ole, so a null ole makes this constructor throw NullPointerException.
		this.libconf= ole.oleLibconf;

	}
	/**
	 *
	 * method head
	 * head process
	 * @param zipByte
	 * @return int value
	 */
	public int head(byte[] zipByte, int curPoint) {
		int ret = 0;
		this.zipByte = zipByte;

		ZipInputStream zipStream = VistaOdfUtil.getZipStream(zipByte);
		if (zipStream == null) {
			// Returns 0 without updating type, so proc still switches on whatever an earlier head
			// call stored.
			return 0;
		}
		for (;;) {
			ZipEntry zipEntry = null;
			try {
				zipEntry = VistaOdfUtil.getNextZipEntry(zipStream);
			} catch (JavaCatExceptions e) {
				// A zip read error code is returned as is, and type is not updated.
				return e.getCode();
			}
			if (zipEntry == null) {
				break;
			}
			if (zipEntry.getName().compareTo(
					"META-INF/manifest.xml") == 0) {
				byte[] zipData = VistaOdfUtil.getZipData(zipStream,
						zipEntry);
				Lim.init(mp,zipData,zipData.length);
				ret=getType(zipData);
				// Only the manifest decides the type, and scanning stops at the first manifest
				// entry.
				break;
			}
		}

		this.type = ret;
		return ret;
	}
	/**
	 *
	 * method attHead
	 * head process
	 * @param zipByte
	 * @param linkName
	 * @return int value
	 */
	public static int attHead(byte[] zipByte, byte[] linkName) {
		int ret = 0;
	    ZipInputStream zipStream = VistaOdfUtil.getZipStream(zipByte);
	    if (zipStream == null) {
	        return 0;
	    }
	    byte[] zipData=null;
	    for (;;) {
			ZipEntry zipEntry = null;
			try {
				zipEntry = VistaOdfUtil.getNextZipEntry(zipStream);
			} catch (JavaCatExceptions e) {
				return e.getCode();
			}
			if (zipEntry == null) {
				break;
			}
			if (zipEntry.getName().compareTo("META-INF/manifest.xml") == 0) { 
				zipData = VistaOdfUtil.getZipData(zipStream, zipEntry);
				// The type is returned only for a manifest entry whose full-path equals linkName;
				// otherwise this returns 0.
				ret=getAttType(zipData,linkName);
				break;
			}
	    }
	    return ret;
	}
	/**
	 * 
	 * method getAttType
	 *
	 * @param zipData
	 * @param linkName
	 * @return int value
	 */
	private static int getAttType(byte[] zipData, byte[] linkName) {
		int ret=0;
		TagParser tagParser = new TagParser(
				"<manifest:file-entry", "</manifest:file-entry");
		tagParser.init (zipData);
		try {
			while (tagParser.isExistTag(zipData) ) {
				tagParser.parseTag(zipData);
				
				byte[] attr1=null;
				byte[] attr2=null;
				if (tagParser.isExistAttr(zipData,"manifest:media-type=\"")
						&&tagParser.isExistAttr(zipData,"manifest:full-path=\"")) {
					attr1 = tagParser.getAttrValue(zipData,"manifest:media-type=\"",0);
					attr2 = tagParser.getAttrValue(zipData,"manifest:full-path=\"",0);
					// An entry that has both attributes but yields no value for either is skipped,
					// and the next entry is tried.
					if (attr1==null||attr2==null) {
						continue;
					}
					if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.text")) {
						if (0==Clib.strcmp(attr2,0,linkName,0)) {
							return 2311;
						}
					} else if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.presentation")) {
						if (0==Clib.strcmp(attr2,0,linkName,0)) {
							return 2312;
						}	
					} else if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.spreadsheet")) {
						if (0==Clib.strcmp(attr2,0,linkName,0)) {
							return 2313;
						}	
					} else if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.chart")) {
						if (0==Clib.strcmp(attr2,0,linkName,0)) {
							// The chart code 2320 is produced only here, so only attExecute ever
							// sees it.
							return 2320;
						}	
					} 
				}
			}
		} catch (JavaCatExceptions e){
			// Wraps the checked exception, so callers such as attHead receive it unchecked.
			throw new JavaCatRuntimeExceptions(e, e.getCode());
		}
		return ret;
	}
	/**
	 *
	 * method getType
	 * get Aplication type
	 * @param zipData
	 * @return int value
	 */
	private int getType(byte[] zipData) {
		if (TagParser.isExistTag(zipData,"<manifest:encryption-data ")) {
			// An encryption-data tag ends detection before any file entry is read; proc has no
			// case for -10, so nothing is processed.
			return -10;
		} else if(false==TagParser.isExistTag(zipData,"<manifest:file-entry ")) {
			return 0;
		}
		TagParser tagParser = new TagParser(
				"<manifest:file-entry", "</manifest:file-entry ");
		tagParser.init (zipData);
		try {
			// The first entry whose media type matches one of the three document types wins; chart
			// media types are not matched here, so such an entry is passed over.
			while (tagParser.isExistTag(zipData) ) {
				tagParser.parseTag (zipData);
				byte[] attr1=null;
				if (tagParser.isExistAttr(zipData,"media-type=\"") ) {
					attr1 = tagParser.getAttrValue(zipData,"media-type=\"",0);
					if (attr1==null) {
						continue;
					}	
					if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.text")) {
						return 2311;
					} else if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.presentation")) {
						return 2312;
					} else if (0 == Clib.strncmp(attr1,0,"application/vnd.oasis.opendocument.spreadsheet")) {
						return 2313;	
					} 
				}
			}
		} catch (JavaCatExceptions e){
			throw new JavaCatRuntimeExceptions(e, e.getCode());
		}
		
		return 0;
	}	
	/**
	 * method prop
	 * get Property
	 * @param zipByte
	 * @return int value
	 */
	public int prop(byte[] zipByte, int curPoint) {

		int ret=0;
		PropParser propParser=null;

        ZipInputStream zipStream = VistaOdfUtil.getZipStream(zipByte);
        if (zipStream == null) {
            // Unlike head, an unreadable archive gives -1 here.
            return -1;
        }
        for (;;) {
	        ZipEntry zipEntry=null;
	        try {
			    zipEntry=VistaOdfUtil.getNextZipEntry(zipStream);
	        } catch (JavaCatExceptions e) {
	        	return e.getCode();
	        }
		    if (zipEntry==null) {
			    break;
		    }
		    if (zipEntry.getName().compareTo("meta.xml")==0) {
				try {
					if (propParser == null) {
						// Created lazily and reused if meta.xml appears more than once.
						propParser = this.new PropParser(mp,propTable); 
					}
					byte[] zipData
					=VistaOdfUtil.getZipData(zipStream,zipEntry);
					propParser.parse(zipData);
				} catch (JavaCatRuntimeExceptions e) {
					// A parse failure records its code and scanning of the remaining entries
					// continues; the last failure's code is returned.
					ret = e.getCode();
				}
		    }
        }
		return ret;       
	}
	/**
	 * 
	 * method proc
	 *
	 * @param zipByte
	 * @return int value
	 */
	public int proc(byte[] zipByte,int curPoint, Pdf pdf, Pdfctl pdfctl) {
		int ret=0;
		this.pdf = pdf;
		this.pdfctl = pdfctl;
		this.zipByte = zipByte;
		// The three handlers are rebuilt on each call with this Odf, replacing any from a previous
		// document.
		this.odt = new Odt (mp, mcc, jis, this);
        this.odp = new Odp (mp, mcc, jis, this);
	    this.ods = new Ods (mp,mcc,jis, this);
		switch (this.type) {
		case 2311:
			ret = this.odt.proc(zipByte,curPoint);
			break;
		case 2312:
			ret = this.odp.proc(zipByte,curPoint);
			break;
		case 2313:
			// Clears the chart flag so a spreadsheet is not handled in the mode that attExecute
			// sets for charts.
			ods.setOffGurafu();
			ret = this.ods.proc(zipByte,curPoint);
			break;
		default:
			// Any other stored code, including 0 and -10, leaves ret at 0.
			break;
		}
		return ret;
	}
	/**
	 * 
	 * method attProc
	 *
	 * @param zipByte
	 * @param attrPath
	 * @return int value
	 */
	public int attProc(byte[] zipByte,byte[] attrPath) {
		int ret=0;
		byte[] zipData=null;
		byte[] contentPath = null;

		if (attrPath !=null) {
			// Builds "attrPath/content.xml"; for example, attrPath "Object 1" gives "Object
			// 1/content.xml", and a null attrPath gives the root "content.xml".
			contentPath = new byte[Clib.strlen(attrPath)+1+11];
		    Clib.strcat(contentPath,attrPath);
		    Clib.strcat(contentPath,"/");
		    Clib.strcat(contentPath,"content.xml");
		} else {
			contentPath = new byte[11];
			Clib.strcat(contentPath,"content.xml");	
		}
		this.zipByte=zipByte;
		ZipInputStream zipStream = VistaOdfUtil.getZipStream(zipByte);
		if (zipStream != null) {
			for (;;) {
				ZipEntry zipEntry=null;
				try {
					zipEntry=VistaOdfUtil.getNextZipEntry(zipStream);	
				} catch (JavaCatExceptions e) {
					return e.getCode();
				}
				if (zipEntry == null) {
					break;
				}
				// Compares entry names as byte strings so the path built with Clib helpers can be
				// matched.
				if (0 == Clib.strcmp(
				    Clib.String2Bytes(zipEntry.getName()),0,contentPath,0)) {
					   zipData = VistaOdfUtil.getZipData(zipStream,zipEntry);
					   // Only the first matching entry is analyzed, and its analysis result does
					   // not change the return value.
					   attAnalize(zipData,attrPath);
					   break;
				}
			}
		} else {
			// -1 signals an unreadable archive; otherwise this returns 0.
			ret = -1;
		}

		return ret;		
	}
	/**
	 * 
	 * method attAnalize
	 *
	 * @param zipData
	 * @param attrPath
	 */
	private void attAnalize(byte[] zipData, byte[] attrPath) {
		TagParser dobjParser = new TagParser(
				"<draw:object", "</draw:object");
		TagParser dobjjParser = new TagParser(
				"<draw:object-ole", "</draw:object-ole");
		dobjParser.init   (zipData);
		dobjjParser.init  (zipData);
		try {
			// All draw:object links are handled before any draw:object-ole link, and each link is
			// resolved relative to attrPath.
			while (dobjParser.isExistTag(zipData) ) {
				dobjParser.parseTag (zipData);
				byte[] xlinkAttr = null;
				if (dobjParser.isExistAttr(zipData,"xlink:href=\"") ) {
					xlinkAttr = dobjParser.getAttrValue(zipData,"xlink:href=\"",2);
					attExecute(xlinkAttr,attrPath);	
				}
			}
			while (dobjjParser.isExistTag(zipData) ) {
				dobjjParser.parseTag (zipData);
				byte[] xlinkAttr = null;
				if (dobjjParser.isExistAttr(zipData,"xlink:href=\"") ) {
					xlinkAttr = dobjjParser.getAttrValue(zipData,"xlink:href=\"",2);
					attBinExecute(xlinkAttr,attrPath);	
				}
			}
		} catch (JavaCatExceptions e) {
			throw new JavaCatRuntimeExceptions(e, e.getCode());
		}
	}
	/**
	 * 
	 * method attExecute
	 *
	 * @param rLink
	 * @param pLink
	 * @return int value
	 */
	public int attExecute(byte[] rLink, byte[] pLink) {
		int ret=0;
		
		byte[] attPath=null;
		if (pLink !=null) {
			// Joins parent and link with "/"; for example, pLink "Object 1" and rLink "Object 2"
			// give "Object 1/Object 2", while a null pLink uses rLink alone.
			attPath = new byte[Clib.strlen(pLink)+1+Clib.strlen(rLink)];
			Clib.strcat(attPath,pLink);
			Clib.strcat(attPath,"/");
			Clib.strcat(attPath,rLink);
		} else {
			attPath = new byte[Clib.strlen(rLink)];
		    Clib.strcat(attPath,rLink);
		}
		// Rereads the manifest on every link to find the media type registered for this exact
		// path.
		switch (Odf.attHead(this.zipByte, attPath)) {
		case 2311:
			// Uses the handlers created by proc, so proc must have run first.
			ret = this.odt.attProc(this.zipByte, attPath);
			break;
		case 2312:
			ret = this.odp.attProc(this.zipByte, attPath);
			break;
		case 2313:
			ods.setOffGurafu();
			ret = this.ods.attProc(this.zipByte, attPath);
			break;
		case 2320:
			// The chart flag is set only around this ods call and cleared afterwards, so later
			// spreadsheets are processed normally.
			ods.setOnGurafu();
			ret = this.ods.attProc(this.zipByte, attPath);
			ods.setOffGurafu();
			break;
		default:
			break;
		}
		return ret;		
	}
	/**
	 * 
	 * method attBinExecute
	 *
	 * @param rLink
	 * @param pLink
	 * @return int value
	 */
	private int attBinExecute(byte[] rLink, byte[] pLink) {
		int ret=0;		
		byte[] attPath=null;
		if (pLink !=null) {
			attPath = new byte[Clib.strlen(pLink)+1+Clib.strlen(rLink)];
			Clib.strcat(attPath,pLink);
			Clib.strcat(attPath,"/");
			Clib.strcat(attPath,rLink);
		} else {
			attPath = new byte[Clib.strlen(rLink)];
		    Clib.strcat(attPath,rLink);
		}
		// Reopens the stored archive from the start, because the embedded entry may come before or
		// after the current position of any other stream.
		ZipInputStream zipStream = VistaOdfUtil.getZipStream(this.zipByte);
		if (zipStream == null) {
			return -1;
		}
		// embedded object data; the container archive itself stays untouched
		byte[] attData = null;
		for (;;) {
			ZipEntry zipEntry=null;
			try {
				zipEntry=VistaOdfUtil.getNextZipEntry(zipStream);
			} catch (JavaCatExceptions e) {
				return e.getCode();
			}
			if (zipEntry == null) {
				break;
			}
			if (0 == Clib.strcmp(
					Clib.String2Bytes(zipEntry.getName()),0,attPath,0)) {
				attData = VistaOdfUtil.getZipData(zipStream,zipEntry);
				break;
			}
		}
		// A link with no matching entry is ignored and gives 0.
		if (attData == null) {
			return ret;
		}
		
		// vista detection is tried first; ole detection runs only when vista returns 0.
		int type=vista.head(attData,attData.length);
	    if (type==0) {   
        	type=ole.head(attData, 0, attData.length);
		}
		switch (type) {			
		case 2305:
		case 2306:
		case 2307:
		case 2309:
			// Codes 2305, 2306, 2307 and 2309 go to vista, and 6 goes to ole; any other code is
			// ignored.
			ret = vista.proc(attData, attData.length);
			break;
		case 6:
	        // Marks ole as processing an ODF attachment and gives it the pdf and pdfctl saved by
	        // proc; the flag is cleared again after proc returns.
	        ole.onOdfAttFlag();
	  		ole.setPdf(this.pdf, this.pdfctl);
			ret = ole.proc(attData, 0, attData.length);
			ole.offOdfAttFlag();
			break;
		default:
			break;
		}
		return ret;
	}
	/**
	 * 
	 * method setContentData
	 *
	 * @param zipData
	 */
	protected void setContentData(byte[] zipData) {	
		Lim.init(mp,zipData,zipData.length);
	    // UTF-8 conversion runs only when maxTextOverCheck returns 0 after Lim has been
	    // initialized with this data.
	    if(mp.maxTextOverCheck() == 0) {
	    	jis.utf82ucs(zipData,0, zipData.length);			    	    
		}
	}
	/**
	 * 
	 * method setContentData
	 *
	 * @param byteData
	 * @param zipData
	 * @param tagParser
	 */
	protected void setContentData(byte[] byteData, 
			byte[] zipData, TagParser tagParser) {	
	
		// The text span lies between the end of the opening tag and the start of the closing tag;
		// an empty span leaves byteData untouched.
		int pos = tagParser.inStartPoint;
		int len = tagParser.inEndPoint - tagParser.inStartPoint;
		if (len==0) {
			return;
		}
		try {
			// Clears the reused buffer so strlen later stops at the end of this text and not at
			// leftovers from a longer earlier span.
			Clib.memset(byteData,(byte)0);
			byte[] text2=VistaOdfUtil.strnset(byteData,0,zipData,pos,len);
			DhkXml.referenceConvert(text2);
			// Lengths from here on come from strlen on the converted text rather than from len,
			// because referenceConvert rewrites text2 in place.
			Lim.init(mp,text2,Clib.strlen(text2));
		    if(mp.maxTextOverCheck() == 0) {
		    	jis.utf82ucs(text2,0,Clib.strlen(text2));			    	    
			}
		} catch (JavaCatExceptions e) {
			throw new JavaCatRuntimeExceptions(e, e.getCode());
		}

	}
	/**
	 * 
	 * method setContentData
	 *
	 * @param byteData
	 * @param zipData
	 * @param nodeParser
	 */
	protected void setContentData(byte[] byteData, 
			byte[] zipData, NodeParser nodeParser) {	
		
		// Same steps as the TagParser overload, but the span comes from the node parser's start
		// and end points.
		int pos = nodeParser.getStartPoint();
		int len = nodeParser.getEndPoint() - nodeParser.getStartPoint();
		if (len==0) {
			return;
		}
		try {
			Clib.memset(byteData,(byte)0);
			byte[] text2=VistaOdfUtil.strnset(byteData,0,zipData,pos,len);
			
			DhkXml.referenceConvert(text2);

			Lim.init(mp,text2,Clib.strlen(text2));
			    
			if(mp.maxTextOverCheck() == 0) {
				jis.utf82ucs(text2,0,Clib.strlen(text2));			    	    
			}
		} catch (JavaCatExceptions e) {
			throw new JavaCatRuntimeExceptions(e, e.getCode());
		}
	}
	    /**
	      * 
	      * class PropParser
	      *
	      */
	class PropParser {
	    final private String className="PropParser";
		Mp mp;
		String[][] propTable;
		PropParser(Mp mp,String[][] propTable){
			this.mp = mp;
			this.propTable = propTable;
		}
		/**
		 * 
		 * method parse
		 *
		 * @param buf
		 */
		public void parse(byte[] buf) {

    		TagParser tagParser =null;
			// Each table row gets a fresh parser over the whole buffer, so properties are output
			// in table order, not document order, and a repeated tag outputs once per occurrence.
			for (int ii=0;ii<propTable.length;ii++) {
		   		tagParser = new TagParser(propTable[ii][0],propTable[ii][1]); 
	    		tagParser.init(buf);

				int ret =0;
		    	while( tagParser.isExistTag(buf) ) {
					try {
						ret = tagParser.parseTag(buf);
						// A nonzero result from parseTag skips this occurrence without extracting
						// it.
						if (ret!=0) {
							continue;
						}
	    		        	extractData(buf,tagParser,propTable[ii][2]);
					} catch (JavaCatExceptions e){
						throw new JavaCatRuntimeExceptions(e, e.getCode());
					}
				}
			}

    	}
	    /**
	     * 
	     * method extractData
	     *
	     * @param buf
	     * @param tagParser
	     * @param kind
	     */
    	private void extractData(
    			byte[] buf, TagParser tagParser, String kind) {
		    byte[] lBuf=null;
		    
		    int pos = tagParser.inStartPoint;
		    int len = tagParser.inEndPoint - tagParser.inStartPoint;
			// An empty element outputs nothing for that property.
			if (len==0) {
				return;
			}

			// Only the ctime and mtime rows are reformatted; every other value is copied byte for
			// byte.
			if (kind.startsWith("ctime") || kind.startsWith("mtime")) {
			    lBuf = getDateTime(buf, pos, len);
			} else {
				lBuf = new byte[len];
			     Clib.strncpy(lBuf, 0, buf, pos, len);
			}
		    VistaOdfUtil.outputProp (lBuf,kind,mp,jis);
		}
		/**
	     * 
	     * method getDateTime
	     *
	     * @param buf
	     * @param pos
	     * @param len
	     * @return byte array
		 */
		private byte[] getDateTime(byte[] buf, int pos, int len) {
	    	//2006-12-22T10:10:04 or 2007-03-07T09:22:20.99	

			byte[] outBuf=null;

			// A value shorter than 19 bytes cannot hold a full date and time, so it is copied
			// unchanged.
			if (len<19) {
				outBuf=new byte[len];
				Clib.strncpy(outBuf,0,buf,pos,len);
				return outBuf;
			}
			// Copies fields from fixed offsets and puts separators between them; for example,
			// "2007-03-07T09:22:20.99" becomes "2007/03/07 09:22:20", and any fractional seconds
			// are dropped.
			outBuf = new byte[19];
			Clib.strncpy(outBuf,0,buf,pos, 4);
			Clib.strcat(outBuf,"/");
			Clib.strncpy(outBuf,5,buf,pos+5, 2);
			Clib.strcat(outBuf,"/");
			Clib.strncpy(outBuf,8,buf,pos+8, 2);
			Clib.strcat(outBuf," ");
			Clib.strncpy(outBuf,11,buf,pos+11, 2);
			Clib.strcat(outBuf,":");
			Clib.strncpy(outBuf,14,buf,pos+14, 2);
			Clib.strcat(outBuf,":");
			Clib.strncpy(outBuf,17,buf,pos+17, 2);	
			return outBuf;
			
	    }    
   
	}
		
}
