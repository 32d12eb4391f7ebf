/*
 * Debug helpers that dump a LetterText's layout to the log or render it into bitmaps, reading
 * letterText.mLines and each line's words and items directly. The two print methods log line text
 * and line, word and item geometry. debugGetBitmapBuffer fetches the text's own bitmap inside the
 * default GL context. The two drawing methods follow one recipe: collect item rectangles, size the
 * bitmap from the widest right edge plus 20 and the total line height, shift the boxes 10 px
 * right, then draw item boxes in green, line bounds in gray, a cyan bar per word and the baseline
 * in red.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.privodex.geometry.RectF;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LetterTextAddDebug {

    /* 문자열 출력을 위한 디버그 메서드 */

    public static void debugPrintLines(LetterText letterText) {
        // Each line is prefixed with ':' and ends with a newline, and a final newline closes the
        // block; two lines "a b " and "c " give ":a b \n:c \n\n".
        String string = "";
        for(LetterLine line : letterText.mLines) {
            string += ":";
            string += line.toString();
            string += "\n";
        }
        string += "\n";


        Log.a("PRINT LINE " + "\n\n" + string);
    }

    public static void debugPrintFrames(LetterText letterText) {
        for(LetterLine line : letterText.mLines) {
            // One entry per line, then one per word, then one per item, so the log nests line,
            // word and item geometry in reading order.
            Log.a("LINE TOP:" + line.getTop() + " HEIGHT:" + line.getHeight());

            for (LetterWord word : line.getWords()) {
                Log.a("WORD LEFT:" + word.getLeft() + " WIDTH" + word.getWidth());

                List<LetterItem> items  = word.getItems();
                for (LetterItem item : items) {
                    Log.a("FRAME " + item.getRelativeFrame() + "(" + item.getValue() + ")");
                }
            }
        }
        Log.a("PRINT FRAME " + "\n\n\n");
    }


    public static Bitmap debugGetBitmapBuffer(final LetterText letterText) {
        // The AtomicReference carries the bitmap out of the anonymous Runnable, which can only
        // capture effectively final locals, and it makes the value written inside the task visible
        // to this thread.
        final AtomicReference<Bitmap> bitmap = new AtomicReference<>(null);


        GLContext.defaultContext().runSync(new Runnable() {
            @Override
            public void run() {
                // getBitmap is called inside the default GL context's runSync task, not directly
                // on the caller's thread.
                bitmap.set(letterText.getBitmap());
            }
        });

        // The value is read only after runSync returns; if the task has not set it by then, null
        // is returned.
        return bitmap.get();
    }


    public static Bitmap debugGetBitmapAbsolute(final LetterText letterText) {
        // 테스트를 위한 테스트 임시 영역
        List<android.graphics.RectF> rects  = new ArrayList<android.graphics.RectF>();
        List<android.graphics.RectF> moveToLeftRects  = new ArrayList<android.graphics.RectF>();
        // Height is the total height of all lines, rounded up. If it comes out as 0,
        // Bitmap.createBitmap throws IllegalArgumentException.
        int width = 0, height = (int) Math.ceil(letterText.getLineTotalHeight(letterText.mLines.size()));
        Paint redPaint = new Paint();
        redPaint.setStrokeWidth(2);
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        Paint cyanPaint = new Paint();
        cyanPaint.setStrokeWidth(2);
        // Fully opaque cyan: red 0, green 1, blue 1.
        cyanPaint.setColor(Color.argb(1.0f, 0.0f, 1.0f, 1.0f));
        cyanPaint.setStyle(Paint.Style.STROKE);
        Paint greenPaint = new Paint();
        greenPaint.setStrokeWidth(2);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.STROKE);
        Paint grayPaint = new Paint();
        grayPaint.setStrokeWidth(1);
        // White at half alpha, used for the faint line-bound strokes.
        grayPaint.setColor(Color.argb(0.5f, 1.0f, 1.0f, 1.0f));
        grayPaint.setStyle(Paint.Style.STROKE);



        // 문자별 프레임 표시
        for(LetterLine line : letterText.mLines) {
            for (LetterWord word : line.getWords()) {
                for (LetterItem item : word.getItems()) {
                    // getFrame is used as it comes, without line or word offsets. Only the widest
                    // right edge is tracked, truncated to int.
                    RectF rect = item.getFrame();
                    if (width < rect.right()) {
                        width = (int) rect.right();
                    }
                    rects.add(item.getFrame().toRectF());
                }
            }
        }

        // The 20 extra pixels leave a 10 px margin on each side for the 10 px shift applied below.
        width += 20;

        // 문자별 프레임 시작 위치 offset 조정
        for (android.graphics.RectF rect : rects) {
            moveToLeftRects.add(new android.graphics.RectF(rect.left + 10, rect.top, rect.right + 10, rect.bottom));
        }


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (android.graphics.RectF rect : moveToLeftRects) {
            canvas.drawRect(rect, greenPaint);
        }


        // 라인 프레임 표시
        for(LetterLine line : letterText.mLines) {
            // Three gray strokes per line: the top edge, a diagonal from the top at x 0 to the
            // bottom at the full width, and the bottom edge.
            canvas.drawLine(0, line.getTop(), width, line.getTop(),grayPaint);
            canvas.drawLine(0, line.getTop(), width, line.getBottom(),grayPaint);
            canvas.drawLine(0, line.getBottom(), width, line.getBottom(),grayPaint);

            float baseline = line.getBaselineAbsolute();

            // Each word's span is drawn 10 px above the red baseline, shifted right by the same 10
            // px as the item boxes so it lines up with them.
            float baseLeft = baseline - 10;
            for (LetterWord word : line.getWords()) {
                canvas.drawLine(word.getLeft() + 10, baseLeft, word.getRight() + 10, baseLeft, cyanPaint);
            }

            canvas.drawLine(0, baseline, width, baseline, redPaint);
        }

        return bitmap;
    }



    /**
     * Same drawing as debugGetBitmapAbsolute, except that item boxes come from getRelativeFrame
     * and are moved into place by adding the line's top and the word's left.
     */
    public static Bitmap debugGetBitmapRelative(final LetterText letterText) {
        // 테스트를 위한 테스트 임시 영역
        List<android.graphics.RectF> rects  = new ArrayList<android.graphics.RectF>();
        List<android.graphics.RectF> moveToLeftRects  = new ArrayList<android.graphics.RectF>();
        int width = 0, height = (int) Math.ceil(letterText.getLineTotalHeight(letterText.mLines.size()));
        Paint redPaint = new Paint();
        redPaint.setStrokeWidth(2);
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        Paint cyanPaint = new Paint();
        cyanPaint.setStrokeWidth(2);
        cyanPaint.setColor(Color.argb(1.0f, 0.0f, 1.0f, 1.0f));
        cyanPaint.setStyle(Paint.Style.STROKE);
        Paint greenPaint = new Paint();
        greenPaint.setStrokeWidth(2);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.STROKE);
        Paint grayPaint = new Paint();
        grayPaint.setStrokeWidth(1);
        grayPaint.setColor(Color.argb(0.5f, 1.0f, 1.0f, 1.0f));
        grayPaint.setStyle(Paint.Style.STROKE);



        // 문자별 프레임 표시
        for(LetterLine line : letterText.mLines) {
            float topOffset = line.getTop();

            for (LetterWord word : line.getWords()) {
                float leftOffset = word.getLeft();
                for (LetterItem item : word.getItems()) {
                    // Relative frames are measured from the word's left and the line's top. An
                    // item at (5, 2) in a word at left 100 on a line at top 40 is placed at left
                    // 105, top 42.
                    RectF frame = item.getRelativeFrame();
                    frame.setTop(frame.top() + topOffset);
                    frame.setLeft(frame.left() + leftOffset);

                    // Width is taken from the right edge after the offsets are added, so the
                    // bitmap is wide enough for the placed boxes.
                    if (width < frame.right()) {
                        width = (int) frame.right();
                    }

                    rects.add(frame.toRectF());
                }
            }
        }

        width += 20;

        // 문자별 프레임 시작 위치 offset 조정
        for (android.graphics.RectF rect : rects) {
            moveToLeftRects.add(new android.graphics.RectF(rect.left + 10, rect.top, rect.right + 10, rect.bottom));
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (android.graphics.RectF rect : moveToLeftRects) {
            canvas.drawRect(rect, greenPaint);
        }


        // 라인 프레임 표시
        for(LetterLine line : letterText.mLines) {
            canvas.drawLine(0, line.getTop(), width, line.getTop(),grayPaint);
            canvas.drawLine(0, line.getTop(), width, line.getBottom(),grayPaint);
            canvas.drawLine(0, line.getBottom(), width, line.getBottom(),grayPaint);

            float baseline = line.getBaselineAbsolute();

            float baseLeft = baseline - 10;
            for (LetterWord word : line.getWords()) {
                canvas.drawLine(word.getLeft() + 10, baseLeft, word.getRight() + 10, baseLeft, cyanPaint);
            }

            canvas.drawLine(0, baseline, width, baseline, redPaint);
        }
        // Detaches the canvas from the bitmap; the drawn pixels remain in the returned bitmap.
        canvas.setBitmap(null);

        return bitmap;
    }


}
