/*
 * libaudioProcess: the native side of multimedia/audioprocessing/AudioProcessor, the pitch shifter
 * behind the voice filters.
 *
 * The filter's PITCH_VALUE (FilterRepository: -100..100) is the shift in hundredths of an octave:
 * 100 raises the voice one octave, -100 lowers it one octave, 0 leaves it as it is. AudioProcessor's
 * pitchScale multiplies the resulting frequency ratio.
 *
 * A phase vocoder: the mono float stream (-1..1) is cut into overlapping Hann-windowed frames; each
 * frame's spectrum gives every bin's exact frequency from the phase it advanced since the previous
 * frame; each peak's bins are moved together to the peak's frequency times the ratio, resynthesised
 * with the peak's running phase and overlap-added. The duration stays the same, so each call returns
 * as many samples as it was given, one frame late. The stream's state lives here between calls (the
 * Java methods are static).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <string.h>

#define MAX_FRAME 2048
#define OVERLAP 4

static const double TWO_PI = 6.283185307179586;

static struct {
    int param;                  /* last value given to setParams */
    int frame;                  /* frame length: MAX_FRAME, or half of it in fast mode */
    int count;                  /* samples taken since the last frame was processed */
    float input[MAX_FRAME];     /* the last `frame` input samples */
    float ready[MAX_FRAME];     /* output samples handed out during the current hop */
    float sum[MAX_FRAME];       /* overlap-add accumulator */
    float lastPhase[MAX_FRAME / 2 + 1];
    float outPhase[MAX_FRAME / 2 + 1];
} st = { 0, MAX_FRAME };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* In-place complex FFT of length n (a power of two); sign -1 forward, +1 inverse (unscaled). */
static void fft(double *re, double *im, int n, int sign)
{
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j |= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= n; len <<= 1) {
        double step = sign * TWO_PI / len;
        for (int start = 0; start < n; start += len) {
            for (int k = 0; k < len / 2; k++) {
                double wr = cos(step * k), wi = sin(step * k);
                int a = start + k, b = a + len / 2;
                double xr = re[b] * wr - im[b] * wi;
                double xi = re[b] * wi + im[b] * wr;
                re[b] = re[a] - xr; im[b] = im[a] - xi;
                re[a] += xr; im[a] += xi;
            }
        }
    }
}

static double window(int i, int n)
{
    return 0.5 - 0.5 * cos(TWO_PI * i / n);
}

/*
 * Shifts the frame now in st.input by `ratio` and adds it into st.sum. Each bin belongs to the peak
 * it climbs to; a peak's bins move together to the bin of the peak's frequency times the ratio and
 * keep their phases relative to the peak's running phase, so a tone keeps its window's shape and so
 * its level, whatever the ratio and whatever came before.
 */
static void shiftFrame(double ratio)
{
    static double re[MAX_FRAME], im[MAX_FRAME];
    static double mag[MAX_FRAME / 2 + 1], freq[MAX_FRAME / 2 + 1], phase[MAX_FRAME / 2 + 1];
    static int peak[MAX_FRAME / 2 + 1];
    const int n = st.frame, half = n / 2, hop = n / OVERLAP;
    const double binAdvance = TWO_PI * hop / n;   /* phase a bin's centre frequency gains per hop */

    for (int i = 0; i < n; i++) {
        re[i] = st.input[i] * window(i, n);
        im[i] = 0;
    }
    fft(re, im, n, -1);

    /* analysis: magnitude, phase and exact frequency (in bins) of each bin; each bin's running
     * output phase advances by its frequency times the ratio */
    for (int k = 0; k <= half; k++) {
        phase[k] = atan2(im[k], re[k]);
        double drift = phase[k] - st.lastPhase[k] - k * binAdvance;
        st.lastPhase[k] = (float) phase[k];
        drift -= TWO_PI * floor(drift / TWO_PI + 0.5);
        mag[k] = sqrt(re[k] * re[k] + im[k] * im[k]);
        freq[k] = k + drift / binAdvance;
        st.outPhase[k] = (float) fmod(st.outPhase[k] + freq[k] * ratio * binAdvance, TWO_PI);
        re[k] = 0;
        im[k] = 0;
    }

    /* the peak each bin climbs to: up to the right if it can, else up to the left */
    for (int k = half; k >= 0; k--)
        peak[k] = k < half && mag[k + 1] > mag[k] ? peak[k + 1] : k;
    for (int k = 1; k <= half; k++)
        if (peak[k] == k && mag[k - 1] > mag[k])
            peak[k] = peak[k - 1];

    /* the shift: a peak's bins move by the same number of bins, phase-locked to the peak */
    for (int k = 0; k <= half; k++) {
        int p = peak[k];
        int to = k + (int) floor(freq[p] * ratio + 0.5) - p;
        if (to < 0 || to > half)
            continue;
        double out = st.outPhase[p] + phase[k] - phase[p];
        re[to] += mag[k] * cos(out);
        im[to] += mag[k] * sin(out);
    }

    /* synthesis: mirrored negative frequencies, inverse transform */
    im[0] = 0;
    im[half] = 0;
    for (int k = half + 1; k < n; k++) {
        re[k] = re[n - k];
        im[k] = -im[n - k];
    }
    fft(re, im, n, 1);

    /* the window applied twice sums to 3/8 x frame/hop over the overlapping frames */
    const double gain = 1.0 / (n * (3.0 * n / 8.0) / hop);
    for (int i = 0; i < n; i++)
        st.sum[i] += (float) (re[i] * window(i, n) * gain);
}

static void reset(int frame)
{
    int param = st.param;
    memset(&st, 0, sizeof st);
    st.param = param;
    st.frame = frame;
}

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_audioprocessing_AudioProcessor_setParams(JNIEnv *env, jclass cls, jint param)
{
    pthread_mutex_lock(&lock);
    st.param = param;
    pthread_mutex_unlock(&lock);
}

/*
 * Shifts in[inIndex..] into out[outIndex..], as many samples as both arrays hold from there.
 * lastParam and param repeat what setParams was given; indata is the caller's buffer and is not
 * read here. overlapAdd and formantCorrection are taken and not used by this shifter; fastMode
 * halves the frame (less delay, coarser pitch).
 */
JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_audioprocessing_AudioProcessor_smbPitchShiftNative(
        JNIEnv *env, jclass cls, jfloatArray in, jint inIndex, jfloatArray out, jint outIndex,
        jfloatArray indata, jint lastParam, jint param, jfloat pitchScale, jboolean overlapAdd,
        jboolean formantCorrection, jboolean fastMode)
{
    jsize count = (*env)->GetArrayLength(env, in) - inIndex;
    jsize room = (*env)->GetArrayLength(env, out) - outIndex;
    if (room < count)
        count = room;
    if (count <= 0)
        return;
    jfloat *src = (*env)->GetFloatArrayElements(env, in, NULL);
    jfloat *dst = (*env)->GetFloatArrayElements(env, out, NULL);

    pthread_mutex_lock(&lock);
    int frame = fastMode ? MAX_FRAME / 2 : MAX_FRAME;
    if (st.frame != frame)
        reset(frame);
    const int hop = frame / OVERLAP;
    const double ratio = pitchScale * pow(2.0, st.param / 100.0);
    for (jsize i = 0; i < count; i++) {
        float sample = src[inIndex + i];
        dst[outIndex + i] = st.ready[st.count];
        st.input[frame - hop + st.count] = sample;
        if (++st.count == hop) {
            st.count = 0;
            shiftFrame(ratio);
            memcpy(st.ready, st.sum, hop * sizeof(float));
            memmove(st.sum, st.sum + hop, (frame - hop) * sizeof(float));
            memset(st.sum + frame - hop, 0, hop * sizeof(float));
            memmove(st.input, st.input + hop, (frame - hop) * sizeof(float));
        }
    }
    pthread_mutex_unlock(&lock);

    (*env)->ReleaseFloatArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, out, dst, 0);
}
