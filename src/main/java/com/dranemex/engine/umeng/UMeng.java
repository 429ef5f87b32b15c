/*
 * Sets up the analytics and push SDK once per process, using the app key, channel and message
 * secret held in the static fields. It then registers the device for push and logs either the
 * returned device token or the failure. Calls after the first do nothing.
 */
package com.dranemex.engine.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class UMeng {
    private static final String TAG = "ContentValues";

    private static String umeng_appkey = "YOUR_UMENG_APPKEY";
    private static String umeng_message_secret = "YOUR_UMENG_MESSAGE_SECRET";
    private static String umeng_channel = "google play";

    private static boolean m_init = false;
    public static void init(Context context)
    {
        if(!m_init){
            // Set before the SDK calls, so if any of them throws, later calls still skip setup
            // instead of retrying it.
            m_init = true;

            UMConfigure.init(context, umeng_appkey ,umeng_channel,
                    UMConfigure.DEVICE_TYPE_PHONE, umeng_message_secret);
            UMConfigure.setLogEnabled(true);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

            UMConfigure.setProcessEvent(true);

            //获取消息推送代理示例
            PushAgent pushAgent = PushAgent.getInstance(context);
            //注册推送服务，每次调用register方法都会回调该接口
            pushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                    Log.i(TAG,"注册成功：deviceToken：-------->  " + deviceToken);
                }

                @Override
                public void onFailure(String s, String s1) {
                    // Both failure strings are logged as given.
                    Log.e(TAG,"注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                }
            });

        }


    }
}
