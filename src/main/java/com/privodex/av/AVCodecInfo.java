/*
 * Holds a helper that tells whether a MediaCodecInfo describes a software-only codec. It uses the
 * platform's own flag on Android 10 and later, and a check of the codec name's prefix on older
 * releases; a null info counts as not software-only.
 */
package com.privodex.av;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Codec facts read from MediaCodecInfo.
 */
public class AVCodecInfo {

    public static class MediaCodecUtil {

        /**
         * True for codecs that run on the CPU only. Before Android 10 this is judged from the
         * name: Google's and the platform's own codecs and the Samsung ".sw." ones.
         */
        public static boolean isSoftwareOnly(MediaCodecInfo info) {
            if (info == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return info.isSoftwareOnly();
            }
            // Locale.US keeps the lowercase mapping the same in every locale, so the ASCII
            // prefixes always match.
            String name = info.getName().toLowerCase(Locale.US);
            return name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.startsWith("c2.google.")
                    || (name.startsWith("omx.sec.") && name.contains(".sw."));
        }
    }
}
