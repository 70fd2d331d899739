/*
 * Checks a password against a CryptoAPI RC4 encryption header held in data, then decrypts data
 * with the key it derived. analize(pass, passLen) validates the version and header fields, reads
 * the salt and encrypted verifier, and sets ctx.hash to the SHA-1 of salt plus password.
 * updateKey(0) then turns that hash into the RC4 key. It returns 0 on a match, -8 on a wrong
 * password, -6 on a malformed or unsupported header and -2 when memory runs out. updateKey and the
 * no-argument analize read the state that call leaves in ctx, so the password check must run
 * first.
 */
package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Lbase.Clib;

/*
 * CryptoAPI RC4 暗号化のパスワード検証と復号
 */
class RC4CryptoAPIEncryption extends OffCrypto {

	byte data[] = null;
	int offset = 0;
	int dataLen = 0;

	/**
	 * Shared by both analize methods and updateKey: hash holds the password hash, hash_in_use the
	 * key length in bytes and enc_key the current key.
	 */
	ArcfourContext_t ctx = null;

	private final static String className = "RC4CryptoAPIEncryption";

	private class RC4CryptoAPIHeader_t {
		int majVer  = 0;
		int minVer  = 0;

		int headerflag = 0x0;
		int headersize = 0x0;
		EncryptionHeader_t h = new EncryptionHeader_t();
		EncryptionVerifier_t v = new EncryptionVerifier_t();

	};


	/**
	 * Leaves data unset with dataLen 0, so data_set must be called first; otherwise analize(pass,
	 * passLen) stops at the length check with -6.
	 */
	public RC4CryptoAPIEncryption() {
		data = null;
		offset = 0;
		dataLen = 0;

		ctx = new ArcfourContext_t();
	}

	public RC4CryptoAPIEncryption(byte data[]) {
		super(data);

		this.data = data;
		offset = 0;
		dataLen = this.data.length;

		ctx = new ArcfourContext_t();
	}

	public RC4CryptoAPIEncryption(byte data[], int offset, int dataLen) {
		super(data, offset, dataLen);

		this.data    = data;
		this.offset  = offset;
		this.dataLen = dataLen;

		ctx = new ArcfourContext_t();
	}

	/**
	 * Always returns 0; ctx is kept, so a later analize() still uses the key derived by the
	 * earlier password check.
	 */
	public int data_set(byte data[], int offset, int dataLen) {
		this.data    = data;
		this.offset  = offset;
		this.dataLen = dataLen;

		return 0;

	}

	@Override
	public int updateKey( int blockNum ) {

		// bp is the 20-byte password hash followed by 4 bytes of block number; digest receives its
		// 20-byte SHA-1.
		byte[] bp = new byte[24];
		byte[] digest = new byte[20];

		if(ctx == null) {
			return -6;
		}

		Clib.memcpy(bp, 0, ctx.hash, 0, 20);
		super.i2barray(bp, 20, blockNum);
		this.sha1Digest(bp, 24, digest);

		// The key buffer is cleared first because only hash_in_use bytes are copied: with a 40-bit
		// key, 5 digest bytes land in enc_key and the other 11 stay zero.
		Clib.memset(ctx.enc_key, 0, (byte)0, 0x10);

		Clib.memcpy(ctx.enc_key, 0, digest, 0, ctx.hash_in_use);

		return 0;

	}


	@Override
	public int analize( byte pass[], int passLen ) {
		int result = 0;
		int offsetLocal = 0;

		final RC4CryptoAPIHeader_t header = new RC4CryptoAPIHeader_t();

		byte sbuf[] = null;
		byte digest[] = new byte[24];

		// 12 bytes cover the two version words, the flags and the header size read below.
		if(this.dataLen < 12) {
			return -6;
		}

		header.majVer = Ole.get2byteNum(this.data, this.offset + 0);
		header.minVer = Ole.get2byteNum(this.data, this.offset + 2);
		offsetLocal += 4;

		if(
				(
						header.majVer != 2 &&
						header.majVer != 3 &&
						header.majVer != 4
				) ||
				header.minVer != 2

		) {
			return -6;		//サポートしてないよ
		}

		header.headerflag = Ole.get4byteNum(this.data, this.offset + offsetLocal);	//確認はしていない
		offsetLocal += 4;

		header.headersize = Ole.get4byteNum(this.data, this.offset +  offsetLocal);	//確認はしていない
		offsetLocal += 4;

		// headersize counts the encryption header that follows, so it must fit in the data before
		// the verifier is located past it.
		if(this.dataLen < (offsetLocal + header.headersize)) {
			return -6;		//不正
		}

		// The six 4-byte header fields read next need 24 bytes.
		if(this.dataLen < (offsetLocal + 24)) {
			return -6;
		}

		header.h.flags = Ole.get4byteNum(this.data, this.offset + offsetLocal + 0);
		header.h.sizeExtra = Ole.get4byteNum(this.data, this.offset + offsetLocal + 4);
		header.h.AlgID = Ole.get4byteNum(this.data, this.offset + offsetLocal + 8);
		header.h.AlgIDHash = Ole.get4byteNum(this.data, this.offset + offsetLocal + 12);
		header.h.KeySize = Ole.get4byteNum(this.data, this.offset + offsetLocal + 16);
		header.h.ProviderType = Ole.get4byteNum(this.data, this.offset + offsetLocal + 20);

		/* skip Key Verifyerへジャンプ */
		offsetLocal += header.headersize;

		// Only RC4 with SHA-1 and no extra data is accepted, with KeySize either 0 or in the range
		// 40 to 128 bits.
		if(
				header.h.sizeExtra != 0x0 ||
				header.h.AlgID != 0x6801 ||						/* CALG_RC4 */
				header.h.AlgIDHash != 0x8004 ||					/* CALG_SHA1 */
				(
					header.h.KeySize != 0x0 &&
					(header.h.KeySize < 40 || header.h.KeySize > 128)
				)
		) {
			return -6;
		}

		// A zero key size means 40 bits, which gives a 5-byte key below.
		if(header.h.KeySize == 0x0) {
			header.h.KeySize = 40;
		}

		{
			// The verifier's fixed part is 40 bytes: salt size (4), salt (16), encrypted verifier
			// (16) and verifier hash size (4).
			if(this.dataLen < (offsetLocal + 40)) {
				return -6;
			}

			header.v.SaltSize = Ole.get4byteNum(this.data, this.offset + offsetLocal);
			if(header.v.SaltSize != 16) {
				return -6;
			}

			Clib.memcpy(header.v.Salt,
					0,
					this.data,
					(this.offset + offsetLocal + 4),
					16);
			Clib.memcpy(header.v.EncryptedVerifier,
					0,
					this.data,
					(this.offset + offsetLocal + 20),
					16);
			header.v.VerifierHashSize = Ole.get4byteNum(this.data, this.offset + offsetLocal + 36);
			if(header.v.VerifierHashSize != 20) {
				return -6;
			}
			offsetLocal += 40;

			// The 20-byte encrypted verifier hash follows the fixed part.
			if(this.dataLen < (offsetLocal + header.v.VerifierHashSize)) {
				return -6;
			}

		}

		try {
			header.v.EncryptedVerifierHash = new byte[header.v.VerifierHashSize];
			Clib.memcpy(header.v.EncryptedVerifierHash,
					0,
					this.data,
					(this.offset + offsetLocal),
					header.v.VerifierHashSize);

			// sbuf is the salt followed by passLen bytes of pass, e.g. 16 + 10 = 26 bytes for a
			// 10-byte password.
			sbuf = new byte[header.v.SaltSize + passLen];
			Clib.memcpy(sbuf, 0x0, header.v.Salt, 0, header.v.SaltSize);
			Clib.memcpy(sbuf, header.v.SaltSize, pass, 0, passLen);

		} catch(OutOfMemoryError e) {
			return -2;
		}



		this.sha1Digest(sbuf, header.v.SaltSize + passLen, ctx.hash);
		// Key length in bytes from the bit size, e.g. 128 gives 16 and 40 gives 5; updateKey
		// copies this many digest bytes.
		ctx.hash_in_use = header.h.KeySize / 8;
		this.updateKey(0);


		// init follows updateKey so the cipher starts from the new key; both verifier buffers then
		// go through the same context in this order.
		this.ctx.init();

		this.ctx.decrypt(header.v.EncryptedVerifier);
		this.ctx.decrypt(header.v.EncryptedVerifierHash);

		// The password is right when the SHA-1 of the decrypted 16-byte verifier equals the
		// decrypted 20-byte verifier hash.
		this.sha1Digest(header.v.EncryptedVerifier, 16, digest);
		if(0 == Clib.memcmp(digest, 0x0, header.v.EncryptedVerifierHash, 0x0, header.v.VerifierHashSize)) {
			result =  0x0;
		} else {
			result = -8;
		}

		return result;
	}

	/**
	 * Decrypts the held data range from a fresh init with the key that analize(pass, passLen) last
	 * set; returns 0 in every case.
	 */
	public int analize() {
		int result = 0;

		this.ctx.init();
		this.ctx.decrypt(this.data, this.offset, this.dataLen);

		return result;

	}
}
