/*
 * Builds a clip from an Asset, either given as an object or rebuilt from a saved "asset" element.
 * The clip's length, frame rate, rotation and size all come from the asset, and a saved "duration"
 * overrides the length. appendBasicTo writes the asset as attributes that readAsset parses back,
 * so saving and loading keep the same source. getThumbnailFrontFilePath makes the first-frame JPEG
 * on first use and reuses the file after that.
 */
package com.privodex.av.multitrack.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.SizeF;
import com.privodex.geometry.TransformF;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A clip of an Asset: new AssetClip(new OptionMap("asset", asset, "track-path", path)). The
 * source's size, orientation, duration and frame rate become the clip's; an image plays for
 * IMAGE_DURATION_SECONDS. Its thumbnail is kept under the track path.
 */
public class AssetClip extends Clip {

    /**
     * The length an image is given when the map carries no saved duration.
     */
    public static final double IMAGE_DURATION_SECONDS = 3.0;

    protected Asset mAsset;
    protected String mTrackPath;

    /**
     * Also reads a clip saved by appendTo, whose asset is written as attributes.
     */
    public AssetClip(OptionMap map) {
        super(map);
        mTrackPath = map.getString("track-path");
        // A new clip passes the Asset object itself. A saved clip passes the attribute map of its
        // "asset" element, which readAsset turns back into an Asset.
        mAsset = map.get("asset") instanceof Asset ? map.get("asset") : readAsset(map.get("asset"));
        // A saved "duration" wins. Otherwise an image gets IMAGE_DURATION_SECONDS and a video gets
        // its source duration, and the back end is set to the same value.
        if (!map.containsKey("duration")) {
            Time duration = mAsset.type.isImageType() ? Time.valueOf(IMAGE_DURATION_SECONDS) : mAsset.duration;
            mDuration.set(duration);
            mVideoBack.set(duration);
        }
        // Follows mDuration in both cases, whether the length was saved or derived.
        mVideoDuration.set(mDuration);
        mFrameRate = mAsset.frameRate;
        double radian = mAsset.orientation.asRadian();
        // A rotation matrix with no translation. For example, if asRadian gives π/2, then cos is 0
        // and sin is 1, and the matrix is (0, 1, -1, 0, 0, 0).
        mTransform = new TransformF((float) Math.cos(radian), (float) Math.sin(radian), (float) -Math.sin(radian), (float) Math.cos(radian), 0, 0);
        // The size is the asset's stored width and height, not swapped for the rotation above.
        setSize(new SizeF(mAsset.width, mAsset.height));
    }

    private static Asset readAsset(OptionMap map) {
        Asset asset = new Asset();
        asset.type = Asset.Type.valueOf(map.getString("asset-type"));
        asset.uri = Uri.parse(map.getString("asset-uri"));
        // A null mime type is written as escape(null), which gives the text "null", so that text
        // maps back to null here.
        asset.mimeType = "null".equals(map.getString("asset-mime-type")) ? null : map.getString("asset-mime-type");
        asset.width = Integer.parseInt(map.getString("asset-width"));
        asset.height = Integer.parseInt(map.getString("asset-height"));
        asset.orientation = Orientation.valueOf(map.getString("asset-orientation"));
        asset.frameRate = Double.parseDouble(map.getString("asset-frame-rate"));
        // The duration is written as its getValue long and read back through Time.valueOf(long),
        // so the round trip keeps the exact value.
        asset.duration = Time.valueOf(Long.parseLong(map.getString("asset-duration")));
        asset.audio = Boolean.parseBoolean(map.getString("asset-audio"));
        return asset;
    }

    @Override
    public AssetClip clone() {
        // No field is copied here, so the copy refers to the same Asset.
        return (AssetClip) super.clone();
    }

    public Asset getAsset() { return mAsset; }

    public Orientation getOrientation() { return mAsset.orientation; }

    public boolean hasAudio() { return mAsset.hasAudio(); }

    /**
     * The first frame of the source as a JPEG under the track path, written on first use.
     */
    public String getThumbnailFrontFilePath() {
        // The file name comes from the asset's hash string, so one source keeps one thumbnail. An
        // existing file is returned without being checked.
        File file = new File(mTrackPath + "/thumbnail", "clip_" + mAsset.hashString() + "_front.jpg");
        if (!file.exists()) {
            Bitmap bitmap = null;
            String path = mAsset.getUri().getPath();
            if (mAsset.type.isImageType()) {
                // An image is decoded whole from its path.
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // A video gives its frame at time 0. The retriever is released in finally,
                    // whether or not reading the frame succeeded.
                    bitmap = retriever.getFrameAtTime(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { retriever.release(); } catch (Exception ignored) { }
                }
            }
            // If no frame is read, nothing is written and null is returned, so the next call tries
            // again.
            if (bitmap == null) return null;
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Compressed as JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return file.getPath();
    }

    @Override
    public void appendBasicTo(Data data) {
        // Every asset field is written under the attribute name readAsset parses, and the asset
        // element comes before the clip's own elements.
        data.appendTabFormat("<asset asset-type='" + mAsset.type.name() + "' asset-uri='" + Data.escape(mAsset.uri) +
                "' asset-mime-type='" + Data.escape(mAsset.mimeType) + "' asset-width='" + mAsset.width + "' asset-height='" + mAsset.height +
                "' asset-orientation='" + mAsset.orientation.name() + "' asset-frame-rate='" + mAsset.frameRate +
                "' asset-duration='" + mAsset.duration.getValue() + "' asset-audio='" + mAsset.audio + "' />");
        super.appendBasicTo(data);
    }
}
