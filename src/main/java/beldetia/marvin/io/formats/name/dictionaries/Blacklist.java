package beldetia.marvin.io.formats.name.dictionaries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Common English words that are also trivial chemical names, such as "lead" or "salt". A text made of such words is
 * more likely plain language than a name.
 */
public final class Blacklist {

    public enum Status {
        /** The word is not a known common word. */
        Unknown,
        /** The word is a common word of the language. */
        CommonWord
    }

    private static Set<String> words;

    private Blacklist() {
    }

    /**
     * @param word the word
     * @param ignoreCase whether the case of the word is ignored
     * @param plurals whether the plural of a listed word also counts
     * @param extraWords more words to treat as common, or null
     */
    public static Status isCommonLanguageWord(String word, boolean ignoreCase, boolean plurals,
            Collection<String> extraWords) {
        // Locale.ROOT keeps lowercasing independent of the default locale, where a Turkish locale
        // would turn "I" into a dotless i.
        String w = ignoreCase ? word.toLowerCase(Locale.ROOT) : word;
        Set<String> all = getWords();
        // With ignoreCase the extra words are matched against the lowercased word, so they must be
        // lowercase. Only a final "s" is stripped: "salts" matches "salt", "-es" plurals do not.
        boolean common = all.contains(w) || (extraWords != null && extraWords.contains(w))
                || (plurals && w.endsWith("s") && all.contains(w.substring(0, w.length() - 1)));
        return common ? Status.CommonWord : Status.Unknown;
    }

    /**
     * Loads the list once, on first use; synchronized so concurrent first calls do not both read
     * the file.
     */
    private static synchronized Set<String> getWords() {
        if (words == null) {
            words = new HashSet<String>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Blacklist.class.getResourceAsStream("blacklist.txt"), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Blank lines and lines starting with # are skipped; entries are trimmed but
                    // not lowercased.
                    if (!line.isBlank() && !line.startsWith("#")) {
                        words.add(line.trim());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return words;
    }
}
