/*
 * Acts as a splash screen: on creation it registers the push user and the default notification
 * style. On its first resume it starts a background thread that waits 700 ms and then routes the
 * user. A first-time user, per the application's isFirst flag, goes to the guide. Otherwise the
 * user-info request is sent, and its callback chooses the registration, quote, payment or main
 * screen from the stored id and status before finishing. The task field lets onDestroy cancel that
 * request, and mDelayStarted allows only one delay thread per activity instance.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.PushUtil;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    private GetTask task;
    private boolean mDelayStarted;//延时线程只启动一次
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //百度定位设置
        locationListener =new BaseActivity.LocationListener() {
            @Override
            public boolean startLocation() {
                Log.d("result", "startLocation");
                return false;
            }
        };
        super.onCreate(savedInstanceState);
        // A negative user id uses the device IMEI code as the push user; zero or above uses the
        // stored user.
        if(MyApplication.getUserId()<0){
            PushUtil.setPushUser(MyApplication.getImeiCode());
        }else{
            PushUtil.setPushUser(MyApplication.getUser());
        }

        //极光推送，特定页面处理的通知样式个性化设置
        CustomPushNotificationBuilder builder =new CustomPushNotificationBuilder(this , R.layout.notitfication_layout,R.id.notify_icon,R.id.notify_title, R.id.notify_text);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.layoutIconDrawable = R.drawable.ic_launcher;//通知图标
        //极光推送，注册
        JPushInterface.init(this);
        //设为默认通知样式
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
    /**
     *延时，控制初始化界面加载时间
     */
    class MyRunnable implements Runnable{
        @Override
        public void run() {
            try {
                // This runs on the thread started in onResume, so the 700 ms sleep delays routing
                // without blocking the UI thread.
                Thread.sleep(700);
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("result", "time=" + System.currentTimeMillis());
            // pushView followed by popView opens the guide and takes this splash off the stack.
            if (MyApplication.getIsFirst()) {
                pushView(GuideActivity.class, null);
                popView();
            } else {
                // Stored in the field so onDestroy can cancel the request if the splash is
                // destroyed before the reply arrives.
                task=GetTask.getInterface();
                task.getString("https://app.coachapp.example/jiaxiao/coaches/getUserInfo.do", null, getUiChange);
            }
        }
    }
    /**
     * 请求回来更新UI
     */
    private GetTask.GetUiChange getUiChange =new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String requestTag) {

        }

        @Override
        public void lateUiChange(Object result) {
            String str = (String) result;
            Log.d("result", "str=" + str);
            if (AppUtil.isNotEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    User user = User.constructUser(jsonObject);
                    Log.d("result", "userId=" + user.id);
                    // The parsed user is only logged; routing reads the id and status held by the
                    // application.
                    if (!(MyApplication.getUserId() > 0)) {
                        pushView(RegistStepOneActivity.class, null);
                    } else {
                        // Status 0 or 5 opens registration step two, 1 the quote screen, 2
                        // payment, and 3 or 4 the main screen; any other value opens nothing
                        // before finish.
                        switch (MyApplication.getUserStatus()) {
                            case 0:
                            case 5:
                                pushView(RegistStepTwoActivity.class, null);
                                break;
                            case 1:
                                pushView(QuoteActivity.class, null);
                                break;
                            case 2:
                                pushView(PayActivity.class, null);
                                break;
                            case 3:
                            case 4:
                                pushView(MainActivity.class, null);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the reply cannot be parsed, routing falls back to the user id: zero or
                    // less goes to registration step one, anything above to the main screen.
                    if(MyApplication.getUserId() <= 0){
                        pushView(RegistStepOneActivity.class,null);
                    }else{
                        pushView(MainActivity.class,null);
                    }
                }
            } else {
                // An empty reply is routed the same way as a parse failure.
                if(MyApplication.getUserId() <= 0){
                    pushView(RegistStepOneActivity.class,null);
                }else{
                    pushView(MainActivity.class,null);
                }
            }
            // Every path finishes the splash, so Back never returns to it.
            finish();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK is told about each resume and pause so it follows this activity's
        // visibility.
        JPushInterface.onResume(thisActivity);//极光推送resume
        // The delay thread starts on the first resume only, so returning to this screen before
        // it finishes does not route twice.
        if (!mDelayStarted) {
            mDelayStarted = true;
            new Thread(new MyRunnable()).start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(thisActivity);//极光pause
    }
    /**
     * 取消网络请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancelTask();
        }
    }
}
