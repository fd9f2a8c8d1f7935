/*
 * Loads average tuition for two groups of classes, fills two pages of one ViewFlipper, takes the
 * user's price for each class, and submits them all. initView sends the first request, and its
 * callback fills page 0 from the a_ keys and page 1 from the b_ keys. Each page has three fixed
 * price fields and a list of up to three extra items, each priced through a dialog bounded by
 * lowPrice and highPrice. The next-step button copies every price into the shared params map,
 * checks what is missing, and offers to fix or submit. A response with errorcode 0 moves on to
 * PayActivity.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.adapter.QuoteVipAdapter;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.task.GetTask;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.EditTextOrangeFrame;
import com.app.jiaxiao.view.QuotePriceItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the two page toggles and the next-step button;
 * onClick switches on the view id.
 */
public class MyQuoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Child 0 is oneview and child 1 is twoview. Both are inflated from the same layout, so their
     * widgets share ids and must always be looked up through the page root, not the activity.
     */
    @ViewInject(R.id.myquote_viewpager)
    private ViewFlipper mViewFlipper;

    @ViewInject(R.id.quote_manual_btn)
    private Button mManualBtn;

    @ViewInject(R.id.quote_auto_btn)
    private Button mAutoBtn;

    @ViewInject(R.id.next_step)
    private Button mNextStep;

    @ViewInject(R.id.nav_back)
    private ImageView mNavBack;

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    /**
     * Both list views are found in setConeUi and setCtwoUi, so they stay null until the tuition
     * response has been handled.
     */
    private ListView mManualListView;
    private ListView mAutoListView;
    /**
     * adapter serves the page 0 list and mAutoAdapter the page 1 list; both are created empty in
     * initView and filled by the response.
     */
    private QuoteVipAdapter adapter;
    private QuoteVipAdapter mAutoAdapter;
    /**
     * Page roots kept so the setters can search each page separately despite the repeated ids.
     */
    private View oneview;
    private View twoview;
    /**
     * The six fixed price fields. Each carries a classId from the response, which getData uses as
     * its key in params; checkOne tests the first three and checkTwo the auto three.
     */
    private EditTextOrangeFrame edit_one;
    private EditTextOrangeFrame edit_two;
    private EditTextOrangeFrame edit_three;
    private EditTextOrangeFrame edit_auto_one;
    private EditTextOrangeFrame edit_auto_two;
    private EditTextOrangeFrame edit_auto_three;
    /**
     * Read-only rows showing each fixed class's title and the average price from the response.
     */
    private QuotePriceItemView area_one;
    private QuotePriceItemView area_two;
    private QuotePriceItemView area_three;
    private QuotePriceItemView area_auto_one;
    private QuotePriceItemView area_auto_two;
    private QuotePriceItemView area_auto_three;
    /**
     * Body of the update request. It is filled in place by getData, getVipOne, getVipTwo and
     * sendData, and is not cleared between presses, so a key keeps its last value until the same
     * key is written again.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Each task comes from GetTask.getInterface just before its request is sent.
     */
    private GetTask getAverageTask;
    private GetTask sendAverageTask;

    /**
     * Extra items of page 1, kept as a field because the page-switch code in onClick reads them
     * long after setCtwoUi returns. setCtwoUi appends to it and nothing here removes entries.
     */
    final List<Map<String, Object>> autolist = new ArrayList<>();
    /**
     * Non-empty list-item prices from the last press of next step: page 0 in vipone, page 1 in
     * viptwo.
     */
    private List<String> vipone = new ArrayList<>();
    private List<String> viptwo = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit prompt; dispatchKeyEvent compares the next
     * press against it.
     */
    private long exitTime;

    @Override
    protected int getLayoutId() {
        return R.layout.my_quote;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after super.onCreate and uses the annotated views at once, so they must
        // already be set by then.
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Sets up the title, the page toggles and both pages, then starts the tuition request that
     * fills them.
     */
    private void initView() {

        mNavTitle.setText("我的报价");
        // With user status 1 the back arrow is hidden, matching dispatchKeyEvent, where back then
        // exits the app instead of popping this screen.
        if(MyApplication.getUserStatus() == 1){
            mNavBack.setVisibility(View.GONE);
        }


        mNextStep.setOnClickListener(this);

        adapter = new QuoteVipAdapter(mContext);
        mAutoAdapter = new QuoteVipAdapter(mContext);
        // This local map shadows the params field, so the first request carries only city and
        // county and the field stays empty until next step is pressed.
        Map<String, String> params = new HashMap<>();
        params.put("city", MyApplication.getNowCity());
        params.put("county", MyApplication.getNowDistrict());

        // The flipper shows child 0 first, so the manual toggle starts selected to match it.
        mManualBtn.setSelected(true);

        mManualBtn.setOnClickListener(this);
        mAutoBtn.setOnClickListener(this);

        // Page 0 is added first, so child index 0 is oneview and 1 is twoview; onClick relies on
        // that order.
        oneview = inflater.inflate(R.layout.quote_maual_layout, null);
        mViewFlipper.addView(oneview);

        twoview = inflater.inflate(R.layout.quote_maual_layout, null);
        mViewFlipper.addView(twoview);

        getAverageTask = GetTask.getInterface();
        // The widgets of both pages are only bound once this request answers. Until then the edit
        // fields and list views are null, so the next-step button does nothing before that.
        getAverageTask.getString("http://api.example/jiaxiao/coaches/getAverageTuition.do", params, getUiChange);


    }

    /**
     * Callback of the tuition request: preUiChange shows the progress dialog and lateUiChange
     * hides it before parsing.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            // The result is expected as a String; an empty one leaves both pages unbound, which
            // keeps next step inert.
            String str = (String) result;
            if (AppUtil.isNotEmpty(str)) {
             try{
                JSONObject json = new JSONObject(str);//解析
                if (AppUtil.jsonIsNotEmpty(json)) {
                    JSONObject dataJson = AppUtil.getJsonObject(json, "data");//解析json
                    if (AppUtil.jsonIsNotEmpty(dataJson)) {
                        // Within data, the keys one to three fill the fixed fields and four to six
                        // become list items; the setters skip a null map only for four to six.
                        Map<String, Object> mAOne = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson,"a_one"));
                        Map<String, Object> mATwo = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson,"a_two"));
                        Map<String, Object> mAThree = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "a_three"));
                        Map<String, Object> mAFour = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "a_four"));
                        Map<String, Object> mAFive = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "a_five"));
                        Map<String, Object> mASix = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "a_six"));
                        // Page 0 is bound before the b_ keys are read, so setCtwoUi runs only
                        // after setConeUi has returned.
                        setConeUi(mAOne, mATwo, mAThree, mAFour, mAFive, mASix);
                        Map<String, Object> mBOne = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_one"));
                        Map<String, Object> mBTwo = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_two"));
                        Map<String, Object> mBThree = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_three"));
                        Map<String, Object> mBFour = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_four"));
                        Map<String, Object> mBFive = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_five"));
                        Map<String, Object> mBSix = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "b_six"));
                        setCtwoUi(mBOne, mBTwo, mBThree, mBFour, mBFive, mBSix);
                    }
                }
            }catch (Exception e){}
                }
        }
    };

    /**
     * Copies the six fixed fields into params under their classId, removing the ￥ sign. For
     * example, "￥2800" is stored as "2800", while an empty field is stored as "" rather than "0"
     * as the list rows are.
     */
    private void getData() {

        params.put(edit_one.getClassId(), edit_one.getContent().replace("￥", ""));
        params.put(edit_two.getClassId(), edit_two.getContent().replace("￥", ""));
        params.put(edit_three.getClassId(), edit_three.getContent().replace("￥", ""));

        params.put(edit_auto_one.getClassId(), edit_auto_one.getContent().replace("￥", ""));
        params.put(edit_auto_two.getClassId(), edit_auto_two.getContent().replace("￥", ""));
        params.put(edit_auto_three.getClassId(), edit_auto_three.getContent().replace("￥", ""));


    }

    /**
     * Reads every laid-out row of the page 0 list into params and vipone. Only rows that currently
     * exist as children are read, so an item without a row adds nothing.
     */
    private void getVipOne() {
        vipone.clear();
        int count = mManualListView.getChildCount();
        Log.d("result", "count=" + mManualListView.getChildCount());
        for (int i = 0; i < count; i++) {
            View view = mManualListView.getChildAt(i);
            EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
            // vipone collects the non-empty entries of this press; the next-step check only asks
            // whether it is empty.
            if (AppUtil.isNotEmpty(item.getContent())) {
                vipone.add(item.getContent());
            }
            // An entry that is empty once ￥ is removed is sent as "0". For example, "￥" gives ""
            // and then "0", while "￥3500" gives "3500".
            params.put(item.getClassId(), (item.getContent().replace("￥", "")).length() <= 0 ? "0" : item.getContent().replace("￥", ""));
        }


    }

    /**
     * Same as getVipOne for the page 1 list, filling viptwo. Its rows are read only if that list
     * currently has children.
     */
    private void getVipTwo() {
        viptwo.clear();
        int count = mAutoListView.getChildCount();
        Log.d("result", "count=" + mAutoListView.getChildCount());
        for (int i = 0; i < count; i++) {
            View view = mAutoListView.getChildAt(i);
            EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
            if (AppUtil.isNotEmpty(item.getContent())) {
                viptwo.add(item.getContent());
            }
            params.put(item.getClassId(), (item.getContent().replace("￥", "")).length() <= 0 ? "0" : item.getContent().replace("￥", ""));
        }
    }

    /**
     * Binds page 0: the three average rows, the three fixed fields with their price dialogs, and
     * the list of extra items. Handlers for the list rows are attached in a posted task, after the
     * list has created its rows.
     */
    private void setConeUi(final Map<String, Object> one, final Map<String, Object> two, final Map<String, Object> three,
                           Map<String, Object> four, Map<String, Object> five, Map<String, Object> six) {
        mManualListView = (ListView) oneview.findViewById(R.id.quote_listview);
        area_one = (QuotePriceItemView) oneview.findViewById(R.id.area_price_one);
        area_one.setTitle(AppUtil.getString(one, "classType"));
        area_one.setText(AppUtil.getString(one, "price"));
        area_two = (QuotePriceItemView) oneview.findViewById(R.id.area_price_two);
        area_two.setTitle(AppUtil.getString(two, "classType"));
        area_two.setText(AppUtil.getString(two, "price"));
        area_three = (QuotePriceItemView) oneview.findViewById(R.id.area_price_three);
        area_three.setTitle(AppUtil.getString(three, "classType"));
        area_three.setText(AppUtil.getString(three, "price"));

        // The classId set here is the key under which getData later stores this field's price.
        edit_one = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_one);
        edit_one.setTitle(AppUtil.getString(one, "classType"));
        edit_one.setClassId(AppUtil.getString(one, "classId"));
        // Opens AppUtil.showDialog with the class title, the current content, the field itself and
        // the lowPrice and highPrice of the same item, so each field is bounded by its own class's
        // range.
        edit_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(one, "classType") + "优惠价",
                        edit_one.getContent(),
                        edit_one,
                        AppUtil.getInteger(one,"lowPrice"),
                        AppUtil.getInteger(one,"highPrice"));
            }
        });
        edit_two = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_two);
        edit_two.setTitle(AppUtil.getString(two, "classType"));
        edit_two.setClassId(AppUtil.getString(two, "classId"));
        edit_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(two, "classType") + "优惠价",
                        edit_two.getContent(),
                        edit_two,
                        AppUtil.getInteger(two,"lowPrice"),
                        AppUtil.getInteger(two,"highPrice"));
            }
        });
        edit_three = (EditTextOrangeFrame) oneview.findViewById(R.id.price_edit_three);
        edit_three.setTitle(AppUtil.getString(three, "classType"));
        edit_three.setClassId(AppUtil.getString(three, "classId"));
        edit_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(three, "classType") + "优惠价",
                        edit_three.getContent(),
                        edit_three,
                        AppUtil.getInteger(three,"lowPrice"),
                        AppUtil.getInteger(three,"highPrice"));
            }
        });
        // Only non-null items are added, so the list holds zero to three entries, in the order
        // four, five, six.
        final List<Map<String, Object>> list = new ArrayList<>();
        if (four != null) {
            list.add(four);
        }
        if (five != null) {
            list.add(five);
        }
        if (six != null) {
            list.add(six);
        }
        adapter.refreshUIByAddData(list);
        mManualListView.setAdapter(adapter);
        // With no extra items there are no rows, so nothing is posted and no row handlers are
        // bound.
        if (list != null && list.size() > 0) {
            // Posting defers the work until the list has laid out its rows; run directly after
            // setAdapter, getChildCount could still be zero.
            mManualListView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("result", "count3=" + mManualListView.getChildCount());
                    if (list.size() == mManualListView.getChildCount()) {
                        int count = mManualListView.getChildCount();
                        Log.d("result", "count=" + mManualListView.getChildCount());
                        for (int i = 0; i < count; i++) {
                            // Item i is paired with child i, which matches while the list shows
                            // its first row at the top, as it does right after setAdapter.
                            final Map<String, Object> map = (Map<String, Object>) mManualListView.getItemAtPosition(i);
                            View view = mManualListView.getChildAt(i);
                            final EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
                            final TextView title = (TextView) view.findViewById(R.id.list_item_title);
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A list-row price can be entered only after all three fixed
                                    // page 0 fields are filled; otherwise a toast explains what is
                                    // missing.
                                    if (!checkOne()) {
                                        AppUtil.showRadiusToast(mContext, "亲，您还有报价未填写哦！");
                                    } else {
                                        AppUtil.showDialog(mContext,
                                                title.getText().toString() + "优惠价",
                                                item.getContent(),
                                                item,
                                                AppUtil.getInteger(map,"lowPrice"),
                                                AppUtil.getInteger(map,"highPrice"));
                                    }
                                }
                            });
                        }
                    }
                }
            });

        }
    }

    /**
     * Binds page 1 like setConeUi does page 0, but puts the extra items into autolist and binds no
     * row handlers here; onClick does that each time page 1 is shown.
     */
    private void setCtwoUi(final Map<String, Object> one, final Map<String, Object> two, final Map<String, Object> three
            , Map<String, Object> four, Map<String, Object> five, Map<String, Object> six) {
        Log.d("result", "setCtwoUi");
        mAutoListView = (ListView) twoview.findViewById(R.id.quote_listview);
        area_auto_one = (QuotePriceItemView) twoview.findViewById(R.id.area_price_one);
        area_auto_one.setTitle(AppUtil.getString(one, "classType"));
        area_auto_one.setText(AppUtil.getString(one, "price"));

        area_auto_two = (QuotePriceItemView) twoview.findViewById(R.id.area_price_two);
        area_auto_two.setTitle(AppUtil.getString(two, "classType"));
        area_auto_two.setText(AppUtil.getString(two, "price"));

        area_auto_three = (QuotePriceItemView) twoview.findViewById(R.id.area_price_three);
        area_auto_three.setTitle(AppUtil.getString(three, "classType"));
        area_auto_three.setText(AppUtil.getString(three, "price"));

        edit_auto_one = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_one);
        edit_auto_one.setTitle(AppUtil.getString(one, "classType"));
        edit_auto_one.setClassId(AppUtil.getString(one, "classId"));
        edit_auto_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(one, "classType") + "优惠价",
                        edit_auto_one.getContent(),
                        edit_auto_one,
                        AppUtil.getInteger(one,"lowPrice"),
                        AppUtil.getInteger(one,"highPrice"));
            }
        });
        edit_auto_two = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_two);
        edit_auto_two.setTitle(AppUtil.getString(two, "classType"));
        edit_auto_two.setClassId(AppUtil.getString(two, "classId"));
        edit_auto_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(two, "classType") + "优惠价",
                        edit_auto_two.getContent(),
                        edit_auto_two,
                        AppUtil.getInteger(two,"lowPrice"),
                        AppUtil.getInteger(two,"highPrice"));
            }
        });
        edit_auto_three = (EditTextOrangeFrame) twoview.findViewById(R.id.price_edit_three);
        edit_auto_three.setTitle(AppUtil.getString(three, "classType"));
        edit_auto_three.setClassId(AppUtil.getString(three, "classId"));
        edit_auto_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showDialog(mContext,
                        AppUtil.getString(three, "classType") + "优惠价",
                        edit_auto_three.getContent(),
                        edit_auto_three,
                        AppUtil.getInteger(three,"lowPrice"),
                        AppUtil.getInteger(three,"highPrice"));
            }
        });
        // Items are appended to the autolist field so that the page-switch code can later compare
        // its size with the list's child count.
        if (four != null) {
            autolist.add(four);
        }
        if (five != null) {
            autolist.add(five);
        }
        if (six != null) {
            autolist.add(six);
        }

        mAutoAdapter.refreshUIByAddData(autolist);
        mAutoListView.setAdapter(mAutoAdapter);

    }

    /**
     * True only when all three fixed page 0 fields hold text. It is called from next step after
     * its null guard and from row handlers that exist only once the response arrived.
     */
    private boolean checkOne() {
        Log.d("result", "edit_one=" + edit_one.getContent());
        Log.d("result", "edit_one null=" + AppUtil.isEmpty(edit_one.getContent()));
        if (AppUtil.isEmpty(edit_one.getContent())
                || AppUtil.isEmpty(edit_two.getContent())
                || AppUtil.isEmpty(edit_three.getContent())) {
            return false;
        }

        return true;
    }


    /**
     * True only when all three fixed page 1 fields hold text; it drives the page 1 prompt chain
     * and gates the page 1 row dialogs.
     */
    private boolean checkTwo() {
        if (AppUtil.isEmpty(edit_auto_one.getContent())
                || AppUtil.isEmpty(edit_auto_two.getContent())
                || AppUtil.isEmpty(edit_auto_three.getContent())) {
            return false;
        }
        return true;
    }

    /**
     * Adds the school id, city and county to the collected prices and sends the update. The order
     * matters: the prices must already be in params, so this runs only from next step after
     * getData, getVipOne and getVipTwo.
     */
    private void sendData() {
        Log.d("result", "map=" + params.toString());
        params.put("fahrschuleId", "" + MyApplication.getFahrschuleId());
        params.put("city", MyApplication.getNowCity());
        params.put("county", MyApplication.getNowDistrict());
        // countyId is added only when it is positive; a zero or negative id adds no key.
        if (MyApplication.getCountyId() > 0) {
            params.put("countyId", "" + MyApplication.getCountyId());
        }
        Log.d("result", "params=" + params.toString());
        sendAverageTask = GetTask.getInterface();
        sendAverageTask.getString("http://api.example/jiaxiao/coaches/updateTuition.do", params, sendGetUiChang);
    }

    /**
     * Callback of the update request. errorcode 0 opens PayActivity, any other code only closes
     * the progress dialog, and an empty or unparsable reply shows a failure toast.
     */
    private GetTask.GetUiChange sendGetUiChang = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String str = (String) result;
            Log.d("result", "str=" + str);
            if (AppUtil.isNotEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int errorCode = AppUtil.getJsonIntegerValue(jsonObject, "errorcode");
                    if (errorCode == 0) {
                        pushView(PayActivity.class, null);
                    }

                } catch (Exception e) {
                    AppUtil.showRadiusToast(mContext, "提交报价失败");
                }
            } else {
                AppUtil.showRadiusToast(mContext, "提交报价失败");
            }
        }
    };


    /**
     * Handles the two page toggles and the next-step button, telling them apart by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.quote_manual_btn:
                // The toggle acts only when the other page is showing, so pressing the already
                // selected button does nothing.
                if (mViewFlipper.getDisplayedChild() != 0) {
                    mManualBtn.setSelected(true);
                    mAutoBtn.setSelected(false);
                    mViewFlipper.setDisplayedChild(0);
                }
                break;
            case R.id.quote_auto_btn:

                // Each switch to page 1 posts a fresh binding of the page 1 row handlers, because
                // setCtwoUi binds none; rebinding replaces the earlier listeners on the same rows.
                if (mViewFlipper.getDisplayedChild() != 1) {
                    mManualBtn.setSelected(false);
                    mAutoBtn.setSelected(true);
                    mViewFlipper.setDisplayedChild(1);
                    if (autolist != null && autolist.size() > 0) {
                        mAutoListView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Handlers are bound only when every item has a visible row, as on
                                // the manual page: getChildAt is null for rows not laid out.
                                if (autolist.size() == mAutoListView.getChildCount()) {
                                    // The adapter count can drive the loop because the check above
                                    // has already made it equal to the number of child rows.
                                    int count = mAutoAdapter.getCount();
                                    Log.d("result", "count1=" + mAutoListView.getChildCount());
                                    for (int i = 0; i < count; i++) {
                                        final Map<String, Object> map = (Map<String, Object>) mAutoListView.getItemAtPosition(i);
                                        View view = mAutoListView.getChildAt(i);
                                        final EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
                                        final TextView title = (TextView) view.findViewById(R.id.list_item_title);
                                        item.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Log.d("result", "test");
                                                if (!checkTwo()) {
                                                    AppUtil.showRadiusToast(mContext, "亲，您还有普通班报价未填写哦！");
                                                } else {
                                                    AppUtil.showDialog(mContext,
                                                            title.getText().toString() + "优惠价",
                                                            item.getContent(),
                                                            item,
                                                            AppUtil.getInteger(map,"lowPrice"),
                                                            AppUtil.getInteger(map,"highPrice"));
                                                }

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.next_step:
                if (edit_auto_three == null) {
                    break; // 报价数据还未返回
                }
                // These three calls must run before the checks because they fill the field map and
                // the VIP lists.
                getData();
                getVipOne();
                getVipTwo();
                // Order of checks: fixed page 0 prices, then page 0 list, then fixed page 1
                // prices, then page 1 list. Only when all pass does it submit at once. For
                // example, with every fixed field filled and one page 0 row priced but no page 1
                // row priced, it stops at the C2 VIP prompt.
                if (checkOne()) {
                    if (vipone.size() <= 0) {
                        // Of the two listeners, the first brings the user back to page 0 and the
                        // second submits the prices as they are.
                        AppUtil.showCancelDialog(mContext, "亲~您的C1VIP班\n还没有报价哦!", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mViewFlipper.getDisplayedChild() != 0) {
                                    mManualBtn.setSelected(true);
                                    mAutoBtn.setSelected(false);
                                    mViewFlipper.setDisplayedChild(0);
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendData();
                            }
                        });
                    } else {
                        if (!checkTwo()) {
                            // The first listener repeats the page 1 switch, including the
                            // row-handler binding, so prices can be entered there; the second
                            // submits anyway.
                            AppUtil.showCancelDialog(mContext, "亲~您的C2自动班\n还没有报价哦!", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mViewFlipper.getDisplayedChild() != 1) {
                                        mManualBtn.setSelected(false);
                                        mAutoBtn.setSelected(true);
                                        mViewFlipper.setDisplayedChild(1);
                                        if (autolist != null && autolist.size() > 0) {
                                            mAutoListView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (autolist.size() == mAutoListView.getChildCount()) {
                                                        int count = mAutoAdapter.getCount();
                                                        Log.d("result", "count1=" + mAutoListView.getChildCount());
                                                        for (int i = 0; i < count; i++) {
                                                            final Map<String, Object> map = (Map<String, Object>) mAutoListView.getItemAtPosition(i);
                                                            View view = mAutoListView.getChildAt(i);
                                                            final EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
                                                            final TextView title = (TextView) view.findViewById(R.id.list_item_title);
                                                            item.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    Log.d("result", "test");
                                                                    if (!checkTwo()) {
                                                                        AppUtil.showRadiusToast(mContext, "亲，您还有普通班报价未填写哦！");
                                                                    } else {
                                                                        AppUtil.showDialog(mContext,
                                                                                title.getText().toString() + "优惠价",
                                                                                item.getContent(),
                                                                                item,
                                                                                AppUtil.getInteger(map,"lowPrice"),
                                                                                AppUtil.getInteger(map,"highPrice"));
                                                                    }

                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendData();
                                }
                            });
                        } else {
                            if (viptwo.size() <= 0) {
                                // Reached when all six fixed fields are filled and only the page 1
                                // list has no price; the options are to go to page 1 or submit.
                                AppUtil.showCancelDialog(mContext, "亲~您的C2VIP班\n还没有报价哦!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (mViewFlipper.getDisplayedChild() != 1) {
                                            mManualBtn.setSelected(false);
                                            mAutoBtn.setSelected(true);
                                            mViewFlipper.setDisplayedChild(1);
                                            if (autolist != null && autolist.size() > 0) {
                                                mAutoListView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (autolist.size() == mAutoListView.getChildCount()) {
                                                            int count = mAutoAdapter.getCount();
                                                            Log.d("result", "count1=" + mAutoListView.getChildCount());
                                                            for (int i = 0; i < count; i++) {
                                                                final Map<String, Object> map = (Map<String, Object>) mAutoListView.getItemAtPosition(i);
                                                                View view = mAutoListView.getChildAt(i);
                                                                final EditTextOrangeFrame item = (EditTextOrangeFrame) view.findViewById(R.id.list_item_edit);
                                                                final TextView title = (TextView) view.findViewById(R.id.list_item_title);
                                                                item.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        Log.d("result", "test");
                                                                        if (!checkTwo()) {
                                                                            AppUtil.showRadiusToast(mContext, "亲，您还有普通班报价未填写哦！");
                                                                        } else {
                                                                            AppUtil.showDialog(mContext,
                                                                                    title.getText().toString() + "优惠价",
                                                                                    item.getContent(),
                                                                                    item,
                                                                                    AppUtil.getInteger(map,"lowPrice"),
                                                                                    AppUtil.getInteger(map,"highPrice"));
                                                                        }

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sendData();
                                    }
                                });
                            } else {
                                // Every check passed, so the prices go out without a prompt.
                                sendData();
                            }
                        }

                    }
                } else {
                    // A missing fixed page 0 price blocks everything else, so the later checks
                    // never run.
                    AppUtil.showRadiusToast(mContext, "亲~您还有普通班报价未填写哦！");
                }
                break;


        }
    }

    /**
     * Takes over the back key on its down event. With user status 1 a second press within 2000 ms
     * finishes the activity and terminates the app; otherwise this screen is popped.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back-key down events are always consumed here; all other events, including the back
        // key's up event, go to the base class.
        boolean consumed = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(MyApplication.getUserStatus() == 1){
                // Worked example: a press at t shows the prompt and sets exitTime to t. A press at
                // t+1500 exits, while a press at t+2500 shows the prompt again and resets
                // exitTime.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    AppUtil.showShortMessage(mContext, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    thisActivity.finish();
                    mApp.onTerminate();
                }

            }else{
                popView();
            }

        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

}
