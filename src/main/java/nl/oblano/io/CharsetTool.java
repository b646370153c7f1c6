package nl.oblano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Class with static miscellaneous methods related to encoding and decoding.
 */

@SuppressWarnings("WeakerAccess")
public final class CharsetTool {

    /**
     * These are the byte order marks as unsigned values (0-255), which matches what
     * InputStream.read() returns.
     */
    private static final int[] UTF_8_BOM = {239, 187, 191};
    private static final int[] UTF_16BE_BOM = {254, 255};
    private static final int[] UTF_16LE_BOM = {255, 254};
    private static final int BOM_CHECK_SIZE = 3;

    private CharsetTool() {
        // prevents instantiation
    }

    /**
     * Reads the first couple of bytes of a file to determine the used charset.
     *
     * @param file the file to read
     * @return the charset or null when undetermined
     * @throws IOException when reading fails
     */
    public static Charset determineCharset(File file) throws IOException {
        // Files shorter than 3 bytes return null, so even a 2-byte UTF-16 BOM in such a file goes
        // undetected.
        if ( file.length() < BOM_CHECK_SIZE ) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            int[] bytes = new int[BOM_CHECK_SIZE];
            for ( int i = 0; i < BOM_CHECK_SIZE; i++ ) {
                bytes[i] = input.read();
            }
            if ( Arrays.equals(bytes, UTF_8_BOM) ) {
                return StandardCharsets.UTF_8;
            } else if ( Arrays.equals(bytes, 0, UTF_16BE_BOM.length, UTF_16BE_BOM, 0, UTF_16BE_BOM.length) ) {
                return StandardCharsets.UTF_16BE;
            } else if ( Arrays.equals(bytes, 0, UTF_16LE_BOM.length, UTF_16LE_BOM, 0, UTF_16LE_BOM.length) ) {
                return StandardCharsets.UTF_16LE;
            }
        } finally {
            if ( input != null ) {
                input.close();
            }
        }
        // Reached when there is no known BOM. Null means undetermined, not an error.
        return null;
    }

    /**
     * Decodes a string from UTF-8.
     *
     * @param text the string to decode
     * @return the decoded string
     * @throws CharacterCodingException when decoding fails
     */
    public static String decodeFromUtf8(final String text) throws CharacterCodingException {
        // getBytes() uses the platform default charset, so the result depends on that charset.
        // Invalid UTF-8 throws, because a fresh decoder reports errors.
        return decodeFromUtf8(ByteBuffer.wrap(text.getBytes()));
    }

    /**
     * Decodes a buffer from UTF-8.
     *
     * @param buffer the buffer with characters
     * @return the decoded string
     * @throws CharacterCodingException when decoding fails
     */
    public static String decodeFromUtf8(final ByteBuffer buffer) throws CharacterCodingException {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        return decoder.decode(buffer).toString();
    }

    /**
     * Encode a string to UTF-8.
     *
     * @param text the string to encode
     * @return the encoded bytes
     * @throws CharacterCodingException when encoding fails
     */
    public static ByteBuffer encodeToUtf8(final String text) throws CharacterCodingException {
        return encodeToUtf8(CharBuffer.wrap(text));
    }

    /**
     * Encode a character buffer to UTF-8.
     *
     * @param chars the buffer with characters
     * @return the encoded bytes
     * @throws CharacterCodingException when encoding fails
     */
    public static ByteBuffer encodeToUtf8(final CharBuffer chars) throws CharacterCodingException {
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
        return encoder.encode(chars);
    }

}
