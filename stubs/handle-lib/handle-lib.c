/*
 * Stand-in for the app's native library "handle-lib" (loaded by service/record/RecordHandle), which the
 * first commit does not ship. The four MP3 calls hand on to LAME (Debian's libmp3lame). getResult is a
 * plain stand-in classifier, not the original sound model: it measures loudness in 100 ms frames of the
 * 16 kHz mono PCM buffer and reports loud bursts, quiet stretches and movement-like noise through
 * ResultModel's 11-argument constructor. The two model paths are only checked to exist.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <lame/lame.h>

#define FRAME 1600              /* 100 ms at 16 kHz */
#define QUIET 0.01f             /* rms below this is silence */
#define MOVE 0.03f              /* rms from here up to LOUD is movement-like noise */
#define LOUD 0.12f              /* rms from here up is a loud burst */

static lame_global_flags *lame = NULL;

static int exists(JNIEnv *env, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jobject JNICALL Java_com_lorvelia_mh_service_record_RecordHandle_getResult(
        JNIEnv *env, jclass cls, jstring turnoverModel, jstring snoreModel, jshortArray buffer) {
    if (!exists(env, turnoverModel) || !exists(env, snoreModel)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/FileNotFoundException"), "noise model missing");
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    float mute = 0, turnDur = 0, turnSum = 0, snoreDur = 0, snoreSum = 0, noiseDur = 0, noiseSum = 0;
    float breathDur = 0, breathSum = 0;
    int bursts = 0, loudRun = 0;
    float loudRunSum = 0;
    for (jsize start = 0; start + FRAME <= n; start += FRAME) {
        double sq = 0;
        for (int i = 0; i < FRAME; i++) sq += (double) pcm[start + i] * pcm[start + i];
        float rms = (float) sqrt(sq / FRAME) / 32768.0f;
        if (rms >= LOUD) {
            loudRun++;
            loudRunSum += rms;
        }
        if (rms < LOUD || start + 2 * FRAME > n) {
            /* a loud run of 0.3 to 3 s is a snore-like burst, a longer one is noise */
            if (loudRun >= 3 && loudRun <= 30) {
                bursts++;
                snoreDur += loudRun * 0.1f;
                snoreSum += loudRunSum;
            } else if (loudRun > 0) {
                noiseDur += loudRun * 0.1f;
                noiseSum += loudRunSum;
            }
            loudRun = 0;
            loudRunSum = 0;
        }
        if (rms < QUIET) {
            mute += 0.1f;
        } else if (rms >= MOVE && rms < LOUD) {
            turnDur += 0.1f;
            turnSum += rms;
        } else if (rms < MOVE) {
            breathDur += 0.1f;
            breathSum += rms;
        }
    }
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);

    float turnIntensity = turnDur > 0 ? turnSum / (turnDur * 10) : 0;
    float snoreIntensity = snoreDur > 0 ? snoreSum / (snoreDur * 10) : 0;
    float noiseIntensity = noiseDur > 0 ? noiseSum / (noiseDur * 10) : 0;
    float breathIntensity = breathDur > 0 ? breathSum / (breathDur * 10) : 0;
    /* three or more bursts in the minute sound like snoring; the score grows with their number */
    float snoreScore = bursts >= 3 ? fminf(1.0f, 0.5f + 0.05f * bursts) : 0.1f * bursts;
    int soundType = bursts >= 3 ? 1 : (noiseDur > 0 ? 2 : (turnDur > 0 ? 3 : 0));

    jclass model = (*env)->FindClass(env, "com/lorvelia/mh/service/entity/ResultModel");
    jmethodID init = (*env)->GetMethodID(env, model, "<init>", "(FFFFFFFIFFF)V");
    return (*env)->NewObject(env, model, init, turnDur, turnIntensity, noiseDur, noiseIntensity,
                             snoreDur, snoreIntensity, mute, soundType, breathDur, breathIntensity, snoreScore);
}

JNIEXPORT void JNICALL Java_com_lorvelia_mh_service_record_RecordHandle_initLame(
        JNIEnv *env, jclass cls, jint inSampleRate, jint channels, jint outSampleRate, jint bitRate, jint quality) {
    if (lame != NULL) lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, channels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, bitRate);
    lame_set_quality(lame, quality);
    if (channels == 1) lame_set_mode(lame, MONO);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_lorvelia_mh_service_record_RecordHandle_encodeLame(
        JNIEnv *env, jclass cls, jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int written = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT jint JNICALL Java_com_lorvelia_mh_service_record_RecordHandle_flushLame(
        JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int written = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_lorvelia_mh_service_record_RecordHandle_closeLame(JNIEnv *env, jclass cls) {
    if (lame != NULL) lame_close(lame);
    lame = NULL;
}
