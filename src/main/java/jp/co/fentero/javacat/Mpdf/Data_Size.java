package jp.co.fentero.javacat.Mpdf;

/**
 * PDF Data Size
 *
 */
class Data_Size {
    /**
     * TOKEN BUFFER SIZE
     */
    public static final int TOKEN_BUFFER_SIZE = 128;
    /**
     * PDF BUFFER SIZE
     */
    public static final int PDF_BUFFER_SIZE = 1024;
}
