/*
 * Per-pixel filters on Image. Most go through map, which copies the source bitmap, reads all
 * pixels into an int array, rewrites each with a PixelOp and wraps the copy in a new Image that
 * owns it. Alpha carries over unchanged in every op, and each channel is clamped to 0–255. The
 * caller releases both the input and every returned Image.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.util.AssetUtil;

/**
 * Pixel operations on Images; each returns a new Image and leaves its input as it was.
 */
public class ImageEngine {

    /**
     * Takes one packed ARGB int and returns one.
     */
    interface PixelOp {
        int apply(int argb);
    }

    private static Image map(Image image, PixelOp op) {
        Bitmap bitmap = image.getBitmap(true);
        // Holds the whole image at once at 4 bytes per pixel; a 4000x3000 image needs a 48 MB
        // array.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) pixels[i] = op.apply(pixels[i]);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new Image(bitmap, false);
    }

    private static int clamp(float value) {
        // Rounds before clamping: 255.6 gives 255 and -3 gives 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Contrast around mid grey: 0 keeps the image, 0.25 stretches it by 25%.
     */
    public static Image createContrast(Image image, float contrast) {
        float factor = 1 + contrast;
        // With contrast 0.25, red 200 becomes 72 × 1.25 + 128 = 218 and red 50 becomes -97.5 + 128
        // = 30.5, which rounds to 31; contrast -1 turns every channel into 128.
        return map(image, c -> Color.argb(Color.alpha(c), clamp((Color.red(c) - 128) * factor + 128),
                clamp((Color.green(c) - 128) * factor + 128), clamp((Color.blue(c) - 128) * factor + 128)));
    }

    /**
     * Mixes the image toward its luminance: 1 is fully grey.
     */
    public static Image createGrayScale(Image image, float strength) {
        return map(image, c -> {
            // Uses the BT.601 luma weights. With strength 0.5, pure red (255, 0, 0) has gray
            // 76.245 and becomes red 166, green 38 and blue 38.
            float gray = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
            return Color.argb(Color.alpha(c), clamp(Color.red(c) + (gray - Color.red(c)) * strength),
                    clamp(Color.green(c) + (gray - Color.green(c)) * strength), clamp(Color.blue(c) + (gray - Color.blue(c)) * strength));
        });
    }

    /**
     * Swaps two colour channels.
     */
    public static Image createChannelSwap(Image image, ImageType.Channel first, ImageType.Channel second) {
        return map(image, c -> {
            // Both channel bytes are read before clearing; swapping RED and BLUE turns 0xFF112233
            // into 0xFF332211, and naming one channel twice leaves the pixel unchanged.
            int a = (c >> first.shift) & 0xff;
            int b = (c >> second.shift) & 0xff;
            // Clears both channel bytes so the OR below cannot mix old and new bits.
            c &= ~((0xff << first.shift) | (0xff << second.shift));
            return c | (b << first.shift) | (a << second.shift);
        });
    }

    /**
     * Blends a colour onto the image.
     */
    public static Image createBlendColor(Image image, int color, BlendMode mode) {
        // Each channel of the pixel is overlaid with the matching channel of the colour.
        return map(image, c -> Color.argb(Color.alpha(c), overlay(Color.red(c), Color.red(color)),
                overlay(Color.green(c), Color.green(color)), overlay(Color.blue(c), Color.blue(color))));
    }

    private static int overlay(int base, int blend) {
        // Darks multiply and lights screen: base 64 with blend 128 stays 64, and base 200 with
        // blend 200 gives 255 - 6050 / 255 = 232.
        return base < 128 ? 2 * base * blend / 255 : 255 - 2 * (255 - base) * (255 - blend) / 255;
    }

    /**
     * A pencil sketch of the image: dark where its brightness changes (edges), white elsewhere.
     */
    public static Image createColorPencil(Image image) {
        Bitmap bitmap = image.getBitmap(true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                // In the last column and row the neighbour index is clamped to the pixel itself,
                // so no edge is found across the border.
                int right = pixels[y * width + Math.min(x + 1, width - 1)];
                int down = pixels[Math.min(y + 1, height - 1) * width + x];
                // Only the red channel is compared: differences of 30 to the right and 20 down
                // give edge 50 and grey 155, while an edge of 128 or more gives black.
                int edge = Math.abs(Color.red(c) - Color.red(right)) + Math.abs(Color.red(c) - Color.red(down));
                int value = clamp(255 - edge * 2);
                result[y * width + x] = Color.argb(Color.alpha(c), value, value, value);
            }
        }
        // Writes into the copied bitmap, so the input's pixels stay as they were.
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
        return new Image(bitmap, false);
    }

    /**
     * Colour lookup through the LUT image data/lut/NAME.png: an N-cube laid out as square tiles
     * of N x N (red across, green down), one tile per blue step, left to right then down.
     */
    public static Image createLookup(Image image, String lutName) {
        Bitmap lut = AssetUtil.getBitmap("data/lut/" + lutName + ".png");
        // A missing LUT returns an unfiltered copy, which is still a new Image the caller must
        // release.
        if (lut == null) return new Image(image.getBitmap(false), true);
        // The cube size comes from the pixel count: a 512x512 LUT has 262,144 pixels with cube
        // root 64, so n is 64 with 8 tiles per row.
        int n = Math.max(1, (int) Math.round(Math.cbrt((double) lut.getWidth() * lut.getHeight())));
        int tilesPerRow = Math.max(1, lut.getWidth() / n);
        return map(image, c -> {
            // Channels are scaled down by integer division with no interpolation: with n 64, red
            // 255 gives 63 and red 100 gives 24.
            int r = Color.red(c) * (n - 1) / 255;
            int g = Color.green(c) * (n - 1) / 255;
            int b = Color.blue(c) * (n - 1) / 255;
            // With n 64, 8 tiles per row and blue index 10, the tile is column 2, row 1, so x =
            // 128 + r and y = 64 + g, both clamped inside the LUT.
            int x = Math.min(lut.getWidth() - 1, (b % tilesPerRow) * n + r);
            int y = Math.min(lut.getHeight() - 1, (b / tilesPerRow) * n + g);
            int mapped = lut.getPixel(x, y);
            // Keeps the source alpha and takes only the LUT's colour.
            return (c & 0xff000000) | (mapped & 0x00ffffff);
        });
    }
}
