/*
 * Checks a document password against an ECMA-376 standard encryption header and prepares the AES
 * key used for its blocks. analize reads the version, EncryptionHeader and EncryptionVerifier from
 * data starting at offset. It hashes the salt and password with SHA-1, iterates that hash 50000
 * times into aes.hash, and calls updateKey(0) to fill aes.enc_key. It decrypts the verifier and
 * its hash and returns 0 only when the SHA-1 of the verifier matches the first 20 decrypted hash
 * bytes. updateKey reads aes.hash, so it gives a usable key only after analize has filled it.
 */
package jp.co.fentero.javacat.Ltf;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.fentero.javacat.Lbase.Clib;

// *****************************************************************************************
// *                                                                                       *
// * ECMA376 文章暗号の復号                                                                *
// *                                                                                       *
// *****************************************************************************************
class ECMA376DocumentEncryption extends OffCrypto
{
  /**
   * Whole buffer as given to the constructor; the header starts at offset, and analize may read
   * dataLen bytes from there.
   */
  byte[]    data;
  int       offset;
  int       dataLen;
  /**
   * Shared by analize and updateKey: analize sets hash and enc_key_size, and updateKey writes
   * enc_key from them.
   */
  AesContext_t aes;
  private static final String className = "ECMA376DocumentEncryption";

  /**
   * Parsed copy of the version fields, EncryptionHeader and EncryptionVerifier, built fresh for
   * each analize call.
   */
  private class ECMA376header_t
  {
    int      majVer=0;// 3/4
    int      minVer=0;// 2
    int      headerflags;
    int      headersize;
    EncryptionHeader_t   head=new EncryptionHeader_t();
    EncryptionVerifier_t veri=new EncryptionVerifier_t();
    // ---- constractor -----------------------------()
    private ECMA376header_t()
    {
    }
  }

  public ECMA376DocumentEncryption(byte[] data)
  {
    super(data);

    this.data = data;
    this.offset = 0;
    this.dataLen = this.data.length;

    aes=new AesContext_t();
  }
  /**
   * Every read in analize adds offset, so the header may sit anywhere inside a larger array.
   */
  public ECMA376DocumentEncryption(byte[] data, int offset, int dataLen)
  {
    super(data,offset,dataLen);
    this.data=data;
    this.offset=offset;
    this.dataLen=dataLen;
    aes=new AesContext_t();
  }

  @Override
  public int updateKey(int block)
  {
      byte[] blockArray;
      byte[] buf3D =new byte[20];
      byte[] buf36 =new byte[64];
      byte[] buf5C =new byte[64];
      byte[] hash36=new byte[20];
      byte[] hash5C=new byte[20];
      byte[] derivedKey=new byte[2*20];
      int i;
      int ret=0;
  
      if (aes==null) return -6;
  
      blockArray=new byte[24];
  
      // The first hash covers 24 bytes: the 20-byte password hash followed by the 4-byte block
      // number.
      Clib.memcpy(blockArray,  0, this.aes.hash,0,  20);
      i2barray(blockArray,20,block);         /* add block number */
      sha1Digest(blockArray,20+4, buf3D);  /* pass through SHA-1 */
      
      // The block hash is XORed into 64 bytes of 0x36 and, separately, 64 bytes of 0x5C, and each
      // buffer is hashed, giving 40 bytes of key material.
      Clib.memset(buf36,0,(byte)0x36,64);
      for (i=0;i<20;i++) buf36[i]^=buf3D[i];
      sha1Digest(buf36,buf36.length, hash36);
  
      Clib.memset(buf5C,0,(byte)0x5C,64);
      for (i=0;i<20;i++) buf5C[i]^=buf3D[i];
      sha1Digest(buf5C,buf5C.length, hash5C);
  
      Clib.memcpy(derivedKey,  0, hash36, 0, 20);
      Clib.memcpy(derivedKey, 20, hash5C, 0, 20);
      // Only the first enc_key_size bytes are kept: KeySize 128 takes 16 bytes, all from hash36,
      // while 256 takes 32 bytes, 20 from hash36 and 12 from hash5C.
      Clib.memcpy(this.aes.enc_key,0,derivedKey,0, this.aes.enc_key_size);
  
      return ret;
  }

  @Override
  public int analize(byte[] docpasswd,int dp_len)
  {
    int ret=0;
    ECMA376header_t ecma376header=new ECMA376header_t();
    int pos=0;
    int max=0;
    byte[] chunk2=new byte[24];
    // Receives the 20-byte SHA-1 of the decrypted verifier in step 4.
    byte[] salt=new byte[20];

    // -- header check ---------------------------------
    if (dataLen<4+4+4) return -6;
    // The first 12 bytes are a 2-byte major version, a 2-byte minor version, 4-byte flags and a
    // 4-byte header size.
    ecma376header.majVer=Ole.get2byteNum(data,offset+pos+0);
    ecma376header.minVer=Ole.get2byteNum(data,offset+pos+0+2);
    pos+=4;
    // Version 4.4 returns -8, the same code as a wrong password; only 3.2 and 4.2 pass the next
    // check.
    if ((ecma376header.majVer==4) && (ecma376header.minVer==4)) return -8;
    if ((ecma376header.majVer!=3 && ecma376header.majVer!=4) || ecma376header.minVer!=2) return -6;

    // -- get info -------------------------------------
    ecma376header.headerflags=Ole.get4byteNum(data,offset+pos);
    pos+=4;
    ecma376header.headersize=Ole.get4byteNum(data,offset+pos);
    pos+=4;

    // At least 24 bytes are required even when headersize is smaller, because the six 4-byte
    // fields below are always read; pos then skips the full headersize.
    if (dataLen<(pos+Math.max(24,ecma376header.headersize))) return -6;

    // --- Encryptionheader ------------------------
    ecma376header.head.flags=Ole.get4byteNum(data,offset+pos);
    ecma376header.head.sizeExtra=Ole.get4byteNum(data,offset+pos+4);
    ecma376header.head.AlgID=Ole.get4byteNum(data,offset+pos+8);
    ecma376header.head.AlgIDHash=Ole.get4byteNum(data,offset+pos+12);
    ecma376header.head.KeySize=Ole.get4byteNum(data,offset+pos+16);
    ecma376header.head.ProviderType=Ole.get4byteNum(data,offset+pos+20);
    pos+=ecma376header.headersize;

    if (ecma376header.head.sizeExtra!= 0) return -6;
// Only three algorithm-id and key-size pairs pass; any other pair, such as 0x660e with 256,
// returns -6.
ecma3761:
    {
      if (  ecma376header.head.AlgID   == 0x660e && ecma376header.head.KeySize == 128) break ecma3761;
      if (  ecma376header.head.AlgID   == 0x660f && ecma376header.head.KeySize == 192) break ecma3761;
      if (  ecma376header.head.AlgID   == 0x6610 && ecma376header.head.KeySize == 256) break ecma3761;
      return -6;
    }

    if (  ecma376header.head.AlgIDHash!=0x8004) return -6;

    // The verifier block is 40 bytes: SaltSize, a fixed 16-byte salt, the 16-byte encrypted
    // verifier and VerifierHashSize.
    if (pos+4+16+16+4>dataLen) return -6;
    // 2. get encryptionverifier -----------------------------------
    ecma376header.veri.SaltSize=Ole.get4byteNum(data,offset+pos);
    Clib.memcpy(ecma376header.veri.Salt,  0, data, offset+pos+4, 16);
    Clib.memcpy(ecma376header.veri.EncryptedVerifier,  0, data, offset+pos+4+16, 16);
    ecma376header.veri.VerifierHashSize=Ole.get4byteNum(data,offset+pos+4+16+16);
    pos+=4+16+16+4;
    // All 16 salt bytes are copied above, but only the first SaltSize of them (0 to 16) are hashed
    // with the password.
    if (ecma376header.veri.SaltSize<0 || ecma376header.veri.SaltSize>16) return -6;

    // 32 encrypted hash bytes follow; only their first 20 are compared at the end.
    if (pos+32>dataLen) return -6;
    ecma376header.veri.EncryptedVerifierHash=new byte[32];
    Clib.memcpy(ecma376header.veri.EncryptedVerifierHash,  0, data, offset+pos, 32);

    // 3. Generate encryption key ----------------------------------
    byte[] pwd;

    try
    {
    	// Salt bytes come first, then dp_len password bytes exactly as the caller encoded them.
    	pwd = new byte[ecma376header.veri.SaltSize + dp_len];
    }
    catch (OutOfMemoryError e)
    {
    	return -2;
    }

    Clib.memcpy(pwd,0,      ecma376header.veri.Salt, 0, ecma376header.veri.SaltSize);
    Clib.memcpy(pwd,        ecma376header.veri.SaltSize, docpasswd, 0, dp_len);
    sha1Digest(pwd, pwd.length,  aes.hash);
    // Each of the 50000 rounds hashes a 4-byte counter j followed by the previous 20-byte hash, so
    // round 0 hashes the bytes of 0 plus the salted password hash.
    for (int j = 0; j < 50000; j++)
    {
        i2barray(chunk2,0,j);
        Clib.memcpy(chunk2,4,  aes.hash,0,  20);
        sha1Digest(chunk2,24, aes.hash);
    }

    // KeySize is in bits: 128, 192 or 256 give 16, 24 or 32 key bytes.
    aes.enc_key_size = ecma376header.head.KeySize / 8;

    ret=updateKey(0);
    // 4. Decrypt the EncryptedVerifier and EncryptedVerifierHash ----
    try
    {
    	// The 16-byte verifier is one AES block; its SHA-1 goes into salt.
    	ecma376header.veri.EncryptedVerifier = aes.decrypt( aes.enc_key, aes.enc_key_size,
			ecma376header.veri.EncryptedVerifier, ecma376header.veri.EncryptedVerifier.length);
    	max = ecma376header.veri.EncryptedVerifier.length;
    	sha1Digest( ecma376header.veri.EncryptedVerifier, max, salt);

    	ecma376header.veri.EncryptedVerifierHash = aes.decrypt(aes.enc_key, aes.enc_key_size,
			ecma376header.veri.EncryptedVerifierHash, ecma376header.veri.EncryptedVerifierHash.length);
    }
    catch (InvalidKeyException ike)
    {
        // Bad key, block size or padding count as malformed input (-6); a missing algorithm or
        // padding scheme returns -4.
        return -6;
    }
    catch (NoSuchAlgorithmException nsae)
    {
    	return -4;
    }
    catch (NoSuchPaddingException nspe)
    {
    	return -4;
    }
    catch (IllegalBlockSizeException ibse)
    {
    	return -6;
    }
    catch (BadPaddingException bpe)
    {
        return -6;
    }
    /* Check if the key is correct */
    ret=Clib.memcmp( ecma376header.veri.EncryptedVerifierHash,0, salt,0,20);
    if (  ret!= 0)
    {
      return -8;
    }

    ret= 0;

    return ret;
  }
}
