/*
 * Formats money and ratios as display strings.
 */
package cn.miravo.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * Passing the value through String.valueOf keeps the double's shortest decimal form, and
     * HALF_DOWN rounds exact ties down: with 2 digits, 2.345 gives 2.34 and 2.346 gives 2.35. If
     * conversion fails, as with NaN, the result is zero with retainDigit decimals, such as 0.00.
     */
    public static String formatPrice(double money,int retainDigit) {
        BigDecimal resultBigDecimal  = null;
        try {
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(money));
            resultBigDecimal = bigDecimal.setScale( retainDigit, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            StringBuffer stringBuffer = new StringBuffer("0.");
            for( int i = 0 ; i < retainDigit ; i ++ ){
                stringBuffer.append("0");
            }
            resultBigDecimal = new BigDecimal( stringBuffer.toString());
        }
        return resultBigDecimal.toString();
    }

    /**
     * Applies the same rounding to text input; null or non-numeric strings fall back to the zero
     * string.
     */
    public static String formatPrice(String money,int retainDigit) {
        BigDecimal resultBigDecimal  = null;
        try {
            BigDecimal bigDecimal = new BigDecimal(money);
            resultBigDecimal = bigDecimal.setScale( retainDigit, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            StringBuffer stringBuffer = new StringBuffer("0.");
            for( int i = 0 ; i < retainDigit ; i ++ ){
                stringBuffer.append("0");
            }
            resultBigDecimal = new BigDecimal( stringBuffer.toString());
        }
        return resultBigDecimal.toString();
    }
    private static final DecimalFormat ratioFormat = new DecimalFormat("#0.00%");
    /**
     * Multiplies by 100 and keeps two decimals with a percent sign, so 0.1234 gives 12.34%.
     */
    public static String formatRatio(double ratio) {
        return ratioFormat.format(ratio);
    }
}
