package beldetia.naming.n2s;

/**
 * Handles names written in East Asian scripts. Names are parsed in English; a name is rewritten only as far as
 * its full-width letters and digits have ASCII forms.
 */
public final class LanguageRewriter {
    private LanguageRewriter() {
    }

    /**
     * Only these blocks count; characters of these scripts in other Unicode blocks give false.
     */
    public static boolean isAsianNameChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public static String rewrite(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // U+FF01..U+FF5E map to '!'..'~' by a fixed offset, e.g. full-width A (U+FF21) becomes
            // 'A' (U+0041); every other character is kept.
            sb.append(c >= '\uff01' && c <= '\uff5e' ? (char) (c - '\uff01' + '!') : c);
        }
        return sb.toString();
    }
}
