/*
 * Holds the package manifest path and four OpenDocument media-type strings, for text,
 * presentation, spreadsheet and chart. As Java Strings they match only exactly, including case.
 */
package jp.co.fentero.javacat.Include2;

import jp.co.fentero.javacat.Include.InterCommon;

//ODF用
public interface InterOdf extends InterCommon{
    public static final String DHK_TYPE_PRE_ODF = "META-INF/manifest.xml";
    public static final String ODT_CHECK_TEXT = "application/vnd.oasis.opendocument.text";
    public static final String ODP_CHECK_TEXT = "application/vnd.oasis.opendocument.presentation";
    public static final String ODS_CHECK_TEXT = "application/vnd.oasis.opendocument.spreadsheet";
    public static final String ODSG_CHECK_TEXT = "application/vnd.oasis.opendocument.chart";
}
