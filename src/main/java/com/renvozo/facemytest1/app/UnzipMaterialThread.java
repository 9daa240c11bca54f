/*
 * Background thread that copies the bundled materials out of the app's assets and records the
 * outcome under the unzipmaterialresult preference. FaceAppHelper.unzipMaterialsIfNeeded reads
 * that preference to decide whether to start the thread again.
 */
package com.renvozo.facemytest1.app;

import android.app.Application;

import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.prefs.PrefsUtils;

public class UnzipMaterialThread extends Thread {
    
    String tag = "unzip";
    
    @Override
    public void run() {
        Application app = FaceFactoryApplication.getApplication();

        // Without an application object nothing is copied, and the stored status stays unchanged.
        if(app != null) {
            MaterialManager mm = new MaterialManager();
            boolean copySuccess = mm.copyMaterialsFromAssets(app.getAssets());
            int result;
            if(copySuccess) {
                result = 1;
            } else {
                result = -1;
            }
            PrefsUtils.putInt("unzipmaterialresult", result);
            LogUtil.log(tag, "createDefaultMaterial state="+result);
        }
    }
}
