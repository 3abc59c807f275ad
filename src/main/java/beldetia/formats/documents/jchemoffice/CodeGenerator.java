package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;

/**
 * Codes have the form "BeldeTia{uuid} FORMAT|base64". Readers split at the first "}" and the first
 * "|", so neither the format nor the prefix may contain those characters.
 */
abstract class CodeGenerator implements ICodeGenerator
{
    private static final String _beldetiaStr = "BeldeTia";
    private static final String _separatorChar = "|";
    
	public static String generateCode(IMoleculeData data) throws IOException {
	    //generating a uuid for the molecule
		UUID uuid = UUID.randomUUID();
		String randomUUIDString = uuid.toString();
		
		//generating the code for the molecule
		byte[] compressed = compressByteArray(data.getStructure());
		byte[] encodedStructure = Base64.encodeBase64(compressed);
		// The space after "}" is part of the layout; getMolFormatFromCode skips it by adding 2 to
		// the brace index.
		return String.format("%s{%s} %s%s%s", _beldetiaStr, randomUUIDString, data.getFormat(), _separatorChar, new String(encodedStructure));
	}
	/**
	 * Returns the id of the molecule generates from the code. 
	 */
	public static String getIdFromCode(String code) {
	    if (StringUtil.IsNullOrEmpty(code))
	        return null;
	    
	   // The id keeps the prefix and the closing brace, e.g. "BeldeTia{uuid}". With no "}",
	   // indexOf gives -1 and the result is "".
	   return code.substring(0, code.indexOf("}") +1); 
	}
	
	/**
	 * Returns everything from the string that stands after the id.
	 */
	public static String getMolCodeFromCode(String code) {
        if (StringUtil.IsNullOrEmpty(code))
            return null;
        
       // The result starts with the space that follows "}". With no "}", the whole code is
       // returned.
       return code.substring(code.indexOf("}") +1); 
    }
	
	/**
     * Returns molecule's format from the code.
     */
	public static String getMolFormatFromCode(String code) {
        if (StringUtil.IsNullOrEmpty(code))
            return null;
        try { 
            // A missing "|" makes the end index -1, and so does a "|" before "}". The resulting
            // exception turns into null.
            return code.substring(code.indexOf("}") + 2, code.indexOf(_separatorChar));
        } catch (Exception ex)  {
            return null;
        }
    }
    
	/**
     * Decodes the string and then decompresses the returning byte array to a string.
     */
	public static String getMolStringFromCode(String code) throws Exception {
        if (StringUtil.IsNullOrEmpty(code))
            return null;
        
        // With no "|", the index becomes 0 and the whole code is fed to the Base64 decoder.
        String compressedCodedString = code.substring(code.indexOf(_separatorChar) + 1);
        byte[] decodedCompressedArray = Base64.decodeBase64(compressedCodedString);
        if (decodedCompressedArray.length == 0) {
            return null;
        }
        
        byte[] decompressedByteArray = decompressByteArray(decodedCompressedArray);
        // Uses the platform default charset, matching data.getBytes() in compressByteArray.
        // Decoding on a platform with another default charset can garble non-ASCII text.
        return new String(decompressedByteArray);
    }
    
	/**
     * Compresses a string into a byte array.
     * 
     * @param data the string to compress
     */
    private static byte[] compressByteArray(String data) 
    {
        // A default Deflater writes the zlib wrapper, which the default Inflater in
        // decompressByteArray expects.
        Deflater compressor = new Deflater();
        //default compression level
    
        compressor.setLevel(Deflater.DEFAULT_COMPRESSION);
     
        //give the compressor the data to compress
        byte[] input = data.getBytes();
        compressor.setInput(input);
     
        compressor.finish();
        
        //create an expendable byte array to hold the compressed data.
        //you cannot use an array that's the same size as the original because
        //there is no guarantee that the compressed data will be smaller than
        //the uncompressed data.
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
     
        //Compress the data
        byte[] buf = new byte[1024];
        // Output can exceed the 1024-byte buffer, so deflate is repeated until finish() has
        // flushed everything.
        while (!compressor.finished()) {
            int count = compressor.deflate(buf);
            bos.write(buf, 0, count);
        }
        // Releases the native zlib memory. The compressor must not be used after this.
        compressor.end();
        try {
            bos.close();
        } catch (IOException e) { }
     
        //Get the compressed data
        byte[] compressedData = bos.toByteArray();
        return compressedData;
    }
    
    /**
     * Decompresses a byte array and returns the result in a new byte array.
     * 
     * @param data the array to decompress
     */
    private static byte[] decompressByteArray(byte[] data) throws DataFormatException 
    {
    	ByteArrayOutputStream baos = null;
        //Create the decompressor and give it the data to decompress
        Inflater decompressor = new Inflater();
        decompressor.setInput(data);
     
        //Create a buffer for the decompressed data
        baos = new ByteArrayOutputStream();
     
        //Decompress the data
        byte[] tmp = new byte[4096];
        try {
            while (!decompressor.finished()) {
                int size = decompressor.inflate(tmp);
                // truncated or incomplete data would otherwise loop forever
                if (size == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed data!");
                }
                baos.write(tmp, 0, size);           
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception ex) { }
            } 
        } finally {
            // Frees native memory even when inflate throws.
            decompressor.end();
        }
     
        //Get the decompressed data
        return baos.toByteArray();
    }
	
}
