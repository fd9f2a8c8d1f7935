/*
 * A district picker panel. It inflates R.layout.select_city_dialog, shows the current city line,
 * and lays out one TextView per map in the list as a three-column grid with absolute margins
 * inside citys_layout. Each cell shows the map's county value and is highlighted when that value
 * equals MyApplication.getNowDistrict(). When tapped, a cell hands its map to the
 * TextOnClickListener. The attribute constructor builds nothing, so that panel stays empty and its
 * setters do nothing until updateData runs init.
 */
package com.app.jiaxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.util.AppUtil;

import java.util.List;
import java.util.Map;

public class SelectCityDialog extends RelativeLayout {
    private Context context;
    private RelativeLayout mNowCityLayout;
    private TextView mNowCity;
    private RelativeLayout mCitysLayout;
    private List<Map<String, Object>> mList;
    private TextOnClickListener mTextOnClickListener;
    /**
     * Sizes are in dp. MARGIN is the gap both between columns and between rows.
     */
    private final int MARGIN_SIDE = 16;// 两边的间距
    private final int MARGIN = MARGIN_SIDE + 4;// 城市之间的间距
    /**
     * This is a double so that the row-count division below is done in floating point and rounds
     * up.
     */
    private final double MAX_LINE_NUM = 3;// 每行最多的城市数

    public SelectCityDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SelectCityDialog(Context context, List<Map<String, Object>> list) {
        super(context);
        this.context = context;
        addData(list);
        init(context);
    }

    /**
     * Each call rebuilds the layout and the district grid from the new list.
     */
    public void updateData(List<Map<String, Object>> list,
                           TextOnClickListener mTextOnClickListener) {
        addData(list);
        this.mTextOnClickListener = mTextOnClickListener;
        init(context);
    }

    public void addData(List<Map<String, Object>> list){
        // This only stores the list reference; nothing is redrawn until init runs.
        this.mList = list;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drops the copy of an earlier call, so the layout is held once.
        removeAllViews();
        inflater.inflate(R.layout.select_city_dialog, this);

        mCitysLayout = (RelativeLayout) findViewById(R.id.citys_layout);
        mNowCity = (TextView) findViewById(R.id.nowcity);
        mNowCityLayout = (RelativeLayout) findViewById(R.id.nowcity_layout);

        initLayout(context);
    }

    /**
     * 设置当前城市
     *
     * @param cityText
     */
    public void setNowCityText(String cityText) {
        if (mNowCity != null) {
            mNowCity.setText("当前城市：" + cityText);
        }
    }

    /**
     * 点击切换城市
     *
     * @param onClickListener
     */
    public void selectOtherCityListener(OnClickListener onClickListener) {
        if (mNowCityLayout != null) {
            mNowCityLayout.setOnClickListener(onClickListener);
        }
    }

    private void initLayout(Context context) {
        int width = AppUtil.getScreenWidth(context);
        Log.d("TAG", "screenWidth=" + width);
        Log.d("TAG", "margin=" + AppUtil.convertDpToPx(MARGIN_SIDE));
        Log.d("TAG", "margin_center=" + AppUtil.convertDpToPx(MARGIN));
        int margin_center = AppUtil.convertDpToPx(MARGIN);
        int margin = AppUtil.convertDpToPx(MARGIN_SIDE);
        // The three columns share the width left after two side margins and two gaps. With a 1080
        // px screen, a 48 px side margin and a 60 px gap, textWidth = (1080 - 96 - 120) / 3 = 288.
        int textWidth = (width - margin * 2 - margin_center * 2) / 3;
        Log.d("TAG", "textWidth=" + textWidth);
        int textHeight = AppUtil.convertDpToPx(40);
        if (mList != null && mList.size() > 0) {
            // Rows are rounded up, so 7 entries give ceil(7 / 3.0) = 3 rows, and the last row
            // holds one cell.
            int line = (int) Math.ceil(mList.size() / MAX_LINE_NUM);
            Log.d("TAG", "lines=" + line);
            int j = 0;
            for (int i = 0; i < line; i++) {
                // Rows stack with the same gap as the columns. With 120 px cells and a 60 px gap,
                // row 2 starts at 360.
                int marginTop = (margin_center + textHeight) * i;
                // j runs across all rows and stops at the end of the list, so a short last row
                // simply ends early.
                for (int k = 0; k < MAX_LINE_NUM && j < mList.size(); k++, j++) {
                    final Map<String, Object> map = mList.get(j);
                    TextView self = new TextView(context);
                    self.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time; the list constructor never sets
                            // it, so there a click does nothing.
                            if (mTextOnClickListener != null) {
                                mTextOnClickListener.onClick(map);
                            }

                        }
                    });
                    self.setText(map.get("county") == null ? "" : map.get("county").toString());
                    self.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    Log.d("pic", "area=" + MyApplication.getNowDistrict());
                    // Only an exact string match marks the current district. A missing county
                    // shows empty text in the normal style.
                    if (map.get("county") != null && map.get("county").toString().equals(MyApplication.getNowDistrict())) {
                        self.setTextColor(getResources().getColor(R.color.green_line_color));
                        self.setBackgroundResource(R.drawable.green_line_radius);
                    } else {
                        self.setTextColor(getResources().getColorStateList(R.drawable.green_text_color));
                        self.setBackgroundResource(R.drawable.brack_line_radius);
                    }
                    self.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            textWidth, textHeight);
                    // Both branches give margin + (gap + width) * k. With the numbers above, k = 2
                    // lands at 48 + 348 * 2 = 744, so the cell ends at 1032, leaving 48 px on the
                    // right.
                    if (k == 0) {
                        params.leftMargin = margin;
                    } else {
                        params.leftMargin = margin
                                + (margin_center + textWidth) * k;
                    }
                    Log.d("TAG", "marginTop=" + marginTop);
                    params.topMargin = marginTop;
                    self.setLayoutParams(params);
                    mCitysLayout.addView(self);
                }
            }
        }
    }

    public interface TextOnClickListener {

        public void onClick(Map<String, Object> map);

    }

}
