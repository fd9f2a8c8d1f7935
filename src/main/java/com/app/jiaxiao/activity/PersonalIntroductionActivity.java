/*
 * Lets the user write a personal introduction, prefilled from the launching intent, and choose
 * from templates loaded from a server. initView reads the intent extras and replaces the XX年 and
 * XX教练 placeholders with the coach's age and name. It then starts an asynchronous template fetch;
 * the callback builds one clickable tag per template in a right-aligned grid and stores each
 * template's substituted content by id. Tapping a tag puts that content into the edit box, and the
 * button returns the text to the caller.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.api.GetApi;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalIntroductionActivity extends BaseActivity
{
    private GetApi api;

    private GetTask mTemplateTask;

    private final float TEXTVIEW_WIDTH = 60;
    private final float TEXTVIEW_HEIGHT = 30;
    private final float TEXTVIEW_TEXTSIZE = 13;
    /**
     * Number of template tags per row; i % MAX_LINE_NUM gives a tag's column and each multiple of
     * it starts a new row.
     */
    private final int MAX_LINE_NUM = 4;

    private String mTemplateStrOne = "";
    private String mTemplateStrTwo = "";
    private String mTemplateStrThree = "";
    /**
     * Maps each template id, as a string, to its content after placeholder substitution; filled in
     * lateUiChange and read by the tag click listeners.
     */
    private Map<String, String> mTemplateMap = new HashMap<>();

    /**
     * Holds every tag so that a click can clear the selection on all of them first.
     */
    private List<TextView> textViewList = new ArrayList<>();


    private String schoolName = "";
    private String schoolAddress = "";
    private String coacheAge = "";
    private String name = "";

    @Override
    protected int getLayoutId()
    {
        return R.layout.personal_introduction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    @ViewInject(R.id.template_layout)
    private RelativeLayout mTemplateLayout;

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.personal_edit)
    private EditText mPersonalEdit;

    @ViewInject(R.id.template_btn)
    private Button mTemplateBtn;

    private void initView()
    {
        api = new GetApi();
        mNavTitle.setText("我的介绍");
        // Each placeholder is replaced only when its value is non-empty, so without a name or age
        // the XX markers stay in the text.
        String text = mIntent.getStringExtra("personalcontent");
        name = mIntent.getStringExtra("name");
        schoolName = mIntent.getStringExtra("schoolName");
        schoolAddress = mIntent.getStringExtra("schoolAddress");
        coacheAge = mIntent.getStringExtra("coacheAge");
        if (AppUtil.isNotEmpty(text))
        {
            if (AppUtil.isNotEmpty(coacheAge))
            {
                text = text.replace("XX年", coacheAge + "年");
            }
            if (AppUtil.isNotEmpty(name))
            {
                text = text.replace("XX教练", name + "教练");
            }
            mPersonalEdit.setText(text);
        }
        mPersonalEdit.setHint("亲，牛掰的你就不要谦虚了！\n看看模板吧，也可以直接修改的哟！");
        mTemplateTask = GetTask.getInterface();
        // No parameters are sent; templateUiChange shows a dialog before the request and builds
        // the template tags from the result.
        mTemplateTask.getList("http://app.drivingschool.example/jiaxiao/coaches/getSelf_introductionTemplate.do", null, "self_introductionTemplate", templateUiChange);

        mTemplateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result code 5 and the personalText extra are set only for non-empty text;
                // otherwise a toast is shown and the screen stays open.
                if (mPersonalEdit != null && AppUtil.isNotEmpty(mPersonalEdit.getText().toString()))
                {
                    mIntent.putExtra("personalText", mPersonalEdit.getText().toString());
                    setResult(5, mIntent);
                    popView();
                }
                else
                {
                    AppUtil.showRadiusToast(mContext, "请填写我的介绍！");
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the template request started in initView.
        if (mTemplateTask != null)
        {
            mTemplateTask.cancelTask();
        }
    }

    private GetTask.GetUiChange templateUiChange = new GetTask.GetUiChange()
    {
        @Override
        public void preUiChange(String requestTag)
        {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result)
        {
            hideDialog();
            // Each entry needs id, title and content keys; a null or empty list leaves the
            // template area empty.
            final List<Map<String, Object>> list = (List<Map<String, Object>>) result;
            if (list != null && list.size() > 0)
            {
                int screenWidth = AppUtil.getScreenWidth(mContext);

                int lineNum = 0;
                // Sort templates by id, highest first
                Collections.sort(list, new Comparator<Map<String, Object>>()
                {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs)
                    {
                        // Sorts by descending numeric id: comparing lhs id 3 with rhs id 7 returns
                        // 4, so 7 comes first. An id that doesn't parse as an int throws
                        // NumberFormatException.
                        return Integer.valueOf(rhs.get("id").toString()) - Integer.valueOf(lhs.get("id").toString());
                    }
                });
                for (int i = 0; i < list.size(); i++)
                {
                    View view = inflater.inflate(R.layout.template_textview, null);
                    final TextView textView = (TextView) view.findViewById(R.id.template_text);

                    // Buttons are placed from the right edge leftwards, MAX_LINE_NUM per row
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtil.convertDpToPx(TEXTVIEW_WIDTH), AppUtil.convertDpToPx(TEXTVIEW_HEIGHT));
                    if (i == 0 || (i % MAX_LINE_NUM) == 0)
                    {
                        // Column 0 sits flush right: screen width minus a 24dp margin minus one
                        // 60dp tag.
                        lp.leftMargin = screenWidth - AppUtil.convertDpToPx(24) - AppUtil.convertDpToPx(TEXTVIEW_WIDTH);
                    }
                    else
                    {
                        // Column c moves left by c gaps of TEXTVIEW_WIDTH/6 (10dp) plus c+1 tag
                        // widths. For c = 2 this gives screenWidth − 24dp − 20dp − 120dp; for c =
                        // 0 it equals the first-column formula.
                        lp.leftMargin = screenWidth
                                - AppUtil.convertDpToPx(24)
                                - AppUtil.convertDpToPx(TEXTVIEW_WIDTH / 6) * (i % MAX_LINE_NUM)
                                - AppUtil.convertDpToPx(TEXTVIEW_WIDTH) * (i % MAX_LINE_NUM + 1);

                    }
                    // The row advances at every multiple of MAX_LINE_NUM after the first, so items
                    // 0–3 are on row 0 and items 4–7 on row 1.
                    if (i != 0 && ((i % MAX_LINE_NUM) == 0))
                    {
                        lineNum++;
                    }
                    String str = list.get(i).get("content").toString();

                    if (AppUtil.isNotEmpty(coacheAge))
                    {
                        str = str.replace("XX年", coacheAge + "年");
                    }
                    Log.d("tplog", "name=" + name);
                    if (AppUtil.isNotEmpty(name))
                    {
                        str = str.replace("XX教练", name + "教练");
                    }

                    // Keyed by id, so with duplicate ids the later content wins, and both tags
                    // would show it.
                    mTemplateMap.put(list.get(i).get("id").toString(), str);

                    // Rows are 30dp of tag height plus 10dp of spacing apart, so row 2 starts 80dp
                    // down.
                    lp.topMargin = (AppUtil.convertDpToPx(TEXTVIEW_HEIGHT) + AppUtil.convertDpToPx(10)) * lineNum;

                    textView.setLayoutParams(lp);
                    textView.setText(list.get(i).get("title").toString());

                    // The listener captures a final copy of the loop index to look up this
                    // template's id when tapped.
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            for (int i = 0; i < textViewList.size(); i++)
                            {
                                textViewList.get(i).setSelected(false);
                            }
                            v.setSelected(true);
                            // Replaces whatever the user had typed with the chosen template's
                            // substituted content.
                            mPersonalEdit.setText(mTemplateMap.get(list.get(finalI).get("id").toString()));
                        }
                    });

                    mTemplateLayout.addView(view);

                    textViewList.add(textView);
                }
            }
        }
    };

}
