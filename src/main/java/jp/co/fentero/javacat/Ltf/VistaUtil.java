package jp.co.fentero.javacat.Ltf;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacommon.Cbase.ComSaxHandler;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VistaUtil implements InterCommon{

	private static String className = "VistaUtil"; 

	public static int  processVistaFile
	(	byte[]			data
	,	ComSaxHandler	hdlr
	)
	{
		try{
			ByteArrayInputStream is	 = new ByteArrayInputStream(data);
			InputSource	is2 = new InputSource(is);

			//アプリケーション側のSAXParser設定
			SAXParserFactory factory	= SAXParserFactory.newInstance();
			//外部エンティティ・外部DTDを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser		 parser		= factory.newSAXParser();
			XMLReader		 xmlreader	= parser.getXMLReader();

			xmlreader.setContentHandler(hdlr);

			xmlreader.parse(is2);
		}
		catch(SAXException e){
			return -6;
		}
		catch(Exception e){
			return -6;
		}
		return 0;
	}
	
}
