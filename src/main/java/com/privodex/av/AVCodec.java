/*
 * Wraps an Android MediaCodec in three AtomicReference flags for released, started and configured,
 * and those flags gate the calls into it. While the codec is not started, the buffer methods log
 * and return a sentinel instead of reaching it. The constructor makes a codec through createCodec,
 * either chosen by MIME type or created by exact name. It must then go through configure and start
 * before the dequeue, queue and release buffer methods do real work, and stop, reset and
 * releaseCodec clear the flags again. The arguments of the last successful configure are kept so
 * recover() can reset and rebuild the codec after a CodecException in start. Type and Manufacture
 * classify codec names by lowercase substring, and CropValue holds one stream's input sizes and
 * crop results and can log them.
 */
package com.privodex.av;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.privodex.GlobalFeature;
import com.privodex.geometry.EdgeF;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.lang.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class AVCodec {

    private static final boolean DEBUG_PRINT = false;

    /**
     * Public and shared by all instances, and raised once per constructor, so ids run 0, 1, 2 in
     * creation order; it is not synchronized.
     */
    public static int staticUniqueId;
    /**
     * Raised on every createCodec call and lowered on every releaseCodec call, whether or not a
     * codec exists; it is read only in the CREATE and RELEASE log lines.
     */
    private static int staticCodecCount;

	protected MediaCodec mCodec;

    /**
     * Kept from the last successful configure so recover() can configure again with the same
     * arguments; releaseCodec clears them.
     */
    protected MediaFormat mConfiguringFormat;
    protected Surface mConfiguringSurface;
    protected MediaCrypto mConfiguringCrypto;
    protected int mConfiguringFlags;

    protected String mMimeType;
    protected String mCodecName;
    protected boolean mSoftware;

	protected int mUniqueId;
    protected Type mType;

	/**
	 * Created in createCodec and checked by most methods; start sets mStarted before it calls the
	 * codec, so recover() treats the codec as started.
	 */
	protected AtomicReference<Boolean> mReleased;
	protected AtomicReference<Boolean> mStarted;
	protected AtomicReference<Boolean> mConfigured;

	/**
	 * Picks a decoder by MIME type: software is passed to AVUtil.createDecoderByType, and the name
	 * is read back from whichever codec was made.
	 */
	public AVCodec(String mimeType, boolean software) {
        this.mUniqueId = staticUniqueId++;

        mMimeType = mimeType;
        mSoftware = software;

        createCodec();

        if (mCodec != null) {
            mCodecName = mCodec.getName();
        }
	}

    /**
     * Creates exactly the named codec, and mSoftware comes from its MediaCodecInfo rather than
     * from the caller. Because mCodecName is set first, createCodec takes the by-name branch, so
     * mType stays null for codecs made this way.
     */
    public AVCodec(String mimeType, String codecName) {
        this.mUniqueId = staticUniqueId++;

        mMimeType = mimeType;
        mCodecName = codecName;

        createCodec();

        if (mCodec != null) {
            mSoftware = AVCodecInfo.MediaCodecUtil.isSoftwareOnly(mCodec.getCodecInfo());
        }
    }

	/**
	 * Leaves the codec alone when one already exists or the MIME type is null, but still raises
	 * staticCodecCount and logs. An IOException from either factory is printed and leaves mCodec
	 * null.
	 */
	public void createCodec() {
        // MediaCodec 생성되어 있지 않고, MIME 타입이 존재할 경우
		if (mCodec == null && mMimeType != null) {
            // 코덱명이 존재하지 않을 경우, MIME 타입으로부터 적절한 코덱 선택하여 생성
			if (mCodecName == null) {
				try {
                    mCodec = AVUtil.createDecoderByType(mMimeType, mSoftware);
                    if (mCodec != null) {
                        MediaCodecInfo codecInfo = mCodec.getCodecInfo();
                        if (codecInfo != null) {
                            // Classifies from the chosen codec's name; for example
                            // "OMX.qcom.video.decoder.avc" lowercases to a match on OMX_QUALCOMM.
                            mType = Type.from(codecInfo.getName(), null, null);
                        }

                        mCodecName = codecInfo.getName();
                    }
				} catch (IOException e) {
					e.printStackTrace();
				}

            // 코덱명이 존재할 경우, 해당 명을 사용하여 생성
			} else {
				try {
                    // An IOException is printed and leaves mCodec null; MediaCodec throws
                    // IllegalArgumentException for an invalid name, and this block does not catch
                    // it.
                    mCodec = MediaCodec.createByCodecName(mCodecName);

                    Log.a(String.valueOf(mCodec.getCodecInfo().getSupportedTypes()));
                } catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 초기 상태는 해제, 시작, 설정 모두 거짓 처리
			// The flags are set even when no codec was made, so configure() then returns false.
			mReleased = new AtomicReference<>(false);
			mStarted = new AtomicReference<>(false);
			mConfigured = new AtomicReference<>(false);
		}
        ++staticCodecCount;

        logUnique("CREATE (" + (mCodec != null ? mCodec.getCodecInfo().getName() : mCodecName) + ") " + String.valueOf(staticCodecCount));
	}

	/**
	 * Clears the started and configured flags before touching the codec, so any later buffer call
	 * sees the not-started path and returns a sentinel. Reset and release each catch their own
	 * exception, so release still runs if reset throws.
	 */
	public void releaseCodec() {
        String codecName = "";

		if (mCodec != null) {
            codecName = mCodec.getCodecInfo().getName();

			mReleased.set(true);
			mStarted.set(false);
            mConfigured.set(false);

			try {
				mCodec.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mCodec.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Once the reference is null, every later call takes its codec-null path.
			mCodec = null;

            mConfiguringFormat = null;
            mConfiguringSurface = null;
            mConfiguringCrypto = null;
		}
        --staticCodecCount;

        logUnique("RELEASE (" + codecName + ") " + String.valueOf(staticCodecCount));
	}

    // Resets the codec and restores the last configured/started state.
    private void recover() {
        Log.a("RECOVER CODEC");

        // Reset returns the codec to the uninitialized state, then configure and start are
        // replayed in that order, each only if its flag says it had happened. A second
        // CodecException is swallowed and leaves the codec reset.
        try {
            mCodec.reset();

            if (mConfigured.get()) {
                mCodec.configure(mConfiguringFormat, mConfiguringSurface, mConfiguringCrypto, mConfiguringFlags);
            }

            if (mStarted.get()) {
                mCodec.start();
            }
        } catch (MediaCodec.CodecException e) {
        }
    }

    // Configures the codec once and remembers the arguments for recover().
    public boolean configure(MediaFormat configuring, Surface surface, MediaCrypto crypto, int flags) {
        // A second call fails until stop, reset, setCodec or releaseCodec clears mConfigured. The
        // arguments are stored only after the codec accepts them, and any exception other than
        // IllegalArgumentException reaches the caller.
        if (!mConfigured.get()) {
            if (mCodec != null) {
                try {
                    mCodec.configure(configuring, surface, crypto, flags);

                    mConfiguringFormat = configuring;
                    mConfiguringSurface = surface;
                    mConfiguringCrypto = crypto;
                    mConfiguringFlags = flags;

                    mConfigured.set(true);
                    // Configuring clears the started flag, so the next start() calls the codec
                    // again.
                    mStarted.set(false);

                    logUnique("CONFIGURE (" + mCodec.getCodecInfo().getName() + ")");

                    return true;
                } catch (IllegalArgumentException illegalArgumentException) {
                    logUnique("CONFIGURE IllegalArgumentException");
                }
            } else {
                logUnique("CONFIGURE CODEC NOT FOUND");
            }
        } else {
            logUnique("CONFIGURED ALREADY");
        }

        return false;
    }

    /**
     * Returns null before a successful configure, or after stop, reset or releaseCodec.
     */
    public MediaFormat getOutputFormat() {
        if (mConfigured.get() && mCodec != null) {
            return mCodec.getOutputFormat();
        }

        return null;
    }

    public MediaCodecInfo getCodecInfo() {
        if (mConfigured.get() && mCodec != null) {
            return mCodec.getCodecInfo();
        }

        return null;
    }

    public void setSoftware(boolean software) {
        mSoftware = software;
    }

    public boolean isSoftware() {
        return mSoftware;
    }

    /**
     * Calls the codec directly with no null check, so a codec must exist.
     */
    public String getName() {
        return mCodec.getName();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

	public MediaCodec getCodec() {
		return mCodec;
	}

	public int getId() {
		return mUniqueId;
	}

	/**
	 * Runs only when configured and not yet started. The flag is set before the call so that,
	 * after a CodecException, recover() replays start as well. Other exceptions are printed and
	 * leave mStarted true.
	 */
	public void start() {
		if (mConfigured.get() && !mStarted.get()) {
			mStarted.set(true);

            try {
                if (mCodec != null) {
                    mCodec.start();
                }
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();

                recover();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Clears configured as well as started, because a stopped MediaCodec must be configured again
	 * before it can start; exceptions are printed.
	 */
	public void stop() {
		if (mStarted.get()) {
			mStarted.set(false);
			mConfigured.set(false);

			try {
				if (mCodec != null) {
					mCodec.stop();
				}
			} catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Flushes only while started and leaves both flags as they were.
	 */
	public void flush() {
		if (mStarted.get()) {
			try {
				if(mCodec != null) {
					mCodec.flush();
				}
			} catch (MediaCodec.CodecException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

    /**
     * The order matters: flush needs mStarted, stop then clears it, and reset returns the codec to
     * uninitialized. After this the caller must configure and start again.
     */
    public void resetTotal() {
        flush();
        stop();
        reset();
    }

    public void reset() {
        reset(false);
    }

    /**
     * Every path ends with both mStarted and mConfigured false: started is cleared when it was set
     * or when forced, and otherwise it was already false.
     */
    public void reset(boolean stopFlagForce) {
        if (mStarted.get() || stopFlagForce) {
            mStarted.set(false);
        }
        mConfigured.set(false);

        try {
            if (mCodec != null) {
                mCodec.reset();
            }
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCodec(MediaCodec codec) {
        setCodec(codec, true);
    }

    /**
     * A null codec is ignored. The new codec gets fresh flags, and the previous mCodec is not
     * released here. With reset true, which the one-argument overload passes, reset(true) puts the
     * codec in the uninitialized state.
     */
    public void setCodec(MediaCodec codec, boolean reset) {
        if (codec != null) {
            mCodec = codec;

            mReleased.set(false);
            mStarted.set(false);
            mConfigured.set(false);

            if (reset) {
                reset(true);
            }
        }
    }

    public final int dequeueInputBuffer(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, false);
    }

    public final int dequeueInputBufferUnException(long timeoutUs) {
        return dequeueInputBuffer(timeoutUs, true);
    }

    // With unException, codec errors are retried once and state errors return -2 instead of throwing.
    public final int dequeueInputBuffer(long timeoutUs, boolean unException) {
        // Returns -2 when not started and -1 when started without a codec; -1 equals
        // MediaCodec.INFO_TRY_AGAIN_LATER. Without unException, exceptions from the codec reach
        // the caller.
        if (mStarted.get()) {
            if (mCodec != null) {
                if (!unException) {
                    return mCodec.dequeueInputBuffer(timeoutUs);
                } else {
                    try {
                        return mCodec.dequeueInputBuffer(timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        try {
                            logUnique("dequeueInputBuffer MediaCodec.CodecException");

                            e.printStackTrace();
                            return mCodec.dequeueInputBuffer(timeoutUs);
                        } catch (IllegalStateException illegalStateException) {
                            logUnique("dequeueInputBuffer IllegalStateException");
                            illegalStateException.printStackTrace();
                            return -2;
                        }
                    } catch (IllegalStateException illegalStateException) {
                        logUnique("dequeueInputBuffer IllegalStateException");
                        illegalStateException.printStackTrace();
                        return -2;
                    }
                }
            } else {
                return -1;
            }
        } else {
            logUnique("dequeueInputBuffer NOT EXECUTING");
            return -2;
        }
    }

    // Returns false only when the codec is not started.
    public final boolean queueInputBuffer(
            int index,
            int offset, int size, long presentationTimeUs, int flags) throws MediaCodec.CryptoException {
        // A missing codec or a CodecException still returns true, so true means only that the
        // started flag was set. CryptoException and other IllegalStateExceptions propagate.
        if (mStarted.get()) {
            try {
                if (mCodec != null) {
                    mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                }
            } catch (MediaCodec.CodecException e) {
                logUnique("queueInputBuffer MediaCodec.CodecException");
                 e.printStackTrace();
            }
            return true;
        } else {
            logUnique("queueInputBuffer NOT EXECUTING");
            return false;
        }
    }

    public final int dequeueOutputBuffer(
            MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, false);
    }

    public final int dequeueOutputBufferUnException(
            MediaCodec.BufferInfo info, long timeoutUs) {
        return dequeueOutputBuffer(info, timeoutUs, true);
    }

    // With unException, codec errors are retried once and state errors return -2 instead of throwing.
    public final int dequeueOutputBuffer(
            MediaCodec.BufferInfo info, long timeoutUs, boolean unException) {
        // Gives the same outcomes as dequeueInputBuffer: -2 when not started or after a state
        // error in unException mode, and -1 without a codec. Otherwise it returns the codec's
        // buffer index or one of its INFO_ constants, and the retry prints no stack trace.
        if (mStarted.get()) {
            if (mCodec != null) {
                if (!unException) {
                    return mCodec.dequeueOutputBuffer(info, timeoutUs);
                } else {
                    try {
                        return mCodec.dequeueOutputBuffer(info, timeoutUs);
                    } catch (MediaCodec.CodecException e) {
                        try {
                            logUnique("dequeueOutputBuffer MediaCodec.CodecException");

                            return mCodec.dequeueOutputBuffer(info, timeoutUs);
                        } catch (IllegalStateException illegalStateException) {
                            logUnique("dequeueOutputBuffer IllegalStateException");
                            return -2;
                        }
                    } catch (IllegalStateException illegalStateException) {
                        logUnique("dequeueOutputBuffer IllegalStateException");
                        return -2;
                    }
                }
            } else {
                return -1;
            }

        } else {
            logUnique("dequeueOutputBuffer NOT EXECUTING");
            return -2;
        }
    }

    /**
     * With render true the buffer goes to the configured Surface; either way the index returns to
     * the codec. Returns true whenever started, even without a codec.
     */
    public final boolean releaseOutputBuffer(int index, boolean render) {
        if (mStarted.get()) {
            if (mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, render);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException");
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }
    }

    /**
     * renderTimestampNs is a System.nanoTime-based time at which the codec should show the frame
     * on the Surface.
     */
    public final boolean releaseOutputBuffer(int index, long renderTimestampNs) {
        if (mStarted.get()) {
            if (mCodec != null) {
                try {
                    mCodec.releaseOutputBuffer(index, renderTimestampNs);
                } catch (MediaCodec.CodecException e) {
                    logUnique("releaseOutputBuffer MediaCodec.CodecException");
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            logUnique("releaseOutputBuffer NOT EXECUTING");
            return false;
        }
    }

    /**
     * Works only while started. On a CodecException it tries once more, and a second failure
     * propagates.
     */
    public final ByteBuffer getInputBuffer(int index) {
        if (mStarted.get()) {
            try {
                if (mCodec != null) {
                    return mCodec.getInputBuffer(index);
                }
            } catch (MediaCodec.CodecException e) {
                logUnique("getInputBuffer MediaCodec.CodecException");
                e.printStackTrace();

                if (mCodec != null) {
                    return mCodec.getInputBuffer(index);
                }
            }
        }

        return null;
    }

    /**
     * Unlike getInputBuffer, this method and getOutputImage skip the started check; a
     * CodecException gives null.
     */
    public ByteBuffer getOutputBuffer(int index) {
        if (mCodec != null) {
            try {
                return mCodec.getOutputBuffer(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
            }
        }

        return null;
    }

    public Image getOutputImage(int index) {
        if (mCodec != null) {
            try {
                return mCodec.getOutputImage(index);
            } catch (MediaCodec.CodecException e) {
                logUnique("getOutputBuffer MediaCodec.CodecException");
            }
        }

        return null;
    }

	/**
	 * True only between a start and the next stop, reset, setCodec or releaseCodec.
	 */
	public final boolean isAvailable() {
		return (mConfigured.get() && mStarted.get());
	}

	public final Type getType() {
		return mType;
	}

    public void logUnique(String log) {
        Log.a("CODEC #" + String.valueOf(mUniqueId) + " " + log);
    }

	public enum Manufacture {

		QUALCOMM,
        EXYNOS,
        MEDIATEK,
        HISILICON,
        GOOGLE,
        UNKNOWN;

		/**
		 * Checks the substrings in the listed order and returns the first match, so
		 * "OMX.Exynos.avc.dec" yields EXYNOS and a name matching none yields UNKNOWN. Lowercasing
		 * with Locale.US makes the comparison independent of the device locale.
		 */
		public static Manufacture valueFrom(String codecName) {
			String cmpCodecName = codecName.toLowerCase(Locale.US);

			if (cmpCodecName.contains("omx.qcom.video")) {
				return QUALCOMM;
			} else if (cmpCodecName.contains("omx.exynos")) {
                return EXYNOS;
            } else  if (cmpCodecName.contains("c2.exynos")) {
                return EXYNOS;
            } else  if (cmpCodecName.contains("omx.mtk.video")) {
                return MEDIATEK;
            } else  if (cmpCodecName.contains("omx.hisi.video")) {
                return HISILICON;
            } else if (cmpCodecName.contains("c2.qti")) {
                return GOOGLE;
            } else {
			    return UNKNOWN;
            }
		}
	}


	/**
	 * Keys are lowercase name prefixes. isOpenMax and isCodec2 test the key rather than the
	 * constant, so OTHERS counts as neither.
	 */
	public enum Type {

		OMX_QUALCOMM("omx.qcom"),
		OMX_EXYNOS("omx.exynos"),
        OMX_SAMSUNG("omx.sec"),
		OMX_MEDIATEK("omx.mtk"),
		OMX_HISILICON("omx.hisi"),
		OMX_GOOGLE("omx.google"),

        C2_QTI("c2.qti"),
        C2_ANDROID("c2.android"),
        C2_EXYNOS("c2.exynos"),

        OTHERS("others");

		private String mKey;

		private Type(String key) {
			mKey = key;
		}

		public String asKey() {
			return mKey;
		}

		public final boolean isExynos() {
            return (this == OMX_EXYNOS || this == C2_EXYNOS);
        }

		public final boolean isQualcomm() {
			return  (this == OMX_QUALCOMM);
		}

        public final boolean isMediatek() {
            return  (this == OMX_MEDIATEK);
        }

        public final boolean isHisilicon() {
            return  (this == OMX_HISILICON);
        }

		public final boolean isOpenMax() {
            return  mKey.contains("omx");
		}

        public final boolean isCodec2() {
            return  mKey.contains("c2");
        }

		/**
		 * Walks values() in declaration order and returns the first type whose key occurs anywhere
		 * in the lowercased name; for example "c2.android.avc.decoder" gives C2_ANDROID. A null
		 * filterName throws.
		 */
		public static Type from(String filterName, String fileMimeType, String fileName) {
			String cmpFilterName = filterName.toLowerCase();
			for (Type type : Type.values()) {
				if (cmpFilterName.contains(type.asKey())) {
					return type;
				}
			}

			return OTHERS;
		}
	}



	/**
	 * Takes in the track, format and buffer sizes plus a base crop, and holds the results later
	 * passed to setResult. Inputs and results are both cloned on entry, so the caller's objects
	 * can change afterwards without affecting this one.
	 */
	public static class CropValue {

		Size mTrackSize;
		Size mFormatSize;
		Size mBufferSize;

		Rect mBaseCrop;
		Rect mResultCrop;
		RectF mResultFrame;

		Size mResultSize;
		EdgeF mResultEdge;
		float[] mResultMatrix;

		public CropValue(Size trackSize, Size formatSize, Size bufferSize, Rect baseCrop) {
			mTrackSize = trackSize.clone();
			mFormatSize = formatSize.clone();
			mBufferSize = bufferSize.clone();
			mBaseCrop = baseCrop.clone();
		}

		public Size getResultSize() {
			return mResultSize;
		}

		public Rect getResultCrop() {
			return mResultCrop;
		}

        public RectF getResultFrame() {
            return mResultFrame;
        }

		public EdgeF getResultEdge() {
			return mResultEdge;
		}

		public float[] getResultMatrix() {
			return mResultMatrix;
		}

		/**
		 * Every argument must be non-null, and the matrix is copied at its own length.
		 */
		public void setResult(Size resultSize, Rect resultCrop, RectF resultFrame, EdgeF resultEdge, float[] resultMatrix) {
			mResultSize = resultSize.clone();
			mResultCrop = resultCrop.clone();
            mResultFrame = resultFrame.clone();
			mResultEdge = resultEdge.clone();
			mResultMatrix = Arrays.copyOf(resultMatrix, resultMatrix.length);
		}

		/**
		 * Must run after setResult and needs a matrix of at least 16 entries. Printed row i takes
		 * elements i, i+4, i+8 and i+12, which reads the array as a column-major 4x4 matrix.
		 */
		public void log(Type codecType, MediaFormat format) {
			String info = "";
			info += "-- LOG CROP VALUE -- \n" + Build.BRAND + "[" + GlobalFeature.getSystemManufactureType() + " (" + Build.MODEL + ")] " + GlobalFeature.getSystemVersionName() + " |\n";

			info += "CODEC TYPE : " + codecType + "\n";
			info += "RESULT CROP  => " + mResultCrop + " from " + mBaseCrop + "\n";
			info += "RESULT SIZE  => " + mResultSize + " from t:" + mTrackSize + " f:" + mFormatSize + " b:" + mBufferSize + "\n";
            info += "RESULT FRAME => " + mResultFrame + "\n";
            info += String.format("RESULT MAT 0 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[0], mResultMatrix[4], mResultMatrix[8], mResultMatrix[12]);
			info += String.format("RESULT MAT 1 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[1], mResultMatrix[5], mResultMatrix[9], mResultMatrix[13]);
			info += String.format("RESULT MAT 2 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[2], mResultMatrix[6], mResultMatrix[10], mResultMatrix[14]);
			info += String.format("RESULT MAT 3 => {%.6f, %.6f, %.6f, %.6f}\n", mResultMatrix[3], mResultMatrix[7], mResultMatrix[11], mResultMatrix[15]);
			info += "RESULT EDGE => " + mResultEdge + "\n";
            info += "FORMAT => " + format + "\n";

			Log.a(info + "\n\n");
		}
	}

    /**
     * A non-static inner class, so constructing one needs an enclosing AVCodec instance; it adds
     * nothing to java.lang.Thread.
     */
    public class Thread extends java.lang.Thread {
    }
}
