/*
 * Provides one array of simple class-name strings. The array is public static final, but only its
 * reference is fixed, so any code can overwrite its elements; comparisons with them are exact and
 * case-sensitive.
 */
package jp.co.fentero.javacat.Include;

public interface InterLog extends InterCommon{
	public static final String[] FORMAT_DEBUG_CLASSES = {"Log", "Dtest", "Dhktf", "Control",
		"Mp", "TextExtractor", "Xls", "Doc", "Sx", "Sxl", "Ole", "Jst", "Pdf",
		"FontHandler", "TextOutput",
		"Objects", "XRef", "Docx", "Dhkxml",
		"Xlsb", "Xlsx", "XlsxConst", "Pptx", "Vista", "Xps",
		"Parser", "ToUnicode", "Encryption", "Tokenizer",
		"T_StreamFile", "T_StreamMemory", "T_ObjectStream",  "T_Point", "T_File", "CMap",
		"T_ToUnicode", "TextOutbufCom", "TextOutbuf", "T_OutputState", "T_Textstate",
		"T_Matrix", "T_Glyphsetlist", "T_Glyphsetnode", "T_TextOutbuf"};
}
