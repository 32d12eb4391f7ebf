/*
 * Converts a text block's size into a view size for a destination area. The padded text size,
 * widened by the line length, is taken as a fraction of a 1920-wide reference frame shaped by the
 * aspect ratio. That fraction is then applied to the destination size and rounded up.
 */
package com.privodex.function.letter.ui;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

public class LetterTextMeasureUtil {

    public static final float LETTER_TEXT_PADDING_WIDTH = 10f;
    public static final float LETTER_TEXT_PADDING_HEIGHT = 10f;

    public static final float LETTER_TEXT_LINE_LENGTH = 2f;

    public static Size measureViewSize(Size textSize, Size destinationSize, Ratio aspectRatio) {

        int textPaddingWidth = GlobalResource.getPxInt(LETTER_TEXT_PADDING_WIDTH);
        int textPaddingHeight = GlobalResource.getPxInt(LETTER_TEXT_PADDING_HEIGHT);

        float textLineLength = GlobalResource.getPxInt(LETTER_TEXT_LINE_LENGTH);

        // The reference height follows the aspect ratio; for example, 16:9 gives a 1920 x 1080
        // frame.
        int referenceWidth = 1920;
        Size referenceSize = new Size(referenceWidth, referenceWidth * aspectRatio.vertical / aspectRatio.horizontal);

        SizeF scale = new SizeF(
                (LetterTextValue.getStaticPx((float) textSize.width) + textLineLength + textPaddingWidth) / referenceSize.width,
                (LetterTextValue.getStaticPx((float) textSize.height) + textLineLength + textPaddingHeight) / referenceSize.height
        );

        // The ceiling keeps each side from falling a fraction of a pixel short of the scaled text
        // box.
        return new Size(
                (int) Math.ceil((double) (destinationSize.width * scale.width)),
                (int) Math.ceil((double) (destinationSize.height * scale.height))
        );
    }
}
