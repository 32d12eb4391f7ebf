/*
 * Lays text out into a glyph atlas bitmap and a tree of lines, words and items that record where
 * each glyph run sits both in the atlas and in a frame normalized to the standard size. repaint
 * builds a family of paints from the value's typeface and font size; redraw splits the text into
 * lines and glyph runs, draws each run into atlas cells with fill, outline and shadow in separate
 * colour channels, and swaps in the new line list; reposition then derives the rendering size and
 * each item's normalized frame from spacing, padding and alignment. editOptionMap picks which of
 * the three stages to run from bits returned by the value, and all three return early when the
 * default GL context has no target surface. While EDITING the atlas lives in memory; while IDLE it
 * is written as a JPEG whose name is built from the base path, identifier and saved count, and is
 * decoded from disk on demand. mLines is replaced under mLineSync, and retired atlas bitmaps wait
 * in mOldBitmaps until recycleBitmaps frees them.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.icu.text.BreakIterator;
import android.text.TextPaint;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class LetterText extends ObjectBase implements LetterTextOption.Interface, Cloneable {

    //////////////////////////////////////////////////////////////////////
    /// STATIC METHODS ///
    //////////////////////////////////////////////////////////////////////

    private static final int WHITE_COLOR = 0xFFFFFFFF;
    /**
     * Red-channel colour for glyph fill; also the target colour of the red colour filter that
     * tints runs having no outline path.
     */
    private static final int FILL_COLOR = 0xFFFF0000;
    /**
     * Green-channel colour shared by the outline paint and the stroke correction paint.
     */
    private static final int OUTLINE_COLOR = 0xFF00FF00;
    /**
     * Fully opaque blue: the blue channel carries shadows, both the hard shadow copy and the
     * filtered copy of path-less runs.
     */
    private static final int SHADOW_FILL_COLOR = Color.argb(1.0f, 0.0f, 0.0f, 1.0f);
    /**
     * Colour handed to setShadowLayer for the blurred soft shadow.
     */
    private static final int SHADOW_STROKE_COLOR = Color.argb(1.0f, 0.0f, 0.0f, 1.0f);

    /**
     * EDITING keeps the atlas bitmap in memory between redraws; IDLE writes it to disk and frees
     * it (see setState and the end of redraw).
     */
    public enum State {
        IDLE,
        EDITING;

        public boolean isIdle()                         { return this == IDLE; }
        public boolean isEditing()                      { return this == EDITING; }

    }
    
    /**
     * Paddings in static px, added by reposition around the text block for both the rendering size
     * and the left and top ratio margins.
     */
    public static float defaultTopPadding() 						{ return LetterTextValue.getStaticPx(15); }
    public static float defaultBottomPadding() 						{ return LetterTextValue.getStaticPx(15); }
    public static float defaultLeftPadding() 						{ return LetterTextValue.getStaticPx(25); }
    public static float defaultRightPadding()						{ return LetterTextValue.getStaticPx(25); }

    /**
     * Shared empty line returned by getLine for an out-of-range index, so callers get an object
     * rather than null; it is one instance for every LetterText.
     */
    public static LetterLine staticLetterLine = new LetterLine();


    //////////////////////////////////////////////////////////////////////
    /// VARIABLES ///
    //////////////////////////////////////////////////////////////////////

    String mBasePath;

    // Rendering Values
    AtomicReference<Bitmap> mBitmap;
    /**
     * Incremented once at the end of each completed redraw, so a caller can compare values to
     * learn that the atlas changed.
     */
    int mBitmapUpdateIndex;
    /**
     * Third underscore field of the cached file name; setState bumps it before each save so every
     * save goes to a new name, and the OptionMap constructor parses it back.
     */
    int mBitmapSavedCount;
    /**
     * JPEG path of the atlas; reset by saveLetterTextBitmap and setIdentifier.
     */
    String mBitmapPath;
    /**
     * Captured from mTextPaint in repaint; every getFontMetrics* method reads it, so repaint must
     * have run first.
     */
    Paint.FontMetrics mFontMetrics;
    TextPaint mTextPaint;
    TextPaint mTextClearPaint;
    TextPaint mTextRedFillPaint;
    TextPaint mTextRedFilterPaint;
    TextPaint mTextGreenFillStrokePaint;
    TextPaint mTextGreenStrokeCorrectionPaint;
    TextPaint mTextBlueFillPaint;
    TextPaint mTextBlueFilterPaint;
    TextPaint mTextBlueShadowPaint;

    // Lines
    List<LetterLine> mLines;
    /**
     * Monitor guarding mLines; redraw builds a new list and swaps it in under this lock.
     */
    Object mLineSync;
    LetterTextValue mValue;
    /**
     * Set by reposition to a rectangle centered on zero: origin is minus half the ratio width and
     * height.
     */
    RectF mRatioFrame;
    /**
     * Null until the first reposition; getRenderingSize renders on demand when it is still null.
     */
    SizeF mRenderingSize;
    /**
     * Atlas size in pixels chosen by redraw: full texture width, estimated height.
     */
    Size mBitmapSize;

    State mState;

    /**
     * Substrings already accepted as one glyph run; a hit skips the hasGlyph and boundary checks
     * in later redraws, since entries are never removed.
     */
    Map<String, Boolean> mGlyphMap;
    /**
     * Bitmaps displaced by setBitmap, kept until recycleBitmaps swaps in an empty list and
     * recycles them.
     */
    AtomicReference<List<Bitmap>> mOldBitmaps;

    int mIdentifier;

    //////////////////////////////////////////////////////////////////////
    /// INIT METHODS ///
    //////////////////////////////////////////////////////////////////////

    public static Paint newAddModePaint() {

        // Builds a standalone paint with the same ADD blending, anti-aliasing and bitmap filtering
        // as the channel paints built in repaint.
        Paint paint = new Paint();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        return paint;

    }

    /**
     * Renders at once through init, so the lines, rendering size and atlas exist after
     * construction when a target surface is present.
     */
    public LetterText(String text, String letterText, SizeF size) {
        init(new LetterTextValue(text, letterText, size));
    }

    public LetterText(String text, FontPresetItem fontPresetItem, SizeF size) {
        init(new LetterTextValue(text, fontPresetItem, size));
    }

    /**
     * With a template value, its clone keeps all styling and only takes the new size and text;
     * without one, styling comes from the font preset.
     */
    public LetterText(String text, LetterTextValue other, FontPresetItem fontPresetItem, SizeF size) {

        LetterTextValue value = null;

        if (other != null) {

            value = other.clone();
            value.setSize(size);
            value.setText(text);

        } else {

            value = new LetterTextValue(text, fontPresetItem, size);

        }

        init(value);

    }

    /**
     * Deep copy that starts IDLE regardless of the source state; lines, value, frame, sizes,
     * paints and glyph cache are all duplicated rather than shared.
     */
    public LetterText(LetterText other) {
        mIdentifier = other.mIdentifier;
        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();
        for (int i=0; i<other.mLines.size(); i++) {
            mLines.add(other.mLines.get(i).clone());
        }
        mValue = other.mValue.clone();
        mState = State.IDLE;
        mRatioFrame = other.mRatioFrame.clone();
        // Each copy holds its own bitmap, so recycling on one leaves the other intact. Retired
        // bitmaps are tracked per copy.
        Bitmap otherBitmap = other.mBitmap != null ? other.mBitmap.get() : null;
        if (otherBitmap != null) {
            mBitmap = new AtomicReference<>(otherBitmap.copy(otherBitmap.getConfig(), true));
        }
        mBitmapUpdateIndex = other.mBitmapUpdateIndex;
        mBitmapSavedCount = other.mBitmapSavedCount;
        if (other.mBitmapPath != null) {
            this.mBitmapPath = new String(other.mBitmapPath);
        }
        if (other.mBasePath != null) {
            this.mBasePath = new String(other.mBasePath);
        }
        if (other.mTextPaint != null) {
            this.mTextPaint = new TextPaint(other.mTextPaint);
        }
        if (other.mTextClearPaint != null) {
            this.mTextClearPaint = new TextPaint(other.mTextClearPaint);
        }
        if (other.mTextRedFillPaint != null) {
            this.mTextRedFillPaint = new TextPaint(other.mTextRedFillPaint);
        }
        if (other.mTextRedFilterPaint != null) {
            this.mTextRedFilterPaint = new TextPaint(other.mTextRedFilterPaint);
        }
        if (other.mTextGreenFillStrokePaint != null) {
            this.mTextGreenFillStrokePaint = new TextPaint(other.mTextGreenFillStrokePaint);
        }
        if (other.mTextGreenStrokeCorrectionPaint != null) {
            this.mTextGreenStrokeCorrectionPaint = new TextPaint(other.mTextGreenStrokeCorrectionPaint);
        }
        if (other.mTextBlueFillPaint != null) {
            this.mTextBlueFillPaint = new TextPaint(other.mTextBlueFillPaint);
        }
        if (other.mTextBlueFilterPaint != null) {
            this.mTextBlueFilterPaint = new TextPaint(other.mTextBlueFilterPaint);
        }
        if (other.mTextBlueShadowPaint != null) {
            this.mTextBlueShadowPaint = new TextPaint(other.mTextBlueShadowPaint);
        }
        if (other.mGlyphMap != null) {
            this.mGlyphMap = new HashMap<>();
            this.mGlyphMap.putAll(other.mGlyphMap);
        }
        // When the source held no live bitmap but had a cached file, the copy loads its own bitmap
        // from that file.
        if (this.mBitmap == null && this.mBitmapPath != null) {
            this.mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
        }
        // A fresh retired list so recycling in the copy never touches bitmaps queued by the
        // source.
        this.mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());
        if (other.mRenderingSize != null) {
            this.mRenderingSize = other.mRenderingSize.clone();
        }
        if (other.mBitmapSize != null) {
            this.mBitmapSize = other.mBitmapSize.clone();
        }
        // Metrics come from the copied paint; a source that never ran repaint has no paint, so the
        // copy's metrics stay null and only a log line records it.
        if (this.mTextPaint != null) {
            this.mFontMetrics = this.mTextPaint.getFontMetrics();
        } else {
            Log.t("ERROR: FONT METRICS IS NULL");
        }
    }

    /**
     * Restores from a saved option map: the cached bitmap path, when present, yields base path,
     * identifier and saved count, and the value is rebuilt from the whole map.
     */
    public LetterText(OptionMap optionMap) {

        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();

        mRatioFrame = new RectF();
        mState = State.IDLE;
        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());


        if (optionMap != null) {

            if (optionMap.containsKey("letter-text")) {

                OptionMap letterTextOptionMap = (OptionMap) optionMap.get("letter-text");
                if (letterTextOptionMap.containsKey("bitmap-path")) {
                    mBitmapPath = (String)letterTextOptionMap.get("bitmap-path");

                // Assuming the base path has no underscore, "/d/text/LetterText_7_3.jpg" gives
                // base "/d", split fields "LetterText", "7", "3.jpg", so identifier 7 and saved
                // count 3.
                int start = mBitmapPath.indexOf("/text");
                mBasePath = mBitmapPath.substring(0, start);
                String[] name = mBitmapPath.split("_");
                int end = name[2].indexOf(".jpg");
                mBitmapSavedCount = Integer.parseInt(name[2].substring(0, end));
                mIdentifier = Integer.parseInt(name[1]);
                }
            }

            mValue = new LetterTextValue(optionMap);

            // With no cached file the text is rendered again, which in IDLE writes a new file;
            // otherwise the bitmap is only decoded and lines and paints are not rebuilt here.
            if (mBitmapPath == null || !new File(mBitmapPath).exists()) {
                repaint();
                redraw();
            } else {
                mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
            }
        }

    }

    /**
     * Delegates to the copy constructor, so the clone owns its own bitmap and retired list.
     */
    @Override
    public LetterText clone() {
        return new LetterText(this);
    }

    /**
     * Resets all state and renders immediately; because the state starts IDLE, redraw hands the
     * atlas to saveLetterTextBitmap instead of keeping it.
     */
    protected void init(LetterTextValue value) {

        mLineSync = new ReentrantLock();
        mLines = new ArrayList<>();

        mValue = value;
        mState = State.IDLE;
        mRatioFrame = new RectF();
        mBitmapSavedCount = 0;
        mGlyphMap = new HashMap<>();
        mOldBitmaps = new AtomicReference<>(new ArrayList<Bitmap>());

        repaint();
        redraw();

    }

    /**
     * Frees retired bitmaps, then the live one, and drops the reference; getBitmap afterwards
     * falls back to decoding the cached file.
     */
    public void destroy() {
        if (mBitmap != null) {
            recycleBitmaps();
            Bitmap bitmap = mBitmap.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
            mBitmap.set(null);
            mBitmap = null;
        }
    }

    //////////////////////////////////////////////////////////////////////

    public int getLineCount() {

        synchronized (mLineSync) {

            // Never reports zero, matching getLineTotalHeight, which sizes an empty text as one
            // line.
            return mLines.size() > 0 ? mLines.size() : 1;

        }

    }

    /**
     * Sums words over all lines; redraw puts all runs of a line into one word, so this is usually
     * the count of non-empty lines.
     */
    public int getWordCount() {

        synchronized (mLineSync) {

            int wordCount = 0;

            for (LetterLine letterLine : mLines) {
                wordCount += letterLine.size();
            }

            return wordCount;

        }

    }

    /**
     * Flat item count across lines and words; getItem indexes into the same flat order.
     */
    public int getItemCount() {
        synchronized (mLineSync) {
            int count = 0;
            for (LetterLine letterLine : mLines) {
                List<LetterWord> words = letterLine.getWords();
                for (LetterWord word : words) {
                    count += word.size();
                }
            }
            return count;
        }
    }

    /**
     * Appended lines last only until the next redraw, which replaces the whole list.
     */
    public void addLine(LetterLine letterLine) {
        synchronized (mLineSync) {
            mLines.add(letterLine);
        }
    }

    /**
     * With a base path, copies the current cached JPEG to the name for the new identifier with
     * saved count reset to 1, so the identifier "7", count "3" file becomes the identifier "9",
     * count "1" file; a missing source file raises IllegalArgumentException. Without a base path
     * only the identifier changes.
     */
    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
        if (mBasePath != null) {
            Path file = Paths.get(mBitmapPath);
            mBitmapSavedCount = 1;
            Path newFile = Paths.get(mBitmapPath = getLetterTextPath(mBasePath, mIdentifier));
            if (Files.exists(file)) {
                try {
                    Files.copy(file, newFile, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("Text Cache File Not Exist!");
            }
        }
    }

    /**
     * Swaps in the new atlas and queues the displaced one, so a caller still holding the old
     * bitmap is not recycled until the next recycleBitmaps.
     */
    protected void setBitmap(Bitmap bitmap) {
        Bitmap oldBitmap = null;
        if (mBitmap != null && mBitmap.get() != null) {
            oldBitmap = mBitmap.get();
            mBitmap.compareAndSet(oldBitmap, bitmap);
        } else if (mBitmap != null){
            mBitmap.set(bitmap);
        } else {
            mBitmap = new AtomicReference<>(bitmap);
        }
        // Old bitmaps are recycled later in recycleBitmaps()
        if (oldBitmap != null) {
            List<Bitmap> old = mOldBitmaps.get();
            old.add(oldBitmap);
        }
    }

    /**
     * IDLE with a cached file returns a freshly decoded bitmap on every call; otherwise retired
     * bitmaps are freed first and the live bitmap itself is returned, with the file as a fallback
     * when none is held.
     */
    public Bitmap getBitmap() {
        if (mState == State.IDLE && mBitmapPath != null) {
            return BitmapFactory.decodeFile(mBitmapPath);
        } else {
            recycleBitmaps();
            if (mBitmap != null && mBitmap.get()!= null) {
                return mBitmap.get();
            } else {
                return BitmapFactory.decodeFile(mBitmapPath);
            }
        }
    }

    /**
     * compareAndSet replaces the list before recycling, so bitmaps queued after the swap go into
     * the new list and survive this pass.
     */
    protected void recycleBitmaps() {
        List<Bitmap> old = mOldBitmaps.get();
        List<Bitmap> newOldList = new ArrayList<>();
        mOldBitmaps.compareAndSet(old, newOldList);
        if (old.size() > 0) {
            for (int i = 0; i< old.size(); i++) {
                old.get(i).recycle();
            }
        }
    }

    /**
     * Same release as destroy; setState calls it right after writing the atlas to disk.
     */
    public void destroyBitmap() {
        if (mBitmap != null) {
            recycleBitmaps();
            mBitmap.get().recycle();
            mBitmap.set(null);
            mBitmap = null;
        }
    }

    public String getBitmapPath() {
        return mBitmapPath;
    }

    public void setBasePath(String basePath) {
        mBasePath = basePath;
    }

    public int getBitmapUpdateIndex() {
        return mBitmapUpdateIndex;
    }

    /**
     * Rebuilds the path from base path, identifier and current saved count, removes any file of
     * that name, then writes JPEG at quality 100; errors are printed, not thrown.
     */
    public void saveLetterTextBitmap(final Bitmap bitmap) {
        mBitmapPath = getLetterTextPath(mBasePath, mIdentifier);
        if (mBitmapPath != null && bitmap!=null) {
            try {

                File file = new File(mBitmapPath);
                if (file.exists()) {
                    file.delete();
                }
                BitmapUtil.writeJpeg(bitmap, 100, mBitmapPath, null);

            } catch (Exception e) {

                e.printStackTrace();

            }
        }

    }

    /**
     * A missing file is regenerated by a full render (written again in IDLE, held in memory in
     * EDITING); then a bitmap is decoded from disk if none is held.
     */
    public void reloadLetterTextBitmap() {
        if (mBitmapPath != null) {
            if (!new File(mBitmapPath).exists()) {
                repaint();
                redraw();
            }
            if (mBitmap == null || mBitmap.get() == null) {
                mBitmap = new AtomicReference<>(BitmapFactory.decodeFile(mBitmapPath));
            }
        }
    }

    /**
     * Base "/d", identifier 7 and saved count 2 give "/d/text/LetterText_7_2.jpg".
     */
    protected String getLetterTextPath(String basePath, int identifier) {
        return getLetterTextDirectory(basePath) + "/" + getLetterTextName(identifier);
    }

    public static String getLetterTextDirectory(String basePath) {
        return basePath + "/" + "text";
    }

    public String getLetterTextName(int identifier) {
        return "LetterText" + "_" + identifier + "_" + mBitmapSavedCount + ".jpg";
    }

    public String getText() {
        return mValue.getText();
    }

    /**
     * Walks words in order, subtracting each word's size until the index falls inside one; with
     * word sizes 3 and 2, index 4 becomes 1 in the second word. Indexes at or beyond the item
     * count return null.
     */
    public LetterItem getItem(int index) {
        if (index < getItemCount()) {
            synchronized (mLineSync) {
                for (LetterLine letterLine : mLines) {
                    List<LetterWord> words = letterLine.getWords();
                    for (LetterWord word : words) {
                        if (index < word.size()) {
                            return word.getItem(index);
                        } else {
                            index -= word.size();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes get the shared empty line instead of an exception.
     */
    public LetterLine getLine(int index) {
        synchronized (mLineSync) {
            if (index < mLines.size()) {
                return mLines.get(index);
            } else {
                return staticLetterLine;
            }
        }
    }

    /**
     * Shallow snapshot: the list is new but the LetterLine objects are the live ones.
     */
    public List<LetterLine> getLines() {
        List<LetterLine> list = new ArrayList<>(mLines);
        return list;
    }

    /**
     * n line heights plus top and bottom margins, with 0 treated as 1; e.g. ascent -40, descent
     * 10, top -45, bottom 12 give 50, 5 and 2, so three lines measure 157.
     */
    public float getLineTotalHeight(int lineCount) {

        if (lineCount == 0) {
            return getFontMetricsLineHeight() + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
        } else {
            return (getFontMetricsLineHeight()*(float)lineCount) + getFontMetricsTopMargin() + getFontMetricsBottomMargin();
        }

    }

    /**
     * ascent is negative, so this is the positive distance from ascent to descent.
     */
    public float getFontMetricsLineHeight() {
        return mFontMetrics.descent - mFontMetrics.ascent;
    }

    /**
     * top lies above the baseline and bottom below, so this difference is negative.
     */
    public float getFontMetricsTotalHeight() {
        return mFontMetrics.top - mFontMetrics.bottom;
    }

    /**
     * Space between top and ascent, positive because top is at or above ascent.
     */
    public float getFontMetricsTopMargin() {
        return -(mFontMetrics.top - mFontMetrics.ascent);
    }

    /**
     * Space below descent down to bottom.
     */
    public float getFontMetricsBottomMargin() {
        return mFontMetrics.bottom - mFontMetrics.descent;
    }

    //////////////////////////////////////////////////////////////////////
    /// GET/SET METHODS ///
    //////////////////////////////////////////////////////////////////////

    public SizeF getRenderingSize() {

        // Lazy render when layout never ran; repaint and redraw return early without a target
        // surface, so the field can still be null afterwards.
        if (mRenderingSize == null) {

            repaint();
            redraw();

        }

        return mRenderingSize;

    }

    /**
     * Divides both sides by LetterTextValue.getPxScale().
     */
    public SizeF getRenderingSizePx() {

        SizeF renderingSize = getRenderingSize();
        return new SizeF(renderingSize.width / LetterTextValue.getPxScale(), renderingSize.height / LetterTextValue.getPxScale());

    }

    /**
     * Unlike getRenderingSizePx it always re-renders first, which in IDLE also rewrites the cached
     * file.
     */
    public SizeF getCommanderRenderingSizePx() {

        repaint();
        redraw();
        return new SizeF(mRenderingSize.width / LetterTextValue.getPxScale(), mRenderingSize.height / LetterTextValue.getPxScale());

    }

    public SizeF getStandardSize() {
        return mValue.getStandardSize();
    }

    public Size getBitmapSize() {
        return mBitmapSize;
    }

    /**
     * Whole text width, but the height of a single font line.
     */
    public SizeF getLineRenderingSize() {

        SizeF renderingSize = getRenderingSize();
        return new SizeF(renderingSize.width, getFontMetricsLineHeight());

    }

    //////////////////////////////////////////////////////////////////////

    public LetterTextValue getValue() {
        return mValue;
    }

    public void setValue(LetterTextValue value) {

        mValue = value;

    }

    //////////////////////////////////////////////////////////////////////

    public String getPatternName() {
        return mValue.getPatternValue();
    }

    public Bitmap getPatternBitmap() {
        return mValue.getPatternBitmap();
    }

    //////////////////////////////////////////////////////////////////////

    public RectF getRatioFrame() {
        // Offset 0 and scale 1 yield a plain copy of the centered frame.
        return getRatioFrame(0.0f, 1.0f);
    }

    /**
     * Offset 0.5 shifts the zero-centered origin; frame (-0.3, -0.1, 0.6, 0.2) becomes origin
     * (0.2, 0.4) with the same size.
     */
    public RectF getRatioFrameDefault() {
        return getRatioFrame(0.5f, 1.0f);
    }

    public RectF getRatioFrame(float offset, float scale) {
        return getRatioFrame(offset, offset, scale, scale);
    }

    /**
     * Offsets shift the origin before scaling and sizes are only scaled; frame (-0.2, -0.1, 0.4,
     * 0.2), offset 0.5 and scale 1000 give (300, 400, 400, 200).
     */
    public RectF getRatioFrame(float offsetWidth, float offsetHeight, float scaleWidth, float scaleHeight) {

        return new RectF((mRatioFrame.origin.x + offsetWidth) * scaleWidth,
                (mRatioFrame.origin.y + offsetHeight) * scaleHeight,
                mRatioFrame.size.width * scaleWidth,
                mRatioFrame.size.height * scaleHeight);

    }

    //////////////////////////////////////////////////////////////////////

    public void setDuration(Time duration) {
        mValue.setAnimationDuration(duration);
    }

    public Time getDuration(LetterTextValueAnimation.DurationType durationType) {

        return mValue.getAnimationDuration(this, durationType);

    }

    public float getSpeed() {

        return mValue.getAnimationSpeed();

    }

    public void setAnimationPause(boolean isPause) {

        // The value also receives whether editing is active, so pausing can behave differently
        // while editing.
        mValue.setAnimationPause(isPause, mState.isEditing());

    }

    //////////////////////////////////////////////////////////////////////

    public void setState(State state) {
        // Entering IDLE with a live atlas bumps the saved count so the write goes to a new file
        // name, then frees the bitmap; other transitions only change the state.
        mState = state;
        if (state.isIdle()) {
            if (mBitmap != null && mBitmap.get() != null) {
                mBitmapSavedCount++;
                saveLetterTextBitmap(mBitmap.get());
                destroyBitmap();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////

    public static class Value {
        /**
         * One glyph run within a line: endIndex is exclusive, beginX and endX come from summed
         * character widths, itemCount is the run's character count.
         */
        public String text;
        public float beginX;
        public float endX;
        public int beginIndex;
        public int endIndex;
        public int itemCount;

        public Value() {
            text = "";
            beginX = 0.0f;
            endX = 0.0f;
            beginIndex = 0;
            endIndex = 0;
            itemCount = 0;
        }

        public static Value get(String text, int beginIndex, int endIndex, float beginX, float endX, int itemCount) {
            Value value = new Value();
            value.text = text;
            value.beginX = beginX;
            value.endX = endX;
            value.beginIndex = beginIndex;
            value.endIndex = endIndex;
            value.itemCount = itemCount;
            return value;
        }

        public boolean hasMultipleItem() {
            // True when the run spans two or more chars, e.g. a multi-codepoint cluster.
            return itemCount >= 2;
        }

    }

    /**
     * Cursor that packs item cells into atlas rows left to right and wraps to a new row when a
     * cell would pass renderingTotalWidth.
     */
    public static class CanvasPosition {
        public float x;
        public float y;
        public float renderingLineHeight;
        public float renderingTotalWidth;
        public float renderingOffsetWidth;
        public float renderingOffsetHeight;

        /**
         * Offsets stay zero here; only get fills them.
         */
        protected CanvasPosition() {
            x = 0.0f;
            y = 0.0f;
            renderingLineHeight = 0.0f;
            renderingTotalWidth = 0.0f;
        }

        /**
         * The first row starts at x 0, while every wrapped row starts at renderingOffsetWidth.
         */
        public static CanvasPosition get(float renderingLineHeight, float renderingTotalWidth,
                                         float renderingOffsetWidth, float renderingOffsetHeight) {
            CanvasPosition canvasPosition = new CanvasPosition();
            canvasPosition.x = 0.0f;
            canvasPosition.y = 0.0f;
            canvasPosition.renderingLineHeight = renderingLineHeight;
            canvasPosition.renderingTotalWidth = renderingTotalWidth;
            canvasPosition.renderingOffsetWidth = renderingOffsetWidth;
            canvasPosition.renderingOffsetHeight = renderingOffsetHeight;
            return canvasPosition;
        }

        // output x, y
        public void calculateNext(float width) {

            // Total width 100, x 80, cell width 30: 110 exceeds 100, so x resets to the offset and
            // y drops one row height plus offset height; with width 15, x becomes 95.
            if (x + width > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y = y + renderingLineHeight + renderingOffsetHeight;
            } else {
                x = x + width;
            }
        }
        // output x, y
        public void calculateCurrent(float width) {

            // Wraps without advancing, so the cell about to be placed starts on a row where it
            // fits.
            if (x + width > renderingTotalWidth) {
                x = renderingOffsetWidth;
                y = y + renderingLineHeight + renderingOffsetHeight;
            }
        }

        public android.graphics.RectF getCoordinateRect(SizeF size) {
            // android.graphics.RectF takes left, top, right, bottom, so the size is added to the
            // cursor.
            android.graphics.RectF rectF = new android.graphics.RectF(x, y, x + size.width, y + size.height);
            return rectF;
        }
    }

    //////////////////////////////////////////////////////////////////////

    @Override
    public int editOptionMap(OptionMap optionMap) {

        // The value applies the edit and reports which stages must rerun.
        int expected = mValue.editOptionMap(optionMap);

        // 0xf000: repaint, 0xf00: redraw, 0xf0: reposition
        if ((expected & 0xf000) > 0) {
            repaint();
        }
        // redraw already ends with reposition, so reposition runs alone only when no redraw is
        // requested; e.g. 0x1100 runs repaint and redraw, 0x10 only reposition.
        if ((expected & 0xf00) > 0) {
            redraw();
        } else if ((expected & 0xf0) > 0) {
            reposition();
        }

        return expected;

    }

    public void editOptionMap(Object ... objects) {

        // Packs the alternating arguments into an OptionMap and takes the same path as the map
        // overload.
        editOptionMap(OptionMap.getMap(objects));

    }

    @Override
    public String toString() {

        String string = "";

        // One LetterLine per output line, each followed by a newline.
        synchronized (mLineSync) {

            for (LetterLine letterLine : mLines) {
                string += letterLine.toString() + "\n";
            }

        }

        return string;

    }

    //////////////////////////////////////////////////////////////////////
    /// MAIN RENDERING METHODS ///
    //////////////////////////////////////////////////////////////////////

    public void repaint() {
        // Every paint below copies mTextPaint's typeface and size, so glyph metrics match across
        // channels.
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }
        // SRC_ATOP colour filters recolour whatever a glyph draws, including coloured glyphs, to
        // one solid channel colour while keeping its alpha.
        PorterDuffColorFilter redFilter = new PorterDuffColorFilter(FILL_COLOR, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter blueFilter = new PorterDuffColorFilter(SHADOW_FILL_COLOR, PorterDuff.Mode.SRC_ATOP);

        mTextPaint = new TextPaint();
        mTextPaint.setTypeface(mValue.getTypeface());
        mTextPaint.setTextSize(mValue.getFontSizePx());

        mTextClearPaint = new TextPaint(mTextPaint);
        // CLEAR erases pixels under the glyph; redraw uses it to cut the glyph body out of the
        // green fill-and-stroke, leaving only the ring.
        mTextClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextClearPaint.setAntiAlias(true);
        mTextClearPaint.setFilterBitmap(true);
        mTextClearPaint.setColor(WHITE_COLOR);
        mTextClearPaint.setStyle(Paint.Style.FILL);

        // Red
        mTextRedFillPaint = new TextPaint(mTextPaint);
        // ADD blending lets red, green and blue layers accumulate in one pixel as independent
        // channels.
        mTextRedFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextRedFillPaint.setAntiAlias(true);
        mTextRedFillPaint.setFilterBitmap(true);
        mTextRedFillPaint.setColor(FILL_COLOR);
        mTextRedFillPaint.setStyle(Paint.Style.FILL);

        mTextRedFilterPaint = new TextPaint(mTextPaint);
        mTextRedFilterPaint.setAntiAlias(true);
        mTextRedFilterPaint.setFilterBitmap(true);
        mTextRedFilterPaint.setColor(0xFFFFFFFF);
        mTextRedFilterPaint.setColorFilter(redFilter);
        mTextRedFilterPaint.setStyle(Paint.Style.FILL);

        // Green
        mTextGreenFillStrokePaint = new TextPaint(mTextPaint);
        mTextGreenFillStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenFillStrokePaint.setAntiAlias(true);
        mTextGreenFillStrokePaint.setFilterBitmap(true);
        mTextGreenFillStrokePaint.setColor(OUTLINE_COLOR);
        mTextGreenFillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextGreenStrokeCorrectionPaint = new TextPaint(mTextPaint);
        // Thin fixed 3 px stroke, redrawn after the clear pass along the glyph edge.
        mTextGreenStrokeCorrectionPaint.setStrokeWidth(3.0f);
        mTextGreenStrokeCorrectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextGreenStrokeCorrectionPaint.setAntiAlias(true);
        mTextGreenStrokeCorrectionPaint.setFilterBitmap(true);
        mTextGreenStrokeCorrectionPaint.setColor(OUTLINE_COLOR);
        mTextGreenStrokeCorrectionPaint.setStyle(Paint.Style.STROKE);

        // Blue
        mTextBlueShadowPaint = new TextPaint(mTextPaint);
        mTextBlueShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueShadowPaint.setAntiAlias(true);
        mTextBlueShadowPaint.setFilterBitmap(true);
        mTextBlueShadowPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueShadowPaint.setStyle(Paint.Style.FILL);

        mTextBlueFillPaint = new TextPaint(mTextPaint);
        mTextBlueFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        mTextBlueFillPaint.setAntiAlias(true);
        mTextBlueFillPaint.setFilterBitmap(true);
        mTextBlueFillPaint.setColor(SHADOW_FILL_COLOR);
        mTextBlueFillPaint.setStyle(Paint.Style.FILL);

        // White through the blue filter, giving a solid blue copy of runs that have no outline
        // path.
        mTextBlueFilterPaint = new TextPaint(mTextPaint);
        mTextBlueFilterPaint.setAntiAlias(true);
        mTextBlueFilterPaint.setFilterBitmap(true);
        mTextBlueFilterPaint.setColor(0xFFFFFFFF);
        mTextBlueFilterPaint.setColorFilter(blueFilter);
        mTextBlueFilterPaint.setStyle(Paint.Style.FILL);

        // Set last, after all copies took their own colours; mTextPaint itself draws the secondary
        // copy of path-less runs.
        mTextPaint.setColor(WHITE_COLOR);

        // Drives every getFontMetrics* method and therefore line heights and margins.
        mFontMetrics = mTextPaint.getFontMetrics();

    }

    public void redraw() {
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }
        List<LetterLine> newLines = new ArrayList<>();

        // Makes sure the paints exist; when the surface check above passed, repaint fills them.
        if (mTextPaint == null || mTextPaint.getFontMetrics() == null) {
            repaint();
        }

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        // Outlines shorter than 0.5 are ignored; the stroke width is reset on every redraw because
        // repaint leaves it at the default.
        boolean isOutline = mValue.getOutline().getLength() > 0.5f;

        if (isOutline) {
            mTextGreenFillStrokePaint.setStrokeWidth(mValue.getOutline().getLength());
        } else {
            mTextGreenFillStrokePaint.setStrokeWidth(0.0f);
        }

        float offsetWidth = mValue.getOffsetWidthPx();
        float offsetHeight = mValue.getOffsetHeightPx();

        float lineHeight = getFontMetricsLineHeight();

        // startOfLine begins at the top margin and bottomDepthByLine at minus top (the baseline
        // depth); both advance by one line height per line.
        float startOfLine = getFontMetricsTopMargin();
        float bottomDepth = -fontMetrics.top;

        float shadowOffset = 0.0f;

        // Shadow
        boolean isHardShadow = false;
        boolean isSoftShadow = false;

        // A soft shadow is a blurred layer offset by the distance; a hard shadow is an unblurred
        // copy translated by the distance.
        if (mValue.getShadow().isDrawing()) {
            if (getValue().getShadow().getType() == LetterTextValueShadow.Type.SOFT) {
                isSoftShadow = true;
                float softShadowOffset = mValue.getShadow().getDistanceLetterTextValue(8f);
                // Blur radius is 5 static px; the offset comes from the shadow distance scaled by
                // 8.
                mTextBlueShadowPaint.setShadowLayer(LetterTextValue.getStaticPx(5), softShadowOffset, softShadowOffset, SHADOW_STROKE_COLOR);
            } else{
                isHardShadow = true;
                shadowOffset = mValue.getShadow().getDistanceLetterTextValue(8f);
            }
        }

        String text = getText();
        String[] lines;

        boolean lastEmptyLine = false;

        // split drops trailing empty strings, so "ab\n" becomes "ab\n " and splits to "ab" and "
        // ", and the last entry is then reset to "" to keep an empty final line.
        if (text != null && text.length() != 0 && text.charAt(text.length()-1) == '\n') {
            text = text + " ";
            lastEmptyLine = true;
        }

        lines = text.split("\n");
        if (lastEmptyLine) {
            lines[lines.length-1] = "";
        }

        float totalTextWidth = 0.0f;

        // 캔버스 사이즈 체크
        for (String line : lines) {

            float[] charWidth = new float[line.length()];
            float[] charBeginWidth = new float[line.length()];
            mTextPaint.getTextWidths(line, charWidth);

            float beginWidth = 0.0f;

            for (int i=0; i<charWidth.length; i++) {

                charBeginWidth[i] = beginWidth;
                beginWidth += charWidth[i];

                // Each character adds its width plus padding on both sides, estimating the total
                // width of all atlas cells.
                totalTextWidth += (charWidth[i] + (offsetWidth * 2));

            }

        }

        int canvasWidth = mValue.getTextureTotalWidth();
        int canvasHeight = mValue.getTextureTotalHeight();
        // Atlas row height: one font line plus the offset height, rounded up.
        int eachHeight = (int)Math.ceil(getFontMetricsLineHeight() + mValue.getOffsetHeightPx());

        int bufferLine = 2;

        // Height estimate: rows = ceil(summed padded char width / (texture width / local scale))
        // + 2 spare rows, each ceil(line height + offsetHeight), all times the local scale.
        // Example: at scale 1, width 3000 on 1024 gives 3+2=5 rows; at 60 per row plus offset 4
        // that is 304.
        int requiredHeight = (int)((((int)(Math.ceil(totalTextWidth / (canvasWidth / mValue.getLocalScale())) + bufferLine) * eachHeight) + mValue.getOffsetHeightPx()) * mValue.getLocalScale());

        // The estimate never exceeds the texture's total height.
        if (requiredHeight > canvasHeight) {
            requiredHeight = canvasHeight;
        }

        mBitmapSize = new Size(canvasWidth, requiredHeight);

        // The canvas is scaled by the local scale, so drawing widths are in unscaled units; width
        // 1024 at scale 2 gives rows 512 units wide.
        int actualCanvasWidth = (int)(canvasWidth/mValue.getLocalScale());
        Size localRenderingSize = new Size((int)(canvasWidth/mValue.getLocalScale()), (int)(requiredHeight/mValue.getLocalScale()));

        Bitmap bitmap = Bitmap.createBitmap(mBitmapSize.width, mBitmapSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.scale(mValue.getLocalScale(), mValue.getLocalScale());

        // The cursor uses the rounded row height, the unscaled width and the offsets as cell
        // padding.
        CanvasPosition canvasPosition = CanvasPosition.get((int)Math.ceil(eachHeight), actualCanvasWidth, offsetWidth, offsetHeight);

        // Render Canvas Frame
        {
            // Opaque black start so each channel accumulates from zero under ADD.
            canvas.drawColor(0xFF000000);
        }

        float bottomDepthByLine = bottomDepth;

        for (String line : lines) {

            LetterLine letterLine = new LetterLine();
            // The baseline sits ascent below the line's top.
            letterLine.setBaseline(-fontMetrics.ascent);

            float[] charWidth = new float[line.length()];
            float[] charBeginWidth = new float[line.length()];
            mTextPaint.getTextWidths(line, charWidth);

            float beginWidth = 0.0f;

            for (int i=0; i<charWidth.length; i++) {

                charBeginWidth[i] = beginWidth;
                beginWidth += charWidth[i];

            }

            List<Value> wordList = new ArrayList<>();
            // Character instances report grapheme-cluster boundaries; endOfBreakIterator holds the
            // next boundary after the current scan position.
            BreakIterator breakIterator = BreakIterator.getCharacterInstance();
            breakIterator.setText(line);
            // Longest run tried from each position is 12 chars.
            int subTextLength = 12;
            int endOfBreakIterator = breakIterator.next();

            // Split the line into the longest renderable glyph sequences (up to subTextLength chars)
            for (int i=0; i<line.length(); i++) {

                // Candidate end, clamped to the line, then shrunk one char at a time until a run
                // is accepted.
                int length = i + subTextLength > line.length() ? line.length() : i + subTextLength;
                while(length > i){

                    String data = line.substring(i, length);

                    // Runs seen in earlier passes are accepted without any checks.
                    if(mGlyphMap.containsKey(data)){
                        wordList.add(Value.get(data, i, length, charBeginWidth[i], charBeginWidth[length - 1] + charWidth[length-1], length-i));
                        // Setting i to the run's last index lets the loop increment land on the
                        // run's end.
                        i = length-1;
                        break;
                    }
                    // Before reaching the boundary, a candidate is kept only if the paint renders
                    // it as a glyph and it holds no space, or it is exactly one space; at the
                    // boundary the cluster is accepted as is. For "ab", "ab" typically has no
                    // single glyph, the end shrinks to 1, and "a" is taken.
                    if(endOfBreakIterator != length){
                        if(mTextPaint.hasGlyph(data) && !data.contains(" ")){
                            wordList.add(Value.get(data, i, length, charBeginWidth[i], charBeginWidth[length - 1] + charWidth[length-1], length-i));
                            i = length-1;
                            mGlyphMap.put(data, true);
                            break;
                        }else if(data.equals(" ")){
                            wordList.add(Value.get(data, i, length, charBeginWidth[i], charBeginWidth[length - 1] + charWidth[length-1], length-i));
                            i = length-1;
                            mGlyphMap.put(data, true);
                            break;
                        }
                        length--;
                    }else{
                        wordList.add(Value.get(data, i, length, charBeginWidth[i], charBeginWidth[length - 1] + charWidth[length-1], length-i));
                        i = length-1;
                        mGlyphMap.put(data, true);
                        // Moves the boundary forward so the next cluster is measured against its
                        // own end.
                        endOfBreakIterator = breakIterator.next();
                        break;
                    }
                }
            }

            LetterWord letterWord = null;
            LetterWord tempLetterWord = null;
            // True only before the first run, so all items of a line share one word whose left is
            // the first cell's padded left edge.
            boolean crashWordChecker = true;

            for (int i=0; i<wordList.size(); i++) {

                Value valueText = wordList.get(i);

                LetterItem letterItem = new LetterItem(valueText.text);

                android.graphics.Path pathTemp = null;

                boolean isOverlap = false;

                if (!letterItem.isSpacing()) {

                    // A run whose text path is empty (isOverlap) is drawn through colour filters
                    // and also gets a second, unfiltered cell.
                    pathTemp = new android.graphics.Path();
                    mTextPaint.getTextPath(line, valueText.beginIndex, valueText.endIndex, 0.0f, bottomDepthByLine, pathTemp);
                    isOverlap = pathTemp.isEmpty();

                    pathTemp.close();

                }

                // bitmap
                Rect rect = new Rect();
                mTextPaint.getTextBounds(line, valueText.beginIndex, valueText.endIndex, rect);

                // The run's bounds moved into line coordinates: x by the run's start, y by the
                // current baseline depth.
                android.graphics.RectF itemRect = new android.graphics.RectF(valueText.beginX + rect.left,
                        rect.top + bottomDepthByLine,
                        valueText.beginX + rect.right,
                        rect.bottom + bottomDepthByLine);

                // Moves drawing so the bounds' top-left lands at the padding offset inside the
                // cell.
                PointF translate = new PointF(-rect.left + offsetWidth, -rect.top + offsetHeight);

                // The atlas cell: the glyph bounds padded by the offsets on every side.
                android.graphics.RectF renderCanvasRect = new android.graphics.RectF(itemRect.left - offsetWidth, itemRect.top - offsetHeight, itemRect.right + offsetWidth, itemRect.bottom + offsetHeight);

                if (crashWordChecker) {

                    float startWordPosition = renderCanvasRect.left;
                    tempLetterWord = new LetterWord();
                    tempLetterWord.setLeft(startWordPosition);
                    crashWordChecker = false;

                }

                letterItem.setPosition(renderCanvasRect.left, renderCanvasRect.top);
                letterItem.setSize(renderCanvasRect.width(), renderCanvasRect.height());
                letterItem.setOffsetWidth(offsetWidth);
                letterItem.setOffsetHeight(offsetHeight);
                letterItem.setOutlineLength(mValue.getOutline().getLength());

                // Spacing items keep a position and size but get no atlas cell.
                if (!letterItem.isSpacing()) {

                    SizeF renderingSize = new SizeF(renderCanvasRect.width(), renderCanvasRect.height());

                    canvasPosition.calculateCurrent(renderingSize.width);

                    android.graphics.RectF coordinatesRect = canvasPosition.getCoordinateRect(renderingSize);

                    canvas.save();
                    canvas.translate(canvasPosition.x, canvasPosition.y);

                    canvas.save();
                    canvas.translate(translate.x, translate.y);

                    // Order matters: green fill and stroke, then the clear pass removes the glyph
                    // body, then the thin stroke restores the edge; red is drawn after so the
                    // clear pass cannot erase it.
                    if (isOutline && !isOverlap) {

                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextGreenFillStrokePaint);
                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextClearPaint);
                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextGreenStrokeCorrectionPaint);

                    }

                    // Shadows go into the blue channel inside their own save, so the hard shadow
                    // translation does not shift the red fill.
                    if (isSoftShadow || isHardShadow) {

                        canvas.save();

                        if (isSoftShadow) {

                            canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextBlueShadowPaint);

                        } else {

                            if (!isOverlap) {

                                canvas.translate(shadowOffset, shadowOffset);
                                canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextBlueFillPaint);

                            }
                            else {

                                canvas.translate(shadowOffset, shadowOffset);
                                canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextBlueFilterPaint);

                            }

                        }
                        canvas.restore();
                    }

                    // Runs with a path add red fill; path-less runs are tinted red through the
                    // colour filter.
                    if(!isOverlap){

                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextRedFillPaint);
                    }
                    else
                    {
                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f,mTextRedFilterPaint);
                    }

                    // Undoes both the cell and the glyph translation.
                    canvas.restore();
                    canvas.restore();

                    // Records the cell relative to the unscaled atlas size.
                    letterItem.setPrimaryCoordinateFrame(coordinatesRect, localRenderingSize);


                    canvasPosition.calculateNext(renderingSize.width);

                    // Path-less runs get another cell holding the run in its own colours, drawn
                    // with mTextPaint without ADD and recorded as the secondary frame.
                    if (isOverlap) {

                        canvasPosition.calculateCurrent(renderingSize.width);

                        android.graphics.RectF canvasRect_temp = canvasPosition.getCoordinateRect(renderingSize);

                        canvas.save();
                        canvas.translate(canvasPosition.x, canvasPosition.y);
                        canvas.translate(translate.x, translate.y);
                        canvas.drawText(line, valueText.beginIndex, valueText.endIndex, 0.0f, 0.0f, mTextPaint);

                        letterItem.setSecondaryCoordinateFrame(canvasRect_temp, localRenderingSize);

                        canvas.restore();
                        canvasPosition.calculateNext(renderingSize.width);

                    }

                }

                // Every item, spacing included, joins the line's word; the word is added to the
                // line only once.
                tempLetterWord.addItem(letterItem);

                if (letterWord != tempLetterWord) {

                    letterLine.addWord(tempLetterWord);
                    letterWord = tempLetterWord;

                }

            }

            letterLine.setMarginTop(getFontMetricsTopMargin());
            // Vertical placement: top margin, line top padded by offset height, one font line
            // high.
            letterLine.setTop(startOfLine, offsetHeight);
            letterLine.setHeight(lineHeight);

            newLines.add(letterLine);

            bottomDepthByLine += lineHeight;
            startOfLine += lineHeight;

        }

        // Readers under the lock see either the old or the new list, never a half-built one.
        synchronized (mLineSync) {

            mLines = newLines;

        }

        // Detaches the bitmap before it is saved, recycled or handed off.
        canvas.setBitmap(null);

        // Relayout runs on the new lines before the bitmap is stored.
        reposition();

        // IDLE writes the atlas and frees it at once; EDITING keeps it as the live bitmap and
        // queues the previous one.
        if (mState.isIdle()) {
            saveLetterTextBitmap(bitmap);
            bitmap.recycle();
        } else {
            setBitmap(bitmap);
        }
        mBitmapUpdateIndex++;

    }

    public void reposition() {
        if (!GLContext.defaultContext().hasTargetSurface()) {
            return;
        }

        synchronized (mLineSync) {

            float defaultTopPadding = defaultTopPadding();
            float defaultBottomPadding = defaultBottomPadding();
            float defaultLeftPadding = defaultLeftPadding();
            float defaultRightPadding = defaultRightPadding();

            // Height for the current line count, with zero lines sized as one.
            float lineTotalHeight = getLineTotalHeight(mLines.size());

            int lineCount = mLines.size();

            float itemSpacing = mValue.getRenderingItemSpacing();
            float lineSpacing = mValue.getRenderingLineSpacing();

            float outlineLength = mValue.getOutline().getLength();
            float shadowDistance = mValue.getShadow().getDistance();

            float totalWidth = 0.0f;
            List<Float> lineWidth = new ArrayList<>();
            int maxItemCount = 0;

            for (LetterLine letterLine : mLines) {

                int itemCount = 0;
                for (LetterWord letterWord : letterLine.getWords()) {
                    itemCount += letterWord.getItems().size();
                }

                // Line width plus spacing between its items; a 300-wide line with 5 items at
                // spacing 4 gives 316. totalWidth keeps the widest line.
                float currentWidth = 0;
                currentWidth += letterLine.getWidth();
                currentWidth += (itemCount - 1) * itemSpacing;

                if (totalWidth < currentWidth) {
                    totalWidth = currentWidth;
                }
                lineWidth.add(currentWidth);

                if (maxItemCount < itemCount) {
                    maxItemCount = itemCount;
                }

            }

            // Width: widest line plus left and right padding; height: all lines plus (n-1) line
            // spacings plus top and bottom padding.
            SizeF renderingSize = new SizeF(totalWidth + defaultLeftPadding + defaultRightPadding,

                    lineTotalHeight
                            + (lineCount * lineSpacing)
                            - lineSpacing
                            + defaultTopPadding
                            + defaultBottomPadding);

            mRenderingSize = renderingSize;

            SizeF standardSize = mValue.getStandardSize();

            // Normalized by the standard size: rendering 400x200 on 1000x1000 gives 0.4x0.2,
            // origin (-0.2, -0.1), and with padding 25 the left align start is 0.025-0.2, i.e.
            // -0.175.
            float ratioWidth = renderingSize.width / standardSize.width;
            float ratioHeight = renderingSize.height / standardSize.height;

            float marginLeft = defaultLeftPadding / standardSize.width;
            float marginTop = defaultTopPadding / standardSize.height;

            float ratioX = -(ratioWidth / 2.0f);
            float ratioY = -(ratioHeight / 2.0f);

            float ratioAlignX = marginLeft + ratioX;
            float ratioAlignY = marginTop + ratioY;
            float ratioItemSpacing = itemSpacing / standardSize.width;
            float ratioLineSpacing = lineSpacing / standardSize.height;

            float lineMove = 0.0f;
            int skipLine = 0;

            LetterTextValue.AlignType align = mValue.getAlignType();

            for (LetterLine letterLine : mLines) {

                float alignMove = 0.0f;

                // Right alignment shifts each line by the gap to the widest line and center by
                // half of it; a 200-wide line under a 316 maximum moves 116 or 58.
                if (align != LetterTextValue.AlignType.LEFT) {

                    float currentLineWidth = lineWidth.get(skipLine);

                    if (align == LetterTextValue.AlignType.RIGHT) {
                        alignMove = totalWidth - currentLineWidth;
                    } else if (align == LetterTextValue.AlignType.CENTER) {
                        alignMove = (totalWidth - currentLineWidth) / 2.0f;
                    }

                }

                // Item spacing accumulates in ratio units within a line and line spacing across
                // lines; absolute glyph positions come from setFrameValues using the line and
                // word.
                float itemMove = 0.0f;

                for (LetterWord letterWord : letterLine.getWords()) {

                    for (LetterItem letterItem : letterWord.getItems()) {

                        letterItem.setFrameValues(
                                ratioAlignX + itemMove,
                                ratioAlignY + lineMove,
                                alignMove,
                                outlineLength,
                                shadowDistance,
                                standardSize,
                                letterLine,
                                letterWord);
                        itemMove += ratioItemSpacing;

                    }

                }

                skipLine++;
                lineMove += ratioLineSpacing;

            }

            // Stored frame is centered on zero, matching the ratio origin used for every item
            // above.
            mRatioFrame = new RectF(ratioX, ratioY, ratioWidth, ratioHeight);

        }

    }

}
