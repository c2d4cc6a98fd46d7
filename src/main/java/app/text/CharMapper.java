package app.text;

import android.icu.text.Transliterator;

/**
 * Maps Chinese characters to the capital initial of their pinyin, for sorting and the A-Z index.
 * Characters without a Latin reading come back unchanged.
 */
public final class CharMapper {
    private static Transliterator sTransliterator;

    private CharMapper() {
    }

    private static synchronized Transliterator getTransliterator() {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
        }
        return sTransliterator;
    }

    public static char mapChar(char ch) {
        String latin = getTransliterator().transliterate(String.valueOf(ch)).trim();
        return latin.isEmpty() ? ch : latin.charAt(0);
    }

    public static String mapString(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length());
        for (int i = 0; i < src.length(); i++) {
            builder.append(mapChar(src.charAt(i)));
        }
        return builder.toString();
    }
}
