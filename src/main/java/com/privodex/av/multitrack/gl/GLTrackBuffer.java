/*
 * Holds one clip frame for the GL chain, as either a GLBuffer or a texture id, together with the
 * details needed to draw it. The public constructors decide the kind: a buffer brings its own
 * texture id, and a bare id leaves mBuffer null. GLTrackProcess reads mBuffer directly and, when
 * it is null, draws the texture through mOptionMap. destroy only drops references.
 */
package com.privodex.av.multitrack.gl;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.privodex.geometry.Size;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

/**
 * A clip's frame ready for the GL chain: either a GLBuffer (images) or the id of the decoder's
 * texture (videos), with the frame's size, the clip's natural size, the time it shows, the
 * video matrix and the decoder's format. Type is the asset type's int (0 for video).
 */
public class GLTrackBuffer {

    /**
     * Public and read directly by GLTrackProcess. It is null for a frame given as a bare texture
     * id.
     */
    public GLBuffer mBuffer;

    private final Size mSize;
    private final Size mNaturalSize;
    private final int mTextureId;
    private Time mCurrent;
    private String mTag;
    private int mType;
    private float[] mVideoMatrix;
    /**
     * For a texture frame, the options GLTrackProcess copies to draw the texture into a buffer.
     */
    private OptionMap mOptionMap;
    private MediaFormat mVideoFormat;
    private MediaCodecInfo mCodecInfo;

    public GLTrackBuffer(Size size, Size naturalSize, GLBuffer buffer, Time current, String tag) {
        // Without a buffer, the texture id is -1.
        this(size, naturalSize, buffer, buffer != null ? buffer.getTextureId() : -1, current, tag);
    }

    public GLTrackBuffer(Size size, Size naturalSize, int textureId, Time current, String tag) {
        // The buffer stays null, which marks the frame as a texture to draw.
        this(size, naturalSize, null, textureId, current, tag);
    }

    private GLTrackBuffer(Size size, Size naturalSize, GLBuffer buffer, int textureId, Time current, String tag) {
        mSize = size;
        mNaturalSize = naturalSize;
        mBuffer = buffer;
        mTextureId = textureId;
        mCurrent = current;
        mTag = tag;
    }

    /**
     * Drops the references; the GLBuffer belongs to the item that made it.
     */
    public void destroy() {
        mBuffer = null;
        mOptionMap = null;
    }

    public Size getSize() { return mSize; }

    public Size getNaturalSize() { return mNaturalSize; }

    public int getTextureId() { return mTextureId; }

    public Time getCurrent() { return mCurrent; }

    public void setCurrent(Time current) { mCurrent = current; }

    public String getTag() { return mTag; }

    public void setTag(String tag) { mTag = tag; }

    public int getType() { return mType; }

    public void setType(int type) { mType = type; }

    public float[] getVideoMatrix() { return mVideoMatrix; }

    public void setVideoMatrix(float[] videoMatrix) { mVideoMatrix = videoMatrix; }

    public OptionMap getOptionMap() { return mOptionMap; }

    public void setOptionMap(OptionMap optionMap) { mOptionMap = optionMap; }

    public MediaFormat getVideoFormat() { return mVideoFormat; }

    public void setVideoFormat(MediaFormat videoFormat) { mVideoFormat = videoFormat; }

    public MediaCodecInfo getCodecInfo() { return mCodecInfo; }

    public void setCodecInfo(MediaCodecInfo codecInfo) { mCodecInfo = codecInfo; }
}
