/*
 * Turns a captured camera frame into finished preview and original bitmaps. It runs the frame
 * through OpenGL flip/rotate and filter passes, then mirrors and crops the result in memory. One
 * shared instance is created with newCameraImage, filled by one of the initBitmap overloads, and
 * read through the getters or the listeners. The pipelined initBitmap only builds a worker thread;
 * process() starts it, and the thread runs the preview pass and then the original pass, each
 * synchronously on the GL thread. Each pass hands its read-back bitmap over through
 * processingBitmap before getFinalizedBitmap finishes it, and callers wait through the listeners,
 * runAsyncWaitProcess or the blocking getOriginalBitmap.
 */
package com.privodex.zlegacy.glio.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.privodex.GlobalFeature;
import com.privodex.app.AppThread;
import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;
import com.privodex.zlegacy.glio.process.GLIOFilterFlipRotateResize;
import com.privodex.zlegacy.glio.process.GLIOFilterImage;
import com.privodex.zlegacy.glio.process.GLIOProcess;
import com.privodex.zlegacy.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.List;

public class GLIOCameraBitmap {

    private static final String TAG = "GLCameraBitmap";

    // 원본 임시 파일 명
    private static final String TEMP_ORIGIAL_FILE_NAME = "tempOriginal.jpg";

    /**
     * Process-wide instance. newCameraImage and releaseCameraImage return whether they changed it,
     * and releaseCameraImage only drops the reference without recycling any bitmap; release() on
     * the instance does that.
     */
    private static GLIOCameraBitmap sharedCameraImage;
    public static boolean newCameraImage() {
        if (sharedCameraImage == null) {
            sharedCameraImage = new GLIOCameraBitmap();
            return true;
        }
        return false;
    }
    public static boolean releaseCameraImage() {
        if (sharedCameraImage != null) {
            sharedCameraImage = null;
            return true;
        }
        return false;
    }
    public static GLIOCameraBitmap getCameraImage() { return sharedCameraImage; }

    /**
     * Scales a bitmap so its longer side equals the screen standard length, keeping the aspect
     * ratio. For example, with a standard length of 1080, a 4000x3000 bitmap gives finalWidth 1080
     * and finalHeight 1080*3000/4000 = 810, with the int cast truncating any fraction.
     */
    public static Bitmap processOptimizedBitmap(Bitmap bitmap) {

        final float standardLength = GlobalFeature.getScreenStandardLength();
        float largeLength = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

        if (largeLength > standardLength) {

            int finalWidth = 0;
            int finalHeight = 0;

            // A square bitmap takes the else branch, where both sides come out as the standard
            // length.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                finalWidth = (int) standardLength;
                finalHeight = (int) (standardLength * bitmap.getHeight() / bitmap.getWidth());
            } else {
                finalWidth = (int) (standardLength * bitmap.getWidth() / bitmap.getHeight());
                finalHeight = (int) standardLength;
            }

            return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        } else {
            // Bitmaps already within the standard length keep their size and go through
            // Bitmap.createBitmap.
            return Bitmap.createBitmap(bitmap);
        }
    }

    /**
     * Applies the summed rotation and the camera flip in one GLIOFilterFlipRotateResize pass from
     * the input buffer into the output buffer, and returns true only when that pass ran. On false
     * nothing was written, so the caller must not swap; initBitmap swaps only on true, which makes
     * the rotated image the input of the filter stage.
     */
    public static boolean processFlipAndRotate(
            GLIOImageFrameBufferInputOutput 	inputOutputBuffer,
            boolean                                 isExistedFilters,
            Flip 									cameraFlip,
            Orientation 							thumbnailOrientation,
            Orientation 							cameraOrientation) {

        // Without filters the flip is dropped, so only a rotation can trigger a pass; initBitmap
        // always passes true here.
        if (!isExistedFilters) {
            cameraFlip = Flip.NONE;
        }

        Orientation orientation = thumbnailOrientation.add(cameraOrientation.asInt());

        orientation = orientation.exchangeRotation(90, 270);

        // No flip and zero rotation would only copy the image unchanged, so the pass is skipped.
        if (!cameraFlip.isFlip() && orientation.asInt() == 0) {
            return false;
        }

        GLIOFilterFlipRotateResize flipRotate = new GLIOFilterFlipRotateResize();

        Flip flip = cameraFlip;

        // When the resulting orientation is portrait, a flip is moved to the other axis with
        // exchangeAxis, because the rotation swaps the image's horizontal and vertical directions.
        if (cameraFlip.isFlip()) {
            if (orientation.isPortrait()) {
                flip = flip.exchangeAxis();
            }
        }

        flipRotate.setOutputFlip(flip);
        flipRotate.setOutputOrientation(orientation);
        flipRotate.processWithInputOutputBuffer(inputOutputBuffer, false);
        // The filter is released right after its single use; only the buffer contents carry the
        // result forward.
        flipRotate.release();
        flipRotate = null;

        return true;
    }

    /**
     * Runs each process in order over the shared input/output buffer pair and returns true if at
     * least one ran. A null or empty list returns false, and the image then stays in inputBuffer,
     * which is why initBitmap reads from inputBuffer in that case. Plain processes temporarily
     * receive the camera flip and a computed orientation, while groups get their image filters'
     * texture transform modes suspended; both kinds get their own settings back after their run.
     */
    public static boolean processFilterAndEtc(
            GLIOImageFrameBufferInputOutput 	inputOutputBuffer,
            List<GLIOProcess>                   processList,
            boolean                                 isExistedFilters,
            Flip 									cameraFlip,
            Orientation 							thumbnailOrientation,
            Orientation 							cameraOrientation) {
        if (!isExistedFilters) {
            cameraFlip = Flip.NONE;
        }

        // This orientation is the thumbnail rotation plus 90, and it is passed through
        // exchangeRotation(90, 270) only when there is no flip.
        Orientation orientation = thumbnailOrientation.add(90);

        if (!cameraFlip.isFlip()) {
            orientation = orientation.exchangeRotation(90, 270);
        }

        if (processList == null || processList.isEmpty()) {
            return false;
        }

        boolean processed = false;
        int processCount = 0;

        for (GLIOProcess process : processList) {

            // Swapping before every process except the first makes each process read the previous
            // one's output; the first reads whatever the caller left in inputBuffer.
            if (processCount != 0) {
                inputOutputBuffer.swapBuffers();
            }

            if (process instanceof GLIOProcessGroup) {

                GLIOProcessGroup processGroup = (GLIOProcessGroup) process;

                // Texture transform modes are disabled while the group runs and restored afterwards
                List<GLIOTransformMode> filterTransformList = new ArrayList<GLIOTransformMode>();

                // Every image filter in the group that uses a texture transform mode has its mode
                // saved in order and set to NONE for the run.
                for (GLIOProcess subProcess : processGroup.getProcesses()) {
                    if (subProcess instanceof GLIOFilterImage) {
                        GLIOFilterImage filterImage = (GLIOFilterImage) subProcess;
                        if (filterImage.useTextureTransformMode) {
                            filterTransformList.add(filterImage.textureTransformMode);
                            filterImage.textureTransformMode = GLIOTransformMode.NONE;
                        }
                    }
                }

                processGroup.processWithInputOutputBuffer(inputOutputBuffer, false);

                processed = true;

                // Restoration walks the group in the same order and checks the same
                // useTextureTransformMode flags, so the n-th saved mode goes back to the n-th such
                // filter. This pairing holds only if the group's process list and those flags are
                // unchanged by the run.
                int transformCount = 0;
                for (GLIOProcess subProcess : processGroup.getProcesses()) {
                    if (subProcess instanceof GLIOFilterImage) {
                        GLIOFilterImage filterImage = (GLIOFilterImage) subProcess;
                        if (filterImage.useTextureTransformMode) {
                            filterImage.textureTransformMode = filterTransformList.get(transformCount);
                            transformCount++;
                        }
                    }
                }
            } else {
                // The process's own flip and orientation are saved here so the camera values set
                // below last only for this one run.
                Flip saveFlip = process.getFlip();
                Orientation saveOrientation = process.getOrientation();

                process.setFlip(cameraFlip);
                process.setOrientation(orientation);

                process.processWithInputOutputBuffer(inputOutputBuffer, false);

                process.setFlip(saveFlip);
                process.setOrientation(saveOrientation);
                processed = true;
            }

            processCount++;

        }

        return processed;

    }

    /**
     * 전면 카메라 좌우 반전과 비율 크롭을 적용한 최종 비트맵을 만든다.
     *
     * @param sourceBitmap
     * @param isThumbnailCropRatio
     * @param thumnailCropRatio
     * @param shouldRelease
     * @return
     */
    public static Bitmap getFinalizedBitmap(Bitmap sourceBitmap, boolean isThumbnailCropRatio, float thumnailCropRatio, boolean shouldRelease) {

        // Mirroring applies only to the front camera with mirrorMode off. The matrix scales x by
        // -1 and then shifts by the width so the mirrored image lands back at non-negative x.
        boolean flipHorizontal = (GLIOCamera.getCamera().isFrontFacing()
                && !GLIOCamera.getCamera().mirrorMode);

        Matrix matrix = new Matrix();
        if (flipHorizontal) {
            matrix.setScale(-1, 1);
            matrix.postTranslate(sourceBitmap.getWidth(), 0);
        }

        // Center crop to thumnailCropRatio, read as height divided by width. A ratio smaller than
        // the source's keeps the full width and trims height; otherwise it keeps the full height
        // and trims width. For example, a 1000x2000 source (ratio 2.0) cropped to 1.0 gives width
        // 1000, height 1000 and y 500, while a 2000x1000 source (ratio 0.5) cropped to 1.0 gives
        // height 1000, width 1000 and x 500.
        if (isThumbnailCropRatio) {

            Bitmap finalBitmap = null;

            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;

            float originRatio = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth();

            if (thumnailCropRatio < originRatio) {
                width = sourceBitmap.getWidth();
                height = (int) (Math.floor(sourceBitmap.getWidth() * thumnailCropRatio));
                y = (sourceBitmap.getHeight() - height) / 2;
            } else {
                height = sourceBitmap.getHeight();
                width = (int) (Math.floor(sourceBitmap.getHeight() / thumnailCropRatio));
                x = (sourceBitmap.getWidth() - width) / 2;
            }

            finalBitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, true);

            // With shouldRelease the source is recycled after the new bitmap exists, so callers
            // must not touch it afterwards.
            if (shouldRelease) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            return finalBitmap;


        } else {

            if (flipHorizontal) {

                Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

                if (shouldRelease) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }

                return finalBitmap;
            }

            // With neither crop nor mirror the source itself is the result, so it is returned and
            // not recycled even when shouldRelease is set.
            return sourceBitmap;
        }
    }

    /**
     * Finished results. When no separate original was given, finalOriginalBitmap refers to the
     * same object as finalPreviewBitmap.
     */
    private Bitmap finalPreviewBitmap;
    private Bitmap finalOriginalBitmap;

    public Bitmap getPreviewBitmap() { return finalPreviewBitmap; }
    /**
     * Blocks the calling thread, polling with sleepCurrentThreadUnException(0.1f), and returns
     * only once an initBitmap call or the worker thread has stored the original.
     */
    public Bitmap getOriginalBitmap() {

        if (finalOriginalBitmap != null) {
            return finalOriginalBitmap;
        } else {
            while (finalOriginalBitmap == null) {
                AppThread.sleepCurrentThreadUnException(0.1f);
            }
            return finalOriginalBitmap;
        }
    }
    /**
     * Prefers the preview and returns Bitmap.createBitmap of it. Without a preview it scales the
     * original through processOptimizedBitmap, and with neither it returns null.
     */
    public Bitmap getOptimizedBitmap() {
        if (finalPreviewBitmap == null) {
            if (finalOriginalBitmap != null) {
                return processOptimizedBitmap(finalOriginalBitmap);
            } else {
                return null;
            }
        } else {
            return Bitmap.createBitmap(finalPreviewBitmap);
        }
    }

    private boolean cancelling;
    /**
     * Set to true in process() before the thread starts, so a runAsyncWaitProcess or isProcessing
     * call made right after process() already sees work in progress.
     */
    private boolean processing;
    public boolean isProcessing() { return processing; }
    /**
     * False when no separate original was supplied; the original pass is then skipped and the
     * preview result doubles as the original.
     */
    private boolean hasOriginal;

    public interface OnProcessedPreviewListener {
        void onProcessedPreviewBitmap(GLIOCameraBitmap cameraImage, Bitmap bitmap);
    }

    public interface OnProcessedOriginalListener {
        void onProcessedOriginalBitmap(GLIOCameraBitmap cameraImage, Bitmap bitmap);
    }

    private Thread processThread;
    /**
     * Carries the read-back bitmap from the GL runnable to the worker thread. It is read right
     * after runSyncOnGLThread returns and is cleared once finalized.
     */
    private Bitmap processingBitmap;
    private OnProcessedPreviewListener previewListener;
    private OnProcessedOriginalListener originalListener;

    /**
     * Stores already finished bitmaps with no GL work and no listener calls. Listeners set
     * afterwards still fire, because the bitmaps are non-null.
     */
    public void initBitmap(Bitmap previewBitmap, Bitmap originalBitmap) {

        hasOriginal = originalBitmap != null;

        finalPreviewBitmap = previewBitmap;

        if (!hasOriginal) {
            finalOriginalBitmap = previewBitmap;
        } else {
            finalOriginalBitmap = originalBitmap;
        }
    }

    /**
     * Only prepares the worker thread; nothing runs until process() is called, and process() needs
     * this overload first because it starts processThread. The preview and the original each go
     * through the same flip/rotate pass, filter chain and finalizing, one after the other.
     */
    public void initBitmap(
            final Bitmap processingPreviewBitmap,
            final Bitmap processingOriginalBitmap,
            final Flip processingFlip,
            final Orientation processingOrientation,
            final Orientation cameraOrientation,
            final List<GLIOProcess> processList,
            final boolean checkThumbnailCrop, final float thumbnailCropRatio) {

        hasOriginal = (processingOriginalBitmap != null);

        processThread = new Thread(new Runnable() {
            @Override
            public void run() {

                processing = true;

                GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        //
                        // Bind context
                        // Process texture
                        //
                        GLIOManager.getManager().bindContext();

                        //
                        // Input
                        //

                        GLIOImageFrameBuffer inputIamge = new GLIOImageFrameBuffer(processingPreviewBitmap, false);
                        inputIamge.setTag("initBitmap");

                        //
                        // Input and output buffer 정의
                        //

                        GLIOImageFrameBufferInputOutput inputOutputBuffer = new GLIOImageFrameBufferInputOutput();
                        inputOutputBuffer.inputBuffer = inputIamge;

                        // The preview is recycled once its pixels are in the frame buffer. The
                        // exception is when it is the same object as the original, because the
                        // second pass still has to upload that object.
                        if (processingPreviewBitmap != processingOriginalBitmap) {
                            processingPreviewBitmap.recycle();
                        }

                        //
                        // Process
                        //

                        boolean swap = processFlipAndRotate(inputOutputBuffer, true, processingFlip, processingOrientation, cameraOrientation);

                        if (swap) {
                            inputOutputBuffer.swapBuffers();
                        }

                        boolean filterProcessed = processFilterAndEtc(inputOutputBuffer, processList, true, processingFlip, processingOrientation, cameraOrientation);

                        //
                        // 결과 얻어보기
                        //

                        Bitmap toBitmap = null;

                        // When no filter ran, the image, possibly the flip/rotate result swapped
                        // into the input slot, is in inputBuffer.
                        if (filterProcessed) {
                            toBitmap = inputOutputBuffer.outputBuffer.getBitmapFromFrameBuffer();
                        } else {
                            toBitmap = inputOutputBuffer.inputBuffer.getBitmapFromFrameBuffer();
                        }

                        processingBitmap = toBitmap;

                        //
                        // Destroy processes
                        //

                        for (GLIOProcess process : processList) {
                            process.destroy();
                        }

                        // glFinish waits for all issued GL commands to complete before the buffers
                        // are destroyed and the context is unbound.
                        GLES20.glFinish();

                        inputOutputBuffer.destroyBuffers();
                        inputOutputBuffer.releaseBuffers();
                        inputOutputBuffer = null;

                        GLIOManager.getManager().unbindContext();

                        System.gc();
                    }
                });

                // Mirroring and cropping run on the worker thread outside GL, and the read-back
                // bitmap is recycled inside getFinalizedBitmap unless it is returned as the
                // result.
                finalPreviewBitmap = getFinalizedBitmap(processingBitmap, checkThumbnailCrop, thumbnailCropRatio, true);

                processingBitmap = null;

                if (previewListener != null) {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read again on the main thread, so one cleared by
                            // cancel() in the meantime is not called.
                            OnProcessedPreviewListener listener = previewListener;
                            if (listener != null) {
                                listener.onProcessedPreviewBitmap(GLIOCameraBitmap.this, finalPreviewBitmap);
                            }
                        }
                    });
                }

                // Without a separate original the preview result becomes the original too, and the
                // original listener is not called here; a listener set later still receives it
                // through setOnProcessedOriginalListener.
                if (!hasOriginal) {
                    finalOriginalBitmap = finalPreviewBitmap;
                } else {
                    GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            //
                            // Bind context
                            // Process texture
                            //
                            GLIOManager.getManager().bindContext();

                            //
                            // Input
                            //

                            GLIOImageFrameBuffer inputIamge = new GLIOImageFrameBuffer(processingOriginalBitmap, false);
                            inputIamge.setTag("initBitmap");

                            //
                            // Input and output buffer 정의
                            //

                            GLIOImageFrameBufferInputOutput inputOutputBuffer = new GLIOImageFrameBufferInputOutput();
                            inputOutputBuffer.inputBuffer = inputIamge;

                            // Unlike the preview pass, this pass always recycles its source after
                            // upload.
                            processingOriginalBitmap.recycle();

                            //
                            // Process
                            //

                            boolean swap = processFlipAndRotate(inputOutputBuffer, true, processingFlip, processingOrientation, cameraOrientation);

                            if (swap) {
                                inputOutputBuffer.swapBuffers();
                            }

                            boolean filterProcessed = processFilterAndEtc(inputOutputBuffer, processList, true, processingFlip, processingOrientation, cameraOrientation);

                            //
                            // 결과 얻어보기
                            //

                            Bitmap toBitmap = null;

                            if (filterProcessed) {
                                toBitmap = inputOutputBuffer.outputBuffer.getBitmapFromFrameBuffer();
                            } else {
                                toBitmap = inputOutputBuffer.inputBuffer.getBitmapFromFrameBuffer();
                            }

                            processingBitmap = toBitmap;

                            //
                            // Destroy processes
                            //

                            for (GLIOProcess process : processList) {
                                process.destroy();
                            }

                            GLES20.glFinish();

                            inputOutputBuffer.destroyBuffers();
                            inputOutputBuffer.releaseBuffers();
                            inputOutputBuffer = null;

                            GLIOManager.getManager().unbindContext();

                            System.gc();
                        }
                    });

                    finalOriginalBitmap = getFinalizedBitmap(processingBitmap, checkThumbnailCrop, thumbnailCropRatio, true);

                    processingBitmap = null;

                    if (originalListener != null) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                OnProcessedOriginalListener listener = originalListener;
                                if (listener != null) {
                                    listener.onProcessedOriginalBitmap(GLIOCameraBitmap.this, finalOriginalBitmap);
                                }
                            }
                        });
                    }
                }

                // Cleared only after both passes, so isProcessing and runAsyncWaitProcess also
                // cover the original.
                processing = false;
            }
        });
    }

    /**
     * Only detaches the listeners. The worker thread keeps running and still stores its results.
     */
    public void cancel() {
        cancelling = true;
        previewListener = null;
        originalListener = null;
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public void process() {
        processing = true;
        processThread.start();
    }

    /**
     * 처리가 끝날 때까지 기다린 뒤 메인 스레드에서 runnable 을 실행한다.
     *
     * @param runnable
     */
    public void runAsyncWaitProcess(final Runnable runnable) {
        // Polls on a new background thread so the caller is not blocked. When no processing is
        // under way, the runnable is posted to the main thread at once.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                while (isProcessing()) {
                    AppThread.sleepCurrentThreadUnException(0.1f);
                }
                AppThread.runAsyncOnMain(runnable);
            }
        }, AppThread.Type.NEW);
    }

    /**
     * Recycles and drops both finished bitmaps; the shared static reference to this instance is
     * left as it is.
     */
    public void release() {
        if (finalPreviewBitmap != null) {
            finalPreviewBitmap.recycle();
            finalPreviewBitmap = null;
        }

        if (finalOriginalBitmap != null) {
            finalOriginalBitmap.recycle();
            finalOriginalBitmap = null;
        }
    }

    /**
     * If the preview already exists, the listener is also called on the main thread right away, so
     * registering after processing has ended still delivers the result.
     */
    public void setOnProcessedPreviewListener(OnProcessedPreviewListener listener) {
        previewListener = listener;
        if (finalPreviewBitmap != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedPreviewListener current = previewListener;
                    if (current != null) {
                        current.onProcessedPreviewBitmap(GLIOCameraBitmap.this, finalPreviewBitmap);
                    }
                }
            });
        }
    }

    /**
     * Same as the preview listener: an existing original is delivered on the main thread right
     * away.
     */
    public void setOnProcessedOriginalListener(OnProcessedOriginalListener listener) {
        originalListener = listener;
        if (finalOriginalBitmap != null) {
            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    OnProcessedOriginalListener current = originalListener;
                    if (current != null) {
                        current.onProcessedOriginalBitmap(GLIOCameraBitmap.this, finalOriginalBitmap);
                    }
                }
            });
        }
    }

}
