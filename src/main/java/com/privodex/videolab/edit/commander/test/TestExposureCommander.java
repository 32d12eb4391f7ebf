/*
 * Drives an exposure slider whose changes are sent as commands to the editing track, applied by
 * TestExposureCommand, its default command class. initValues reads the first value of the first
 * clip's "light" input layer into mExposureValue, or 0 when there is no such layer. initChildView
 * then binds the SeekBar and moves it to that stored fraction. Each progress change rebuilds the
 * option map with a five-entry "values" list and passes it to commandTo. Slider positions are
 * handled as fractions from 0.0 to 1.0 via getExposureBarValue and setExposureBarValue, so they do
 * not depend on the bar's min and max.
 */
package com.privodex.videolab.edit.commander.test;

import android.view.View;
import android.widget.SeekBar;

import com.privodex.av.edit.commander.GuidelineCommander;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.lang.OptionMap;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TestExposureCommander  extends GuidelineCommander {

    protected SeekBar mExposureBar;
    /**
     * Holds the slider fraction read from the layer, used once to position the bar in
     * initChildView.
     */
    protected double mExposureValue;

    @Override
    public Class defaultCommandClass() {

        return TestExposureCommand.class;
    }

    @Override
    public String defaultTitle() {

        return "Exposure";
    }

    @Override
    public Integer defaultLayoutId() {

        return R.layout.av_exposure_commander;
    }

    @Override
    public int defaultContentHeightId() {

        return R.dimen.av_exposure_commander_content_height;
    }

    @Override
    public int defaultControlHeightId() {

        return R.dimen.av_exposure_commander_control_height;
    }

    @Override
    protected void initValues() {
        super.initValues();

        // 초기 값 불러오기
        Layer blurLayer = mEditingTrack.getFirstClip().getLayerContains("light", Layer.Location.INPUT);
        Objects.nonNull(blurLayer);
        if(blurLayer != null) {

            // The first entry is the exposure fraction that getCommandValues writes first, so it
            // can be fed straight back into setExposureBarValue.
            mExposureValue = (double) blurLayer.getValues().get(0);

        } else {

            mExposureValue = 0;
        }
    }

    @Override
    public void initChildView(View childView) {
        super.initChildView(childView);

        if(childView instanceof SeekBar) {

            mExposureBar = (SeekBar) childView;
            mExposureBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            // The bar is positioned using whatever mExposureValue holds when the SeekBar child is
            // bound.
            setExposureBarValue(mExposureValue);
        }
    }

    @Override
    protected void initFinalize() {
        super.initFinalize();
    }

    @Override
    public OptionMap getCommandOptionMap() {
        OptionMap options = super.getCommandOptionMap();

        // Vector 전송 값
        options.put("values", getCommandValues());

        return options;
    }

    // 현재 UI 컨트롤 상태를 0.0 ~ 1.0 의 진행 값으로 얻는다.
    public double getExposureBarValue() {

        // Normalises progress against the bar's range: with min 0, max 200 and progress 50 this
        // gives 50 / 200 = 0.25.
        return (double)(mExposureBar.getProgress() - mExposureBar.getMin()) / (mExposureBar.getMax() - mExposureBar.getMin());
    }

    // 0.0 ~ 1.0 의 진행 값을 현재 UI 컨트롤에 적용한다.
    public void setExposureBarValue(double value) {

        // Inverse of getExposureBarValue; the int cast truncates, so with min 0 and max 100 the
        // value 0.257 maps to 25.7 and becomes progress 25.
        int mappedValue = (int) ((mExposureBar.getMax() - mExposureBar.getMin()) * value + mExposureBar.getMin());
        mExposureBar.setProgress(mappedValue);
    }

    /**
     * Order matters to whatever reads the layer values: exposure fraction first, then contrast
     * 1.0, brightness 0.0, saturation 0.0 and a trailing constant 0.0.
     */
    public List getCommandValues() {

        List values = new ArrayList();

        double noExposureValue = 0.0;
        double exposureValue = getExposureBarValue();
        double contrastValue = 1.0;
        double brightnessValue = 0.0;
        double saturationValue = 0.0;

        values.add(exposureValue);
        values.add(contrastValue);
        values.add(brightnessValue);
        values.add(saturationValue);
        values.add(noExposureValue);

        return values;
    }

    // 이 커맨더의 명령어를 입력한다. 결과 이미지가 적용될때 완료되는 completion 설정 가능.
    @Override
    public void performCommandApply(boolean updateTimeLine, Runnable completion) {
        super.performCommandApply(updateTimeLine, completion);
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // fromUser is not checked, so a setProgress call from setExposureBarValue that changes
            // the progress also applies the command.
            commandTo(mEditingTrack, getCommandOptionMap());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
