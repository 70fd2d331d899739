package jp.co.fentero.javacat.Ltf;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.fentero.javacat.Include.InterCommon;
import jp.co.fentero.javacat.Lbase.Clib;
import jp.co.fentero.javacat.Mpdf.Rijndael;

/**
 * <PRE>
 *<B>OffCrypto</B> <BR>概 説：
 *</PRE>
 */

public abstract class OffCrypto implements InterCommon {

	/* クラス名 */
	private static final String className = "OffCrypto";

	/* ファイルから読みだしたデータ */
	byte[] data;
	/* データ長 */
	int dataLen;
	/* データを読み出す位置(開始) */
	int offset;


	public OffCrypto() {
		this.data = null;
		this.offset = 0;
		this.dataLen = 0;
	}

	public OffCrypto(byte[] data) {
		this.data = data;
		this.offset = 0;
		// data must not be null, or data.length throws.
		this.dataLen = data.length;
	}

	/**
	 * offset and len are not checked against data.length.
	 */
	public OffCrypto(byte[] data, int offset, int len) {
		this.data = data;
		this.dataLen = len;
		this.offset = offset;
	}


	/**
	 * 復号処理 (このクラスでは未対応)
	 * @return 常に -8
	 */
	public int decrypt() {
		// Subclasses that can decrypt override this method.
		return -8;
	}


	//パスワードから暗号化パラメータを決定/再計算する
	//byte[] pwd:パスワード
	//int length:パスワードの長さ
	//一致時0/0以外
	public abstract int analize(byte[] pwd, int length);

	//OffCryptoで用いられるInfoパラメータを更新する（RC4で利用）
	public abstract int updateKey(int blockNum);



	/**
	 * md5 digest creation
	 * <PRE>
	 * byte [] input: original data (byte data)
	 * byte [] output: MD5 calculation result
	 * </PRE>
	 */
	protected int md5Digest(byte[] input, byte[] output){
		MessageDigest messageDigest = null;
		// MD5
		try{
			messageDigest = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			return -1;
		}

		messageDigest.update(input);
		byte[] digest = messageDigest.digest();
		// output needs at least 16 bytes, or the copy throws ArrayIndexOutOfBoundsException. The
		// whole input array is hashed.
		for( int ii=0; ii<digest.length; ++ii ){
			output[ii] = digest[ii];
		}

		return 0;
	}


	/**
	 * write an int into 4 bytes of a byte array (little endian)
	 * 
	 * @param arr Byte array to be written
	 * @param ofs Byte array start offset
	 * @param data Value to be written
	 * @return 0: success / -4: arr is null / -3: out of range
	 */
	protected int i2barray(byte[] arr, int ofs, int data){
		if(arr == null) return -4;
		try{
			// Little endian: 0x12345678 is stored as 78 56 34 12. The highest index is written
			// first, so an array too short at the end fails before any byte changes.
			arr[ofs+3] = (byte)((data >> 24) & 0x000000FF);
			arr[ofs+2] = (byte)((data >> 16) & 0x000000FF);
			arr[ofs+1] = (byte)((data >>  8) & 0x000000FF);
			arr[ofs+0] = (byte)((data >>  0) & 0x000000FF);
		}catch(ArrayIndexOutOfBoundsException e){
			return -3;
		}
		return 0;
	}


	/**
	 * MessageDigest class sha1 calculation
	 * <PRE>
	 * 
	 * byte [] input source data
	 * 
	 * len Byte length of input data, byte [] output sha1 calculation result 
	 * </PRE>
	 */
	protected int sha1Digest(byte[] input, int len, byte[] output){
		MessageDigest messageDigest = null;
		// SHA1
		try{
			messageDigest = MessageDigest.getInstance("SHA-1");
		}catch(Exception e){

			return -1;
		}

		// Only the first len bytes are hashed, and output needs at least 20 bytes.
		messageDigest.update(input, 0, len);
		byte[] digest = messageDigest.digest();
		for( int ii=0; ii<digest.length; ++ii ){
			output[ii] = digest[ii];
		}

		return 0;
	}


	/**
	 * Arcfour (RC4) implementation
	 */
	protected class ArcfourContext_t implements InterCommon{
		private static final int STATE_SIZE = 256;
		int x, y;
		byte[] state = new byte[STATE_SIZE];
		byte[] hash = new byte[20];
		int hash_in_use;
		byte[] enc_key = new byte[16];

		ArcfourContext_t() {}

		//キー変更時初期化
		protected int init() {
			int i, j;
			// Call this again after changing enc_key; otherwise the stream continues from the old
			// state.
			x = y = 0;
			for (i = 0; i < STATE_SIZE; i++){
				state[i] = (byte)i;
			}
			j = 0;
			for (i = 0; i < STATE_SIZE; i++){
				int tmp2 = state[i];
				// Bytes are signed, but masking the sum with 0xff yields the same index as
				// unsigned arithmetic. The key repeats every 16 bytes.
				j = (j + enc_key[i % enc_key.length] + state[i]) & 0xff;
				state[i] = state[j];
				state[j] = (byte)tmp2;
			}
			return 0;
		}

		//1まわし
		private int toByte() {
			int x1, y1;

			x = (x + 1) & 0xff;
			// x1 and y1 are signed (-128..127). After & 0xff, the sums match the unsigned mod-256
			// results.
			x1 = state[x];
			y = (y + x1) & 0xff;
			y1 = state[y];
			state[y] = (byte)x1;
			state[x] = (byte)y1;
			return state[(x1 + y1) & 0xff];
		}


		//dataの全データ暗号化/復号
		int decrypt(byte[] data){
			for (int i = 0; i < data.length; i++){
				// The keystream carries over between calls; each call continues where the last one
				// stopped. XOR makes encrypting and decrypting the same operation.
				data[i] ^= toByte();

			}
			return 0;
		}


		/**
		 * <pre>
		 * データを暗号化/複合化する
		 * @param data 暗号化/複合化したいデータ（このメソッド内で、元データも書き換わる）
		 * @param ofs この配列の開始座標
		 * @param len 処理するデータ数
		 * @return 0
		 * </pre>
		 */
		int decrypt(byte[] data, int ofs, int len){
			// ofs+len must not exceed data.length.
			for (int i = ofs; i < (ofs+len); i++){
				data[i] ^= toByte();
			}
			return 0;
		}


	}




	/**
	 * AES class
	 * Rijndael によるブロック単位の復号
	 */
	protected class AesContext_t{


		byte[] hash = new byte[20];
		byte[] enc_key = new byte[KEYBITS_MAX / 8];
		int enc_key_size;

		private static final String className = "AES";

		private static final int KEYBITS_MAX = 256;

		private static final int BLOCK_SIZE = 16;



		/**
		 * decrypt
		 * @param key 暗号化鍵
		 * @param keyLen 鍵の長さ(バイト)
		 * @param data 暗号化データ
		 * @param len データの長さ
		 * @return 復号化
		 * @throws NoSuchAlgorithmException NoSuchAlgorithmException
		 * @throws NoSuchPaddingException NoSuchPaddingException
		 * @throws InvalidKeyException InvalidKeyException
		 * @throws IllegalBlockSizeException IllegalBlockSizeException
		 * @throws BadPaddingException BadPaddingException
		 */
		protected byte[] decrypt(byte[] key, int keyLen, byte[] data, int len) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
			// 60 round-key words cover a 256-bit key: 4 × (14 rounds + 1) = 60.
			long[]		encryptKey = new long[60];
			byte[] out = new byte[BLOCK_SIZE];

			int Nr = 0;
			int i = 0;
			// keyLen is in bytes and is passed to the key setup in bits, e.g. 16 bytes gives 128.
			Nr = Rijndael.rijndaelSetupDecrypt(encryptKey, 0, key, keyLen * 8);

			// Data is decrypted in place, one 16-byte block at a time, with no chaining. If len is
			// not a multiple of 16, the last block runs past len: len 20 touches bytes 0 to 31.
			for (i = 0; i < len; i += BLOCK_SIZE){
				Rijndael.rijndaelDecrypt(encryptKey, 0, Nr, data, i, out, 0);
				Clib.memcpy(data, i, out, 0, BLOCK_SIZE);
			}
			return data;
		}
	}





	/**
	 * Encryption hedder
	 */
	protected class EncryptionHeader_t{
		int flags;								// FLAGS
		int sizeExtra;							// unused 32 bit type
		int AlgID;								// Algorithm ID
		int AlgIDHash;							// Algorithm ID hashing
		int KeySize;							// Key size
		int ProviderType;						// ProviderType 32 bit type
	}


	/**
	 * Encryption Verifier
	 */
	protected class EncryptionVerifier_t{
		int 	SaltSize;						// SALT size
		byte[] 	Salt = new byte[16];				// SALT array
		byte[] 	EncryptedVerifier = new byte[16];	// Value of encryption verifier
		int 	VerifierHashSize;				// Verifier hash size
		byte[] 	EncryptedVerifierHash;			// Value of encrypted verifier hash
	}



	//* バイト順を反転する
	private int leftMost(int b32){

		// Reverses byte order: 0x12345678 gives 0x78563412. w13 is masked after the shift because
		// >> copies the sign bit.
		int w10 = (b32 & 0x000000FF) << 24;
		int w11 = (b32 & 0x0000FF00) << 8;
		int w12 = (b32 & 0x00FF0000) >> 8;
		int w13 = (b32 >> 24) & 0xFF;

		return (w10 | w11 | w12 | w13);

	}


	// SHA-1 のラウンド t で使う論理関数
	private int roundFunction( int t, int B, int C, int D ){

		int b = 0;
		// Rounds 0-19 choose, 20-39 and 60-79 use parity, and 40-59 use majority. Any t of 60 or
		// more falls into the last branch.
		if(t < 20){
			b = (B & C) | ((~B) & D);
		}else if(t < 40){
			b = B ^ C ^ D ;
		}else if(t < 60){
			b = (B & C) | (B & D) | (C & D);
		}else{
			b = B ^ C ^ D;
		}
		return b;
	}



	// SHA-1 のラウンド定数
	private int roundConstant( int t ){
		int k = 0;

		if(t < 20){
			k = 0x5A827999;
		}else if(t < 40){
			k = 0x6ED9EBA1;
		}else if(t < 60){
			// This constant and the next exceed Integer.MAX_VALUE, so they are stored as negative
			// ints with the same bits.
			k = 0x8F1BBCDC;
		}else{
			k = 0xCA62C1D6;
		}
		return k;
	}

	
	

}
