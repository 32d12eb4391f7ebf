/*
 * Holds the geometry of one letter or space in laid-out text: its pixel position and size, inset
 * offsets, and several derived frames and eight-float corner arrays. Callers set position and size
 * first; setFrameValues then derives the position relative to the word and line, a ratio frame and
 * a padded item frame normalized by a reference size, and pattern coordinates relative to the line
 * height. setPrimaryCoordinateFrame and setSecondaryCoordinateFrame fill normalized corner arrays
 * from a rectangle and an image size. Copies made by clone duplicate the frames and arrays.
 */
package com.privodex.function.letter;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

public class LetterItem implements Cloneable {

    private String mValue;
    /**
     * True when the value contains a space anywhere; it is set once in the constructor and
     * setValue does not update it.
     */
    private boolean mSpacing;

    private PointF mPosition;
    private SizeF mSize;

    private RectF mRatioFrame;
    private RectF mPatternFrame;
    private RectF mItemFrame;

    /**
     * Offset from the word's left edge and the line's top, set by setFrameValues.
     */
    private PointF mRelativePosition;

    private float mBaseline;
    private float mTop;
    private float mBottom;

    private RectF mPrimaryCoordinateFrame;
    private RectF mSecondaryCoordinateFrame;
    private float[] mPrimaryCoordinates;
    private float[] mSecondaryCoordinates;
    private float[] mPatternCoordinates;
    /**
     * Set only by setSecondaryCoordinateFrame; until then the secondary array holds zeros.
     */
    private boolean mSecondaryCoordinatesEnabled;

    /**
     * Inset taken from each side by the Inside getters and by the item frame.
     */
    private float mOffsetWidth;
    private float mOffsetHeight;

    private float mOutlineLength;
    private float mShadowDistance;

    /**
     * The arrays are allocated once here, and later setters overwrite their entries in place, so
     * arrays already returned by the getters reflect later updates.
     */
    public LetterItem(String value) {

        mValue = value;


        if (value.contains(" ")) {
            mSpacing = true;
        }

        mPosition = PointF.zero();
        mSize = SizeF.zero();

        mRelativePosition = PointF.zero();

        mRatioFrame = RectF.zero();
        mPatternFrame = RectF.zero();
        mItemFrame = RectF.zero();

        mPrimaryCoordinates = new float[8];
        mSecondaryCoordinates = new float[8];
        mSecondaryCoordinatesEnabled = false;

        mPatternCoordinates = new float[8];
    }

    /**
     * Frames and coordinate arrays are copied deeply, and mSpacing is recomputed from the value.
     * Outline length, shadow distance and the two source coordinate frames are not copied and keep
     * their defaults.
     */
    public LetterItem(LetterItem letterItem) {

        this(letterItem.mValue);

        mPosition = letterItem.mPosition.clone();
        mSize = letterItem.mSize.clone();
        mRelativePosition = letterItem.mRelativePosition.clone();
        mRatioFrame = letterItem.mRatioFrame.clone();
        mPatternFrame = letterItem.mPatternFrame.clone();
        mItemFrame = letterItem.mItemFrame.clone();

        mBaseline = letterItem.mBaseline;
        mTop = letterItem.mTop;
        mBottom = letterItem.mBottom;

        mOffsetWidth = letterItem.mOffsetWidth;
        mOffsetHeight = letterItem.mOffsetHeight;

        System.arraycopy(letterItem.mPrimaryCoordinates, 0, mPrimaryCoordinates, 0, letterItem.mPrimaryCoordinates.length);
        System.arraycopy(letterItem.mSecondaryCoordinates, 0, mSecondaryCoordinates, 0, letterItem.mSecondaryCoordinates.length);

        mSecondaryCoordinatesEnabled = letterItem.mSecondaryCoordinatesEnabled;

        System.arraycopy(letterItem.mPatternCoordinates, 0, mPatternCoordinates, 0, letterItem.mPatternCoordinates.length);

    }

    @Override
    public LetterItem clone() {
        return new LetterItem(this);
    }

    public boolean isSpacing() {
        return mSpacing;
    }

    public boolean hasSecondaryCoordinates() {
        return mSecondaryCoordinatesEnabled;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Returns the field itself, so changing the returned size resizes this item.
     */
    public SizeF getSize() {
        return mSize;
    }

    public void setSize(float width, float height) {
        mSize.set(width, height);
    }

    public float getOffsetWidth() {
        return mOffsetWidth;
    }

    public void setOffsetWidth(float offsetWidth) {
        mOffsetWidth = offsetWidth;
    }

    public float getOffsetHeight() {
        return mOffsetHeight;
    }

    public void setOffsetHeight(float offsetHeight) {
        mOffsetHeight = offsetHeight;
    }

    public float getOutlineLength() {
        return mOutlineLength;
    }

    public void setOutlineLength(float outlineLength) {
        mOutlineLength = outlineLength;
    }

    public float getShadowDistance() {
        return mShadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        mShadowDistance = shadowDistance;
    }


    /**
     * Returns the field itself, so changing the returned point moves this item.
     */
    public PointF getPosition() {
        return mPosition;
    }

    public void setPosition(float x, float y) {
        mPosition.set(x, y);
    }

    public RectF getFrame() {
        return new RectF(mPosition, mSize);
    }

    public android.graphics.RectF getGraphicsRectF() {
        return new android.graphics.RectF(getLeft(), getTop(), getRight(), getBottom());
    }

    public float getLeft() {
        return mPosition.x;
    }

    public float getLeftInside() {
        return getLeft() + getOffsetWidth();
    }

    public float getRight() {
        return mPosition.x + mSize.width;
    }

    public float getRightInside() {
        return getRight() - getOffsetWidth();
    }

    public float getTop() {
        return mPosition.y;
    }

    public float getTopInside() {
        return getTop() + getOffsetHeight();
    }

    public float getBottom() {
        return mPosition.y + mSize.height;
    }

    public float getBottomInside() {
        return getBottom() - getOffsetHeight();
    }

    public float getWidth() {
        return mSize.width;
    }

    /**
     * The offset is removed from both sides: width 100 with offset 10 gives 80, and for a left
     * edge at 0 getLeftInside and getRightInside give 10 and 90.
     */
    public float getWidthInside() {
        return getWidth() - getOffsetWidth() * 2.0F;
    }

    public float getHeight() {
        return mSize.height;
    }

    public float getHeightInside() {
        return getHeight() - getOffsetHeight() * 2.0F;
    }

    /**
     * Normalizes the rectangle by the image size: a rectangle from 50 to 150 across in a 200-wide
     * image gives left 0.25 and right 0.75. A zero dimension gives infinite or NaN entries, since
     * this is float division.
     */
    public void setPrimaryCoordinateFrame(android.graphics.RectF textImageRelativeRect, Size size) {

        mPrimaryCoordinateFrame = new RectF(textImageRelativeRect);

        SizeF floatSize = size.toFloatSize();

        float left = mPrimaryCoordinateFrame.left() / floatSize.width;
        float right = mPrimaryCoordinateFrame.right() / floatSize.width;
        float top = mPrimaryCoordinateFrame.top() / floatSize.height;
        float bottom = mPrimaryCoordinateFrame.bottom() / floatSize.height;

        // left top, right top, left bottom, right bottom
        mPrimaryCoordinates[0] = left;
        mPrimaryCoordinates[1] = top;
        mPrimaryCoordinates[2] = right;
        mPrimaryCoordinates[3] = top;
        mPrimaryCoordinates[4] = left;
        mPrimaryCoordinates[5] = bottom;
        mPrimaryCoordinates[6] = right;
        mPrimaryCoordinates[7] = bottom;
    }

    /**
     * Uses the same normalization as the primary frame and also turns on hasSecondaryCoordinates.
     */
    public void setSecondaryCoordinateFrame(android.graphics.RectF prevTextImageRelativeRect, Size size) {

        mSecondaryCoordinateFrame = new RectF(prevTextImageRelativeRect);
        mSecondaryCoordinatesEnabled = true;

        SizeF floatSize = size.toFloatSize();

        float left = mSecondaryCoordinateFrame.left() / floatSize.width;
        float right = mSecondaryCoordinateFrame.right() / floatSize.width;
        float top = mSecondaryCoordinateFrame.top() / floatSize.height;
        float bottom = mSecondaryCoordinateFrame.bottom() / floatSize.height;

        mSecondaryCoordinates[0] = left;
        mSecondaryCoordinates[1] = top;
        mSecondaryCoordinates[2] = right;
        mSecondaryCoordinates[3] = top;
        mSecondaryCoordinates[4] = left;
        mSecondaryCoordinates[5] = bottom;
        mSecondaryCoordinates[6] = right;
        mSecondaryCoordinates[7] = bottom;

    }

    /**
     * Must run after position and size are set, since every frame here is derived from them; the
     * word and line supply the relative position, and sizeRef normalizes the ratio and item
     * frames.
     */
    public void setFrameValues(float offsetX,
                               float offsetY,
                               float paddingX,
                               float outlineLength,
                               float scale,
                               SizeF sizeRef,
                               LetterLine letterLine,
                               LetterWord letterWord) {

        // A letter at x 120 in a word whose left edge is 100, and at y 30 on a line whose top is
        // 20, gets (20, 10).
        mRelativePosition.set(getLeft() - letterWord.getLeft(), this.mPosition.y - letterLine.getTop());

        // The ratio frame is the position plus horizontal padding, divided by the reference size,
        // then shifted by the offsets; its size is only divided. Example: x 40, padding 10,
        // reference width 500 and offsetX 0 give origin x 0.1.
        mRatioFrame.set((this.mPosition.x + paddingX) / sizeRef.width + offsetX, this.mPosition.y / sizeRef.height + offsetY, this.mSize.width / sizeRef.width, this.mSize.height / sizeRef.height);

        // The item frame grows by at least a fifth of the letter height times scale: height 50,
        // scale 1 and outline 4 give max(4, 10) = 10.
        float calculateOutlineLength = Math.max(outlineLength, Math.abs(scale * (this.mSize.height * 0.2F)));

        // The item frame is the inset box grown by that length on every side, then normalized like
        // the ratio frame; width 100, offset 5 and length 10 give 100 - 10 + 20 = 110 before
        // dividing.
        this.mItemFrame.set(
                (this.mPosition.x + getOffsetWidth() + paddingX - calculateOutlineLength) / sizeRef.width + offsetX,
                (this.mPosition.y + getOffsetHeight() - calculateOutlineLength) / sizeRef.height + offsetY,
                (this.mSize.width - getOffsetWidth() * 2.0F + calculateOutlineLength * 2.0F) / sizeRef.width,
                (this.mSize.height - getOffsetHeight() * 2.0F + calculateOutlineLength * 2.0F) / sizeRef.height);

        // pattern coordinates are relative to the line's height
        this.mPatternFrame.set(0.0F, this.mRelativePosition.y / letterLine.getHeight(), 1.0F, this.mSize.height / letterLine.getHeight());

        // Corners are read from the pattern frame just set, which spans the full width from 0 to
        // 1. With relative y 10, height 50 and line height 100 it starts at 0.1 with height 0.5; a
        // zero line height gives non-finite values.
        float left = this.mPatternFrame.left();
        float right = this.mPatternFrame.right();
        float top = this.mPatternFrame.top();
        float bottom = this.mPatternFrame.bottom();

        this.mPatternCoordinates[0] = left;
        this.mPatternCoordinates[1] = top;
        this.mPatternCoordinates[2] = right;
        this.mPatternCoordinates[3] = top;
        this.mPatternCoordinates[4] = left;
        this.mPatternCoordinates[5] = bottom;
        this.mPatternCoordinates[6] = right;
        this.mPatternCoordinates[7] = bottom;
    }

    public RectF getRelativeFrame() {
        return new RectF(mRelativePosition, mSize);
    }

    public RectF getRatioFrame() {
        return mRatioFrame;
    }

    /**
     * Shifts the ratio origin by 0.5 on both axes at scale 1: origin (0.1, 0.2) becomes (0.6,
     * 0.7), and the size is unchanged.
     */
    public RectF getRatioFrameDefault() {
        return getRatioFrame(0.5f, 1.0f);
    }

    public RectF getRatioFrame(float xyOffset, float viewScale) {
        return getRatioFrame(xyOffset, xyOffset, viewScale, viewScale);
    }

    /**
     * Offsets are added to the origin before scaling; width and height are only scaled.
     */
    public RectF getRatioFrame(float xOffset, float yOffset, float xViewScale, float yViewScale) {
        return new RectF((mRatioFrame.origin.x + xOffset) * xViewScale, (mRatioFrame.origin.y + yOffset) * yViewScale, mRatioFrame.size.width * xViewScale, mRatioFrame.size.height * yViewScale);
    }

    /**
     * Applies the same shift-then-scale as getRatioFrame to the padded item frame, with one offset
     * and one scale for both axes.
     */
    public RectF getItemFrame(float xyOffset, float viewScale) {
        return new RectF((mItemFrame.origin.x + xyOffset) * viewScale, (mItemFrame.origin.y + xyOffset) * viewScale, mItemFrame.size.width * viewScale, mItemFrame.size.height * viewScale);
    }

    /**
     * Returns the live array, not a copy, as do the two getters below.
     */
    public float[] getPrimaryCoordinates() {
        return mPrimaryCoordinates;
    }

    public float[] getSecondaryCoordinates() {
        return mSecondaryCoordinates;
    }

    public float[] getPatternCoordinates() {
        return mPatternCoordinates;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
