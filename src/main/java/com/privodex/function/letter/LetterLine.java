/*
 * Holds one laid-out line of recognized text as an ordered list of LetterWord objects, plus
 * vertical metrics set from outside: top, baseline distance from top, height, top margin and an
 * inner offset. The derived positions are sums or differences of these fields, so callers fill
 * them through the setters before reading getBottom, getBaselineAbsolute, getTopInside or
 * getTopFromZero. Horizontal extent comes from the words themselves. The three frame methods take
 * the minimum and maximum over every item of every word and build one bounding RectF in whatever
 * coordinates each item reports.
 */
package com.privodex.function.letter;

import com.privodex.geometry.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloning goes through the copy constructor, so clone and new LetterLine(other) give the same
 * result.
 */
public class LetterLine implements Cloneable {

    /** 영상 내부 여백 offset */
    private float mMarginTop;

    /** top으로 부터 baseline 까지 길이 */
    private float mBaseline;

    /** 라인 높이 */
    private float mHeight;

    /** 라인 top 위치 */
    private float mTop;

    /** 라인 높이와 자식 높이 offset */
    private float mOffsetHeight;

    /** 단어 리스트 */
    private List<LetterWord> mWords = new ArrayList<>();


    public LetterLine() {
    }

    /**
     * Builds a deep copy of the word list: each word is cloned, so editing the copy's words leaves
     * the source line's words untouched.
     */
    public LetterLine(LetterLine letterLine) {
        this();
        for(LetterWord word : letterLine.mWords) {
            LetterWord clonedWord = word.clone();
            mWords.add(clonedWord);
        }
    }

    @Override
    public LetterLine clone() {
        return new LetterLine(this);
    }


    public int size() {
        return mWords.size();
    }

    public void addWord(LetterWord word) {
        mWords.add(word);
    }

    /**
     * Returns the live list rather than a copy, so adding or removing through it changes this line
     * and everything derived from it.
     */
    public List<LetterWord> getWords() {
        return mWords;
    }


    /* 기본 정보 설정 */

    public void setTop(float top, float offsetHeight) {
        // Top and offsetHeight are always set together; getTopInside adds the offset to the top,
        // so top 40 and offset 3 give 43.
        this.mTop = top;
        this.mOffsetHeight = offsetHeight;
    }

    public void setBaseline(float baseline) {
        this.mBaseline = baseline;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    public void setMarginTop(float marginTop) {
        this.mMarginTop = marginTop;
    }


    /* 기본 정보 반환 */

    /** 라인 top 위치 반환 */
    public float getTop() {
        return mTop;
    }

    /** 실질적으로 그려지는 문자열의 top 위치를 반환 */
    public float getTopInside() {
        return getTop() + mOffsetHeight;
    }

    /** 상단 여백을 뺀 top 위치 반환 */
    public float getTopFromZero() {
        // With top 120 and margin 20 this returns 100, the top as it would be if the margin were
        // not there.
        return getTop() - mMarginTop;
    }

    /** TOP 부터 라인 상단 여백 길이 반환*/
    public float getMarginTop() {
        return mMarginTop;
    }

    /** top 기준 baseline길이 반환*/
    public float getBaseline() {
        return mBaseline;
    }

    /** absolute baseline 길이 반환 */
    public float getBaselineAbsolute() {
        // The stored baseline is measured from the line's top, so top 40 and baseline 30 put the
        // absolute baseline at 70.
        return mBaseline + mTop;
    }

    /** baseline 부터 바닥까지 길이를 포함한 라인의 전체 높이 값을 반환*/
    public float getHeight() {
        return mHeight;
    }

    public float getWidth() {
        // The ±65536 sentinels let the first word set both bounds; with no words nothing replaces
        // them and the result is -65536 - 65536 = -131072.
        float left = 65536, right = -65536;
        for(LetterWord word : mWords) {
            if(left > word.getLeft()) {
                left = word.getLeft();
            }
            if(right < word.getRight()) {
                right = word.getRight();
            }
        }
        return right - left;
    }

    /** 라인 하단 위치 반환 */
    public float getBottom() {
        // Top 40 and height 50 give a bottom of 90.
        return mTop + mHeight;
    }

    /** 지정된 인덱스에 위치한 LetterWord 반환 */
    public LetterWord getWord(int index) {
        return mWords.get(index);
    }


    /** 원본 사이즈에서 아이템의 비율 프레임 반환 */
    public RectF getAbsoluteRatioFrameDefault() {
        // The ±1000 sentinels are only replaced by coordinates inside that range. With no items,
        // the result is RectF(1000, 1000, -2000, -2000).
        float left = 1000, top = 1000, right = -1000, bottom = -1000;

        for (int wordIndex = 0; wordIndex < size(); wordIndex++) {
            LetterWord word = mWords.get(wordIndex);
            for(int itemIndex = 0; itemIndex < word.size(); itemIndex++) {
                if (left > word.getItem(itemIndex).getRatioFrameDefault().left()) {
                    left = word.getItem(itemIndex).getRatioFrameDefault().left();
                }
                if (right < word.getItem(itemIndex).getRatioFrameDefault().right()) {
                    right = word.getItem(itemIndex).getRatioFrameDefault().right();
                }
                if (top > word.getItem(itemIndex).getRatioFrameDefault().top()) {
                    top = word.getItem(itemIndex).getRatioFrameDefault().top();
                }
                if (bottom < word.getItem(itemIndex).getRatioFrameDefault().bottom()) {
                    bottom = word.getItem(itemIndex).getRatioFrameDefault().bottom();
                }
            }
        }

        // The last two arguments are right - left and bottom - top, so the RectF takes left, top,
        // width and height. For example, items spanning 0.1 to 0.4 horizontally give left 0.1 and
        // width 0.3.
        return new RectF(left, top, right - left, bottom - top);
    }


    /** 지정된 이미지 사이즈에 대한 라인에 포함된 아이템 비율 좌표값 반환 */
    public RectF getAbsoluteRatioFrame(float imageWidth, float imageHeight) {
        // Same min/max scan as getAbsoluteRatioFrameDefault, but each item's ratio frame is
        // computed for the given image size. getRatioFrame is called again for each comparison and
        // each assignment, up to eight times per item.
        float left = 1000, top = 1000, right = -1000, bottom = -1000;

        for (int wordIndex = 0; wordIndex < size(); wordIndex++) {
            LetterWord word = mWords.get(wordIndex);
            for(int itemIndex = 0; itemIndex < word.size(); itemIndex++) {
                if (left > word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).left()) {
                    left = word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).left();
                }
                if (right < word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).right()) {
                    right = word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).right();
                }
                if (top > word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).top()) {
                    top = word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).top();
                }
                if (bottom < word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).bottom()) {
                    bottom = word.getItem(itemIndex).getRatioFrame(imageWidth, imageHeight).bottom();
                }
            }
        }

        return new RectF(left, top, right - left, bottom - top);
    }



    /** 지정된 이미지 사이즈에 대한 라인에 포함된 아이템 영역 비율 좌표값 반환 */
    public RectF getAbsoluteLineFrame(float imageWidth, float imageHeight) {
        // Same scan again, but over getItemFrame, so the result is in the units getItemFrame
        // returns for this image size.
        float left = 1000, top = 1000, right = -1000, bottom = -1000;

        for (int wordIndex = 0; wordIndex < size(); wordIndex++) {
            LetterWord word = mWords.get(wordIndex);
            for(int itemIndex = 0; itemIndex < word.size(); itemIndex++) {
                if (left > word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).left()) {
                    left = word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).left();
                }
                if (right < word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).right()) {
                    right = word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).right();
                }
                if (top > word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).top()) {
                    top = word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).top();
                }
                if (bottom < word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).bottom()) {
                    bottom = word.getItem(itemIndex).getItemFrame(imageWidth, imageHeight).bottom();
                }
            }
        }

        return new RectF(left, top, right - left, bottom - top);
    }


    /* etc */

    @Override
    public String toString() {
        // Each word is followed by one space, so a non-empty line ends with a trailing space and a
        // line with no words gives an empty string.
        String string = "";
        for(LetterWord word : mWords) {
            string += word.toString() + " ";
        }
        return  string;
    }

}
