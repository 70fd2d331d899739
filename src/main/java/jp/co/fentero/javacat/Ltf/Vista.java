package jp.co.fentero.javacat.Ltf;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.Exceptions.JavaCatRuntimeExceptions;
import jp.co.fentero.javacat.Dtf.Libconf;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Lconv.Mcc;

public class Vista implements InterCommon{
	Mp				mp		= null;
	Mcc				mcc		= null;
	Jis				jis		= null;
	Libconf	libconf	= null;

	private int 		fileType	= 0;
	private String		className	= "Vista"; 

	class PropParser{
		Mp		mp;
		String[] []propTable;
		private final String className = "PropParser";

		PropParser(Mp mp, String[][] propTable){
			this.mp = mp;
			this.propTable = propTable;
		}

		public void parse(byte []data){
			for(int i=0; i<propTable.length; i++){
				TagParser tagParser = new TagParser(propTable[i][0], propTable[i][1]);
				int result;
				tagParser.init(data);
				for(;tagParser.isExistTag(data);){
					try{
						result = tagParser.parseTag(data);
						if(result == 0){
							setContent(data, tagParser, propTable[i][2]);
						}
					}
					catch(JavaCatExceptions e){
						JavaCatRuntimeExceptions ex = new JavaCatRuntimeExceptions(e, e.getCode());
						throw ex;
					}
				}
			}
		}

		private void setContent(byte []data, TagParser tagParser, String tagName){
			byte [] byte_data = null;
			int start	= tagParser.inStartPoint;
			int len		= tagParser.inEndPoint - tagParser.inStartPoint;

			if(len == 0){
				return;
			}
			if(tagName.startsWith("ctime") || tagName.startsWith("mtime")){
				byte_data = getDateTime(data, start, len);
			}
			else{
				byte_data = new byte[len];
				Clib.strncpy(byte_data, 0, data, start, len);
			}
			VistaOdfUtil.outputProp(byte_data, tagName, mp, jis);
		}

		private byte[] getDateTime(byte[] data, int start, int len){
			byte[] dt_data = null;
			byte[] dt_buf1 = null;
			byte[] dt_buf2 = null;
			int year = 0;

			if(len < 19){ //check: Is it except UTC format 
				dt_data = new byte[len];
				return Clib.strncpy(dt_data, 0, data, start, len);
			}

			dt_buf1 = new byte[14];
			//year
			Clib.strncpy(dt_buf1, 0, data, start, 4);
			year = Clib.atoi(dt_buf1, 0);
			//month
			Clib.strncpy(dt_buf1, 4, data, start+5, 2);
			//day
			Clib.strncpy(dt_buf1, 6, data, start+8, 2);
			//hour
			Clib.strncpy(dt_buf1, 8, data, start+11, 2);
			//min
			Clib.strncpy(dt_buf1, 10, data, start+14, 2);
			//sec
			Clib.strncpy(dt_buf1, 12, data, start+17, 2);

			if(Clib.strlen(dt_buf1) < 10){
				return VistaOdfUtil.strnset(dt_data, 0, data, start, len);
			}

			//timezone hour - JST: +0900
			if(dt_buf1[9] == '0'){
				dt_buf1[9] = '9';
			}
			else{
				dt_buf1[9] -= 1;
				dt_buf1[8] += 1;
			}
			if( (dt_buf1[8] == '2' && dt_buf1[9] >= '4') || dt_buf1[8] == '3' || dt_buf1[8] == '4'){
				//over day
				if(dt_buf1[9] >= '4'){
					dt_buf1[9] -= 4;
					dt_buf1[8] -= 2;
				}
				else{
					dt_buf1[9] += 6;
					dt_buf1[8] -= 3;
				}
				if(dt_buf1[4] == '0'){
					if(dt_buf1[5] == '4' || dt_buf1[5] == '6' || dt_buf1[5] == '9'){
						if(dt_buf1[6] == '3'){
							dt_buf1[6] = '0';
							dt_buf1[7] = '1';
							if(dt_buf1[5] == '4' || dt_buf1[5] == '6'){
								dt_buf1[5]++;
							}
							else{
								dt_buf1[5] = '0';
								dt_buf1[4] = '1';
							}
						}
						else{
							if(dt_buf1[7] < '9'){
								dt_buf1[7]++;
							}
							else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
								dt_buf1[6] = '1';
								dt_buf1[7] = '0';
							}
							else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
								dt_buf1[6] = '2';
								dt_buf1[7] = '0';
							}
							else if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
								dt_buf1[6] = '3';
								dt_buf1[7] = '0';
							}
						}
					}
					else if(dt_buf1[5] == '2'){ //check leap year
						if( (year % 4) == 0 && ((year % 100) != 0 || (year % 400) == 0)){
							if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
								dt_buf1[6] = '0';
								dt_buf1[7] = '1';
								dt_buf1[5] = '3';
							}
							else{
								if(dt_buf1[7] < '9'){
									dt_buf1[7]++;
								}
								else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
									dt_buf1[6] = '1';
									dt_buf1[7] = '0';
								}
								else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
									dt_buf1[6] = '2';
									dt_buf1[7] = '0';
								}
							}
						}
						else if(dt_buf1[6] == '2' && dt_buf1[7] == '8'){
							dt_buf1[6] = '0';
							dt_buf1[7] = '1';
							dt_buf1[5] = '3';
						}
						else{
							if(dt_buf1[7] < '9'){
								dt_buf1[7]++;
							}
							else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
								dt_buf1[6] = '1';
								dt_buf1[7] = '0';
							}
							else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
								dt_buf1[6] = '2';
								dt_buf1[7] = '0';
							}
						}
					}
					else{ // 31-day months
						if(dt_buf1[6] == '3' && dt_buf1[7] == '1'){
							dt_buf1[6] = '0';
							dt_buf1[5]++;
						}
						else{
							if(dt_buf1[7] < '9'){
								dt_buf1[7]++;
							}
							else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
								dt_buf1[6] = '1';
								dt_buf1[7] = '0';
							}
							else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
								dt_buf1[6] = '2';
								dt_buf1[7] = '0';
							}
							else if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
								dt_buf1[6] = '3';
								dt_buf1[7] = '0';
							}
						}
					}
				}
				else if(dt_buf1[5] == '0'){
					if(dt_buf1[6] == '3' && dt_buf1[7] == '1'){
						dt_buf1[6] = '0';
						dt_buf1[5]++;
					}
					else{
						if(dt_buf1[7] < '9'){
							dt_buf1[7]++;
						}
						else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
							dt_buf1[6] = '1';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
							dt_buf1[6] = '2';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
							dt_buf1[6] = '3';
							dt_buf1[7] = '0';
						}
					}
				}
				else if(dt_buf1[5] == '1'){
					if(dt_buf1[6] == '3' && dt_buf1[7] == '0'){
						dt_buf1[6] = '0';
						dt_buf1[7] = '1';
						dt_buf1[5]++;
					}
					else{
						if(dt_buf1[7] < '9'){
							dt_buf1[7]++;
						}
						else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
							dt_buf1[6] = '1';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
							dt_buf1[6] = '2';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
							dt_buf1[6] = '3';
							dt_buf1[7] = '0';
						}
					}
				}
				else if(dt_buf1[5] == '2'){
					if(dt_buf1[6] == '3' && dt_buf1[7] == '1'){
						dt_buf1[6] = '0';
						dt_buf1[5] = '1';
						dt_buf1[4] = '0';
						if(dt_buf1[1] == '9' && dt_buf1[2] == '9' && dt_buf1[3] == '9'){
							if(dt_buf1[0] < '9'){
								dt_buf1[0]++;
							}
							else{
								dt_buf1[0] = '0';
							}
							dt_buf1[1] = '0';
							dt_buf1[2] = '0';
							dt_buf1[3] = '0';
						}
						else if(dt_buf1[2] == '9' && dt_buf1[3] == '9'){
							dt_buf1[1]++;
							dt_buf1[2] = '0';
							dt_buf1[3] = '0';
						}
						else if(dt_buf1[3] == '9'){
							dt_buf1[2]++;
							dt_buf1[3] = '0';
						}
						else{
							dt_buf1[3]++;
						}

					}
					else{
						if(dt_buf1[7] < '9'){
							dt_buf1[7]++;
						}
						else if(dt_buf1[6] == '0' && dt_buf1[7] == '9'){
							dt_buf1[6] = '1';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '1' && dt_buf1[7] == '9'){
							dt_buf1[6] = '2';
							dt_buf1[7] = '0';
						}
						else if(dt_buf1[6] == '2' && dt_buf1[7] == '9'){
							dt_buf1[6] = '3';
							dt_buf1[7] = '0';
						}
					}
				}
			}
			dt_buf2 = new byte[19]; //19:size of "0000/00/00 00:00:00"
			Clib.strncpy(dt_buf2, 0, dt_buf1, 0, 4);
			Clib.strcat(dt_buf2, "/");
			Clib.strncpy(dt_buf2, 5, dt_buf1, 4, 2);
			Clib.strcat(dt_buf2, "/");
			Clib.strncpy(dt_buf2, 8, dt_buf1, 6, 2);
			Clib.strcat(dt_buf2, " ");
			Clib.strncpy(dt_buf2, 11, dt_buf1, 8, 2);
			Clib.strcat(dt_buf2, ":");
			Clib.strncpy(dt_buf2, 14, dt_buf1, 10, 2);
			Clib.strcat(dt_buf2, ":");
			Clib.strncpy(dt_buf2, 17, dt_buf1, 12, 2);
			return dt_buf2;
		}
	}

	String[][] propTable = {
			{ "<Template",               "</Template",             "type"       },
			{ "<Application",            "</Application",          "software"   },
			{ "<Manager",                "</Manager",              "manager"    },
			{ "<Company",                "</Company",              "company"    },
			{ "<dc:subject",             "</dc:subject",           "subject"    },
			{ "<dc:creator",             "</dc:creator",           "author"     },
			{ "<cp:keywords",            "</cp:keywords",          "keywords"   },
			{ "<dc:description",         "</dc:description",       "doc_comment"},
			{ "<cp:lastModifiedBy",      "</cp:lastModifiedBy",    "operator"   },
			{ "<cp:revision",            "</cp:revision",          "version"    },
			{ "<dcterms:created",        "</dcterms:created",      "ctime"      },
			{ "<dcterms:modified",       "</dcterms:modified",     "mtime"      },
			{ "<dc:title",               "</dc:title",             "title"      },
			{ "<PresentationFormat",     "</PresentationFormat",   "subject"    },
		};

	//Constructor
	public Vista(Mp mp, Mcc mcc, Jis jis, Libconf libconf){
		this.mp = mp;
		this.mcc = mcc;
		this.jis = jis;
		this.libconf = libconf;
	}
	public Vista(Mp mp, Mcc mcc, Jis jis){
		this.mp = mp;
		this.mcc = mcc;
		this.jis = jis;
	}


	/**
	 *  Description	    : Do the header process for office open-XML file
	 * 
	 * @param data	input data 
	 * @param size	input data size
	 * @return		file type id. On the error, return is the error code  
	 */
	public int head(byte []data, int size){
		ZipInputStream zin = null;
		ZipEntry zEntry = null;
		int id = 0;

		if(data == null){
			return -1;
		}

		//Get the stream of archive
		zin = VistaOdfUtil.getZipStream(data);
		if(zin == null){
			return 0;
		}

		try{
			for(;;){
				zEntry = null;
				zEntry = VistaOdfUtil.getNextZipEntry(zin);
				if(zEntry == null){
					break;
				}

				String fName = zEntry.getName();
				if(fName.indexOf("xl/workbook.xml") != -1){
					id = 2306; //xlsx
					break;
				}
				else if(fName.indexOf("xl/workbook.bin") != -1){
					id = 2309; //xlsb
					break;
				}
				else if(fName.indexOf("word/document.xml") != -1){
					id = 2305; //docx
					break;
				}
				else if(fName.indexOf("ppt/slides/slide") != -1){
					id = 2307; //pptx
					break;
				}
				else if(fName.indexOf("ppt/notesSlides/notesSlide") != -1){
					id = 2307; //pptx
					break;
				}
				else if(fName.indexOf(".fpage") != -1){
					id = 2308; //xps
					break;
				}
			}
		}
		catch(JavaCatExceptions e){
			return e.getCode();
		}
		this.fileType = id;
		return id;
	}


	/**
	 *  Description	    : Do the property process for office open-XML file
	 * 
	 * @param data	input data 
	 * @param size	input data size
	 * @return		0 on success. On the error, return is the error code 
	 */
	public int prop(byte []data, int size){
		ZipInputStream zin = null;
		ZipEntry zEntry = null;
		PropParser propParser = null;
		final String tBuf[] = {
			"docProps/app.xml",
			"docProps/core.xml"
		};
		byte [][] data_tBuf = new byte[tBuf.length][];

		//Get the stream of archive
		zin = VistaOdfUtil.getZipStream(data);
		if(zin == null){
			return -1;
		}

		try{
			for(;;){
				//Get the content header of archive
				zEntry = null;
				zEntry = VistaOdfUtil.getNextZipEntry(zin);
				if(zEntry == null){
					break;
				}
				String fName = zEntry.getName();
				for(int i=0; i<tBuf.length; i++){
					if(fName.indexOf(tBuf[i]) != -1){
						data_tBuf[i] = VistaOdfUtil.getZipData(zin, zEntry);
					}
				}
			}
		}
		catch(JavaCatExceptions e){
			return e.getCode();
		}

		for(int i=0; i<data_tBuf.length; i++){
			if(propParser == null){
				propParser = new PropParser(mp, propTable);
			}
			if(data_tBuf[i] != null){
				propParser.parse(data_tBuf[i]);
			}
		}

		return 0;
	}


	/**
	 *  Description	    : Do the contents process for office open-XML file
	 * 
	 * @param data	input data 
	 * @param size	input data size
	 * @return		0 on success. On the error, return is the error code 
	 */
	public int proc(byte []data, int size){
		int ret_int = 0;

		switch(fileType){
			case 2305:
				//word
				Docx word = new Docx(mp, jis);
				ret_int = word.proc(data, size);
				word = null;
				break;
			case 2306:
				//excel
				Xlsx excel = new Xlsx(mp, mcc, jis);
				ret_int = excel.proc(data, size);
				excel = null;
				break;
			case 2307:
				//power point
				Pptx pptx = new Pptx(mp, mcc, jis);
				ret_int = pptx.proc(data, size);
				pptx = null;
				break;
			case 2309:
				//excel
				if(ret_int == 0){
					Xlsb xlsb = new Xlsb(mp, mcc, jis);
					ret_int = xlsb.proc(data, size);
					xlsb = null;
				}
				break;
			case 2308:
				if(ret_int == 0){
					Xps xps = new Xps(mp, mcc, jis);
					ret_int = xps.proc(data, size);
					xps = null;
				}
				break;
			default:
		}

		if(ret_int != 0){
			return ret_int;
		}

		int spaceid = (int)libconf.get_num(12);
		if(spaceid == 0x00){
			ret_int = processEmbeddedFiles(data, size);
		}

		return ret_int;
	}


	/* For embedded data in a document */
	private	int processEmbeddedFiles(byte []data, int size){
		int ret_int = 0;
		ZipInputStream zin = null;
		ZipEntry zEntry = null;

		//Get the stream of archive
		zin = VistaOdfUtil.getZipStream(data);
		if(zin == null){
			return -1;
		}

		try{
			for(;;){
				Ole ole = null;
				Vista vista = null;
				zEntry = null;

				//Get the content header of archive
				zEntry = VistaOdfUtil.getNextZipEntry(zin);
				if(zEntry == null){
					break;
				}
				String fName = zEntry.getName();
				if(fName.indexOf("/embeddings/") != -1){
					byte [] embeddata = VistaOdfUtil.getZipData(zin, zEntry);
					if(embeddata == null){
						continue;
					}
					int s = embeddata.length;

					try{
						if(checkInnerZip(fName)){
							vista = new Vista(mp, mcc, jis, libconf);
							vista.head(embeddata, s);
							vista.proc(embeddata, s);
							vista = null;
						}
						else{
							ole = new Ole(mp, mcc, libconf);
							if((mcc.flag & 0x01) > 0){
								ole.prop(embeddata, s);
							}
							ole.head(embeddata, 0, s);
							ole.proc(embeddata, 0, s);
							ole = null;
						}
					}
					catch(Exception e){
						if(ret_int == 0){
							ret_int = (e instanceof JavaCatExceptions) ? ((JavaCatExceptions)e).getCode() : -1;
						}
					}
				}
			}
		}
		catch(JavaCatExceptions e){
			return e.getCode();
		}
		return ret_int;
	}

	/**
	 *  Description	    : Check the format-id for office-open-xml
	 * 
	 * @param 	id 
	 * @return 	If the format-id is office open xml, return is TRUE 
	 *         	If the format-id is not office open xml, return is FALSE 
	 */
	public static boolean checkVista(int id){

		/* Check the office open xml format */
		if((id != 2305) 
			&& (id != 2306) 
			&& (id != 2307) 
			&& (id != 2308) 
			&& (id != 2309) 
		)		
		{
			return false;
		}	
		return true;
	}


	// 対象ファイルがzip形式のファイルかどうか判定する
	protected boolean checkInnerZip( String fName ){
		if(fName == null){
			return false;
		}
		for(int i=0; i<INNER_ZIP_FILES.length; i++){
			if(fName.endsWith(INNER_ZIP_FILES[i])){
				return true;
			}
		}
		return false;
	}

}
