/*
 * Sets up an order scroll view for the edit screen whose state is pinned to LONG_PRESSED, with 52
 * by 52 scaled-pixel items spaced 3 scaled pixels apart. The first added item is selected, and
 * single-argument selection always goes through the two-argument setSelectedState with false.
 */
package com.privodex.videolab.edit.ui.order;

import android.content.Context;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.ui.order.ui.OrderScrollView;

import java.util.HashMap;

public class EditOrderScrollView extends OrderScrollView {

    /*
     * 생성자
     */

    public EditOrderScrollView(Context context) {
        super(context);
    }

    public EditOrderScrollView(Context context, String identifier) {
        super(context, identifier);
    }

    /*
     * 로드
     */

    @Override
    protected void init() {
        super.init();

        setState(State.LONG_PRESSED);
    }

    @Override
    public void addItemLayout(HashMap<String, Object> data, boolean reversed) {
        super.addItemLayout(data, reversed);

        // The size is checked after the add, so only the very first item is auto-selected and
        // later adds leave the selection alone.
        if (mItemList != null && mItemList.size() == 1) {
            setSelectedState(mItemList.get(0), false);
        }
    }

    /*
     * ItemLayout (별도)
     */

    @Override
    public void setSelectedState(View currentItemLayout) {
        setSelectedState(currentItemLayout, false);
    }

    @Override
    public void setLongPressedState() {
        // Clears the selection flag on every item in the list.
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setSelected(false);
        }
    }

    /*
     * 변수
     */

    @Override
    public void setState(State state) {
        // The argument is ignored, so the call from init and any later call both leave the state
        // at LONG_PRESSED.
        mState = State.LONG_PRESSED;
    }

    /*
     * 사이즈
     */

    @Override
    public int getItemLayoutWidth() {
        return GlobalResource.getPxInt(52);
    }

    @Override
    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(52);
    }

    @Override
    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(3);
    }

}
