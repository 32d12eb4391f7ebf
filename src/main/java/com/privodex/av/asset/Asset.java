/*
 * Describes one picked media item and passes it between components as a Parcelable. valueOf builds
 * an asset from a file path and probes the file: videos go through MediaExtractor for size, mime
 * type, orientation, frame rate, duration and audio, while images go through BitmapFactory and
 * ExifInterface for size, mime type and orientation. Blank types keep the defaults. The stored
 * size is the encoded size; getNaturalRatio and getFrameTime derive the display ratio and
 * frame-aligned times from the stored fields. Descriptors are opened through the content resolver,
 * or directly from the file path as a fallback.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.privodex.GlobalContext;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.lang.time.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A picked media source (video, image or image sequence) with the properties read from its file.
 * Blank types stand for generated clips without a file.
 */
public class Asset implements Parcelable {

    /**
     * The int values are kept apart from the ordinals; parcels carry the name, not the value.
     */
    public enum Type {
        VIDEO(0),
        IMAGE(1),
        SEQUENCE(2),
        BLANK_VIDEO(3),
        BLANK_IMAGE(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

        /**
         * Images and image sequences have no video track to decode.
         */
        public boolean isImageType() {
            return this == IMAGE || this == BLANK_IMAGE || this == SEQUENCE;
        }

        /** Blank clips stand in for a colour, not a file. */
        public boolean isBlankType() {
            return this == BLANK_VIDEO || this == BLANK_IMAGE;
        }
    }

    /** Used when the file does not give a frame rate. */
    public static final double DEFAULT_FRAME_RATE = 30.0;

    public Type type;
    public Uri uri;
    public String mimeType;
    /**
     * Encoded size before orientation is applied; stays 0 for a video with no video track.
     */
    public int width;
    public int height;
    public Orientation orientation = Orientation.DEGREE_0;
    public double frameRate = DEFAULT_FRAME_RATE;
    /**
     * Stays zero for images and for videos whose track has no duration key.
     */
    public Time duration = Time.zero();
    public boolean audio;

    /**
     * Reads the asset at a file path. Videos take size, rotation, duration, frame rate and audio
     * from the file; images and the first image of a sequence take size and EXIF rotation.
     */
    public static Asset valueOf(Context context, String path, Type type) {
        Asset asset = new Asset();
        asset.type = type;
        // The uri is built for every type, including blank ones, although only videos, images and
        // sequences read the file.
        asset.uri = Uri.fromFile(new File(path));

        if (type == Type.VIDEO) {
            asset.readVideo(path);
        } else if (type == Type.IMAGE || type == Type.SEQUENCE) {
            asset.readImage(path);
        }
        return asset;
    }

    private void readVideo(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // The mimeType == null check keeps only the first video track's properties; later
                // video tracks are ignored.
                if (mime.startsWith("video/") && mimeType == null) {
                    mimeType = mime;
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // Stored as an integer or a float depending on the file.
                        try {
                            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        } catch (ClassCastException e) {
                            frameRate = format.getFloat(MediaFormat.KEY_FRAME_RATE);
                        }
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = Time.valueOf(format.getLong(MediaFormat.KEY_DURATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        orientation = Orientation.fromInt(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                } else if (mime.startsWith("audio/")) {
                    // Any audio track sets the flag, whatever the order of the tracks.
                    audio = true;
                }
            }
        } catch (IOException e) {
            // On a read failure the fields keep their defaults or whatever was read before the
            // failure.
            e.printStackTrace();
        } finally {
            // Released in finally so the native extractor is freed on success and failure alike.
            extractor.release();
        }
    }

    private void readImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; for a file BitmapFactory cannot
        // decode, outWidth and outHeight come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        mimeType = options.outMimeType;
        try {
            // A missing tag reads as ORIENTATION_NORMAL; if the EXIF read fails, orientation keeps
            // DEGREE_0.
            orientation = Orientation.fromExifOrientation(new ExifInterface(path)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDescriptorUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean hasAudio() {
        return audio;
    }

    /**
     * Width to height as shown, so a 90 or 270 degree rotation swaps the sides.
     */
    public Ratio getNaturalRatio() {
        // Example: a 1920x1080 video stored with a 90 degree rotation gives the ratio of
        // 1080x1920.
        if (orientation == Orientation.DEGREE_90 || orientation == Orientation.DEGREE_270) {
            return new Ratio(new Size(height, width));
        }
        return new Ratio(new Size(width, height));
    }

    /**
     * The start of the frame that shows at time: time rounded down to the frame rate.
     */
    public Time getFrameTime(Time time) {
        // Example: at 30 fps, 1.05 s gives floor(31.5) = 31, and 31 / 30 gives about 1.033 s, the
        // start of frame 31.
        long frameIndex = (long) Math.floor(time.getSeconds() * frameRate);
        return Time.valueOf(frameIndex / frameRate);
    }

    /**
     * Key for cache folders, from the uri.
     */
    public String hashString() {
        // The same uri string always gives the same key: the hex of its 32-bit hash, at most eight
        // digits.
        return Integer.toHexString(uri.toString().hashCode());
    }

    public AssetFileDescriptor openDescriptor() throws FileNotFoundException {
        return openDescriptor(GlobalContext.context());
    }

    public AssetFileDescriptor openDescriptor(Context context) throws FileNotFoundException {
        // Opened read-only; throws FileNotFoundException when the resolver cannot open the uri.
        return context.getContentResolver().openAssetFileDescriptor(uri, "r");
    }

    /**
     * Opens the uri's path as a plain file, for uris the content resolver can't open. Null when
     * the file can't be opened.
     */
    public AssetFileDescriptor openDescriptorFromDirect() {
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            // Offset 0 with UNKNOWN_LENGTH covers the whole file.
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match createFromParcel exactly, since a Parcel is read back by
        // position.
        parcel.writeString(type.name());
        parcel.writeParcelable(uri, flags);
        parcel.writeString(mimeType);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(orientation.name());
        parcel.writeDouble(frameRate);
        parcel.writeLong(duration.getValue());
        parcel.writeInt(audio ? 1 : 0);
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel parcel) {
            Asset asset = new Asset();
            // Enums travel by name, so the name read here must still exist in the enum or valueOf
            // throws.
            asset.type = Type.valueOf(parcel.readString());
            asset.uri = parcel.readParcelable(Uri.class.getClassLoader());
            asset.mimeType = parcel.readString();
            asset.width = parcel.readInt();
            asset.height = parcel.readInt();
            asset.orientation = Orientation.valueOf(parcel.readString());
            asset.frameRate = parcel.readDouble();
            asset.duration = Time.valueOf(parcel.readLong());
            asset.audio = parcel.readInt() != 0;
            return asset;
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
