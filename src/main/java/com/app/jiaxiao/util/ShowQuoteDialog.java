/*
 * Builds, but does not show, a sized dialog from the quote_dialog layout where the user edits a
 * price. It fills the title, an optional area reference-price line and the edit box. On confirm it
 * passes the dialog, the typed text and the price TextView to DialogOnClick. The caller must call
 * show() on the returned Dialog.
 */
package com.app.jiaxiao.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.view.EditTextOrangeFrame;

public class ShowQuoteDialog {

    private Dialog dialog;

    public interface DialogOnClick {

        public void confirmOnClick(Dialog dialog, CharSequence text, TextView priceText);

    }


    /**
     * Passes null as the area price.
     */
    public static Dialog dialog(Context context, CharSequence title, String content, int width, int height, final DialogOnClick dialogOnClick) {
        return dialog(context, title, content, null, width, height, dialogOnClick);
    }


    /**
     * width and height are in dp and are converted to pixels for the window.
     */
    public static Dialog dialog(Context context, CharSequence title, String content, String areaPrice, int width, int height, final DialogOnClick dialogOnClick) {
        if(AppUtil.isNotEmpty(content)){
            // Strips the yuan sign, so "￥120" fills the box as "120".
            content = content.replace("￥","");
        }
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.quote_dialog, null);

        Button dialogBtn = (Button) view.findViewById(R.id.dialog_btn);
        TextView titleText = (TextView) view.findViewById(R.id.price_dialog_title);

        TextView areaText = (TextView) view.findViewById(R.id.price_dialog_area_text);
        // With an area price of 88, the line reads "所在区域参考价 /88 /".
        if(AppUtil.isEmpty(areaPrice)){
            areaText.setVisibility(View.GONE);
        }else{
            areaText.setVisibility(View.VISIBLE);
            areaText.setText("所在区域参考价 /" + areaPrice + " /");
        }

        final TextView priceText = (TextView) view.findViewById(R.id.price_dialog_text);
        titleText.setText(title);
        final EditTextOrangeFrame edit = (EditTextOrangeFrame) view.findViewById(R.id.dialog_edit);

        // Without content the box stays empty and shows a hint in opaque grey.
        if(AppUtil.isNotEmpty(content)){
            edit.setEditTextEdit(content);
        }else{
            edit.setHintText("请输入您的优惠价",0xFF595959);
        }
        // 确定按钮
        dialogBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the text at click time, so it holds whatever the user has typed.
                String str = edit.getEditText();
                // The dialog is not dismissed here, so the callback must close it.
                dialogOnClick.confirmOnClick(dialog,str,priceText);
            }
        });

        // 设置对话框大小
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only width and height are overridden; other window attributes keep their current values.
        lp.width = AppUtil.convertDpToPx(width);
        lp.height = AppUtil.convertDpToPx(height);
        dialogWindow.setAttributes(lp);

        return dialog;
    }
}
