/*
 * Checks material unpacking. Running UnzipMaterialThread synchronously on the test thread must
 * extract the bundled stickers and store a result in prefs. ZipExtractor must also create parent
 * folders for entries whose archive has no folder entries.
 */
package com.renvozo.facemytest1.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.ZipExtractor;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipMaterialThreadTest {
    @Test
    public void bundledMaterialsAreUnpackedAndTheResultStored() {
        new UnzipMaterialThread().run();

        // The default of -2 tells "never stored" apart from a stored result; 1 is what a
        // successful run leaves.
        assertEquals(1, PrefsUtils.getInt("unzipmaterialresult", -2));
        assertFalse(MaterialManager.isStickerMissing());
        assertTrue(new File(MaterialManager.stickerDir).list().length > 0);
    }

    @Test
    public void fileInASubfolderWithoutAFolderEntryIsExtracted() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Only a file entry is written, with no "head/" folder entry, so the extractor must
            // create the parent directory itself.
            zip.putNextEntry(new ZipEntry("head/head_00.png"));
            zip.write(new byte[] {1, 2, 3});
        }
        File dir = Files.createTempDirectory("unzip").toFile();

        assertTrue(ZipExtractor.unzipStream(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath()));
        // A length of 3 shows the bytes were written, not just an empty file created.
        assertEquals(3, new File(dir, "head/head_00.png").length());
    }
}
