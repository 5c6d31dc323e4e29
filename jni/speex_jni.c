/*
 * The native half of com.velnevik.icolleague.portal.encode.Speex: narrowband (8 kHz) speex
 * through Debian's libspeex. One encoder and one decoder are shared by every open Speex object
 * (open counts them, close releases them with the last one); calls are serialised by a lock.
 *
 *   open(quality)                     sets up the codec with that encoder quality (0-10)
 *   getFrameSize()                    samples in one frame (160)
 *   encode(lin, offset, encoded, size) encodes size samples of lin from offset (whole frames)
 *                                      into one packet in encoded; returns its length in bytes
 *   decode(encoded, lin, size)        decodes the packet in the first size bytes of encoded
 *                                      into lin; returns the number of samples
 *   close()
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <speex/speex.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int open_count = 0;
static void *enc_state = NULL;
static void *dec_state = NULL;
static int frame_size = 0;

JNIEXPORT jint JNICALL
Java_com_velnevik_icolleague_portal_encode_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
    int quality = compression;
    pthread_mutex_lock(&lock);
    if (open_count++ == 0) {
        enc_state = speex_encoder_init(&speex_nb_mode);
        dec_state = speex_decoder_init(&speex_nb_mode);
        speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
    }
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_velnevik_icolleague_portal_encode_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
    return frame_size;
}

JNIEXPORT jint JNICALL
Java_com_velnevik_icolleague_portal_encode_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin,
        jint offset, jbyteArray encoded, jint size)
{
    SpeexBits bits;
    jshort *frame;
    char *out;
    int frames, i, nbytes;
    jsize capacity = (*env)->GetArrayLength(env, encoded);

    pthread_mutex_lock(&lock);
    if (enc_state == NULL || frame_size <= 0) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    frames = size / frame_size;
    frame = malloc(sizeof(jshort) * frame_size);
    speex_bits_init(&bits);
    for (i = 0; i < frames; i++) {
        (*env)->GetShortArrayRegion(env, lin, offset + i * frame_size, frame_size, frame);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
        speex_encode_int(enc_state, frame, &bits);
    }
    nbytes = speex_bits_nbytes(&bits);
    if (nbytes > capacity) {
        nbytes = capacity;
    }
    out = malloc(nbytes > 0 ? nbytes : 1);
    nbytes = speex_bits_write(&bits, out, nbytes);
    speex_bits_destroy(&bits);
    pthread_mutex_unlock(&lock);

    if (!(*env)->ExceptionCheck(env)) {
        (*env)->SetByteArrayRegion(env, encoded, 0, nbytes, (jbyte *) out);
    }
    free(out);
    free(frame);
    return nbytes;
}

JNIEXPORT jint JNICALL
Java_com_velnevik_icolleague_portal_encode_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded,
        jshortArray lin, jint size)
{
    SpeexBits bits;
    jbyte *in;
    jshort *frame;
    jint total = 0;
    jsize capacity = (*env)->GetArrayLength(env, lin);

    if (size <= 0) {
        return 0;
    }
    in = malloc(size);
    (*env)->GetByteArrayRegion(env, encoded, 0, size, in);
    if ((*env)->ExceptionCheck(env)) {
        free(in);
        return -1;
    }
    pthread_mutex_lock(&lock);
    if (dec_state == NULL || frame_size <= 0) {
        pthread_mutex_unlock(&lock);
        free(in);
        return -1;
    }
    frame = malloc(sizeof(jshort) * frame_size);
    speex_bits_init(&bits);
    speex_bits_read_from(&bits, (char *) in, size);
    while (total + frame_size <= capacity && speex_bits_remaining(&bits) >= 5) {
        if (speex_decode_int(dec_state, &bits, frame) != 0) {
            break;
        }
        (*env)->SetShortArrayRegion(env, lin, total, frame_size, frame);
        total += frame_size;
    }
    speex_bits_destroy(&bits);
    pthread_mutex_unlock(&lock);
    free(frame);
    free(in);
    return total;
}

JNIEXPORT void JNICALL
Java_com_velnevik_icolleague_portal_encode_Speex_close(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (open_count > 0 && --open_count == 0) {
        speex_encoder_destroy(enc_state);
        speex_decoder_destroy(dec_state);
        enc_state = NULL;
        dec_state = NULL;
    }
    pthread_mutex_unlock(&lock);
}
