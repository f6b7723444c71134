package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for javacv 0.7's bindings of FFmpeg's libavutil (com.googlecode.javacv.cpp, no longer served): the
 * sample-format and memory helpers, over Java memory.
 */
public class avutil {

    /** FFmpeg's sample formats: packed, then the same five planar (one buffer per channel). */
    public static final int AV_SAMPLE_FMT_U8 = 0, AV_SAMPLE_FMT_S16 = 1, AV_SAMPLE_FMT_S32 = 2,
            AV_SAMPLE_FMT_FLT = 3, AV_SAMPLE_FMT_DBL = 4, AV_SAMPLE_FMT_U8P = 5, AV_SAMPLE_FMT_S16P = 6,
            AV_SAMPLE_FMT_S32P = 7, AV_SAMPLE_FMT_FLTP = 8, AV_SAMPLE_FMT_DBLP = 9;

    /** AVERROR(EINVAL) */
    static final int EINVAL = -22;

    private static final int[] BYTES = {1, 2, 4, 4, 8};

    /** Bytes of one sample of the format, or 0 for an unknown format. */
    static int bytesPerSample(int sampleFormat) {
        return sampleFormat < 0 || sampleFormat > 9 ? 0 : BYTES[sampleFormat % 5];
    }

    /** Mono is the front-centre speaker, stereo front left and right; more channels take the first bits. */
    public static long av_get_default_channel_layout(int channels) {
        switch (channels) {
            case 1:
                return 0x4;
            case 2:
                return 0x3;
            default:
                return channels <= 0 ? 0 : (1L << channels) - 1;
        }
    }

    public static int av_sample_fmt_is_planar(int sampleFormat) {
        return sampleFormat >= AV_SAMPLE_FMT_U8P && sampleFormat <= AV_SAMPLE_FMT_DBLP ? 1 : 0;
    }

    /**
     * Bytes needed for nbSamples samples of each channel; the size of one plane (or of the one packed buffer)
     * goes to linesize when it is given.
     */
    public static int av_samples_get_buffer_size(IntPointer linesize, int channels, int nbSamples, int sampleFormat,
                                                 int align) {
        int bytes = bytesPerSample(sampleFormat);
        if (bytes == 0 || channels <= 0 || nbSamples <= 0) {
            return EINVAL;
        }
        boolean planar = av_sample_fmt_is_planar(sampleFormat) != 0;
        int line = nbSamples * bytes * (planar ? 1 : channels);
        if (align > 1) {
            line = (line + align - 1) / align * align;
        }
        if (linesize != null) {
            linesize.put(new int[] {line}, 0, 1);
        }
        return planar ? line * channels : line;
    }

    /** size bytes of zeroed memory. */
    public static Pointer av_malloc(long size) {
        return new BytePointer(ByteBuffer.allocate((int) size).order(ByteOrder.nativeOrder()));
    }

    /** Java memory is freed by the garbage collector once nothing points at it. */
    public static void av_free(Pointer ptr) {
    }
}
