package jp.co.fentero.javacat.Mpdf;

/**
 * Values taken from a PDF encryption dictionary. The constructor fixes O and U at 48 bytes, OE and
 * UE at 32, and Perms at 16.
 */
public class T_Encryption {
    public byte[] filter;     //* ファイル暗号化スキーム
    public byte[] subfilter;  //* 暗号化されたコンテンツの形式を指定する
    public int v;           //* 暗号化のアルゴリズム
    public int length;    //* 暗号化鍵の長さ(bits単位)
    public int r;            //* 暗号化のリビジョン(R)
    public byte[] o;         //* 暗号化辞書(O)
    public byte[] u;         //* ユーザーパスワード(U)
    public byte[] oe;        //* 所有者暗号化鍵(OE)
    public byte[] ue;        //* ユーザー暗号化鍵(UE)
    public byte[] perms;     //* 暗号化許可(Perms)
    int p;          //* 暗号化許可(P)
    byte[] id;        //* 暗号鍵に使う文字列
    int id_size;  //* idのサイズ(bytes)
    int filter_count;           //* FILTER件数, length, types, names の個数
    int[] filter_types;       //* フィルタ種別
    int[] filter_lengths;  //  * フィルタ暗号鍵長
    String[] filter_names;        //* フィルタ名
    int string_filter;          //* String暗号フィルタ
    int default_stream;         //* ストリーム暗号フィルタ
    int default_embedded;       //* EmbeddedFile暗号フィルタ
    int encrypt_metadata;       //* Metadataを暗号化するか
    int encrypt_check_type;     //  * 暗号化チェック実施方法を指定する
    
    public T_Encryption(){
    	p=0;
    	id_size=0;
    	
    	// Data of any other length needs a new array assigned to the field.
    	o=new byte[48];
    	u=new byte[48];
    	oe=new byte[32];
    	ue=new byte[32];
    	perms=new byte[16];
    }
    
}
