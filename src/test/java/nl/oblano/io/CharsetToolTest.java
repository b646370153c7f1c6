/*
 * Tests CharsetTool. determineCharset picks a charset from the byte order mark at the start of a
 * file and gives null when there is none. UTF-8 text survives encoding and decoding, and decoding
 * is strict about bytes that are not valid UTF-8.
 */
package nl.oblano.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CharsetToolTest {

    @TempDir
    Path folder;

    @Test
    void determineCharsetReadsTheByteOrderMark() throws IOException {
        assertEquals(StandardCharsets.UTF_8, determine(0xEF, 0xBB, 0xBF, 'a'));
        assertEquals(StandardCharsets.UTF_16BE, determine(0xFE, 0xFF, 0, 'a'));
        assertEquals(StandardCharsets.UTF_16LE, determine(0xFF, 0xFE, 'a', 0));
        // Plain text without a mark gives null, not a default charset.
        assertNull(determine('a', 'b', 'c'));
        // The UTF-16BE mark alone, with nothing after it, also gives null.
        assertNull(determine(0xFE, 0xFF));
    }

    @Test
    void encodesAndDecodesUtf8AndRefusesInvalidBytes() throws CharacterCodingException {
        // é takes two bytes in UTF-8 and € takes three, so multi-byte sequences are covered in
        // both directions.
        final String text = "caf\u00e9 \u20ac";

        assertEquals(text, CharsetTool.decodeFromUtf8(CharsetTool.encodeToUtf8(text)));
        // 0xC3 starts a two-byte sequence but has no second byte, so decoding throws instead of
        // putting in a replacement character.
        assertThrows(CharacterCodingException.class, () -> CharsetTool.decodeFromUtf8(ByteBuffer.wrap(new byte[] {(byte)0xC3})));
    }

    /**
     * Writes the given values, each cut to its low byte, to text.txt, replacing the file from the
     * previous call, and returns what determineCharset makes of it.
     */
    private Charset determine(final int... bytes) throws IOException {
        final byte[] data = new byte[bytes.length];
        for ( int i = 0; i < bytes.length; i++ ) {
            data[i] = (byte)bytes[i];
        }
        final File file = folder.resolve("text.txt").toFile();
        Files.write(file.toPath(), data);
        return CharsetTool.determineCharset(file);
    }

}
