// Stand-in for the IM SDK's message content: type 1 text, 2 image, 3 audio.
package com.alibaba.wukong.im;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * upload never uses a network in this stub: text content always succeeds, and an image is only
 * copied to a local temp file whose path then replaces the url.
 */
public class MessageContent {
    private final int mType;

    MessageContent(int type) {
        mType = type;
    }

    public int type() {
        return mType;
    }

    /** Makes the content its own (an image copies its file); false when that fails. */
    boolean upload() {
        return true;
    }

    public static class TextContent extends MessageContent {
        private final String mText;

        TextContent(String text) {
            super(1);
            mText = text;
        }

        public String text() {
            return mText;
        }
    }

    public static class MediaContent extends MessageContent {
        private String mUrl;
        private boolean mUploaded;

        MediaContent(int type, String url) {
            super(type);
            mUrl = url;
        }

        public String url() {
            return mUrl;
        }

        @Override
        boolean upload() {
            if (mUploaded) {
                return true;
            }
            try {
                File copy = File.createTempFile("wukong_", ".png");
                copy.deleteOnExit();
                Files.copy(new File(mUrl).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                mUrl = copy.getPath();
                mUploaded = true;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
