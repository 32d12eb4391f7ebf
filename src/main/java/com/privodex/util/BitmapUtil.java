/*
 * Encodes bitmaps as JPEG or PNG files, or writes raw bytes to a JPEG file, and returns the
 * written path. Files go either to a caller-given path or to a new millisecond-stamped name in the
 * temp directory from GlobalControl. The shorter writeJpeg and writePng overloads fill in the path
 * and Context and delegate to the four-argument writeJpeg or three-argument writePng. When a
 * non-null Context is passed, the written file is also inserted into the external MediaStore
 * images table. The UnException variants catch any failure, print its stack trace and return null,
 * and getBitmap returns a flipped and rotated copy of a bitmap.
 */
package com.privodex.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.privodex.GlobalControl;
import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.lang.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil
{
    private static final String TAG = "BitmapUtil";

    /**
     * Builds the MediaStore row for a written file; DATE_ADDED and DATE_MODIFIED are divided by
     * 1000 to seconds, while DATE_TAKEN stays in milliseconds, matching the units of those
     * columns.
     */
    private static ContentValues getContentValues(File file, String mimeType, int width, int height)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        return values;
    }

    /**
     * Returns null instead of throwing when the write fails; no MediaStore entry is made then.
     */
    public static String writeDataUnException(byte[] data, Context context, int width, int height)
    {
        // The bytes are written exactly as given, so the .jpg name and the image/jpeg type assume
        // the data is already JPEG-encoded; width and height only fill the MediaStore row.
        String filePath = getFilePath("jpg");
        File file = new File(filePath);

        // Directory 가 이미 존재하지 않는다면 만들어준다.
        if(!file.getParentFile().exists()) {
            if(!file.getParentFile().mkdirs()){
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(file);
            fout.write(data);
            // Closing inside the try makes a failed close take the same null-returning path as a
            // failed write.
            fout.close();

        } catch (Exception e)
        {
            // Best-effort close of a stream left open by a failed write, so the file handle is
            // released before returning.
            try {
                if (fout != null)
                    fout.close();
            } catch (Exception ignored) {}

            e.printStackTrace();
            return null;
        }

        // With a null Context the file is still written but never registered in MediaStore.
        if (context != null) {

            ContentValues values = getContentValues(file, "image/jpeg", width, height);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return filePath;
    }

    private static String getFilePath(String extension)
    {
         // Builds a name of the form "<temp>/Temp_<millis>.<extension>"; two calls within the same
         // millisecond get the same path, and the later write overwrites the earlier file.
         return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Passes a null Context, so no MediaStore row is made.
     */
    public static String writeJpegUnException(Bitmap bitmap, int quality)
    {
        try {
            return writeJpeg(bitmap, quality, getFilePath("jpg"), null);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String writeJpegUnException(Bitmap bitmap, int quality, Context context)
    {
        try {
            return writeJpeg(bitmap, quality, getFilePath("jpg"), context);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Never passes a Context, so the file is written at the given path without a MediaStore entry;
     * exceptions propagate to the caller.
     */
    public static String writeJpegUnContent(Bitmap bitmap, int quality, String saveFilePath) throws Exception {
        return BitmapUtil.writeJpeg(bitmap, quality, saveFilePath, null);
    }

    public static String writeJpegUnContentUnException(Bitmap bitmap, int quality, String saveFilePath)
    {
        try {
            return BitmapUtil.writeJpegUnContent(bitmap, quality, saveFilePath);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Bitmap 이미지를 JPG 파일로 변환하여 Temp 디렉토리에 쓴다.
     *
     * @param bitmap 변환하고자 하는 Bitmap 객체
     * @param quality JPG 압축률 (0~100)
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writeJpeg(Bitmap bitmap, int quality) throws Exception {
        return writeJpeg(bitmap, quality, getFilePath("jpg"), null);
    }

    public static String writeJpeg(Bitmap bitmap, int quality, Context context) throws Exception {
        return writeJpeg(bitmap, quality, getFilePath("jpg"), context);
    }

    public static String writeJpeg(Bitmap bitmap, int quality, String saveFilePath) throws Exception {
        return writeJpeg(bitmap, quality, saveFilePath, null);
    }

    /**
     * Bitmap 이미지를 JPG 파일로 변환하여 지정된 디렉토리에 쓴다.
     *
     * @param bitmap 변환하고자 하는 Bitmap 객체
     * @param quality JPG 압축률 (0~100)
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writeJpeg(Bitmap bitmap, int quality, String saveFilePath, Context context) throws Exception {

        // Whether a generated or caller path is used, the parent directory is created on demand
        // before the stream is opened.
        File file = new File(saveFilePath);

        // Directory 가 이미 존재하지 않는다면 만들어준다.
        if(!file.getParentFile().exists()) {
            if(!file.getParentFile().mkdirs()){
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(file);
            // The quality value (0 to 100) goes straight to Bitmap.compress; for example, 90 gives
            // smaller files than 100 at some loss of detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
            fout.close();

        } catch (Exception e)
        {
            try {
                if (fout != null)
                    fout.close();
            } catch (Exception ignored) {}

            // Rethrows the original exception after closing the stream, so the throwing overloads
            // report the real cause; only the UnException wrappers turn it into null.
            throw e;
        }

        if (context != null) {

            // Width and height come from the bitmap itself, unlike writeDataUnException, where the
            // caller supplies them.
            ContentValues values = getContentValues(file, "image/jpeg", bitmap.getWidth(), bitmap.getHeight());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return saveFilePath;
    }

    public static String writePngUnException(Bitmap bitmap)
    {
        try {
            return BitmapUtil.writePng(bitmap);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String writePngUnException(Bitmap bitmap, Context context)
    {
        try {
            return BitmapUtil.writePng(bitmap, context);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Bitmap 이미지를 PNG 파일로 변환하여 Temp 디렉토리에 쓴다.
     *
     * @param bitmap 변환하고자 하는 Bitmap 객체
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writePng(Bitmap bitmap) throws Exception {
        return writePng(bitmap, getFilePath("png"), null);
    }

    public static String writePng(Bitmap bitmap, Context context) throws Exception {
        return writePng(bitmap, getFilePath("png"), context);
    }

    public static String writePng(Bitmap bitmap, String saveFilePath) throws Exception {
        return writePng(bitmap, saveFilePath, null);
    }

    /**
     * Bitmap 이미지를 PNG 파일로 변환하여 지정된 디렉토리에 쓴다.
     *
     * @param bitmap 변환하고자 하는 Bitmap 객체
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writePng(Bitmap bitmap, String saveFilePath, Context context) throws Exception {
        File file = new File(saveFilePath);

        // Directory 가 이미 존재하지 않는다면 만들어준다.
        if(!file.getParentFile().exists()) {
            if(!file.getParentFile().mkdirs()){
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(file);
            // PNG is lossless, so the quality is fixed at 100 and no quality parameter is exposed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();

        } catch (Exception e)
        {
            try {
                if (fout != null)
                    fout.close();
            } catch (Exception ignored) {}

            throw e;
        }

        if (context != null) {

            ContentValues values = getContentValues(file, "image/png", bitmap.getWidth(), bitmap.getHeight());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return saveFilePath;
    }

    /**
     * 주어진 Bitmap을 주어진 Flip, Orientation에 맞게 변환하여 가져온다.
     *
     * @param bitmap Bitmap
     * @param flip Flip
     * @param orientation Orientation
     * @return  Bitmap
     */
    public static Bitmap getBitmap(Bitmap bitmap, Flip flip, Orientation orientation)
    {
        // Flips by scaling one axis by -1, then rotates by the orientation's degrees; postScale
        // before postRotate means the flip is applied first.
        Matrix matrix = new Matrix();

        int xFlip = 1;
        int yFlip = 1;

        // Any flip other than VERTICAL or HORIZONTAL leaves both factors at 1, so only the
        // rotation applies.
        if (flip == Flip.VERTICAL)
        {
            yFlip = -1;

        } else if (flip == Flip.HORIZONTAL)
        {
            xFlip = -1;
        }

        matrix.postScale(xFlip, yFlip);
        matrix.postRotate(orientation.asInt());

        // createBitmap sizes the result to the transformed bounds, so a 90-degree rotation of a
        // 400x300 bitmap yields 300x400; filtering is off, so pixels are sampled without
        // smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

}
