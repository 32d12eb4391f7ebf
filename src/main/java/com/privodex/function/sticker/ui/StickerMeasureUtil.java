package com.privodex.function.sticker.ui;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

public class StickerMeasureUtil {

    public static final Size DEFAULT_STICKER_SIZE = new Size(500, 500);

    public static Size measureSizeFromAddon(StickerAddon stickerAddon) {

        // (1) 기본 size 설정
        Size size = stickerAddon.getSize();

        // (2) alpha 사용 + default color 없음 : 높이를 절반으로
        if (stickerAddon.getAlphaEnabled() && stickerAddon.getColorDefault() == null) {
            // With alpha enabled and no default color, only half the stored height is used;
            // integer division drops the remainder, so height 501 gives 250.
            size = new Size(size.width, size.height / 2);
        }

        // (3) video ratio 에 맞게 조정
        if (stickerAddon.getAssetType() == StickerAddon.Type.VIDEO) {
            Ratio ratio = stickerAddon.getRatio();

            // Both branches scale from the width, with integer arithmetic. For width 500 and ratio
            // 16:9 the result is 500x281. For ratio 9:16 it is 281x500.
            if (ratio.horizontal > ratio.vertical) {
                size = new Size(size.width, size.width * ratio.vertical / ratio.horizontal);
            } else {
                size = new Size(size.width * ratio.horizontal / ratio.vertical, size.width);
            }

        }

        return size;
    }

    /**
     * project size 와 HD 기준 video size 의 비율로 addon size 를 scale 하고,
     * padding 을 더한 View 용 size 를 return 하는 함수
     */
    public static Size measureViewSize(Size projectSize, Size sizeFromAddon, Ratio ratio) {

        Size ratioBasedSize = GlobalFeature.getQualityVideoSize(ratio, GlobalFeature.Quality.HD);
        // Scales per axis by the project size relative to the HD size for the same ratio. If the
        // two sizes are equal, the factor is 1 on both axes.
        SizeF sizeFactor = new SizeF((float) projectSize.width / (float) ratioBasedSize.width,
                (float) projectSize.height / (float) ratioBasedSize.height);

        int padding = GlobalResource.getPxInt(2f);

        // Each axis is rounded up before the padding is added, so the result is never smaller than
        // the scaled addon size.
        return new Size((int) (Math.ceil(sizeFromAddon.width * sizeFactor.width) + padding),
                (int) Math.ceil(sizeFromAddon.height * sizeFactor.height) + padding);
    }
}
