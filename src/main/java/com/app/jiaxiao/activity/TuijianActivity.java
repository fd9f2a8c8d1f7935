/*
 * Shows a recommendation ranking list whose kind comes from the "from" intent extra: "coaches" and
 * "student" each pick their own title, title colour and request address, and the adapter gets the
 * same value. initView starts a GetTask request, and the shared getUiChange callback shows a
 * loading dialog before it and hands the reply's "ranking" array to the adapter as a list of maps.
 * The next-step button passes "from" on to ShareActivity, and onDestroy cancels any request still
 * running.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.TuijianAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;

import java.util.List;
import java.util.Map;

/**
 * 显示带有推荐信息的 排行榜<br>
 * 
 */
public class TuijianActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.tuijian_listview)
    private ListView mListView;

    @ViewInject(R.id.next_step)
    private Button mNextStep;

    private TuijianAdapter adapter;
    private String fromActvity;
    private GetTask task;

    @Override
    protected int getLayoutId() {
        return R.layout.tuijian_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        // The image fetcher must exist before the adapter is built on the next lines, because the
        // adapter is given mImageFetcher; its size is 65dp converted to pixels.
        initImageFetcher(AppUtil.convertDpToPx(65));

        fromActvity = mIntent.getStringExtra("from");
        if (fromActvity.equals("coaches")) {
            mNavTitle.setText("教练推荐教练排名榜");
            setTitleBgColor(0xff00a63c);

        } else if (fromActvity.equals("student")) {
            mNavTitle.setText("教练推荐学员排名榜");
            setTitleBgColor(0xff4b8ccb);
        }

        adapter = new TuijianAdapter(mImageFetcher, fromActvity);
        mListView.setAdapter(adapter);

        // Forwards the same "from" value, so ShareActivity knows which ranking was shown.
        mNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("from", fromActvity);
                pushView(ShareActivity.class, b);
            }
        });

        // task is set only for the two known "from" values; any other value leaves it null, which
        // the check in onDestroy allows for.
        if (fromActvity.equals("coaches")) {

            task = GetTask.getInterface();
            task.getString("https://api.jiaxiao.example/jiaxiao/coaches/getCoachesRecommendRanking.do", null,
                    getUiChange);

        } else if (fromActvity.equals("student")) {

            task = GetTask.getInterface();
            task.getString("https://api.jiaxiao.example/jiaxiao/coachesRecommendStudentPm.do", null,
                    getUiChange);

        }

    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String rquestTag) {

            showDialog();

        }

        @Override
        public void lateUiChange(Object data) {
            hideDialog();

            // Every reply ends here, so the loading dialog goes away even when the ranking is empty.
            List<Map<String, Object>> list = AppUtil.JsonArrayToList(
                    AppUtil.getJsonArray(AppUtil.getDataJson((String) data), "ranking"));
            adapter.refreshUIByReplaceData(list);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops a pending reply from reaching getUiChange after the activity is gone.
        if (task != null) {
            task.cancelTask();
        }
    }

}
