package jp.co.fentero.javacat.Ltf;

class XORObfuscation_Method1 extends OffCrypto{

	//Structure declaration
	private class XORObfucscation1_t
	{
		int key;
	}

	byte []data = null;
	int  offset	= 0;
	int  dataLen = 0;
	XORObfucscation1_t 	xor = null;

	public XORObfuscation_Method1(byte []data){
		super(data);
		this.data = data;
		this.offset = 0;
		dataLen		= data.length;
		xor = new XORObfucscation1_t();
	}
	public XORObfuscation_Method1(byte []data, int offset, int dataLen){
		super(data, offset, dataLen);
		this.data = data;
		this.offset = offset;
		this.dataLen = dataLen;
		xor = new XORObfucscation1_t();
	}

	/*************************************************************************
	* Name : updateKey
	* Desc : 鍵の更新（この方式では未対応）
	* Return: 常に -8
	*************************************************************************/
	@Override public int updateKey(int product_code){
		return -8; 
	}

	/*************************************************************************
	* Name : analize
	* Desc : パスワードが正しいかどうか判定する
	* Arg  : password	パスワード
	*        dou_cnt		password's length 
	* Return: 一致すれば0、データ長が不正なら-3、不一致なら-8
	*************************************************************************/
	@Override public int analize(byte []password, int dou_cnt){
		int verifier;
		int verifier_arr[] = null;
		int pass 	= 0;
		int tmp1;

		if(dataLen != 4){
			return -3;
		}
		xor.key	 = Ole.get2byteNum(data, offset+0); //0-1byte
		verifier = Ole.get2byteNum(data, offset+2); //2-3byte

		verifier_arr = new int[dou_cnt+1];
		verifier_arr[0] = dou_cnt;
		for(int i=1; i<=dou_cnt; i++){
			verifier_arr[i] = (int)password[i-1];
		}

		for(int i=password.length; i>=0; i--){
			if((pass & (int)0x4000) == 0){
				tmp1 = 0;
			}
			else{
				tmp1 = 1;
			}
			pass = (((tmp1 ^ ((pass*2)&0xffff)) & 0xffff) ^ verifier_arr[i]) & 0xffff;
		}
		if(verifier == ((pass ^ 0xCE4B) & 0xffff)){
			return 0;
		}
		else{
			return -8;
		}
	}
}
