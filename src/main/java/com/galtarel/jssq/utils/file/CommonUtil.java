/*
 * Static helpers that create a fresh GifHelper on each call, either to decode a GIF stream into
 * its frames or to test whether a stream is a GIF.
 */
package com.galtarel.jssq.utils.file;

import java.io.InputStream;

public class CommonUtil {

    /**
     * 获得gif的所有帧图片。需要根据帧来播放.
     *
     * @param is
     * @return
     */
    public static GifHelper.GifFrame[] getGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        int status = gifHelper.read(is);
        // 0 表示读取成功
        if (status == 0) {
            return gifHelper.getFrames();
        } else {
            // Any nonzero read status yields null rather than a partial frame array, so callers
            // must check for null.
            return null;
        }
    }

    public static boolean isGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        return gifHelper.isGif(is);
    }


}
