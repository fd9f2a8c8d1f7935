/*
 * A popup list shown at the right edge. The constructor inflates R.layout.right_popupwindow and
 * wraps it in a PopupWindow half the screen wide. Callers then attach an adapter and an item
 * listener before calling show. show and dismiss check isShowing first, so repeated calls do
 * nothing extra.
 */
package com.app.jiaxiao.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.util.AppUtil;

public class RightPopupWindow {

    private LayoutInflater inflater;
    private View parentView;
    private PopupWindow window;
    private ListView listView;

    private static RightPopupWindow rightPopupWindow;

    public interface PopupWindowItemClickListener {
        public void onclick(ListView parent, AdapterView<?> adapterView,
                            View v, int position, long id);
    }

    /**
     * Each call creates a new instance and stores it in the static field, replacing the previous
     * one.
     */
    public static RightPopupWindow getInterface(LayoutInflater inflater,View view){

        rightPopupWindow = new RightPopupWindow(inflater,view);

        return rightPopupWindow;
    }


    public RightPopupWindow(LayoutInflater inflater, View parentView) {
        this.inflater = inflater;
        this.parentView = parentView;
        initView();
    }

    private void initView() {
        View view = inflater.inflate(R.layout.right_popupwindow, null);
        listView = (ListView) view.findViewById(R.id.pop_listView);

        // The width is half the screen, truncated, so a 1080 px screen gives 540. The height wraps
        // the list.
        window = new PopupWindow(view, (int) (AppUtil.getScreenWidth(MyApplication.mContext) * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup is focusable, so it takes key and touch focus while shown.
        window.setFocusable(true);
        // fully transparent white
        Drawable drawable = new ColorDrawable(0x00FFFFFF);

        // The background is fully transparent, so only the inflated layout's own drawing is
        // visible.
        window.setBackgroundDrawable(drawable);

        window.setAnimationStyle(R.style.mypopwindow_anim_style);

    }

    public void show() {
        if (!window.isShowing()) {
            // The popup is placed on the right and vertically centered, in the window that holds
            // parentView.
            window.showAtLocation(parentView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);

        }
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public void setAdapter(MyBaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClick(final PopupWindowItemClickListener listener) {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The click is forwarded with the popup's ListView added as the first argument.
                listener.onclick(listView, parent, view, position, id);

            }

        });
    }
}
