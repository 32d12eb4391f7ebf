/*
 * An image view for animations that never requests a new layout pass, so changing its image or
 * bounds during an animation leaves the surrounding layout as it is.
 */
package com.privodex.videolab.edit.commander.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.RoundedImageView;

/**
 * 애니메이션용 커스텀 RoundedImageView
 * requestLayout 호출을 무시한다
 */
public class AnimationRoundedImageView extends RoundedImageView {
    
    public AnimationRoundedImageView(Context context) {
        super(context);
    }
    
    public AnimationRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AnimationRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Because super is never called, neither this view nor its parents are marked for re-measure
     * by anything that calls this method.
     */
    @Override
    public void requestLayout() {
        // 빈 구현으로 레이아웃 요청 차단
    }
}
