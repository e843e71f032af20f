package com.pelvonor.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland ID card number: 18 characters (17 digits, a birth date, and the ISO 7064
 * MOD 11-2 check character 0-9 or X) or the old 15-digit form (birth date yyMMdd).
 */
public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) return false;
        if (idcard.length() == 15) return isValidate15Idcard(idcard);
        return isValidate18Idcard(idcard);
    }

    private static boolean isValidate18Idcard(String idcard) {
        if (!idcard.matches("\\d{17}[0-9Xx]")) return false;
        if (!isDate(idcard.substring(6, 14), "yyyyMMdd")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idcard.charAt(17)) == CHECK[sum % 11];
    }

    private static boolean isValidate15Idcard(String idcard) {
        return idcard.matches("\\d{15}") && isDate(idcard.substring(6, 12), "yyMMdd");
    }

    private static boolean isDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
