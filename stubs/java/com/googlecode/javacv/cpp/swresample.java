package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.PointerPointer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for javacv 0.7's bindings of FFmpeg's libswresample (com.googlecode.javacv.cpp, no longer served):
 * converts audio between sample formats (any in; U8 or S16, packed or planar, out), channel counts (mono out is
 * the mean of the channels in) and sample rates (windowed-sinc filter), in Java.
 *
 * As in FFmpeg, the pointers passed to swr_convert hold one buffer per channel for a planar format and one buffer
 * otherwise, each read from its position counted in bytes; the input is always taken whole and output that doesn't
 * fit waits for the next call.
 */
public class swresample {

    /** Zero crossings of the sinc on each side of a filter. */
    private static final int ZERO_CROSSINGS = 8;

    /** The filter's cut-off, as a share of the lower of the two Nyquist frequencies. */
    private static final double CUT_OFF = 0.9;

    /** A conversion: its settings, the filter, and the input not used up yet. */
    public static class SwrContext extends Pointer {
        int inFormat, outFormat, inRate, outRate, inChannels, outChannels;
        boolean initialized;

        /** Output sample n falls on input sample n*step/phases; filters[n*step % phases] weighs its neighbours. */
        int step, phases, half;
        float[][] filters;

        /** The input per output channel, history[c][0] being input sample historyStart. */
        float[][] history;
        long historyStart;
        int historyLength;
        long received, produced;

        /** First and last input sample that output sample n reads. */
        private long first(long n) {
            long i = n * step / phases;
            return half == 0 ? i : i - half + 1;
        }

        private long last(long n) {
            return n * step / phases + half;
        }

        private float sample(int c, long i) {
            return i < 0 ? 0 : history[c][(int) (i - historyStart)];
        }

        void take(PointerPointer in, int count) {
            if (history[0].length < historyLength + count) {
                for (int c = 0; c < outChannels; c++) {
                    history[c] = java.util.Arrays.copyOf(history[c], 2 * (historyLength + count));
                }
            }
            boolean planar = avutil.av_sample_fmt_is_planar(inFormat) != 0;
            int bytes = avutil.bytesPerSample(inFormat);
            float[] frame = new float[inChannels];
            for (int j = 0; j < count; j++) {
                float sum = 0;
                for (int c = 0; c < inChannels; c++) {
                    Pointer p = in.get(planar ? c : 0);
                    frame[c] = (float) read(p.memory(), inFormat, p.position() + (planar ? j : j * inChannels + c) * bytes);
                    sum += frame[c];
                }
                for (int c = 0; c < outChannels; c++) {
                    history[c][historyLength + j] = outChannels == 1 ? sum / inChannels : frame[c % inChannels];
                }
            }
            historyLength += count;
            received += count;
        }

        int give(PointerPointer out, int count) {
            boolean planar = avutil.av_sample_fmt_is_planar(outFormat) != 0;
            int bytes = avutil.bytesPerSample(outFormat);
            int n = 0;
            for (; n < count && last(produced) < received; n++, produced++) {
                long i = first(produced);
                float[] filter = half == 0 ? null : filters[(int) (produced * step % phases)];
                for (int c = 0; c < outChannels; c++) {
                    double v = 0;
                    if (filter == null) {
                        v = sample(c, i);
                    } else {
                        for (int k = 0; k < filter.length; k++) {
                            v += filter[k] * sample(c, i + k);
                        }
                    }
                    Pointer p = out.get(planar ? c : 0);
                    write(p.memory(), outFormat, p.position() + (planar ? n : n * outChannels + c) * bytes, v);
                }
            }
            int drop = (int) Math.min(Math.max(first(produced), 0) - historyStart, historyLength);
            if (drop > 0 && drop >= historyLength / 2) {
                for (int c = 0; c < outChannels; c++) {
                    System.arraycopy(history[c], drop, history[c], 0, historyLength - drop);
                }
                historyStart += drop;
                historyLength -= drop;
            }
            return n;
        }
    }

    public static SwrContext swr_alloc_set_opts(SwrContext s, long outChannelLayout, int outSampleFormat,
                                                int outSampleRate, long inChannelLayout, int inSampleFormat,
                                                int inSampleRate, int logOffset, Pointer logContext) {
        if (s == null) {
            s = new SwrContext();
        }
        s.outChannels = Long.bitCount(outChannelLayout);
        s.outFormat = outSampleFormat;
        s.outRate = outSampleRate;
        s.inChannels = Long.bitCount(inChannelLayout);
        s.inFormat = inSampleFormat;
        s.inRate = inSampleRate;
        s.initialized = false;
        return s;
    }

    /** Checks the settings and builds the filter: 0, or a negative error. */
    public static int swr_init(SwrContext s) {
        if (s == null || s.inChannels == 0 || s.outChannels == 0 || s.inRate <= 0 || s.outRate <= 0
                || avutil.bytesPerSample(s.inFormat) == 0 || s.outFormat < 0 || s.outFormat % 5 > 1) {
            return avutil.EINVAL;
        }
        int gcd = gcd(s.inRate, s.outRate);
        s.step = s.inRate / gcd;
        s.phases = s.outRate / gcd;
        s.half = 0;
        s.filters = null;
        if (s.inRate != s.outRate) {
            double cut = CUT_OFF * Math.min(1.0, (double) s.outRate / s.inRate);
            s.half = (int) Math.ceil(ZERO_CROSSINGS / cut);
            s.filters = new float[s.phases][2 * s.half];
            for (int p = 0; p < s.phases; p++) {
                double sum = 0;
                double[] w = new double[2 * s.half];
                for (int k = 0; k < w.length; k++) {
                    double x = (double) p / s.phases + s.half - 1 - k;
                    w[k] = cut * sinc(cut * x) * (0.5 + 0.5 * Math.cos(Math.PI * x / s.half));
                    sum += w[k];
                }
                for (int k = 0; k < w.length; k++) {
                    s.filters[p][k] = (float) (w[k] / sum);
                }
            }
        }
        s.history = new float[s.outChannels][4096];
        s.historyStart = 0;
        s.historyLength = 0;
        s.received = 0;
        s.produced = 0;
        s.initialized = true;
        return 0;
    }

    /**
     * Takes inCount samples of each channel from in and writes up to outCount samples of each channel to out.
     *
     * @return the samples written per channel, or a negative error
     */
    public static int swr_convert(SwrContext s, PointerPointer out, int outCount, PointerPointer in, int inCount) {
        if (s == null || !s.initialized) {
            return avutil.EINVAL;
        }
        if (in != null && inCount > 0) {
            s.take(in, inCount);
        }
        return out == null ? 0 : s.give(out, outCount);
    }

    public static void swr_free(SwrContext s) {
        if (s != null) {
            s.initialized = false;
            s.history = null;
            s.filters = null;
        }
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private static double sinc(double x) {
        return x == 0 ? 1 : Math.sin(Math.PI * x) / (Math.PI * x);
    }

    /** One sample at the byte offset of memory, scaled to [-1, 1). */
    private static double read(Buffer memory, int format, int offset) {
        int bytes = avutil.bytesPerSample(format);
        if (memory instanceof ByteBuffer) {
            ByteBuffer b = (ByteBuffer) memory;
            switch (format % 5) {
                case 0:
                    return ((b.get(offset) & 0xff) - 128) / 128.0;
                case 1:
                    return b.getShort(offset) / 32768.0;
                case 2:
                    return b.getInt(offset) / 2147483648.0;
                case 3:
                    return b.getFloat(offset);
                default:
                    return b.getDouble(offset);
            }
        }
        if (memory instanceof ShortBuffer) {
            return ((ShortBuffer) memory).get(offset / bytes) / 32768.0;
        }
        if (memory instanceof IntBuffer) {
            return ((IntBuffer) memory).get(offset / bytes) / 2147483648.0;
        }
        if (memory instanceof FloatBuffer) {
            return ((FloatBuffer) memory).get(offset / bytes);
        }
        return ((DoubleBuffer) memory).get(offset / bytes);
    }

    /** Writes v, clipped to [-1, 1), as a U8 or S16 sample at the byte offset of memory. */
    private static void write(Buffer memory, int format, int offset, double v) {
        if (format % 5 == 0) {
            ((ByteBuffer) memory).put(offset, (byte) Math.max(0, Math.min(255, Math.round(v * 128) + 128)));
            return;
        }
        short s = (short) Math.max(-32768, Math.min(32767, Math.round(v * 32768)));
        if (memory instanceof ShortBuffer) {
            ((ShortBuffer) memory).put(offset / 2, s);
        } else {
            ((ByteBuffer) memory).putShort(offset, s);
        }
    }
}
