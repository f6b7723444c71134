/*
 * Reads only audio files, unlike javacv, whose grabber also returns video through FFmpeg. start()
 * opens the file and takes the WAV path when the format is "wav" or the first 12 bytes read
 * RIFF...WAVE; otherwise it decodes the first MP3 frame at once to learn the channels and rate,
 * and the first grabFrame() hands that frame out. Each later call refills the one shared Frame's
 * per-channel buffers, sets each limit to the samples per channel, and gives null at the end.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.avutil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stand-in for javacv 0.7's FFmpegFrameGrabber (com.googlecode.javacv, no longer served; it ran FFmpeg natively), for
 * audio files: MP3 is decoded with JLayer, WAV (PCM of 8, 16, 24 or 32 bits, or float) is read as it is. The frames
 * hold planar samples, one buffer per channel, as FFmpeg's MP3 decoder gives them.
 */
public class FFmpegFrameGrabber extends FrameGrabber {

    /** Samples per channel of a frame: an MP3 frame holds at most this many, a WAV file is read in such steps. */
    private static final int FRAME_SAMPLES = 1152;

    private final File file;

    private InputStream in;

    private Bitstream bitstream;

    private Decoder decoder;

    /** WAV only: bits per sample, and the data bytes still to read. */
    private int bits;

    private long dataLeft;

    private int channels;

    private final Frame frame = new Frame();

    /** The first MP3 frame, decoded by start() to learn the sample rate, is still to be handed out. */
    private boolean pending;

    public FFmpegFrameGrabber(File file) {
        this.file = file;
    }

    @Override
    public void start() throws Exception {
        in = new BufferedInputStream(new FileInputStream(file));
        // Only "wav" is matched here and any other format name is decoded as MP3, whereas javacv
        // hands the name to FFmpeg to choose its demuxer.
        if (format != null ? format.equalsIgnoreCase("wav") : isWave()) {
            startWave();
        } else {
            bitstream = new Bitstream(in);
            decoder = new Decoder();
            if (!decodeMp3Frame()) {
                throw new Exception("no MP3 audio in " + file);
            }
            pending = true;
        }
        audioChannels = channels;
    }

    @Override
    public Frame grabFrame() throws Exception {
        if (pending) {
            pending = false;
            return frame;
        }
        if (bitstream != null) {
            return decodeMp3Frame() ? frame : null;
        }
        return readWaveFrame() ? frame : null;
    }

    @Override
    public void stop() throws Exception {
        if (bitstream != null) {
            bitstream.close();
            bitstream = null;
        }
        if (in != null) {
            in.close();
            in = null;
        }
    }

    @Override
    public void release() throws Exception {
        stop();
    }

    private boolean isWave() throws IOException {
        byte[] head = new byte[12];
        in.mark(head.length);
        int n = in.read(head);
        in.reset();
        return n == head.length && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                && new String(head, 8, 4, "US-ASCII").equals("WAVE");
    }

    private boolean decodeMp3Frame() throws Exception {
        Header header = bitstream.readFrame();
        if (header == null) {
            return false;
        }
        SampleBuffer decoded = (SampleBuffer) decoder.decodeFrame(header, bitstream);
        bitstream.closeFrame();
        if (frame.samples == null) {
            channels = decoded.getChannelCount();
            sampleRate = decoded.getSampleFrequency();
            sampleFormat = avutil.AV_SAMPLE_FMT_S16P;
            allocatePlanes();
        }
        short[] interleaved = decoded.getBuffer();
        int n = decoded.getBufferLength() / channels;
        for (int c = 0; c < channels; c++) {
            ShortBuffer plane = (ShortBuffer) frame.samples[c];
            plane.clear();
            for (int i = 0; i < n; i++) {
                plane.put(i, interleaved[i * channels + c]);
            }
            plane.limit(n);
        }
        return true;
    }

    private void startWave() throws Exception {
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(12);
        int wavFormat = 0;
        while (true) {
            byte[] id = new byte[4];
            data.readFully(id);
            long size = readLittle(data, 4) & 0xffffffffL;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                wavFormat = (int) readLittle(data, 2);
                channels = (int) readLittle(data, 2);
                sampleRate = (int) readLittle(data, 4);
                data.skipBytes(6);
                bits = (int) readLittle(data, 2);
                long rest = size - 16;
                if (wavFormat == 0xFFFE && rest >= 10) {
                    // WAVE_FORMAT_EXTENSIBLE: the real format opens the sub-format GUID
                    data.skipBytes(8);
                    wavFormat = (int) readLittle(data, 2);
                    rest -= 10;
                }
                skip(data, rest + (size & 1));
            } else if (chunk.equals("data")) {
                dataLeft = size == 0 || size == 0xffffffffL ? Long.MAX_VALUE : size;
                break;
            } else {
                skip(data, size + (size & 1));
            }
        }
        if (wavFormat == 1 && bits == 8) {
            sampleFormat = avutil.AV_SAMPLE_FMT_U8P;
        } else if (wavFormat == 1 && bits == 16) {
            sampleFormat = avutil.AV_SAMPLE_FMT_S16P;
        } else if (wavFormat == 1 && (bits == 24 || bits == 32)) {
            sampleFormat = avutil.AV_SAMPLE_FMT_S32P;
        } else if (wavFormat == 3 && bits == 32) {
            sampleFormat = avutil.AV_SAMPLE_FMT_FLTP;
        } else if (wavFormat == 3 && bits == 64) {
            sampleFormat = avutil.AV_SAMPLE_FMT_DBLP;
        } else {
            throw new Exception("unsupported WAV format " + wavFormat + "/" + bits + " bits in " + file);
        }
        if (channels <= 0 || sampleRate <= 0) {
            throw new Exception("bad WAV header in " + file);
        }
        allocatePlanes();
    }

    private boolean readWaveFrame() throws IOException {
        int frameBytes = channels * bits / 8;
        byte[] raw = new byte[(int) Math.min(FRAME_SAMPLES, dataLeft / frameBytes) * frameBytes];
        int got = 0;
        for (int r; got < raw.length && (r = in.read(raw, got, raw.length - got)) > 0; ) {
            got += r;
        }
        int n = got / frameBytes;
        dataLeft = n < raw.length / frameBytes ? 0 : dataLeft - got;
        if (n == 0) {
            return false;
        }
        ByteBuffer bytes = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        for (int c = 0; c < channels; c++) {
            Buffer plane = frame.samples[c];
            plane.clear();
            for (int i = 0; i < n; i++) {
                int at = (i * channels + c) * bits / 8;
                switch (sampleFormat) {
                    case avutil.AV_SAMPLE_FMT_U8P:
                        ((ByteBuffer) plane).put(i, bytes.get(at));
                        break;
                    case avutil.AV_SAMPLE_FMT_S16P:
                        ((ShortBuffer) plane).put(i, bytes.getShort(at));
                        break;
                    case avutil.AV_SAMPLE_FMT_S32P:
                        ((IntBuffer) plane).put(i, bits == 24
                                ? (bytes.get(at) & 0xff) << 8 | (bytes.get(at + 1) & 0xff) << 16 | bytes.get(at + 2) << 24
                                : bytes.getInt(at));
                        break;
                    case avutil.AV_SAMPLE_FMT_FLTP:
                        ((FloatBuffer) plane).put(i, bytes.getFloat(at));
                        break;
                    default:
                        ((DoubleBuffer) plane).put(i, bytes.getDouble(at));
                }
            }
            plane.limit(n);
        }
        return true;
    }

    /** One direct buffer per channel, of the sample format's type, as FFmpeg's frames are native memory. */
    private void allocatePlanes() {
        frame.samples = new Buffer[channels];
        for (int c = 0; c < channels; c++) {
            ByteBuffer b = ByteBuffer.allocateDirect(FRAME_SAMPLES * 8).order(ByteOrder.nativeOrder());
            switch (sampleFormat) {
                case avutil.AV_SAMPLE_FMT_U8P:
                    frame.samples[c] = b;
                    break;
                case avutil.AV_SAMPLE_FMT_S16P:
                    frame.samples[c] = b.asShortBuffer();
                    break;
                case avutil.AV_SAMPLE_FMT_S32P:
                    frame.samples[c] = b.asIntBuffer();
                    break;
                case avutil.AV_SAMPLE_FMT_FLTP:
                    frame.samples[c] = b.asFloatBuffer();
                    break;
                default:
                    frame.samples[c] = b.asDoubleBuffer();
            }
        }
    }

    private static long readLittle(DataInputStream data, int bytes) throws IOException {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v |= (long) data.readUnsignedByte() << (8 * i);
        }
        return v;
    }

    private static void skip(DataInputStream data, long n) throws IOException {
        while (n > 0) {
            long s = data.skip(n);
            if (s <= 0) {
                throw new EOFException();
            }
            n -= s;
        }
    }
}
