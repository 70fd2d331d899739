package jp.co.fentero.javacat.Ltf;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import jp.co.fentero.Exceptions.JavaCatExceptions;
import jp.co.fentero.javacat.Include.InterCommon;

/**
 * DecimalFormat that rounds a double with BigDecimal at the scale and mode set through the setters
 * before formatting it, with HALF_UP and scale 0 by default. formatDouble also sets both prefixes
 * to pad by the count of integer digits. It then rewrites the exponent marker to the caller's
 * letter with an explicit sign. Prefixes set there stay on the instance and apply to later calls.
 */
public class RoundingDecimalFormat extends DecimalFormat implements InterCommon {
	private static final long serialVersionUID = 1L;
	//丸めモード
	private int roundingMode = BigDecimal.ROUND_HALF_UP;
	//出力スケール
	private int scale = 0;
	private String pattern ;
	
	private final static String className = "RoundingDecimalFormat";
	
	public RoundingDecimalFormat() {
	}
	
	public RoundingDecimalFormat(String pattern) {
		super(pattern);
	}
	
	public void setRoundingMode(int roundingMode) {
		this.roundingMode = roundingMode;
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	public void setRoundingScale(int scale) {
		this.scale = scale;
	}

	/**
	 * 丸めを実行し、doubleを返す
	 * @param db 丸め対象の数値
	 * @return 丸め後の数値
	 */
	private double round(double db) throws JavaCatExceptions {
		double returnDouble;
		
		// BigDecimal.valueOf goes through the decimal string of the double, so 2.675 at scale 2
		// with HALF_UP gives 2.68. An invalid mode, NaN or infinity raises
		// IllegalArgumentException and becomes -4; ROUND_UNNECESSARY on a value that needs
		// rounding raises ArithmeticException and becomes -3.
		try {
			//丸めの実行
			returnDouble = BigDecimal.valueOf(db).setScale(this.scale, this.roundingMode).doubleValue();
		} catch(ArithmeticException e) {
			throw new JavaCatExceptions("round error" , -3);
		} catch(IllegalArgumentException  e) {
			throw new JavaCatExceptions("round error" , -4);
		}
		
		
		return returnDouble;
	}

	public String formatDouble( double value, char Etype ) throws JavaCatExceptions {
		
		
		// The integer part truncates toward zero and countNumber skips the minus sign, so
		// -123456789.5 counts 9 digits and gets a one-space prefix.
		String numParse = Long.toString(new Double(value).longValue());
		String ans = null;
		int len;
		len=countNumber(numParse);
		// Widths 10, 9 and 8 get 0, 1 and 2 spaces; other widths keep the previous prefixes. The
		// negative prefix is replaced too, so negative values are formatted without a minus sign.
		if(len== 10){
			this.setPositivePrefix("");
			this.setNegativePrefix("");
		}else if(len== 9){
			this.setPositivePrefix(" ");
			this.setNegativePrefix(" ");
		}else if(len== 8){
			this.setPositivePrefix("  ");
			this.setNegativePrefix("  ");
		}
		ans = this.format( this.round(value) );
		String[] a;
		int location = 0;
		// With Etype 'D', 1.2E3 becomes 1.2D+3 and 1.2E-3 becomes 1.2D-3.
		if( (location = ans.indexOf("E") ) != -1 ){
			if(ans.charAt(location+1) != '-') {
				a=ans.split("E");
				ans = a[0]+Etype+'+'+a[1];
			} else {
				a=ans.split("E");
				ans = a[0]+Etype+a[1];
			}
		}
		return ans;
	}
	
	/**
	 * Counts characters that are ASCII digits 0 to 9, ignoring signs and separators.
	 */
	private int countNumber(String str){
		char[] num={'0','1','2','3','4','5','6','7','8','9'};
		int numLength = num.length ;
		int strLength = str.length();
		int ans=0;
		
		for(int i=0;i<strLength ;i++){
			for(int j=0;j<numLength ;j++){
				if(str.charAt(i)==num[j]){
					ans++;
					break;
				}
			}
		}
		
		return ans;
		
	}

}
