/*
 * Gathers the device's AVC codecs at construction by scanning the regular codec list. For each
 * codec that lists the AVC type, it records size, bitrate, instance and frame-rate limits, plus
 * every profile and level with a readable name. The resulting codecs array feeds the encoder
 * maximum queries and the JSON dump. checkProfileSupported must therefore run first, and the
 * constructor ensures it does.
 */
package com.privodex.av.engine;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Range;

import com.google.gson.GsonBuilder;
import com.privodex.geometry.Size;

import java.util.ArrayList;

public class CodecInfo {

    // ***************************************************************
    // * Public (Inner, Struct)
    // ***************************************************************

    public class Profile {
        /**
         * Raw platform constants, paired with names from getProfileString and getLevelString; a
         * name is null when the switch does not list the value.
         */
        public int profile;
        public String profileName;
        public int level;
        public String levelName;
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing CodecInfo, which
     * checkProfileSupported provides.
     */
    public class Codec {
        public boolean isEncoder;
        public String codecName;

        public int maxInstance;
        public int maxWidth;
        public int maxHeight;

        public int maxBitrate;

        /**
         * Both rates stay 0.0 when the codec rejects that size, because the lookup's exception is
         * ignored.
         */
        public double maxFps1080p;
        public double maxFps720p;

        public Profile[] profiles;

        /**
         * transient keeps Gson from serializing the platform capabilities object in toJson.
         */
        public transient MediaCodecInfo.CodecCapabilities videoCodecCapabilities;
    }

    // Codec[] >> Codec{ CodecCapabilities[] -> Profile[] }

    public Codec[] codecs;

    // ***************************************************************
    // * Init
    // ***************************************************************

    public CodecInfo() {
        // Only AVC is scanned, so every entry in codecs describes an H.264 codec.
        checkProfileSupported(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Width and height maxima are taken separately across encoders, so the result may pair
     * dimensions from different codecs: encoders of 4096×2176 and 1920×4096 give 4096×4096. With
     * no encoders it returns 0×0.
     */
    public Size findMaxSizeEncoder() {

        int maxWidth = 0;
        int maxHeight = 0;

        for (Codec codec : codecs) {
            if (codec.isEncoder) {
                maxWidth = Math.max(codec.maxWidth, maxWidth);
                maxHeight = Math.max(codec.maxHeight, maxHeight);
            }
        }

        return new Size(maxWidth, maxHeight);
    }

    /**
     * Largest upper bitrate bound among encoders only; 0 when there are none.
     */
    public int findMaxBitrateEncoder() {

        int maxBitrate = 0;

        for (Codec codec : codecs) {
            if (codec.isEncoder) {
                maxBitrate = Math.max(codec.maxBitrate, maxBitrate);
            }
        }

        return maxBitrate;
    }


    public String toJson() {
        // Gson walks codecs and their profiles by reflection and skips the transient capabilities
        // field.
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Rebuilds codecs from scratch on each call and returns true. The type match is an exact,
     * case-sensitive string comparison. Video capabilities are read without a null check, so mime
     * must name a video type.
     */
    public boolean checkProfileSupported(String mime) {

        ArrayList<Codec> tempCodecsList = new ArrayList<>();

        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            String[] types = codecInfo.getSupportedTypes();

            for (int i1 = 0; i1 < types.length; i1++) {

                if (types[i1].compareTo(mime) == 0) {

                    Codec codec = new Codec();

                    codec.codecName = codecInfo.getName();

                    codec.isEncoder = codecInfo.isEncoder();

                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(types[i1]);

                    codec.videoCodecCapabilities = codecCapabilities;

                    codec.maxBitrate = codecCapabilities.getVideoCapabilities().getBitrateRange().getUpper();

                    codec.maxInstance = codecCapabilities.getMaxSupportedInstances();

                    Range<Integer> rangeWidth = codecCapabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> rangeHeight = codecCapabilities.getVideoCapabilities().getSupportedHeights();

                    codec.maxWidth = rangeWidth.getUpper();
                    codec.maxHeight = rangeHeight.getUpper();

                    try {
                        // getSupportedFrameRatesFor throws for a size the codec cannot handle, and
                        // the field then keeps 0.0.
                        codec.maxFps1080p = (double) codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080).getUpper();
                    } catch (Exception ignored) {
                    }

                    try {
                        codec.maxFps720p = (double) codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 720).getUpper();
                    } catch (Exception ignored) {
                    }


                    ArrayList<Profile> tempProfileList = new ArrayList<>();

                    MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;

                    for (int i2 = 0; i2 < profileLevels.length; i2++) {


                        Profile profile = new Profile();

                        profile.profile = profileLevels[i2].profile;
                        profile.level = profileLevels[i2].level;

                        profile.profileName = getProfileString(profile.profile);
                        profile.levelName = getLevelString(profile.level);

                        tempProfileList.add(profile);
                    }

                    codec.profiles = tempProfileList.toArray(new Profile[tempProfileList.size()]);

                    tempCodecsList.add(codec);

                }

            }

        }

        // Sized from the collected list, so a device with no matching codec yields an empty array,
        // not null.
        this.codecs = tempCodecsList.toArray(new Codec[tempCodecsList.size()]);

        return true;
    }


    /**
     * Maps AVC level constants to their names; any other value returns null.
     */
    public static String getLevelString(int level) {
        switch (level) {
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                return "AVCLevel1";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                return "AVCLevel11";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                return "AVCLevel12";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                return "AVCLevel13";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                return "AVCLevel1b";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                return "AVCLevel2";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                return "AVCLevel21";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                return "AVCLevel22";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                return "AVCLevel3";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                return "AVCLevel31";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                return "AVCLevel32";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                return "AVCLevel4";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                return "AVCLevel41";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                return "AVCLevel42";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                return "AVCLevel5";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                return "AVCLevel51";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                return "AVCLevel52";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel6:
                return "AVCLevel6";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel61:
                return "AVCLevel61";
            case MediaCodecInfo.CodecProfileLevel.AVCLevel62:
                return "AVCLevel62";
        }
        return null;
    }

    /**
     * Maps AVC profile constants to their names; any other value returns null.
     */
    public static String getProfileString(int profile) {
        switch (profile) {
            case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                return "AVCProfileBaseline";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                return "AVCProfileMain";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                return "AVCProfileExtended";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                return "AVCProfileHigh";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                return "AVCProfileHigh10";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                return "AVCProfileHigh422";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                return "AVCProfileHigh444";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline:
                return "AVCProfileConstrainedBaseline";
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh:
                return "AVCProfileConstrainedHigh";
        }
        return null;
    }


}
