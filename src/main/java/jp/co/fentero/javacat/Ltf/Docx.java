/*
 * Extracts text from zip-packaged Word XML documents. proc walks the archive entries in order and
 * keeps those whose names match the body, footnote, header, footer or endnote patterns. Each kept
 * entry's bytes go to VistaUtil.processVistaFile together with a new DocxSAXHandler. That handler
 * passes the text of w:t elements to mp, passes w:instrText text unless it starts with one of
 * three prefixes, and sends a line feed after each w:p. The first nonzero result stops the walk.
 */
package jp.co.fentero.javacat.Ltf;

import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Log;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.SAXException;

/**
 * Ltf Ole Object Auxiliary Class (Docx)<br>
 * <br>
  *    Docx Object Auxiliary Class<br>
 */
public class Docx implements InterCommon
{

   // class name
   private String className = "Docx";
   Mp mp = null;
   Jis jis = null;
   /**
    * instrText content that begins with any of these prefixes is not passed to mp.
    */
   private static final String[] KUMIMOJI_ESCAPE_TEXT = {
      "eq \\o(\\s\\up", "),\\s\\do", "))"
   };
   /**
    * Each pattern is matched with find(), so it can hit anywhere in an entry name, and the dots
    * match any character; header1.xml and header12.xml both match.
    */
   private static final String[] filenamePattern = {
      "word/document.xml", "word/footnotes.xml", "word/header[0-9]+.xml",
      "word/footer[0-9]+.xml", "word/endnotes.xml"
   };
   /**
    * Compiled on the first checkFilename call and reused for every later entry of this instance.
    */
   private Pattern[] filenameRegexpMatcher = null;

   public Docx( Mp mp, Jis jis )
   {
      this.mp = mp;
      this.jis = jis;
   }

   /**
    * open document file
    * <br>
    *
    * @param data
    * @param len
    * @return 0 normal completion
    */
   public int proc( byte data[], int len )
   {

      if ( data == null ) {
         Log.logWrite( "proc data is null", className, "INFO" );
         return -1;
      }

      // A null stream returns -1 without a log line, unlike null data.
      ZipInputStream zis = VistaOdfUtil.getZipStream( data );

      if ( zis == null ) {
         return -1;
      }

      ZipEntry ze;
      int iRet = 0;

      try {
      while ( (ze = VistaOdfUtil.getNextZipEntry( zis )) != null ) {
	  if (!checkFilename( ze.getName() )) {
	      continue;
	  }
         // The first nonzero processFile result ends the walk and is returned. An exception
         // returns its getCode and skips the final log line.
         if ( (iRet = processFile( VistaOdfUtil.getZipData( zis, ze ) )) != 0 ) {
            break;
         }
      }
      } catch ( JavaCatExceptions e ) {
         return e.getCode();
      }

      Log.logWrite( "proc ret", iRet, className, "INFO" );
      return iRet;

   }

   /**
    * call processor
    * <br>
    *
    * @param data
    * @return processing result
    */
   private int processFile( byte[] data )
   {

      // A new handler for each entry keeps element state from carrying between parts, while every
      // part shares the same mp.
      return VistaUtil.processVistaFile( data, new DocxSAXHandler( mp ) );

   }

    private boolean checkFilename(String filename) {
	if (filenameRegexpMatcher == null) {
	    filenameRegexpMatcher = new Pattern[filenamePattern.length];
	    for (int i=0; i<filenamePattern.length; i++) {
		filenameRegexpMatcher[i] = Pattern.compile(filenamePattern[i]);
	    }
	}
	for (int i=0; i<filenameRegexpMatcher.length; i++) {
	    if (filenameRegexpMatcher[i].matcher(filename).find()) {
		return true;
	    }
	}
	return false;
    }

   class DocxSAXHandler extends ComSaxHandler
   {

      Mp mp;

      public DocxSAXHandler( Mp mp )
      {

         this.mp = mp;

      }

      public void characters( char ch[],
              int start,
              int length ) throws SAXException
      {
         // Characters are buffered only while the current node is w:t or w:instrText; all other
         // text is dropped before the superclass sees it.
         String currentNodeName = (String) nodePath.get( currentDepth );
         if ( currentNodeName.compareTo( "w:t" ) != 0 &&
                 currentNodeName.compareTo( "w:instrText" ) != 0 ) {
            return;
         }
         super.characters( ch, start, length );
      }

      public void endElement( String uri,
              String localName,
              String qName ) throws SAXException
      {
         // The closing node's buffer is read before super.endElement is called.
         String currentNodeName = (String) nodePath.get( currentDepth );

         if ( currentNodeName.compareTo( "w:t" ) == 0 ) {
            StringBuffer t = (StringBuffer) nodeBufferList.get( currentDepth );
            mp.mp_setstring( t.toString() );
         } else if ( currentNodeName.compareTo( "w:instrText" ) == 0 ) {
            boolean flag = false;
            String t = ((StringBuffer) nodeBufferList.get( currentDepth )).toString();
            for ( int i = 0; i < KUMIMOJI_ESCAPE_TEXT.length; i++ ) {
               if ( t.startsWith( KUMIMOJI_ESCAPE_TEXT[i] ) ) {
                  flag = true;
                  break;
               }
            }
            if ( !flag ) {
               mp.mp_setstring( t );
            }
         } else if ( currentNodeName.compareTo( "w:p" ) == 0 ) {
            mp.mp_set( '\n' );
         }
         super.endElement( uri, localName, qName );
      }
   }
}
