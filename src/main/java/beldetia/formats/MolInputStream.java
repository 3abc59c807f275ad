package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input stream of molecule files, read by {@link MolImporter}.
 */
public class MolInputStream extends BufferedInputStream {

    public MolInputStream(InputStream in) {
        super(in);
    }
}
