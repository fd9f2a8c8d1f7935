// Stand-in for the IM SDK's audio helper; no audio is ever recorded, so these do nothing.
package com.alibaba.doraemon.audio;

public class AudioMagician {
    public void stopRecord() {
    }

    public void update2RemoteUrl(String localUrl, String remoteUrl) {
    }

    public void play(String url, Object listener) {
    }
}
