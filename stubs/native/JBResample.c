/*
 * Stand-in for the JBResample native library, which can't be had: the two JNI functions that
 * com.privodex.videolab.av.engine.legacy.process.AVResample declares, resampling interleaved
 * 16-bit PCM with libsamplerate.
 *
 * Both take sampleSize input frames (samples per channel) and write stereo frames at dstRate into
 * outputBuffer: sampleSize * dstRate / srcRate of them, fewer when outputBuffer is shorter. They
 * return the number of stereo frames written, or -1 when the input is too short or conversion
 * fails.
 */
#include <jni.h>
#include <stdlib.h>
#include <samplerate.h>

static jint resample(JNIEnv *env, jbyteArray inputBuffer, jbyteArray outputBuffer,
                     jint sampleSize, jint srcRate, jint dstRate, int channels)
{
    if (sampleSize <= 0 || srcRate <= 0 || dstRate <= 0
            || (*env)->GetArrayLength(env, inputBuffer) < (jsize) sampleSize * channels * 2) {
        return -1;
    }
    long outFrames = (long) sampleSize * dstRate / srcRate;
    long capacity = (*env)->GetArrayLength(env, outputBuffer) / 4;
    if (outFrames > capacity) {
        outFrames = capacity;
    }
    if (outFrames <= 0) {
        return 0;
    }

    float *in = malloc(sizeof(float) * sampleSize * channels);
    float *out = malloc(sizeof(float) * outFrames * channels);
    jbyte *input = (*env)->GetByteArrayElements(env, inputBuffer, NULL);
    src_short_to_float_array((const short *) input, in, sampleSize * channels);
    (*env)->ReleaseByteArrayElements(env, inputBuffer, input, JNI_ABORT);

    SRC_DATA data;
    data.data_in = in;
    data.data_out = out;
    data.input_frames = sampleSize;
    data.output_frames = outFrames;
    data.end_of_input = 1;
    data.src_ratio = (double) dstRate / srcRate;

    jint result = -1;
    if (src_simple(&data, SRC_SINC_FASTEST, channels) == 0) {
        long generated = data.output_frames_gen;
        short *pcm = malloc(sizeof(short) * outFrames * 2);
        for (long i = 0; i < outFrames; i++) {
            /* The converter may give a few frames less; the last one is held. */
            long frame = i < generated ? i : generated - 1;
            for (int c = 0; c < 2; c++) {
                float value = frame < 0 ? 0.0f : out[frame * channels + (channels == 1 ? 0 : c)];
                if (value > 1.0f) value = 1.0f;
                if (value < -1.0f) value = -1.0f;
                pcm[i * 2 + c] = (short) (value * 32767.0f);
            }
        }
        (*env)->SetByteArrayRegion(env, outputBuffer, 0, (jsize) (outFrames * 4), (const jbyte *) pcm);
        free(pcm);
        result = (jint) outFrames;
    }
    free(in);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_privodex_videolab_av_engine_legacy_process_AVResample_nativeResampleMonoToStereo(
        JNIEnv *env, jobject thiz, jbyteArray inputBuffer, jbyteArray outputBuffer,
        jint sampleSize, jint srcRate, jint dstRate)
{
    return resample(env, inputBuffer, outputBuffer, sampleSize, srcRate, dstRate, 1);
}

JNIEXPORT jint JNICALL
Java_com_privodex_videolab_av_engine_legacy_process_AVResample_nativeResamplePassThrough(
        JNIEnv *env, jobject thiz, jbyteArray inputBuffer, jbyteArray outputBuffer,
        jint sampleSize, jint srcRate, jint dstRate)
{
    return resample(env, inputBuffer, outputBuffer, sampleSize, srcRate, dstRate, 2);
}
