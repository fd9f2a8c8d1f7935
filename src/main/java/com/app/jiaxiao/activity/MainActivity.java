/*
 * Home screen for a coach. It wires the menu entries, sets up push, update checks, a chat message
 * listener and a refresh broadcast receiver, and loads the user's review status from the server.
 * Each onResume stores a fresh location in the shared config and calls getUserInfo. That request's
 * callback rewrites the status text and, at status 4, makes the menu entries clickable; the
 * "MyReveiver_Action" broadcast triggers the same request. onClick opens a feature only when the
 * stored status is 4. A chat message from someone else, outside the conversation ChatActivity is
 * showing, raises a notification, and onDestroy removes the message listener and receiver and
 * stops location.
 */
package com.app.jiaxiao.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.push.CustomData;
import com.alibaba.wukong.push.WKPushListener;
import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.BaiduMapManager;
import com.app.jiaxiao.util.PushUtil;
import com.baidu.location.BDLocation;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

import org.json.JSONObject;

public class MainActivity  extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_myinfo)
    private RelativeLayout mMainMyInfo;
    @ViewInject(R.id.main_myincome_btn)
    private RelativeLayout mMyincomeBtn;
    @ViewInject(R.id.main_studentManagement_btn)
    private RelativeLayout mStudentManagementBtn;
    @ViewInject(R.id.recommendcoach_btn)
    private TextView mRecommendCoachBtn;
    @ViewInject(R.id.recommendstudent_btn)
    private TextView mRecommendStudentBtn;
    @ViewInject(R.id.main_registes)
    private TextView registes;//审核状态
    @ViewInject(R.id.bottom_btn)
    private Button mBottomBtn;
    /**
     * 通知相关
     */
    private static int NOtifi_ID = 1010100002;//notification常量
    private NotificationManager mNotificationManager;//通知管理

    private long mStuCount=2;
    private GetTask task;
    private MessageService mMessageService;
    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView(){
        aliwukongRegist();
        mBottomBtn.setOnClickListener(this);
        mStudentManagementBtn.setOnClickListener(this);
        mMyincomeBtn.setOnClickListener(this);
        mMainMyInfo.setOnClickListener(this);
        mRecommendCoachBtn.setOnClickListener(this);
        mRecommendStudentBtn.setOnClickListener(this);

        // A negative id uses the IMEI code as the push user; zero or above uses the stored user.
        if (MyApplication.getUserId()<0){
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
        //注册广播
        IntentFilter intentFilter=new IntentFilter();
        // Only broadcasts carrying exactly this action string reach mRefreshUi, which then
        // refetches the user info.
        intentFilter.addAction("MyReveiver_Action");
        registerReceiver(mRefreshUi,intentFilter);
        initUmeng();
        WKManager.registerListener(new WKPushListener() {
            @Override
            public void onReceived(List<CustomData> list) {
                super.onReceived(list);
            }
        });
        mMessageService = IMEngine.getIMService(MessageService.class);
        // Paired with removeMessageListener in onDestroy, so the listener lives only as long as
        // this activity.
        mMessageService.addMessageListener(mMessageListener);
    }
    /**
     * 客服消息到达而其会话未打开时发通知
     */
    private MessageListener mMessageListener = new MessageListener() {
        @Override
        public void onAdded(List<Message> messages, MessageListener.DataType dataType) {
            for (Message message : messages) {
                // Skips messages this user sent and messages in the conversation ChatActivity
                // currently shows; every other message in the batch raises its own notification,
                // and with the fixed id the last one stays visible.
                if (message.senderId() != MyApplication.getUserId()
                        && !message.conversation().conversationId().equals(ChatActivity.sShownConversationId)) {
                    showNotification(message.messageContent());
                }
            }
        }

        @Override
        public void onRemoved(List<Message> messages) {
        }

        @Override
        public void onChanged(List<Message> messages) {
        }
    };
    /**
     * 友盟SDK
     */
    private void initUmeng() {
        // 友盟SDK
        UmengUpdateAgent.setUpdateOnlyWifi(false);// 不限于Wi-Fi接入时才提醒
        UmengUpdateAgent.setUpdateAutoPopup(false);// 手动设置，是否自动弹出更新通知框
        // 设置检查更新
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only status 0 shows the update dialog; any other result is ignored silently.
                if (updateStatus == 0) {// 有更新
                    UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                }
            }
        });
        UmengUpdateAgent.update(this);
    }


    /**
     * 收到广播后刷新界面
     */
    private BroadcastReceiver mRefreshUi=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MyReceiver",action);
            // Matches the action registered in initView; the status refresh then goes through
            // getUiChange.
            if(action.equals("MyReveiver_Action")){
                getUserInfo();
            }
        }
    };
    public void showNotification(MessageContent content) {
        try {
            // Only a text message is shown; any other content is dropped by the empty catch.
            String text = ((MessageContent.TextContent) content).text();
            // The notification is built through its public fields with a RemoteViews content view
            // that reuses the push notification layout.
            Notification notify = new Notification();
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notitfication_layout);
            notify.icon = R.drawable.ic_launcher;
            notify.when = System.currentTimeMillis();
            notify.tickerText = "4S在线客服:" + text;
            notify.flags |= Notification.FLAG_AUTO_CANCEL;//只要点击就消失
            notify.defaults = Notification.DEFAULT_SOUND;//通知内容（声音）
            notify.defaults |= Notification.DEFAULT_VIBRATE;//通知内容（震动）
            contentView.setImageViewResource(R.id.notify_icon, R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.notify_title, "OK学车客服");
            contentView.setTextViewText(R.id.notify_text, text);
            // The conversation is created with a one-member array holding a fixed member id.
            Long[] members=new Long[1];
            members[0]=Long.valueOf("122");
            // The notification is posted only in onSuccess, because its tap intent carries the
            // newly created conversation; on failure only a log line is written and nothing is
            // shown.
            IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    Log.d("TAG","Expert.conversation.conversationId()="+ conversation.conversationId());
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("conversation",conversation);
                    Intent notificationIntent = new Intent(MyApplication.mContext, ChatActivity.class);
                    notificationIntent.putExtra("conversation",conversation);
                    notificationIntent.putExtra("frompush",true);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code, so a tap opens the newest conversation; frompush=true marks
                    // this launch as coming from a notification.
                    PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.mContext,
                            R.string.app_name, notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notify.contentView = contentView;
                    notify.contentIntent = contentIntent;
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 获取NotificationManager对象
                    mNotificationManager.notify(NOtifi_ID, notify);//发送一个通知
                }

                @Override
                public void onException(String code, String reason) {
                    Log.d("TAG","s="+code+" s2="+reason);
                }

                @Override
                public void onProgress(Conversation conversation, int progress) {
                }
            },"OK学车客服","",null,1,members);
        } catch (Exception e) {

        }
    }
    /**
     * 网络请求的数据处理
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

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
                    // 服务器返回的状态， 0-注册时或重新提交注册信息，1-等待报价，2-等待支付，3-等待审核，4-正常使用中，5-审核失败',
                    if (MyApplication.getUserId() > 0) {
                        Log.d("MyReceiver","userStatus="+MyApplication.getUserStatus());
                        switch (MyApplication.getUserStatus()) {
                            case 3:
                                registes.setText("亲，您的资料正在审核中！");
                                registes.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                registes.setText(Html.fromHtml(MyApplication.getCoachName() + "教练<br>到今天已有<big><big>" + MyApplication.getAttentionCount() + "</big></big>位学员关注过您!"));
                                registes.setVisibility(View.VISIBLE);
                                // onClick also checks status 4, so making these entries clickable
                                // does not by itself open the features.
                                mStudentManagementBtn.setClickable(true);
                                mMyincomeBtn.setClickable(true);
                                mMainMyInfo.setClickable(true);
                                mRecommendCoachBtn.setClickable(true);
                                mBottomBtn.setClickable(true);
                                mRecommendStudentBtn.setClickable(true);
                                break;
                            case 5:
                                registes.setText("审核失败");
                                registes.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bottom_btn:
                pushChatActivity();
                break;
            case R.id.main_studentManagement_btn://学员管理
                // Each entry uses the same gate: status 4 opens the screen, and any other value
                // shows the review-pending toast.
                if (MyApplication.getUserStatus()==4) {
                    pushView(StudentManagementActivity.class, null);
                } else {
                    AppUtil.showShortMessage(mContext, "亲，您的资料正在审核中，马上就能开通使用啦！");
                }
                break;
            case R.id.main_myincome_btn://我的收入
                if(MyApplication.getUserStatus()==4){
                    pushView(MyIncomeActivity.class,null);
                }else{
                    AppUtil.showShortMessage(mContext,"亲，您的资料正在审核中，马上就能开通使用啦！");
                }
                break;
            case R.id.main_myinfo://我的资料
                if(MyApplication.getUserStatus()==4){
                    pushView(MyInfoActivity.class,null);
                }else{
                    AppUtil.showShortMessage(mContext,"亲，您的资料正在审核中，马上就能开通使用啦！");
                }
                break;
            case R.id.recommendcoach_btn://推荐教练
                if (MyApplication.getUserStatus()==4) {
                    // Both recommend entries open the same activity; the launches differ only in
                    // the from extra, coaches or student.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "coaches");
                    pushView(RecommendCoachActivity.class, bundle);
                } else {
                    AppUtil.showShortMessage(mContext, "亲，您的资料正在审核中，马上就能开通使用啦！");
                }
                break;
            case R.id.recommendstudent_btn://推荐学员
                if(MyApplication.getUserStatus()==4){
                    Bundle bundle=new Bundle();
                    bundle.putString("from","student");
                    pushView(RecommendCoachActivity.class,bundle);
                }else{
                    AppUtil.showShortMessage(mContext,"亲，您的资料正在审核中，马上就能开通使用啦！");
                }
                break;
        }

    }
    public void getUserInfo(){
        // Called from onResume and from the refresh broadcast; each call replaces task, and the
        // reply arrives in getUiChange.
        task = GetTask.getInterface();
        task.getString("https://app.coachapp.example/jiaxiao/coaches/getUserInfo.do", null, getUiChange);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location requests started in onResume and unregisters the receiver registered
        // in initView.
        BaiduMapManager.getInstance().destroyLocation();
        mMessageService.removeMessageListener(mMessageListener);
        if (mRefreshUi!=null){
            unregisterReceiver(mRefreshUi);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "userId=" + MyApplication.getUserId());
        // On each resume a location is requested; the callback stores latitude, longitude,
        // address, city and district as strings in the shared config, and keeps the full fix in
        // MyApplication.location.
        BaiduMapManager.getInstance().requestLocation(new BaiduMapManager.LocationChangedListener() {
            @Override
            public void onLocationChanged(BDLocation bdLocation) {
                SharedPreferences.Editor editor = MyApplication.config.edit();
                editor.putString("latitude", String.valueOf(bdLocation.getLatitude()));
                editor.putString("longitude", String.valueOf(bdLocation.getLongitude()));
                editor.putString("address", bdLocation.getAddrStr());
                String city = "";
                if (AppUtil.isNotEmpty(bdLocation.getCity())) {
                    // replace removes every 市 character, so a city name with that suffix is stored
                    // without it; a null or empty city is stored as "".
                    city = bdLocation.getCity().replace("市", "");
                }
                editor.putString("city", city);
                editor.putString("district", bdLocation.getDistrict());
                editor.commit();
                MyApplication.location = bdLocation;
            }
        });
        // The status is refetched on every resume, so changes made on other screens show up when
        // the user returns here.
        getUserInfo();
    }


    //退出程序计数器
    private long exitTime;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        // Double-Back exit works like this: a Back press more than 2000 ms after the last recorded
        // one shows a toast and records the time, and a press within 2000 ms finishes the activity
        // and calls onTerminate. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500 just
        // show the toast again. exitTime starts at 0, so the first press always shows the toast.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                AppUtil.showShortMessage(mContext, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                thisActivity.finish();
                mApp.onTerminate();
            }
            // Back key-down events are always consumed, so the default Back handling never runs;
            // key-up events and all other keys go to super.
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }
}
