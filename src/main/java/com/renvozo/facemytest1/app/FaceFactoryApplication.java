/*
 * Application entry point that loads the package version into AppConfig, which also creates its
 * directories on first use. It then initializes DisplayUtils and sets the log level to WARNING.
 */
package com.renvozo.facemytest1.app;

import com.renvozo.facemytest1.utils.DisplayUtils;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogLevel;
import com.renvozo.util.log.LogUtil;

public class FaceFactoryApplication extends BaseApplication {
    private static final String TAG = FaceFactoryApplication.class.getSimpleName();

    @Override
    public void onCreate() {
      super.onCreate();
      AppConfig.getInstance().loadPackageInfo(this);
      DisplayUtils.init(this);
      LogUtil.setLevel(LogLevel.WARNING);
    }
}
