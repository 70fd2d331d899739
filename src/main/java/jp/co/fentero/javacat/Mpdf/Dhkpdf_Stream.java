/*
 * Declares Open and an allocation method for a PDF stream type; both return null without using
 * their arguments.
 */
package jp.co.fentero.javacat.Mpdf;

/**
 *  PDFファイルの内部・外部からの制御を行うためのアプリケーションレベルの抽象化を行ないます。
 */
public class Dhkpdf_Stream {
    public Dhkpdf_Stream Open(String name, String mode){
            return null;
        };
        public Dhkpdf_Stream Dhkpdf_stream_file_allocate_memory(){
            return null;
        };

}
