/*
 * Tests three static helpers of InstallerTool on files in a temporary folder. The first turns a
 * file into line-wrapped Base64 text. The second applies two permission digits to a Linux file.
 * The third creates a chain of folders and reports only the ones it made.
 */
package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerToolTest {

    @TempDir
    Path folder;

    @Test
    void encodeToStringGivesLinesOf76CharactersWithCrLfBetween() throws IOException {
        final byte[] data = new byte[200];
        // The fixed seed makes the 200 bytes the same on every run, so the line lengths checked
        // below never vary.
        new Random(1).nextBytes(data);
        final File file = folder.resolve("data.bin").toFile();
        Files.write(file.toPath(), data);

        final String text = InstallerTool.encodeToString(file);

        // 200 bytes give 268 characters: three full lines and 40 more, without a separator at the end.
        assertEquals(List.of(76, 76, 76, 40), Arrays.stream(text.split("\r\n", -1)).map(String::length).toList());
        // The MIME decoder skips the CRLF separators, so decoding the text must give back the
        // original bytes.
        assertArrayEquals(data, Base64.getMimeDecoder().decode(text));
    }

    @Test
    void setLinuxFilePermissionsGivesTheOthersWhatTheSecondDigitHas() throws IOException {
        final Path file = Files.createFile(folder.resolve("run.sh"), PosixFilePermissions.asFileAttribute(
                PosixFilePermissions.fromString("rw-------")));

        // With "75", the first digit 7 gives the owner rwx and the second digit 5 gives r-x to
        // both group and others.
        InstallerTool.setLinuxFilePermissions(file.toFile(), "75");
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));

        // The rights are reset to rw------- first, so the next check shows what "70" alone
        // produces.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        // A second digit of 0 leaves group and others with no rights at all, while the owner still
        // gets rwx from the 7.
        InstallerTool.setLinuxFilePermissions(file.toFile(), "70");
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
    }

    @Test
    void createDirectoriesListsTheFoldersItCreatedTopFirst() throws InstallerException {
        final File top = folder.resolve("a").toFile();
        final File deepest = new File(top, "b/c");

        // Only a, a/b and a/b/c are returned, top first; the temporary folder already existed, so
        // it is not listed.
        assertEquals(List.of(top, new File(top, "b"), deepest), InstallerTool.createDirectories(deepest));
        assertTrue(deepest.isDirectory());
        // A second call finds every folder present and returns an empty list instead of failing.
        assertEquals(List.of(), InstallerTool.createDirectories(deepest));
    }

}
