package jp.co.fentero.javacat.Ltf;

/**
 * <PRE>
 *<B>プロパティ</B> <BR>概 説：
 *</PRE>
 */

class Ole_Prop_Tab {
	
	/** プロパティ1のあれこれ		opt_1 */
	Ole_Prop[]		opt_1 = new Ole_Prop[MAX_PROP_NUM];
	
	/** プロパティ2のあれこれ		opt_2   */
	Ole_Prop[] 		opt_2 = new Ole_Prop[MAX_PROP_NUM];
	
	/** プロパティ3のあれこれ		opt_3   */
	Ole_Prop[] 		opt_3 = new Ole_Prop[MAX_PROP_NUM];

	/** 最大項目数 */
	public static final int MAX_PROP_NUM		= 20;

	
	/**
	 * コンストラクタ
	 *
	 * <PRE>
	 * </PRE>
	 */
	public Ole_Prop_Tab() {
		
		// プロパティ1のあれこれ
		for(int i=0;i<MAX_PROP_NUM;i++) {
			// Every slot is filled with an empty (0,0) property, so no entry in the three tables
			// is ever null.
			opt_1[i] = new Ole_Prop(0,0);	
		}
		
		// プロパティ2のあれこれ
		for(int i=0;i<MAX_PROP_NUM;i++) {
			opt_2[i] = new Ole_Prop(0,0);	
		}
		
		// プロパティ3のあれこれ
		for(int i=0;i<MAX_PROP_NUM;i++) {
			opt_3[i] = new Ole_Prop(0,0);	
		}
	}
}
