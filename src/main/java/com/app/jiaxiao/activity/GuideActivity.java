/*
 * Shows a swipeable guide of three full-screen images and, on the last page, a button that marks
 * the guide as seen and sends the user on. initView inflates one page per image resource and hands
 * the pages to the pager adapter. A page-change listener shows the button only on the final index.
 * Clicking the button stores isFirst=false in the shared config. With no positive user id it opens
 * the first registration step; otherwise it requests user info, and the callback picks the next
 * screen from the stored status and finishes this activity, while onDestroy cancels any request
 * still held in task.
 */
package com.app.jiaxiao.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.GuideViewPagerAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.entiy.User;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener{

    //当前页
    private int nowIndex = 0;
    /**
     * 引导页图片id
     */
    private static final int[] IMAGE_RESID = {
            R.drawable.guideii2,
            R.drawable.guideii3,
            R.drawable.guideii4
    };
    @ViewInject(R.id.guide_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.welcome_btn)
    private Button mWelcomeBtn;
    /**
     * 引导页的界面
     */
    private List<View> views;
    private GuideViewPagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Pages are inflated in array order, so page index i shows IMAGE_RESID[i].
        views = new ArrayList<View>();
        for (int i = 0; i < IMAGE_RESID.length; i++) {
            views.add(addItem(IMAGE_RESID[i]));
        }
        mWelcomeBtn.setOnClickListener(this);
        adapter = new GuideViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                // With three images the button appears only at index 2, and swiping back to 0 or 1
                // hides it again; the listener fires only on page changes, so the button's state
                // on page 0 comes from the layout.
                if (index == (IMAGE_RESID.length - 1)) {
                    mWelcomeBtn.setVisibility(View.VISIBLE);
                } else {
                    mWelcomeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private View addItem(int resId) {
        // Each call inflates a fresh layout with no parent, so every page is its own view instance
        // that the adapter can attach.
        View view = inflater.inflate(R.layout.guide_introduce, null);
        ImageView image = (ImageView) view
                .findViewById(R.id.guide_introduce_image);
        image.setBackgroundResource(resId);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn:
                // commit writes synchronously, so the flag is stored before navigation starts.
                SharedPreferences.Editor editor = MyApplication.config.edit();
                editor.putBoolean("isFirst", false);
                editor.commit();
                // A user id of zero or less means there is no account, so registration starts
                // directly without a network request.
                if (MyApplication.getUserId() <= 0) {
                    pushView(RegistStepOneActivity.class, null);
                } else {
                    // Kept in the field so onDestroy can cancel the request if the activity is
                    // destroyed first.
                    task = GetTask.getInterface();
                    task.getString("https://app.coachapp.example/jiaxiao/coaches/getUserInfo.do", null, getUiChange);
                }
                break;
            default:
                break;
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
                    // The parsed user is only logged; the routing below reads the id and status
                    // held by the application.
                    User user = User.constructUser(jsonObject);
                    Log.d("result", "userId=" + user.id);
                    if (!(MyApplication.getUserId() > 0)) {
                        pushView(RegistStepOneActivity.class, null);
                    } else {
                        // Status 0 or 5 opens registration step two, 1 the quote screen, 2
                        // payment, and 3 or 4 the main screen; any other value opens nothing, but
                        // the activity still finishes.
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
                    pushView(MainActivity.class, null);
                }
            } else {
                pushView(MainActivity.class, null);
            }
            // Finishing on every path removes the guide from the back stack.
            finish();
        }
    };

    private GetTask task;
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
