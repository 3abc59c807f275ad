package beldetia.naming.n2s;

/**
 * Normalises the typography of a name: dashes, primes, quotes and spaces of the Unicode variants become their
 * ASCII forms, zero-width spaces are removed and runs of white space are collapsed.
 */
public final class Standardize {
    private Standardize() {
    }

    public static String get(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            switch (c) {
                case '\u2010': case '\u2011': case '\u2012': case '\u2013': case '\u2014': case '\u2212':
                    sb.append('-');
                    break;
                case '\u2032': case '\u2019': case '\u2018':
                    sb.append('\'');
                    break;
                case '\u201c': case '\u201d': case '\u2033':
                    sb.append('"');
                    break;
                // Removed rather than turned into a space, so a word split by it stays one word.
                case '\u200b':
                    break;
                default:
                    // isSpaceChar also catches no-break spaces, which isWhitespace leaves out.
                    sb.append(Character.isWhitespace(c) || Character.isSpaceChar(c) ? ' ' : c);
            }
        }
        // Runs are collapsed after the mapping, so a tab followed by a no-break space becomes one
        // space.
        return sb.toString().replaceAll(" {2,}", " ").trim();
    }
}
