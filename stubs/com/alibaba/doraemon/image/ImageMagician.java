// Stand-in for the IM SDK's image loader: shows a local file path.
package com.alibaba.doraemon.image;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageMagician {
    public void setImageDrawable(ImageView view, String path, Object listener) {
        view.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
