/*
 * Renders the student management list. Each row shows a running number, the student's name, class
 * type, class, price, phone and pay date, plus a schedule label when one exists. An order status
 * of 3 gives a green background and hides the button, and any other status, or none, shows it. The
 * button opens CalendarViewActivity through the activity's pushView with a bundle naming the
 * student, and the phone area dials the student through AppUtil.dialPhone. Listeners are attached
 * again on every bind and capture that bind's map, so a recycled row always acts on the student it
 * now shows.
 */
package com.app.jiaxiao.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.activity.CalendarViewActivity;
import com.app.jiaxiao.activity.StudentManagementActivity;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.util.DateUtil;

import java.util.Map;

/**
 * 学员管理
 */
public class StudentManagementAdapter extends MyBaseAdapter<Map<String, Object>> {

    /**
     * Host activity. It supplies pushView for the scheduling screen and serves as the context for
     * dialing.
     */
    private StudentManagementActivity activity;

    public StudentManagementAdapter(StudentManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.student_management_list_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.student_management_list_item_layout);
            holder.id = (TextView) convertView.findViewById(R.id.stu_management_item_id);
            holder.name = (TextView) convertView.findViewById(R.id.stu_management_item_name);
            holder.type = (TextView) convertView.findViewById(R.id.stu_management_item_type);
            holder.classes = (TextView) convertView.findViewById(R.id.stu_management_item_class);
            holder.price = (TextView) convertView.findViewById(R.id.stu_management_item_price);
            holder.status = (TextView) convertView.findViewById(R.id.stu_management_item_status);
            holder.date = (TextView) convertView.findViewById(R.id.stu_management_item_date);
            holder.phone = (TextView) convertView.findViewById(R.id.stu_management_phone);
            holder.phoneLayout = (RelativeLayout) convertView.findViewById(R.id.stu_management_item_phone_layout);
            holder.btn = (Button) convertView.findViewById(R.id.stu_management_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = dataList.get(position);
        if (map != null) {
            // Numbering is 1-based from the position. For example, position 0 shows "1".
            holder.id.setText((position + 1) + "");
            int status;
            // A missing orderStatus becomes -1 and falls into the non-3 branch. A present value is
            // parsed through toString, so a non-numeric value throws NumberFormatException.
            if(map.get("orderStatus") == null){
                status = -1;
            }else{
                status = Integer.valueOf(map.get("orderStatus").toString());
            }
            // Both branches set the background and the button visibility, because a recycled view
            // may carry the other row's state.
            if (status == 3) {
                holder.layout.setBackgroundColor(0xffc8e3cc);
                holder.btn.setVisibility(View.GONE);
            } else {
                holder.layout.setBackgroundColor(Color.WHITE);
                holder.btn.setVisibility(View.VISIBLE);
            }
            // The status label shows the schedule, and is hidden again for rows without one.
            if (AppUtil.isNotEmpty(AppUtil.getString(map, "schedule"))) {
                holder.status.setText(AppUtil.getString(map, "schedule"));
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
            holder.name.setText(AppUtil.getString(map, "realName"));
            holder.price.setText(AppUtil.getString(map, "price"));
            holder.type.setText(AppUtil.getString(map, "classType"));
            holder.classes.setText(AppUtil.getString(map, "className"));
            holder.phone.setText(AppUtil.getString(map, "phone"));
            // The pay time is shown as a date only, after the "付款日期：" prefix.
            holder.date.setText("付款日期："
                    + DateUtil.format(AppUtil.getString(map, "payTime"), "yyyy.MM.dd"));
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bundle carries query "one", the student's id and real name, and a title
                    // built as 为 + name + 安排课程.
                    Bundle bundle = new Bundle();
                    bundle.putString("query", "one");
                    bundle.putString("studentId",
                            AppUtil.getString(map, "studentId"));
                    bundle.putString("name",
                            AppUtil.getString(map, "realName"));
                    bundle.putString("title", "为"
                            + AppUtil.getString(map, "realName")
                            + "安排课程");
                    activity.pushView(CalendarViewActivity.class,
                            bundle);
                }
            });
            // The whole phone layout is the tap target, not just the number text.
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtil.dialPhone(activity, AppUtil.getString(map, "phone"));
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout layout;
        TextView id;
        TextView name;
        TextView status;
        TextView type;
        TextView classes;
        TextView price;
        TextView date;
        RelativeLayout phoneLayout;
        TextView phone;
        Button btn;
    }

}
