// Stand-in for the IM SDK's artifact registry ("IMAGE" and "AUDIO" helpers).
package com.alibaba.doraemon;

import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.image.ImageMagician;

public class Doraemon {
    public static Object getArtifact(String name) {
        if ("IMAGE".equals(name)) {
            return new ImageMagician();
        }
        return "AUDIO".equals(name) ? new AudioMagician() : null;
    }
}
