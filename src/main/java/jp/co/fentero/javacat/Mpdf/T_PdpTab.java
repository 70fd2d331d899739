/*
 * Maps an index from 0 to 12 to a pair of names: a PDF document-information key in p_src and an
 * output field name in p_des. Each call to getTab overwrites both fields, so the caller reads them
 * straight after the call. For example, index 6 gives CreationDate and ctime.
 */
package jp.co.fentero.javacat.Mpdf;

// PDFのタグを文字列から選択するテーブル
public class T_PdpTab {
	String p_src;
	String p_des;

	// 番号に対応するPDFのキー名(p_src)と出力先の名前(p_des)を設定する
	public void getTab(int pos){
		int i = pos;
		switch(i){
			case 0:
				p_src = "Creator";
				p_des = "software";
				break;
			case 1:
				p_src = "Author";
				p_des = "author";
				break;
			case 2:
				p_src = "Producer";
				p_des = "soft_label";
				break;
			case 3:
				p_src = "Title";
				p_des = "title";
				break;
			case 4:
				p_src = "Subject";
				p_des = "subject";
				break;
			case 5:
				p_src = "Keywords";
				p_des = "keywords";
				break;
			case 6:
				p_src = "CreationDate";
				p_des = "ctime";
				break;
			case 7:
				p_src = "ModDate";
				p_des = "mtime";
				break;
			case 8:
				p_src = "Contents";
				p_des = "doc_comment";
				break;
			case 9:
				p_src = "Comments";
				p_des = "doc_comments";
				break;
			case 10:
				p_src = "Category";
				p_des = "category";
				break;
			case 11:
				p_src = "Company";
				p_des = "company";
				break;
			case 12:
				p_src = "Manager";
				p_des = "manager";
				break;
			// Any index outside 0 to 12 sets both names to null, so a null p_src marks an index
			// that has no entry.
			default:
				p_src = null;
				p_des = null;
				break;
		}
	}
}
