package beldetia.jchem.db;

import java.util.UUID;

/**
 * Identifiers of the caches registered on a structure table.
 */
public class CacheRegistrationUtil {

    /** A new random id (32 hexadecimal digits), for a cache or a marker of its log records. */
    public static String generateRandomID() {
        // A UUID without its four hyphens: 36 characters become 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
