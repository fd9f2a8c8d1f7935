/*
 * Shows one row per class: its name and an orange-framed price field. Each bind passes the class
 * id to the field and, when "pprice" is positive, fills the field with a small yen sign followed
 * by that value. isEnabled returns false for every position, so the list never reports row clicks.
 */
package com.app.jiaxiao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.EditTextOrangeFrame;

import java.util.Map;

public class QuoteVipAdapter extends MyBaseAdapter<Map<String, Object>> {
    private Context context;

    public QuoteVipAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.quote_listview_item, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_item_title);
            holder.editText = (EditTextOrangeFrame) convertView
                    .findViewById(R.id.list_item_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = dataList.get(position);
        if (map != null) {
            holder.title.setText(AppUtil.getString(map, "className"));
            // The class id is set again on every bind, so a recycled field carries the id of the
            // row it now shows.
            holder.editText.setClassId((AppUtil.getString(map, "classId")));

            // Only a positive pprice fills the field. With zero or less, the hint is shown again,
            // so a recycled view drops the previous row's price.
            if (AppUtil.getInteger(map, "pprice") > 0) {
                // "pprice" is read twice: as an integer for the test and as a string for display.
                // For example, 1500 shows as ￥1500, with the sign drawn two sizes smaller.
                holder.editText.setEditText(Html.fromHtml(
                        "<small><small>￥</small></small>"
                                + AppUtil.getString(map, "pprice")));
            } else {
                holder.editText.setEditText("");
            }
        }
        return convertView;

    }

    class ViewHolder {
        TextView title;
        EditTextOrangeFrame editText;
    }

    @Override
    public boolean isEnabled(int position) {
        // With every row disabled, the list neither highlights rows nor reports item clicks.
        return false;
    }

}
