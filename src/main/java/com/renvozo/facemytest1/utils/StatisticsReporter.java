/*
 * Counts named events in two private SharedPreferences files and uploads the totals. recordEvent
 * appends a marker to the event's count string in "mttt_click_event_statistics" and adds the name
 * once to the comma list under "event_name" in "mttt_click_event". sendEventsAsync starts a
 * StatisticsUploadTask thread that calls sendEvents: buildQuery turns the list and counts into a
 * "name!count|" string, HttpHelper.request sends it, and both files are cleared only when the
 * reply is "ok". The sending flag, shared with the task, keeps at most one upload thread running.
 */
package com.renvozo.facemytest1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.utils.materials.ImageInfoDao;
import com.renvozo.util.log.LogHelper;
import com.renvozo.util.log.LogUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsReporter
{
    static String TAG = "statistics";
    private static String statisticsUrl = "http://stats.example/action.php"; // 提交的url
    private static String setupTag = "setup";
    private static String cachedValue = null;

    /** 是否正在上报，防止重复启动上报线程 */
    public final static AtomicBoolean sending = new AtomicBoolean();

    /**
     * Cached on first use by the getters below; both stay null until an event is saved or sent.
     */
    private static SharedPreferences clickEventPrefs = null;
    private static SharedPreferences clickStatisticsPrefs = null;

    public static void sendEventsAsync()
    {
        // Only the caller that flips the flag from false to true starts a thread; calls made while
        // an upload runs return without doing anything until StatisticsUploadTask resets the flag.
        if (sending.compareAndSet(false, true))
        {
            new Thread(new StatisticsUploadTask()).start();
        }
    }

    public static void recordEvent(final String key)
    {
        saveEvent(key);
    }

    /**
     * 读取数据并发送网络请求到服务器，如果成功，清除本地存放的数据，如果不成功，则不清处本地数据
     */
    public static void sendEvents()
    {
        // Runs the network request on the calling thread and blocks until HttpHelper returns;
        // sendEventsAsync is the path that runs it off the caller's thread.
        LogUtil.debug(TAG, "sendMobclickEvent start excuete~~~~:");
        com.renvozo.util.net.HttpHelper httpClient = com.renvozo.util.net.HttpHelper.getInstance();
        
        HashMap params = buildQuery();
        // Returns without a request when no event has a non-zero count, since buildQuery then
        // yields an empty map.
        if (params == null || params.isEmpty())
            return;
         
        String response = httpClient.request(statisticsUrl, params, null);
        LogUtil.debug(TAG, "sendMobclickEvent response:" + response);
        
        // Any other reply, including null, leaves both files intact so the same counts are sent on
        // the next attempt.
        if (response != null && response.equals("ok"))
        {
            clearEvents();
        }
    }
    
    public static void sendEventByKey(String key)
    {
        // The key is first mapped through ImageInfoDao.getMaterial; keys that map to null or an
        // empty string are not recorded.
        String eventName = ImageInfoDao.getMaterial(key);
        LogUtil.debug(TAG, " outside send event:" + eventName);
        
        if (!TextUtils.isEmpty(eventName))
        {
            recordEvent(eventName);
            LogUtil.debug(TAG, "send event:" + eventName);
        }
    }

    /**
     * 清除本地存放的点击事件
     */
    public static void clearEvents()
    {
        // commit writes synchronously, so both files are empty on disk before this returns.
        getClickStatisticsPrefs().edit().clear().commit();
        getClickEventPrefs().edit().clear().commit();
    }

    /**
     * 插入事件到SharedPreferences中，每次点击在该事件的值后追加一个",eventValue"
     */
    private static void saveEvent(String keyValue)
    {
        // Null or empty names are ignored entirely.
        if (!TextUtils.isEmpty(keyValue))
        {
            // 计数 当前keyValue的次数
            SharedPreferences sharedPrefs = getClickStatisticsPrefs();
            // The count is kept as repeated text: after two saves of "k" its value is
            // ",eventValue,eventValue", which getEventCount turns back into 2.
            StringBuilder eventClickStr = new StringBuilder(sharedPrefs.getString(keyValue, ""));
            eventClickStr.append(",");
            eventClickStr.append("eventValue");
            // 保存 当前keyValue
            if (android.os.Build.VERSION.SDK_INT >= 9)
            {
                sharedPrefs.edit().putString(keyValue, eventClickStr.toString()).apply();
            }
            else
            {
                sharedPrefs.edit().putString(keyValue, eventClickStr.toString()).commit();
            }

            SharedPreferences eventPrefs = getClickEventPrefs();
            // 保存事件的名称
            StringBuilder eventStr = new StringBuilder(eventPrefs.getString("event_name", ""));
            LogHelper.info(TAG, "onStatisticsEvent eventStr = " + eventStr.toString() + " keyValue " + keyValue);

            // The name list starts with a comma, for example ",a,b", so splitting it yields a
            // leading empty string that buildQuery later skips; the loop appends a name only if it
            // is not already present.
            String[] events = eventStr.toString().split(",");

            boolean iscontain = false;
            if (events != null)
            {
                for (String str : events)
                {
                    if (str.equals(keyValue))
                    {
                        iscontain = true;
                    }
                }
                if (!iscontain)
                {
                    eventStr.append(",");
                    eventStr.append(keyValue);
                }
            }
            else
            {
                eventStr.append(",");
                eventStr.append(keyValue);
            }

            if (android.os.Build.VERSION.SDK_INT >= 9)
            {
                eventPrefs.edit().putString("event_name", eventStr.toString()).apply();
            }
            else
            {
                eventPrefs.edit().putString("event_name", eventStr.toString()).commit();
            }

            LogHelper.info(TAG, "onStatisticsEvent eventStr = " + eventStr.toString());
        }
    }

    /**
     * 通过事件键获取此事件的点击次数
     */
    private static int getEventCount(String keyValue)
    {
        SharedPreferences sharedPrefs = getClickStatisticsPrefs();
        // 获取之前被点击的次数
        String str = sharedPrefs.getString(keyValue, "");
        int count = 0;
        String[] strCount = str.split(",");
        LogHelper.info(TAG, "getEventCount str.toString() = " + str.toString());
        if ((strCount != null) && (str.length() != 0))
        {
            count = strCount.length - 1;
            LogHelper.info(TAG, "getEventCount str.toString() = " + strCount.length);
        }
        return count;
    }

    /**
     * 返回 mttt_click_event SharedPreferences实例
     */
    private static SharedPreferences getClickEventPrefs()
    {
        if (clickEventPrefs == null)
            clickEventPrefs = FaceFactoryApplication.getInstance().getSharedPreferences("mttt_click_event",
                    Context.MODE_PRIVATE);
        return clickEventPrefs;
    }

    /**
     * 返回 mttt_click_event_statistics SharedPreferences实例
     */
    private static SharedPreferences getClickStatisticsPrefs()
    {
        if (clickStatisticsPrefs == null)
            clickStatisticsPrefs = FaceFactoryApplication.getInstance().getSharedPreferences(
                    "mttt_click_event_statistics", Context.MODE_PRIVATE);
        return clickStatisticsPrefs;
    }
    
    /**
     * Builds the request parameters: for the list ",a,b" with counts 2 and 1, content becomes
     * "a!2|b!1|" with a trailing bar, sent next to a fixed software value.
     */
    private static HashMap buildQuery()
    {
        StringBuilder builder = new StringBuilder();
        SharedPreferences shares = getClickEventPrefs();
        String str = shares.getString("event_name", "");
        LogHelper.info(TAG, " eventKey = " + str);

        String[] eventKey = str.split(",");

        HashMap params = new HashMap();
        builder.append("?software=SOFTWARE_ID&");

        if (eventKey != null && eventKey.length > 0)
        {
            int length = eventKey.length;
            StringBuilder contentBuilder = new StringBuilder();

            for (int i = 0; i < length; i++)
            {
                String key = eventKey[i];
                if (TextUtils.isEmpty(key))
                {
                    continue;
                }

                int eventClickCount = getEventCount(key);
                LogHelper.info(TAG, " eventKey = " + key + " eventClickCount  = " + eventClickCount);
                // Names whose count string was cleared or never written give 0 and are left out of
                // the content.
                if (key.length() != 0 && eventClickCount != 0)
                {
                    contentBuilder.append(key);
                    contentBuilder.append("!");
                    contentBuilder.append(eventClickCount);
                    contentBuilder.append("|");
                }
            }
        
            String result = contentBuilder.toString();
            // When no name has a count, the map stays empty rather than null, and sendEvents
            // treats that as nothing to send.
            if (!TextUtils.isEmpty(result)){
                
                params.put("software", "SOFTWARE_ID"); 
                params.put("content", result);
            }
        }
        else
            params = null;

        return params;
    }
}
