package com.renvozo.facemytest1.MaterialsCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.server.AppServer;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.net.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server's material list imported as MaterialsLoader does it, and one material downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MaterialsServerTest
{
    private AppServer server;

    @Before
    public void importList() throws Exception
    {
        server = AppServer.start();
        server.useAsProxy();
        String json = HttpHelper.getInstance().request("http://expression.example/json/materials_android.json", null, null);
        assertTrue(MaterialsThemeDao.saveFromJson(json));
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void listIsStoredInFreeAndPaidSections()
    {
        // newest first; the limited-free theme 3 sits with the paid theme 2
        List<String> rows = new ArrayList<String>();
        for (Object row : MaterialsThemeDao.getMaterialList(1))
        {
            BoundedMaterialList list = (BoundedMaterialList) row;
            StringBuilder ids = new StringBuilder().append(list.position).append(':');
            if (list.items != null)
                for (Object item : list.items)
                    ids.append(' ').append(((MaterialInfo) item).getMaterialId());
            rows.add(ids.toString());
        }
        assertEquals(Arrays.asList("3:", "0: 4 1", "4:", "1: 3 2"), rows);
        assertEquals(4, MaterialsThemeDao.findRecommendedTheme().getMaterialId());
        assertTrue(MaterialsThemeDao.findById(3).isLimitedFree());
    }

    @Test
    public void downloadedThemeIsUnzippedForTheChooser() throws Exception
    {
        Robolectric.buildService(MaterialDownloadService.class, new Intent().putExtra("materialId", 1)).create().startCommand(0, 1);
        for (int i = 0; i < 200 && server.getStatisticsCount(1) == 0; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(1, server.getStatisticsCount(1));
        assertTrue(MaterialsThemeDao.findById(1).isDownloaded());
        List paths = MaterialsThemeDao.getDownloadedMaterialPaths(false);
        assertEquals(1, paths.size());
        assertTrue(new File((String) paths.get(0), "sticker_a.plist").isFile());
        assertTrue(new File((String) paths.get(0), "s2.EFC").isFile());
    }
}
