/*
 * Orders CurrencyAdapter.Currency2 items by sortOrder first and then by name. Names are compared
 * by ranking their characters into four kinds: letters, CJK ideographs, digits and everything
 * else. compare casts both arguments and calls compareItems, which returns 0 for equal names.
 * Otherwise, with reversed false as the constructor sets it, compareItems uses compareByOrder.
 * compareByOrder and compareChinese both end in compareStrings, which walks the names character by
 * character and reads runs of digits as whole numbers.
 */
package app.calculator.util;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.adapter.CurrencyAdapter;

public class PinyinComparator implements Comparator<Object>, Serializable {

    /**
     * Collator for Locale.CHINA, consulted when two names differ at a CJK character.
     */
    public final Collator collator = Collator.getInstance(Locale.CHINA);

    public final boolean reversed;

    public PinyinComparator() {
        reversed = false;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // An argument that is not a Currency2 throws ClassCastException from the cast.
        return compareItems((CurrencyAdapter.Currency2) obj1, (CurrencyAdapter.Currency2) obj2);
    }

    public int compareItems(CurrencyAdapter.Currency2 a, CurrencyAdapter.Currency2 b) {
        String name1 = a.getName();
        String name2 = b.getName();
        // Equal names compare as equal regardless of sortOrder.
        if (name1.equals(name2)) {
            return 0;
        }
        if (!reversed) {
            return compareByOrder(a, b);
        }
        return compareChinese(a, b);
    }

    public int compareByOrder(CurrencyAdapter.Currency2 currency1, CurrencyAdapter.Currency2 currency2) {
        int n = currency1.sortOrder;
        int n2 = currency2.sortOrder;
        // The smaller sortOrder sorts first, and names are compared only on a tie.
        if (n != n2) {
            return n > n2 ? 1 : -1;
        }
        String name1 = currency1.getName();
        String name2 = currency2.getName();
        // An empty first name sorts first. Two empty names never reach this point through
        // compareItems, because it returns 0 for equal names.
        if (name1.length() == 0) {
            return -1;
        }
        char c = name1.charAt(0);
        if (name2.length() == 0) {
            return 1;
        }
        char c2 = name2.charAt(0);
        // Kinds are 1 for a letter, 2 for a CJK ideograph in U+4E00..U+9FA5, 3 for an ASCII digit
        // and 4 for anything else.
        int n3 = charKind(c);
        int n4 = charKind(c2);
        // 仅当两者均为字母，或一为字母一为中文时，按首字母比较
        if (!(n3 == n4 && n3 == 1) && !(n3 == 1 && n4 == 2) && !(n4 == 1 && n3 == 2)) {
            // Any pairing other than letter/letter or letter/CJK goes straight to the full string
            // walk; a digit against a letter is one example.
            return compareStrings(name1, name2);
        }
        char c3 = firstChar(name1);
        char c4 = firstChar(name2);
        char lowerCase = Character.toLowerCase((char) c3);
        char lowerCase2 = Character.toLowerCase((char) c4);
        // When the first letters match ignoring case but differ in case, the method returns c2 -
        // c. For 'a' (97) against 'A' (65) this gives 65 - 97 = -32, so the lowercase name sorts
        // first.
        if (lowerCase == lowerCase2 && c != c2) {
            return c2 - c;
        }
        if (lowerCase != lowerCase2) {
            // Different first letters compare by lowercased code, so 'b' against 'C' gives 98 - 99
            // = -1.
            return lowerCase - lowerCase2;
        }
        return compareStrings(name1, name2);
    }

    public int compareChinese(CurrencyAdapter.Currency2 a, CurrencyAdapter.Currency2 b) {
        String name1 = a.getName();
        String name2 = b.getName();
        if (name1 == null || name1.length() == 0) return -1;
        if (name2 == null || name2.length() == 0) return 1;

        char c1 = name1.charAt(0);
        char c2 = name2.charAt(0);
        int k1 = charKind(c1);
        int k2 = charKind(c2);

        if (k1 == 2) c1 = NumeralConverter.convertChar(c1);
        if (k2 == 2) c2 = NumeralConverter.convertChar(c2);

        if (k1 == 2 && k2 == 2) {
            // 两者都是中文：结果未使用，随后逐字符比较
            collator.compare(name1, name2);
        } else if (k1 == 1 && k2 == 2) {
            // 英文在中文之前
            char lower1 = Character.toLowerCase(c1);
            char lower2 = Character.toLowerCase(c2);
            if (lower2 == lower1) return -1;
            return lower1 - lower2;
        } else if (k1 == 2 && k2 == 1) {
            // 中文在英文之后
            char lower1 = Character.toLowerCase(c1);
            char lower2 = Character.toLowerCase(c2);
            if (lower2 == lower1) return 1;
            return lower1 - lower2;
        } else if (k1 != k2) {
            // 不同类别的字符
            return k1 - k2;
        } else if (k1 == k2 && k1 == 1) {
            // 都是英文字符
            char lower1 = Character.toLowerCase(c1);
            char lower2 = Character.toLowerCase(c2);
            if (lower1 == lower2) return compareStrings(name1, name2);
            return lower1 - lower2;
        }

        // 其余情况逐字符比较
        return compareStrings(name1, name2);
    }

    public final int compareStrings(String s1, String s2) {
        char[] chars1 = s1.toCharArray();
        char[] chars2 = s2.toCharArray();
        int len1 = chars1.length;
        int len2 = chars2.length;
        int minLength = Math.min(len1, len2);

        for (int i = 0; i < minLength; i++) {
            char c1 = chars1[i];
            char c2 = chars2[i];
            int k1 = charKind(c1);
            int k2 = charKind(c2);

            // At a position where the kinds differ, the order is letter < CJK < digit < other; for
            // example, 'a' against '1' gives 1 - 3 = -2.
            if (k1 != k2) return k1 - k2;
            if (k1 == 2) {
                // Two differing CJK characters hand the whole strings to the collator, so the
                // earlier, already-equal characters also take part.
                if (c1 != c2) return collator.compare(s1, s2);
            } else if (k1 == 3) {
                // Digit runs compare as numbers from this index, so "a9" sorts before "a10"
                // because 9 is less than 10. Equal numbers let the loop go on to the next
                // character.
                String sub1 = s1.substring(i);
                String sub2 = s2.substring(i);
                int n1 = leadingNumber(sub1);
                int n2 = leadingNumber(sub2);
                if (n1 != n2) {
                    if (n1 == -1) return 1;
                    if (n2 == -1) return -1;
                    return n1 - n2;
                }
            } else if (k1 == 1) {
                char lower1 = Character.toLowerCase(c1);
                char lower2 = Character.toLowerCase(c2);
                if (lower1 != lower2) return lower1 - lower2;
            } else { // other characters
                if (c1 != c2) return c1 - c2;
            }
        }
        // When one name is a prefix of the other, the shorter sorts first, so "USD" comes before
        // "USDT".
        return len1 - len2;
    }

    /**
     * 解析字符串开头的连续数字；超过 8 位返回 -2，无数字返回 Integer.MAX_VALUE
     */
    public final int leadingNumber(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                count++;
            } else {
                break;
            }
        }
        // Runs longer than 8 digits are not parsed, which keeps Integer.parseInt within int range.
        // For example, "123abc" gives 123.
        if (count > 8) return -2;
        return count > 0 ? Integer.parseInt(s.substring(0, count)) : Integer.MAX_VALUE;
    }

    public static char firstChar(String s) {
        // Empty or null strings yield '0', and a CJK first character goes through
        // NumeralConverter.convertChar.
        if (TextUtils.isEmpty(s)) return '0';
        char c = s.charAt(0);
        return charKind(c) == 2 ? NumeralConverter.convertChar(c) : c;
    }


    public static int charKind(char c) {
        if (c >= '\u4e00' && c <= '\u9fa5') {
            return 2; // Chinese
        } else if (isDigit(c)) {
            return 3; // Digit
        } else if (isLetter(c)) {
            return 1; // Letter
        } else {
            return 4; // Others
        }
    }

    public static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
