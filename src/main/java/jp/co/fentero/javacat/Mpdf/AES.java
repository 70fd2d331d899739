/*
 * Decrypts AES data in CBC mode, treating the first 16-byte block as the IV, and strips
 * PKCS#7-style padding. decodeString builds the key schedule once through
 * Rijndael.rijndaelSetupDecrypt, decrypts each following block with Rijndael.rijndaelDecrypt and
 * XORs it with the preceding ciphertext block.
 */
package jp.co.fentero.javacat.Mpdf;

import jp.co.fentero.javacat.Include2.InterMpdf;

///////////////////////////////////////////////////////////////////////////////
//タイトル     AESクラス
//説  明
// AES(Advanced Encryption Standard)暗号の復号処理
//
///////////////////////////////////////////////////////////////////////////////
public class AES implements InterMpdf {
	private static final String className="AES";
	private static final int KEYBITS_MAX = 256;         // 最大キー数
	private static final int BLOCK_SIZE  = 16;          // ブロックサイズ
    /*****************************************************************************/
    /*                                                                           */
    /* 関数:  decodeString                                                       */
    /*                                                                           */
    /* 内容:  文字列の復号化                                                     */
    /*                                                                           */
    /* 引数:  keyDate     key-data                                               */
    /*        keyLen      key-data-len(bytes)                                    */
    /*        data        decode-data (先頭16バイトはIV)                         */
    /*        dataLen     decode-data-len(bytes)                                 */
    /*        decodeData  decoded-data                                           */
    /*        decodeLen   decoded-data-len(bytes) [0]に出力                      */
    /*                                                                           */
    /* 戻り値: 0=ok,1=error                                                      */
    /*                                                                           */
    /*****************************************************************************/
    public static int decodeString(byte[] keyDate, int keyLen, byte[] data, int dataLen,
	                 byte[] decodeData, int[] decodeLen) {
    	// 60 words hold the key schedule of a 256-bit key; rk comes from the setup and is passed
    	// unchanged to each block decrypt.
    	long[] keyData = new long[60];
    	byte[] cipher = new byte[BLOCK_SIZE];
    	int p, lb, sx, sy, mx;
    	int rk;

        // データ長の検査 (ブロック境界かつIV+1ブロック以上)
        if ((dataLen & 0xf) != 0 || dataLen < 2*BLOCK_SIZE) {
            decodeLen[0] = 0;
            return 1;
        }

        // キーデータ情報の取得
        rk = Rijndael.rijndaelSetupDecrypt(keyData, 0, keyDate, keyLen*8);

		// データブロックの復号化 (CBC: 直前の暗号ブロックとxor)
        for (p = BLOCK_SIZE; p < dataLen; p += BLOCK_SIZE) {
            if ((dataLen-p) < BLOCK_SIZE) {break;}
        	Rijndael.rijndaelDecrypt(keyData, 0, rk, data, p, cipher, 0);
        	for (lb = 0; lb < BLOCK_SIZE; lb++) {
        	    decodeData[p-BLOCK_SIZE+lb] = (byte)(data[p-BLOCK_SIZE+lb] ^ cipher[lb]);
        	}
        }

        // パディングの削除
        sx = dataLen - BLOCK_SIZE - 1;
        sy = decodeData[sx];
        if (sy < 1 || sy > BLOCK_SIZE){
	        decodeLen[0] = 0;
	        return 1;
    	}
        // Example: with 32 decoded bytes and a last byte of 4, bytes 28 to 31 must all equal 4,
        // and decodeLen becomes 28.
        for (mx = sy; mx > 0; mx--, sx--) {
            if (decodeData[sx] != sy) {
	        	decodeLen[0] = 0;
	        	return 1;
            }
        }

        if (decodeLen!=null){decodeLen[0] = dataLen-BLOCK_SIZE-sy;}

    	return(0);
    }

}
