/*
 * Fixed media parameters: 44.1 kHz stereo audio and a thumbnail size limit chosen by MIME type.
 */
package com.privodex;

/**
 * The media formats the app works in.
 */
public class GlobalCodec {

    /** Audio is mixed and played at 44.1 kHz stereo. */
    public static int getAudioSampleRate() { return 44100; }

    public static int getAudioChannelCount() { return 2; }

    /** The longest side of a thumbnail: video frames are decoded smaller than photos. */
    public static int getThumbnailLimitLength(String aMimeType) {
        // A null type gets 1024, as does any type that is not video, such as "image/jpeg".
        return aMimeType != null && aMimeType.startsWith("video/") ? 512 : 1024;
    }

    /** Nothing is held between screens: there is nothing to release. */
    public static void destroy() {
    }
}
