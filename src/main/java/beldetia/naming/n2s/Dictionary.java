package beldetia.naming.n2s;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A dictionary of names with their structures. Each line of a dictionary file is a name and a SMILES separated by
 * a tab; lines starting with {@code #} are comments. The traditional dictionary of common trivial names ships with
 * the library; the user dictionary is read from the file named by the setting {@value #USER_DICT_PROPERTY} (a
 * system property) and is empty without it.
 */
public class Dictionary {
    public static final String USER_DICT_PROPERTY = "beldetia.naming.userdict";

    private static Dictionary traditionalDict;
    private static Dictionary userDict;

    private final Map<String, String> structures = new HashMap<String, String>();

    /**
     * Keys go through the same key() that lookups use. The stream is not closed here; load()
     * closes it.
     */
    Dictionary(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int tab = line.indexOf('\t');
            // tab > 0 skips lines without a tab and lines whose name is empty.
            if (tab > 0 && !line.startsWith("#")) {
                // A later line with the same key replaces an earlier one; the SMILES is trimmed
                // and may end up empty.
                structures.put(key(line.substring(0, tab)), line.substring(tab + 1).trim());
            }
        }
    }

    public static synchronized Dictionary getTraditionalDict() {
        if (traditionalDict == null) {
            traditionalDict = load(Dictionary.class.getResourceAsStream("traditional.dict"));
        }
        return traditionalDict;
    }

    /**
     * The property is read only on the first call. If reading fails, userDict stays null and the
     * next call tries again.
     */
    public static synchronized Dictionary getUserDict() {
        if (userDict == null) {
            String file = System.getProperty(USER_DICT_PROPERTY);
            try {
                userDict = load(file == null ? InputStream.nullInputStream() : Files.newInputStream(Paths.get(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return userDict;
    }

    /**
     * The stream is closed in every case, and I/O failures become unchecked.
     */
    private static Dictionary load(InputStream in) {
        try (InputStream stream = in) {
            return new Dictionary(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String key(String name) {
        // Locale.ROOT keeps the lower-casing independent of the default locale.
        return Standardize.get(name).toLowerCase(Locale.ROOT);
    }

    public boolean containsStandardizedName(String name) {
        return structures.containsKey(key(name));
    }

    /**
     * @return the structure of the name as SMILES, or null if the name is not in the dictionary
     */
    public String getSmiles(String name) {
        return structures.get(key(name));
    }
}
