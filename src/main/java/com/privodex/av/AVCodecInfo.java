package com.privodex.av;

import android.media.MediaCodecInfo;

/**
 * Codec facts read from MediaCodecInfo.
 */
public class AVCodecInfo {

    public static class MediaCodecUtil {

        /**
         * True for codecs that run on the CPU only.
         */
        public static boolean isSoftwareOnly(MediaCodecInfo info) {
            return info != null && info.isSoftwareOnly();
        }
    }
}
