package jp.co.fentero.javacat.Ltf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lconv.Mcc;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class handles Microsoft PowerPoint 2007 files.
 *
 */
public class Pptx implements InterCommon {
	Mp mp = null;
	Mcc mcc = null;
	Jis jis = null;
	private static final String className = "Pptx";
	byte contentData[];
	ArrayList slidesList;
	ArrayList notesSlidesList;
	ArrayList handoutMastersList;

	private static final String PREFIX_SLIDES = "ppt/slides/slide";
	private static final String PREFIX_NOTESSLIDES = "ppt/notesSlides/notesSlide";
	private static final String PREFIX_HANDOUTMASTERS = "ppt/handoutMasters/handoutMaster";
	final static String FILE_EXTENSION = ".xml";

	/**
	 * Constructor for class.
	 * @param mp Mp object
	 * @param mcc Mcc object
	 * @param jis Jis object
	 */
	public Pptx(Mp mp, Mcc mcc, Jis jis) {
		// set member variables
		this.mp = mp;
		this.mcc = mcc;
		this.jis = jis;
		contentData = new byte[1000];

		slidesList = new ArrayList();
		notesSlidesList = new ArrayList();
		handoutMastersList = new ArrayList();

	} // end of constructor

	/**
	 * Extracts the slide, notes slide and handout master parts from the
	 * PowerPoint 2007 input and translates their text.
	 *
	 * @param inData Input data [in]
	 * @param offset Offset into the input data [in]
	 * @return -1 on missing or unreadable input, an error code on failure, 0 on success [out]
	 */
	public int proc(byte[] inData, int offset) {
		int retVal = 0;
		// get handle to zip input stream of data
		ZipInputStream zipStream;

		if (inData == null) {
			return -1;
		}

		zipStream = VistaOdfUtil.getZipStream(inData);
		if (zipStream == null) {
			return -1;
		}
		while (true) {
			// process until we hit end of entries
			try {
				ZipEntry zipEntry = VistaOdfUtil.getNextZipEntry(zipStream);

				if (zipEntry == null) {
					break;
				}
				// process entry
				String entryName = zipEntry.getName();
				int fileNum = VistaOdfUtil.getFileNumber(entryName,
						PREFIX_SLIDES, FILE_EXTENSION);
				if (fileNum != -1) {
					byte[] data = VistaOdfUtil.getZipData(zipStream, zipEntry);
					// put gathered zip data into correct vector entry
					VistaOdfUtil.safeSetArrayList(slidesList, fileNum, data);
				} else {
					// check for notesSlide
					fileNum = VistaOdfUtil.getFileNumber(entryName,
							PREFIX_NOTESSLIDES, FILE_EXTENSION);
					if (fileNum != -1) {
						byte[] data = VistaOdfUtil.getZipData(zipStream, zipEntry);
						// put gathered zip data into correct vector entry
						VistaOdfUtil.safeSetArrayList(notesSlidesList, fileNum, data);
					} else {
						// check for handoutMaster
						fileNum = VistaOdfUtil.getFileNumber(entryName,
								PREFIX_HANDOUTMASTERS, FILE_EXTENSION);
						if (fileNum != -1) {
							byte[] data = VistaOdfUtil.getZipData(zipStream, zipEntry);
							// put gathered zip data into correct vector entry
							VistaOdfUtil.safeSetArrayList(handoutMastersList, fileNum, data);
						}
					}
				}
			} catch (JavaCatExceptions envv) {
				return envv.getCode();
			}
		}

		// ProcessList for this entry
		if ((retVal = processList(slidesList)) != 0) {
			return retVal;
		}
		// ProcessList for this entry
		if ((retVal = processList(notesSlidesList)) != 0) {
			return retVal;
		}
		// ProcessList for this entry
		if ((retVal = processList(handoutMastersList)) != 0) {
			return retVal;
		}

		return retVal;
	}

	/**
	 * ProcessList loops through the list to process it
	 * @param aList ArrayList to process
	 * @return 0 on success, otherwise the first error code
	 */
	private int processList(ArrayList aList) {
		int retVal = 0;
		for (int i = 0; i < (aList.size()); i++) {
			retVal = processListElement(aList, i);
			if (retVal != 0) {
				// stop at the first error
				return retVal;
			}
		}
		// two newlines separate the output of each list
		mp.mp_set('\n');
		mp.mp_set('\n');
		return retVal;
	}

	/**
	 * Process a single item in the ArrayList
	 * @param list ArrayList of data to process
	 * @param index which element in list to process - the current one for this loop
	 * @return 0 if out of range or empty, otherwise retval from processVistaFile
	 */
	private int processListElement(ArrayList list, int index) {
		int retVal = 0;
		if (0 <= index && index < list.size()) {
			// get data and process it
			byte[] data = (byte[]) list.get(index);
			// check again to make sure we have data
			if (data != null) {
				// parse the XML part
				retVal = VistaUtil.processVistaFile(data,
						new PptxSAXHandler(mp, jis));
				// release the data since it has been processed
				list.set(index, null);
			}
		}
		return retVal;
	}

	/**
	 * PptxSAXHandler is a SAX parser/handler
	 */
	class PptxSAXHandler extends ComSaxHandler {
		Mp mp;
		Jis jis;
		int parserState = 0;
		final static String TAG_AP = "a:p";
		final static String TAG_ATXBODY = "a:txBody";
		final static String TAG_ABR = "a:br";
		final static String TAG_AT = "a:t";

		public PptxSAXHandler(Mp mp, Jis jis) {
			this.mp = mp;
			this.jis = jis;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			String elementName = qName;
			switch(parserState) {
				case 0: // looking for paragraph or text body tag
					if(elementName.compareTo(TAG_AP) == 0) {
						parserState = 1;
					} else if(elementName.compareTo(TAG_ATXBODY) == 0) {
						parserState = 2;
					}
					break;
				case 1: // looking for text tag
					if(elementName.compareTo(TAG_AT) == 0) {
						// new text element in the slides
						parserState = 3;
					}
					break;
				case 2: // looking for text tag
					if(elementName.compareTo(TAG_AT) == 0) {
						// new text element in the notes and handouts
						parserState = 4;
					}
					break;
				default:
					// do nothing
					break;
			}
			// call parent method to compile node text if applicable
			super.startElement(uri, localName, qName, attributes);
		}

		/**
		 * Collects the text of text elements only.
		 * @exception SAXException
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// only process characters if we are in the right state
			if((parserState == 3) ||(parserState == 4)) {
				// call parent method so that characters are
				// collected and at the end it's handled
				super.characters(ch, start, length);
			} else {
				// characters not in text state, so ignore
			}
		}

		/**
		 * Outputs the characters collected during the node parse
		 * @exception SAXException
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			String elementName = qName;
			StringBuffer rpText = null;

			switch(parserState) {
				case 1: // inside a paragraph
					if(elementName.compareTo(TAG_AP) == 0) {
						parserState = 0;
						mp.mp_set('\n');
					} else if(elementName.compareTo(TAG_ABR) == 0) {
						mp.mp_set('\n');
					}
					break;
				case 2: // inside a text body
					if(elementName.compareTo(TAG_ATXBODY) == 0) {
						// end of text body
						parserState = 0;
						mp.mp_set('\n');
					} else if(elementName.compareTo(TAG_ABR) == 0) {
						mp.mp_set('\n');
					}
					break;
				case 3: // inside a text element of a paragraph
					if(elementName.compareTo(TAG_AT) == 0) {
						// end of text element in slides
						parserState = 1;
						// get node text
						rpText = (StringBuffer)nodeBufferList.get(currentDepth);
						try {
							byte[] uniData = rpText.toString().getBytes("UTF-16LE");
							jis.unicode2ucs(uniData, 0, uniData.length);
						} catch (UnsupportedEncodingException e) {
							// do nothing, the unicode text will not be displayed
						}
					}
					break;
				case 4: // inside a text element of a text body
					if(elementName.compareTo(TAG_AT) == 0) {
						// end of text element in notes or handouts
						parserState = 2;
						// get node text
						rpText = (StringBuffer)nodeBufferList.get(currentDepth);
						try {
							byte[] uniData = rpText.toString().getBytes("UTF-16LE");
							jis.unicode2ucs(uniData, 0, uniData.length);
						} catch (UnsupportedEncodingException e) {
							// do nothing, the unicode text will not be displayed
						}
					}
					break;
				default:
					// don't care what happens
					break;
			}

			// call parent method to clean up
			super.endElement(uri, localName, qName);
		}
	}
}
