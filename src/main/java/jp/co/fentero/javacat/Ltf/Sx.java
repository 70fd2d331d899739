package jp.co.fentero.javacat.Ltf;

import jp.co.fentero.javacat.Dtf.Mp;
import jp.co.fentero.javacat.Include.Sxtab;
import jp.co.fentero.javacat.Include2.InterSx;

/**
 * 文字列のテーブル処理用及び統計基本処理
 * JavaCAT TAT用
 *
 */
public class Sx extends Sxl implements InterSx {
	private Sxtab[] sxp;				//テーブルのポインタ配列
	private int iSxp;					//配列カウンタ
	private char msg[];				//作業用のテンポラリー領域
	private String className = "Sx";		//クラス名

	/**
	 * 初期化
	 * @param mp メモリーアロケーター
	 */
	public Sx(Mp mp){
		super(mp);
		// Fourteen tables, one per code and byte phase: 0 ASCII, 1 SJIS kana, 2 EUC kana, 3-4 UCS,
		// 5-6 UCSR, 7-8 EUC, 9-10 SJIS, 11-13 UTF8. The extra entries start one or two bytes
		// later. Every loop in this class assumes exactly 14.
		sxp = new Sxtab[14];	//テーブルポインタ配列を14個分確保
		iSxp = 0;
		msg = new char[1000];	//作業用テンポラリー
	}

	/**
	 * 処理呼び出し
	 * 対象となるイメージのバイトデータを指定して
	 * 内部で利用する文字列を取り出す
	 *
	 * @param p イメージのバイトデータ
	 * @param o イメージのオフセット
	 * @param size 処理対象サイズ
	 * @param c ストラテジー指定
	 * 				0 従来のアクセスポイントを見ない処理
	 * 				1 従来のアクセスポイントを見る処理
	 * 				2 アクセスポイントを見る処理（ASCII、SJIS、UCSのみ）
	 * 				3 EUCのみの処理
	 * 				4 SJISのみの処理
	 * 				5 UTF8のみの処理
	 * 				6 UCSのみの処理
	 * 				7 UCSRのみの処理
	 * @return 0 正常、-4 ストラテジー指定不正
	 *
	 */
	public int proc(byte[] p,int o,int size,int c){

		int offset;			//オフセット
		int len;			//切り出しサイズ
		int len_bk = 0;

		setSp(p);
		setDp(p.length);	//ターゲット長をセット

		// Tables are rebuilt once per call. Between chunks only tabInit2 runs, so a resume
		// position carried past a chunk boundary survives.
		tabInit();			//テーブルの初期化

		//4Kb単位での処理
		for( offset=0 ;offset < size; offset += len ){

			// Chunks are at most 4096 bytes, and len_bk adds up to 256 bytes from the next chunk
			// so that a sequence crossing the boundary can still be read. For size 5000, the chunk
			// at 0 has len 4096 and len_bk 256, and the chunk at 4096 has len 904 and len_bk 0.
			len = Math.min(4096, size-offset);
			len_bk = Math.min(256, size - offset - len);

			//Zeroエリアは除外
			if( isZero(p,o+offset,len) != 0 ){
				//データを全てSxtabテーブルにロードする
				//ストラテジーが指定された場合は指定の方法による
				switch(c){
				case 0: strateOriginal(o+offset,len, len_bk,p); break;
				case 1: stratePlusAccess(o+offset,len, len_bk,p); break;
				case 2: strateAccessLowNoise(o+offset,len, len_bk,p); break;
				case 3: case 4: case 5: case 6: case 7: strateMonoKanji(o+offset,len, len_bk,c,p); break;
				// An invalid strategy is reported only on reaching the first non-zero chunk,
				// before anything is loaded. If size is 0 or every chunk is zero, 0 is returned
				// whatever c is.
				default:
					 return -4;	//ストラテジー指定不正
				}
			}
		}
		return 0;
	}

	/**
	 * 従来の漢字コード処理
	 *
	 * @param offset オフセット
	 * @param len 処理対象サイズ
	 * @param len_bk マルチバイトチェック用後ろ
	 * @param p 対処イメージ
	 * @return 0
	 *
	 */
	public int strateOriginal(int offset,int len,int len_bk, byte[] p){

		// The steps must stay in this order. Buffers are cleared before loading, and short entries
		// are removed before counting so that the start, end and count describe what remains.
		// tabEnd runs last to rebase positions for the next chunk.
		int t = 0;
		int e = len+len_bk;	//実質的な処理範囲

		//テーブルを初期化
		tabInit2();

		//各漢字コード別のテーブルにデータをセット
		makeData(offset,len, len_bk);

		//テーブルから短い要素を削除
		delData(iSxp,e );

		//基本統計
		//要素の有無及び要素数を調べる
		makeStat(iSxp,e );

		//要素を抜き出す
		//１回のループであらゆる漢字を比較させる
		while(t < len){
			// Strings may start only in [0, len), but they may run on into the lookahead up to
			// len+len_bk.
			outTable0(t,len+len_bk,iSxp,p);

			t++;
		}

		//基本統計等の処理終了
		tabEnd(iSxp,len);

		return 0;
	}

	/**
	 * ユニコード変換処理
	 *
	 * @param offset オフセット
	 * @param len 処理対象サイズ
	 * @param len_bk マルチバイトチェック用後ろ
	 * @param p 対処イメージ
	 * @return 0
	 *
	 */
	public int stratePlusAccess(int offset,int len,int len_bk,byte[] p){

		int t = 0;
		// These are the same steps as strateOriginal; only the conversion per position differs.
		int e = len + len_bk;	//実質的な処理範囲

		//テーブルを初期化
		tabInit2();

		//各漢字コード別のテーブルにデータをセット
		makeData(offset,len, len_bk);

		//テーブルから短い要素を削除
		delData(iSxp,e );

		//基本統計
		//要素の有無及び要素数を調べる
		makeStat(iSxp,e);

		//１回のループであらゆる漢字を比較させる
		while(t < len){
			outTable1(t,len+len_bk,iSxp,p);

			t++;
		}

		tabEnd(iSxp,len);

		return 0;
	}
	/**
	 * アクセスポイント専用処理
	 *
	 * @param offset オフセット
	 * @param len 処理対象サイズ
	 * @param len_bk マルチバイトチェック用後ろ
	 * @param p 対処イメージ
	 * @return 0
	 *
	 */
	public int strateAccessLowNoise(int offset,int len,int len_bk, byte[] p){

		int t = 0;
		int e = len+len_bk;	//実質的な処理範囲

		//テーブルを初期化
		tabInit2();

		//各漢字コード別のテーブルにデータをセット
		makeData(offset,len, len_bk);

		//テーブルから短い要素を削除
		delData(iSxp,e);

		//基本統計
		//要素の有無及び要素数を調べる
		makeStat(iSxp,e);

		while(t < len){
			outTable2(t,len+len_bk,iSxp,p);

			t++;
		}

		tabEnd(iSxp,len);

		return 0;
	}

	/**
	 * 指定された1種類の漢字コードのみの処理
	 *
	 * @param offset オフセット
	 * @param len 処理対象サイズ
	 * @param len_bk マルチバイトチェック用後ろ
	 * @param strategy ストラテジー指定(3～7)
	 * @param p 対処イメージ
	 * @return 0
	 *
	 */
	public int strateMonoKanji(int offset,int len,int len_bk,int strategy, byte[] p){

		int t = 0;
		int e = len+len_bk;	//実質的な処理範囲

		//テーブルを初期化
		tabInit2();

		//各漢字コード別のテーブルにデータをセット
		makeData(offset,len, len_bk);

		//テーブルから短い要素を削除
		delData(iSxp,e);

		//基本統計
		//要素の有無及び要素数を調べる
		makeStat(iSxp,e);

		while(t < len){
			outTableMono(t,len+len_bk,strategy,iSxp,p);

			t++;
		}

		tabEnd(iSxp,len);

		return 0;
	}
	/**
	 * テーブルの初期化
	 *
	 */
	public void tabInit(){

		int i = 0;

		while(i < 14){
			tabInitSub(i++);
		}
	}
	/**
	 * テーブルの初期化
	 * 処理エントリーを保持している場合、オフセットを変える必要があるので
	 * それ以外の変数を初期化する
	 */
	public void tabInit2(){

		int i = 0;

		while(i < 14){

			//初期化
			if(sxp[i].getSxCurpos() <= 0){
				// A positive Curpos is a carry-over from the previous chunk, already rebased by
				// tabEnd, and is kept. Zero or below means no pending string, and it becomes -1.
				sxp[i].setSxCurpos(-1);
			}

			// 4352 is 4096 + 256, one full chunk plus its lookahead.
			byte[] a = new byte[4352] ;
			for(int j=0; j < a.length ;j=j+1){
				a[j] = 0;
			}

			sxp[i].setSxBuf(a);	//バッファ初期設定(最大4096+256個の要素）
			sxp[i].setSxN(0);	//要素の数
			sxp[i].setSxPosSt(-1);	//要素の始まり
			// makeStat sets the real start and end. With no entries they stay -1 and 4352.
			sxp[i].setSxPosEnd(4352);	//一文字・三バイトなため、範囲は4096+256まで

			i++;
		}
	}

	/**
	 * テーブルの初期化下請
	 * @param i 初期化するテーブルのindex
	 */
	public void tabInitSub(int i){

		if(i < sxp.length){
			sxp[i] = new Sxtab(0);

			sxp[i].setSxCurpos(-1);
			sxp[i].setSxPosSt(-1);
			sxp[i].setSxPosEnd(4352);

		}
	}

	/**
	 * 基本統計後の処理
	 * @param a 開始テーブルindex
	 * @param len 処理済みの長さ
	 */
	public void tabEnd(int a,int len){

		int i = 0;

		// iSxp is always 0 here, so all 14 tables are rebased.
		while(i < 14 && a < sxp.length){

			// A string ending at 4100 in a 4096-byte chunk leaves Curpos at 4100, which becomes 4,
			// so the next chunk skips its first 4 bytes on this table. A value of -1 stays
			// negative.
			sxp[a].setSxCurpos(sxp[a].getSxCurpos() - len);	//カレントのオフセットを繰り下げる


			i++;
			a++;
		}
	}

	/**
	 * 統計データ抽出
	 *
	 * @param offset オフセット
	 * @param len 処理対象サイズ
	 * @param len_bk マルチバイトチェック用後ろ
	 */
	public void makeData(int offset,int len,int len_bk){

		int i = 0, j = 0;	//カウンタ
		int e = len + len_bk;	//実質的な処理範囲

		while( i < 14 ){

			// The make methods fill the dp field, so dp is pointed at this table's buffer first
			// and stored back afterwards.
			dp = sxp[i].getSxBuf();

			switch(i){
			//アスキー
			case 0:
				j = makeAscii(offset,0,e);
				break;
			//シフトJISカナ
			case 1:
				j = makeSkana(offset,0,e);
				break;
			//EUCカナ
			case 2:
				j = makeEkana(offset,0,e);
				break;
			//UCS
			case 3:
				j = makeUcs(offset + 0,0,e-0);
				break;
			// Phase 1 starts one byte later and shortens the range by one, so it still ends at
			// offset+e.
			case 4:
				j = makeUcs(offset + 1,1,e-1);
				break;
			//UCSR
			case 5:
				j = makeUcsr(offset + 0,0,e-0);
				break;
			case 6:
				j = makeUcsr(offset + 1,1,e-1);
				break;
			//EUC
			case 7:
				j = makeEuc(offset,0,e);
				break;
			case 8:
				j = makeEuc(offset + 1,1,e-1);
				break;
			//シフトJIS
			case 9:
				j = makeSjis(offset + 0,0,e-0);
				break;
			case 10:
				j = makeSjis(offset + 1,1,e-1);
				break;
			//UTF8
			case 11:
				j = makeUtf8(offset + 0,0,e-0);
				break;
			case 12:
				j = makeUtf8(offset + 1,1,e-1);
				break;
			case 13:
				j = makeUtf8(offset + 2,2,e-2);
				break;
			}

			sxp[i].setSxBuf(dp);
			sxp[i].setSxN(j);	//要素の数を保持

			i++;
		}
	}

	/**
	 * 統計データから削除
	 * @param base テーブルindex
	 * @param end 処理終了エントリーアドレス
	 */
	public void delData(int base,int end){

		int i = 0;

		while(i < 14){
			// Tables with no entries are left as they are.
			if(sxp[i].getSxN() != 0){
				dp = sxp[i].getSxBuf();
				switch(i){
					//アスキー、シフトJISカナ
					case 0:
					case 1:
						// The thresholds passed are 2 for the single-byte tables, 3 for the
						// two-byte and UCS tables, and 5 for UTF8.
						delLessThanN(0,end,2);
						break;
					//2バイト漢字
					case 2:
					case 7:
					case 8:
					case 9:
					case 10:
						delLessThanN(0,end,3);
						break;
					//UCS
					case 3:
						delUcsLessThanN(0,end - 0,3);
						break;
					case 4:
						// Phase-1 UCS tables start at index 1 and end one byte earlier, matching
						// makeData.
						delUcsLessThanN(1,end - 1,3);
						break;
					//UCSR
					case 5:
						delUcsLessThanN(0,end - 0,3);
						break;
					case 6:
						delUcsLessThanN(1,end - 1,3);
						break;
					//UTF8
					case 11:
					case 12:
					case 13:
						delUtfLessThanN(0,end,5);
						break;
				}

				sxp[i].setSxBuf(dp);
			}

			i++;
		}
	}

	/**
	 * 固定サイズエントリーの先頭アドレス、終端アドレス、及びエントリー数を調べる
	 *
	 * @param base テーブルindex
	 * @param end 処理終了エントリーアドレス
	 */
	public void makeStat(int base ,int end){

		int i = 0, j = 0;
		StringBuffer msgb = new StringBuffer();

		while(i < 14){

			//サーチ用にエントリー数をクリア
			sxp[i].setSxN(0);

			//ループ条件設定
			byte[] a = sxp[i].getSxBuf();

			msgb.delete(0, msgb.length());		//清浄化

			// Every non-zero byte in [0, end) is counted. PosSt ends as the first such index
			// because tabInit2 reset it to -1, and PosEnd ends as the last one.
			for(j = 0;j < end;j=j+1){
				if(a[j] != 0){
					//エントリー位置を記録
					msgb.append(j);
					msgb.append(' ');

					//エントリー数
					sxp[i].setSxN(sxp[i].getSxN() + 1);

					//先頭アドレスの格納
					if(sxp[i].getSxPosSt() < 0){
						sxp[i].setSxPosSt(j);
					}

					//終端アドレス格納
					sxp[i].setSxPosEnd(j);
				}
			}

			i++;
		}
	}

	/**
	 * 各漢字コードテーブルのユニコード変換処理
	 * @param index テーブル内の位置
	 * @param end 処理範囲
	 * @param tabindex テーブルindex
	 * @param p 対処イメージ
	 */
	public int outTable0(int index,int end,int tabindex,byte[] p){

		int t = 0;
		int len = 0;		//文字列長

		while(t < 14){
			len = 0;
			//ループ条件設定
			if(sxp[t].getSxN() > 0){
			// A table is tried only when it has entries and index is at or past its resume
			// position and within its first and last entry.
			if(sxp[t].getSxCurpos() <= index ){
			if(sxp[t].getSxPosSt() <= index ){
			if(sxp[t].getSxPosEnd() > index ){
				//値あり
				byte[] a = sxp[t].getSxBuf();

				// Only a non-zero marker at index starts a string.
				if(makeIntFromByteSp(a[index]) > 0){

					dp = sxp[t].getSxBuf();

					switch(t){
					case 0:	//アスキー
						len = strlen(sxp[t].getSxBufLoc() + index,end-index);
						if(len > 0){
							jis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
						}
						break;
					case 1:	//シフトJisマルチ
					case 9:
					case 10:
						len = strlen(sxp[t].getSxBufLoc() + index,end-index);
						if(len > 0){
							sjis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
						}
						break;

					case 2:	//Eucマルチ
					case 7:
					case 8:
						len = strlen(sxp[t].getSxBufLoc() + index,end-index);
						if(len > 0){
							euc2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
						}
						break;

					case 3:	//UCS
					case 4:
					case 5:	//UCSR
					case 6:
						len = ucslen(sxp[t].getSxBufLoc()+index,end-index);
						if(len > 0){
							ucs2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
						}
						break;
					case 11:	//utf8のucs変換
					case 12:
					case 13:
						len = strlen3(sxp[t].getSxBufLoc()+index,end-index);
						if(len > 0){
							utf82ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc() + index,len);
						}
						break;
					}

					//文字列が有効だった場合
					if(len > 0){
						// One separator is written per converted string. Curpos then moves past
						// the string so that its tail is not converted again: a 6-byte string at
						// 10 blocks indices 11 to 15 on this table.
						sxMp.mp_set(10);		//センチネル

						//次のスタートポイントを決める
						sxp[t].setSxCurpos(index+len);
					}
				}
			}
			}
			}
			}
			//次のテーブルへ
			t++;
			tabindex++;
		}
		return 0;
	}


	/**
	 * ユニコード変換処理
	 * アスキー及びUCSの場合は、アクセスポイント長を調べて残りも変換する
	 * @param index テーブル内の位置
	 * @param end 処理範囲
	 * @param tabindex テーブルindex
	 * @param p 対処イメージ
	 */
	public int outTable1(int index,int end,int tabindex,byte[] p){

		int t = 0;
		int len = 0;	//文字列長
		int i = 0;

		while(t < 14){
			len = 0;
			//ループ条件設定
			if(sxp[t].getSxN() > 0){
				if(sxp[t].getSxCurpos() <= index ){
					if(sxp[t].getSxPosSt() <= index ){
						if(sxp[t].getSxPosEnd() > index ){
							//値あり
							byte[] a = sxp[t].getSxBuf();

							if(makeIntFromByteSp(a[index]) > 0){

								dp = sxp[t].getSxBuf();

								switch(t){
								case 0:	//アスキー
									len = strlen(sxp[t].getSxBufLoc() + index,end-index);

									if(len > 0){
										jis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);

										//アクセスポイント長を取得
										i = accesslen(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,end,0);

										//変換済み部分より長い場合は残りを変換
										if(len < i ){
											// If the access length i is longer than what was
											// converted, the remaining i - len bytes after the
											// string are converted too. Curpos still advances only
											// by len. ASCII passes mode 0 here and UCS passes 1.
											access2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index+len,i -len,0);
										}
									}
									break;
								case 1:	//シフトJisマルチ
								case 9:
								case 10:
									len = strlen(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										sjis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
									}
									break;

								case 2:	//Eucマルチ
								case 7:
								case 8:
									len = strlen(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										euc2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
									}
									break;

								case 3:	//UCS
								case 4:
								case 5:	//UCSR
								case 6:
									len = ucslen(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										ucs2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);

										//アクセスポイント長を取得
										i = accesslen(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,end-index,1);

										//変換済み部分より長い場合は残りを変換
										if(len < i){
											access2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index +len,i -len,1);
										}
									}
									break;

								case 11:	//utf8のucs変換
								case 12:
								case 13:
									len = strlen3(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										utf82ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
									}
									break;
								}

								//文字列が有効だった場合
								if(len > 0){
									sxMp.mp_set(10);		//センチネル

									//次のスタートポイントを決める
									sxp[t].setSxCurpos(index+len);
								}
							}
						}
					}
				}
			}
			//次のテーブルへ
			t++;
			tabindex++;
		}
		return 0;
	}

	/**
	 * アクセスポイントを見るユニコード変換処理
	 * アスキー、シフトJIS、UCSのみ処理する
	 * @param index テーブル内の位置
	 * @param end 処理範囲
	 * @param tabindex テーブルindex
	 * @param p 対処イメージ
	 */
	public int outTable2(int index,int end,int tabindex,byte[] p){

		int t = 0;
		int len = 0;							//文字列長
		int i = 0;

		while(t < 14){
			len = 0;
			//ループ条件設定
			if(sxp[t].getSxN() > 0){
				if(sxp[t].getSxCurpos() <= index ){
					if(sxp[t].getSxPosSt() <= index ){
						if(sxp[t].getSxPosEnd() > index ){
							//値あり
							byte[] a = sxp[t].getSxBuf();

							if(makeIntFromByteSp(a[index]) > 0){

								dp = sxp[t].getSxBuf();

								switch(t){
								case 0:	//アスキー
									len = strlen(sxp[t].getSxBufLoc()+index,end-index);

									if(len > 0){
										jis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);

										//アクセスポイント長を取得
										i = accesslen(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,end,1);

										//変換済み部分より長い場合は残りを変換
										if(len < i ){
											access2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index+len,i -len,1);
										}
									}
									break;
								case 1:	//シフトJisマルチ
								case 9:
								case 10:
									len = strlen(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										sjis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
									}
									break;

								// EUC, UCSR and UTF8 leave len at 0, so nothing is written and
								// their resume position never moves.
								case 2:	//Eucマルチは処理しない
								case 7:
								case 8:

									break;

								case 3:	//UCS
								case 4:
									len = ucslen(sxp[t].getSxBufLoc()+index,end-index);
									if(len > 0){
										ucs2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);

										//アクセスポイント長を取得
										i = accesslen(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,end-index,1);

										//変換済み部分より長い場合は残りを変換
										if(len < i){
											access2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index +len,i -len,1);
										}
									}
									break;
								case 5:	//UCSRは処理しない

									break;
								case 6:
									break;

								case 11:	//utf8は処理しない
								case 12:
								case 13:

									break;
								}

								//文字列が有効だった場合
								if(len > 0){
									sxMp.mp_set(10);		//センチネル

									//次のスタートポイントを決める
									sxp[t].setSxCurpos(index+len);
								}
							}
						}
					}
				}
			}
			//次のテーブルへ
			t++;
			tabindex++;
		}

		return 0;
	}


	/**
	 * １種類の漢字コードチェック
	 * アスキーは常に処理し、それ以外は指定された漢字コードのみ処理する
	 * @param index テーブル内の位置
	 * @param end サーチの終端
	 * @param kanji_set 3:EUC 4:SJIS 5:UTF8 6:UCS 7:UCSR
	 * @param tabindex アドレステーブルindex
	 * @param p 対処イメージ
	 */
	public int outTableMono(int index,int end,int kanji_set,int tabindex,byte[] p){

		int t = 0;
		int len = 0;		//文字列長

		while(t < 14){
			len = 0;
			//ループ条件設定
			if(sxp[t].getSxN() > 0){
			if(sxp[t].getSxCurpos() <= index ){
			if(sxp[t].getSxPosSt() <= index ){
			if(sxp[t].getSxPosEnd() > index ){
				//値あり
				byte[] a = sxp[t].getSxBuf();

				if(makeIntFromByteSp(a[index]) > 0){

					dp = sxp[t].getSxBuf();

					// ASCII is always converted. Other tables are converted only when kanji_set
					// names their code; otherwise len stays 0.
					switch(t){
					case 0:	//アスキー
						len = strlen(sxp[t].getSxBufLoc()+index,end-index);
						if(len > 0){
							jis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
						}
						break;
					case 1:	//シフトJisマルチ
					case 9:
					case 10:
						if(kanji_set == 4){
							len = strlen(sxp[t].getSxBufLoc()+index,end-index);
							if(len > 0){
								sjis2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
							}
						}
						break;
					case 2:	//Eucマルチ
					case 7:
					case 8:
						if(kanji_set == 3){
							len = strlen(sxp[t].getSxBufLoc()+index,end-index);
							if(len > 0){
								euc2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
							}
						}
						break;
					case 3:	//UCS
					case 4:
						if(kanji_set == 6){
							len = ucslen(sxp[t].getSxBufLoc()+index,end);
							if(len > 0){
								ucs2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
							}
						}
						break;
					// UCSR goes through the same ucslen and ucs2ucs as UCS.
					case 5:	//UCSR
					case 6:
						if(kanji_set == 7){
							len = ucslen(sxp[t].getSxBufLoc()+index,end);
							if(len > 0){
								ucs2ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
							}
						}
						break;
					case 11:	//utf8のucs変換
					case 12:
					case 13:
						if(kanji_set == 5){
							len = strlen3(sxp[t].getSxBufLoc()+index,end-index);
							if(len > 0){
								utf82ucs(sxp[t].getSxBuf(),sxp[t].getSxBufLoc()+index,len);
							}
						}
						break;
					}

					//文字列が有効だった場合
					if(len > 0){
						sxMp.mp_set(10);		//センチネル

						//次のスタートポイントを決める
						sxp[t].setSxCurpos(index+len);
					}
				}
			}
			}
			}
			}
			//次のテーブルへ
			t++;
			tabindex++;
		}

		return 0;
	}
}
