package app.calculator.util;

import android.text.TextUtils;

import com.android.calculator2.ui.widget.ColorDisplay;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Conversion initial data
 */
public abstract class BaseConvertUtils {
    private static final String TAG = "BaseConvertUtils";

    /**
     * Convert to current numeric base,Format data
     *
     * @param formatString  formatted string
     * @param decimalSystem numeric base
     */
    public static String formatResult(String formatString, int decimalSystem) {
        if (TextUtils.isEmpty(formatString)) {
            return formatString;
        }
        String calculateStr = reviseInput(formatString);
        String decimalSeparator = DecimalSeparator.getDecimalSeparator();
        if (decimalSystem == 10) {//Decimal base uses the display grouping
            if (NumberStringUtils.hasOnlyDecimalSeparator(calculateStr)) {
                String integerWithGrouping = ColorDisplay.formatWithGrouping(calculateStr);
                if (integerWithGrouping.isEmpty()) {
                    return "";
                }
                String decimalStr = integerWithGrouping.substring(integerWithGrouping.length() - 1);
                if (!decimalStr.equals(decimalSeparator)) {//Append the decimal separator if the formatted result lost it
                    calculateStr = integerWithGrouping + decimalSeparator;
                }else {
                    calculateStr = integerWithGrouping;
                }
            }else {
                calculateStr = ColorDisplay.formatWithGrouping(calculateStr);
            }
        } else {
            if (NumberStringUtils.containsDecimalSeparator(calculateStr)) {
                String unitymore = "";
                if (calculateStr.contains("..."))
                    unitymore = "...";

                String calculateIntBef = NumberStringUtils.getIntegerPart(calculateStr);
                String calculateDoubleBef = NumberStringUtils.getFractionPart(calculateStr);
                if (!calculateDoubleBef.isEmpty()) {
                    String calculateInt = addGrouping(calculateIntBef,decimalSystem);
                    String calculateDouble = addGrouping(calculateDoubleBef,decimalSystem);
                    LogUtils.debug(TAG, "calculateRateUnit calculateInt=" + calculateInt + "  calculateDouble = " + calculateDouble);
                    return calculateInt + decimalSeparator + calculateDouble + unitymore;
                }
            }
            String groupedStr = addGrouping(calculateStr,decimalSystem);
            //Keep a trailing decimal separator when the input has one (Example:12345678.)
            if (!groupedStr.contains(decimalSeparator) && NumberStringUtils.containsDecimalSeparator(calculateStr)) {
                groupedStr += decimalSeparator;
            }
            calculateStr = groupedStr;
        }
        return calculateStr;
    }

    /**
     * Insert Thousands Separators
     *
     * @param str  calculateString of String int,double
     * @param decimalSystem numeric base
     */
    public static String addGrouping(String str, int decimalSystem) {
        if (TextUtils.isEmpty(str) ||TextUtils.equals(str,"ERROR!")){
            return str;
        }
        //Initialize the delimiter to 3 digits
        int factLevel = 3;
        if (decimalSystem == 2 || decimalSystem == 16) {
            factLevel = 4;//Binary and hex digits are grouped by 4
        }

        StringBuilder temp = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            // When adding commas and inputting by hand,the format may be different Need to remove comma
            String plainStr = str.replace(DecimalSeparator.getGroupingSeparator(),"").replace(" ", "");
            String temp2 = plainStr;
            try {
                if (plainStr.contains(DecimalSeparator.getDecimalSeparator())){
                    temp2 = plainStr.split(Pattern.quote(DecimalSeparator.getDecimalSeparator()))[0];
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // keep the whole string as the integer part
            }
            String symbol = "";
            int i = temp2.indexOf("-");
            if (i == 0){
                symbol = "-";
                temp2 = temp2.replace("-", "");
            }
            if (temp2.length() > factLevel) {
                int firstLength = temp2.length() % factLevel;
                int num = 0;
                if (firstLength == 0) {
                    firstLength = firstLength + factLevel;
                    num = temp2.length() / factLevel - 1;
                } else {
                    num = temp2.length() / factLevel;
                }
                ArrayList<String> list = new ArrayList<String>();
                char[] chars = temp2.toCharArray();
                for (char c : chars) {
                    list.add(String.valueOf(c));
                }
                for (int j = 0; j < num; j++) {
                    if (decimalSystem == 10){
                        list.add(firstLength, ",");
                    }else {
                        list.add(firstLength, " ");
                    }
                    firstLength = firstLength + factLevel + 1;
                }
                if (!TextUtils.isEmpty(symbol)){
                    temp.append(symbol);
                }
                for (String data : list) {
                    temp.append(data);
                }
            } else {
                temp.append(plainStr);
            }
        }
        String result = localizeSeparators(temp.toString(), decimalSystem);
        LogUtils.debug(TAG, "addFenIntoStrLeftOrRight str=" + str + "    result=" + result);
        return result;
    }

    /**
     * Converts a decimal fraction to digits of the given numeric system
     *
     * @param str source data
     * @param position   numeric system
     * @param resultData Storage data
     */
    public static String appendBaseDigits(String str, int position, StringBuilder resultData) {
        LogUtils.debug(TAG, " calculatorBaseDouble input = " + str + "  resultData==== " + resultData.toString());
        String newStr = normalizeDecimalSeparator(str);
        BigDecimal mul = new BigDecimal(newStr).multiply(new BigDecimal(position));
        String data = mul.toPlainString();
        String calculateInt = NumberStringUtils.getIntegerPart(data);
        String calculateDouble = NumberStringUtils.getFractionPart(data);
        LogUtils.debug(TAG, " data = " + data + "   left = " + calculateInt + "  right=" + calculateDouble);
        if (calculateInt.equals("10")) {
            resultData.append("A");
        } else if (calculateInt.equals("11")) {
            resultData.append("B");
        } else if (calculateInt.equals("12")) {
            resultData.append("C");
        } else if (calculateInt.equals("13")) {
            resultData.append("D");
        } else if (calculateInt.equals("14")) {
            resultData.append("E");
        } else if (calculateInt.equals("15")) {
            resultData.append("F");
        } else {
            resultData.append(calculateInt);
        }
        try {
            if (isNonZero(calculateDouble) && !NumberStringUtils.containsDecimalSeparator(calculateDouble)) {
                String decimalSeparator = DecimalSeparator.getDecimalSeparator();
                String inputStrSrc = "0" + decimalSeparator + calculateDouble;
                //Stop once the result is longer than 51 characters
                if (calculateDouble.charAt(calculateDouble.length() - 1) != '\u0005' && resultData.toString().length() > 51){
                    resultData.append("...");
                    return resultData.toString();
                }
                //Use recursion to compute decimal parts
                StringBuilder valueResultData = new StringBuilder(appendBaseDigits(inputStrSrc, position, resultData));
                LogUtils.debug(TAG, "calculatorBaseDouble resultData " + valueResultData);
                resultData = valueResultData;
            }
        }catch (NumberFormatException exception) {
            LogUtils.debug(TAG, "calculatorBaseDouble NumberFormatException:");
            return "ERROR!";
        }
        LogUtils.debug(TAG, "calculatorBaseDouble resultData info " + resultData.toString());
        return resultData.toString();
    }

    public static String convertFractionToBase(String inputStr, int position) {
        LogUtils.debug(TAG, " calculatorBaseDoubleRightDECToOther input = " + inputStr + "   position = " + position);
        if (inputStr.isEmpty()){
            return "0";
        }else if (!isNonZero(inputStr)){//If 0 is entered, return 0 directly
            return "0";
        }
        String limitStr = "0";
        if (TextUtils.isEmpty(inputStr)) return limitStr;
        try {
            String decimalSeparator = DecimalSeparator.getDecimalSeparator();
            String prefix = "0" + decimalSeparator;
            StringBuilder result = new StringBuilder(prefix);
            if (!NumberStringUtils.containsDecimalSeparator(inputStr) && !inputStr.contains(".")) {
                inputStr = prefix + inputStr;
            }
            LogUtils.debug(TAG, "inputStr==" + inputStr + "  position = " + position + "  result=" + result);
            limitStr = appendBaseDigits(inputStr, position, result);
        } catch (NumberFormatException exception) {
            LogUtils.debug(TAG, "Exception:" + exception.getMessage());
            limitStr = "ERROR!";
        }
        LogUtils.debug(TAG, "limitStr = " + limitStr);
        return limitStr;
    }

    public static String convertBaseToDecimal(String inputStr, int position) {
        LogUtils.debug(TAG, "input = " + inputStr + "   position = " + position);
        if (inputStr.isEmpty()){
            return "0";
        }else if (!isNonZero(inputStr)){//If 0 is entered, return 0 directly
            return "0";
        }
        String limitStr = "0";
        if (TextUtils.isEmpty(inputStr)) return limitStr;
        try {
            BigDecimal resultDouble = new BigDecimal("0");
            for (int i = 0; i < inputStr.length(); i++) {
                String data = String.valueOf(inputStr.charAt(i));
                if (!data.equals("0")) {
                    String changeData = digitToValue(data);//Convert a hex digit to its value
                    BigDecimal rateMultiBigDecimalChar = new BigDecimal(changeData).divide(new BigDecimal(position).pow(i + 1));
                    NumberFormat format = NumberFormat.getInstance();
                    format.setGroupingUsed(false);
                    resultDouble = resultDouble.add(rateMultiBigDecimalChar);
                    LogUtils.debug(TAG, "rateMultiBigDecimalChar= " + rateMultiBigDecimalChar.toPlainString() + "  resultDouble = " + resultDouble.toPlainString());
                }
            }
            limitStr = resultDouble.toPlainString();
        } catch (NumberFormatException exception) {
            LogUtils.debug(TAG, "Exception:" + exception.getMessage());
            limitStr = "ERROR!";
        }
        LogUtils.debug(TAG, "limitStr = " + limitStr);
        return limitStr;
    }

    public static String localizeSeparators(String str, int decimalSystem) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String result;
        String strTem = str.replace(".", ";");
        if (decimalSystem == 10) {
            result = strTem.replace(",", DecimalSeparator.getGroupingSeparator());
        } else {
            result = strTem.replace(",", " ");
        }
        result = result.replace(";", DecimalSeparator.getDecimalSeparator());
        return result;
    }

    public static String digitToValue(String data) {
        if (NumberStringUtils.containsDecimalSeparator(data)) {
            data = "0";
        } else if (data.equals("A") || data.equals("a")) {
            data = "10";
        } else if (data.equals("B") || data.equals("b")) {
            data = "11";
        } else if (data.equals("C") || data.equals("c")) {
            data = "12";
        } else if (data.equals("D") || data.equals("d")) {
            data = "13";
        } else if (data.equals("E") || data.equals("e")) {
            data = "14";
        } else if (data.equals("F") || data.equals("f")) {
            data = "15";
        }
        return data;
    }

    public static boolean isNonZero(String str) {
        if (str.isEmpty()) {
            return false;
        }
        // Note: the hex numeric input string may include zero
        for (int i = 0; i < str.length(); i++) {
            String chat = String.valueOf(str.charAt(i));
            if (!chat.equals("0") && !chat.equals(" ")) {
                return true;
            }
        }
        return false;
    }

    public static String normalizeDecimalSeparator(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else if (DecimalSeparator.getDecimalSeparator().equals(",")) {
            return str.replace(",", ".");
        }
        return str;
    }

    /**
     * Filter unnecessary characters
     */
    public static String reviseInput(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        if(DecimalSeparator.getGroupingSeparator().equals(",")){
            s = s.replace("\u202F", ""); //Remove narrow no-break space
        }
        String inputStrSrc = s.replace(DecimalSeparator.getGroupingSeparator(), "").replace(" ", "");
        LogUtils.debug(TAG, "  reviseConvertString  inputStrSrc = " + inputStrSrc);
        return inputStrSrc;
    }

}
