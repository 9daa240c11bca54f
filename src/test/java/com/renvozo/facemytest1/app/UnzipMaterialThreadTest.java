package com.renvozo.facemytest1.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.util.prefs.PrefsUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipMaterialThreadTest {
    @Test
    public void bundledMaterialsAreUnpackedAndTheResultStored() {
        new UnzipMaterialThread().run();

        assertEquals(1, PrefsUtils.getInt("unzipmaterialresult", -2));
        assertFalse(MaterialManager.isStickerMissing());
        assertTrue(new File(MaterialManager.stickerDir).list().length > 0);
    }
}
