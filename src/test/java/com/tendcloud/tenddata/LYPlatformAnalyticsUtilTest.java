package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LYPlatformAnalyticsUtilTest {

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LYPlatformAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initLyReportsWhetherTheAppChinaStoreIsInstalled() {
        Application application = RuntimeEnvironment.getApplication();

        LYPlatformAnalyticsUtil.initLy(application);
        assertTrue(ShadowLog.getLogsForTag("LYPlatformAnalytics").get(0).msg.contains("channelId=st_0917" + application.getPackageName()));
        assertEquals("onEvent YYH_INSTALLED {YYH_INSTALLED=notinstalled_yyh}", lastLog());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.yingyonghui.market";
        shadowOf(application.getPackageManager()).installPackage(store);
        LYPlatformAnalyticsUtil.initLy(application);
        assertEquals("onEvent YYH_INSTALLED {YYH_INSTALLED=installed_yyh}", lastLog());
    }

}
