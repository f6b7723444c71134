package com.sylenor.audio2d;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static helpers for default audio settings, channel-config mapping, 44-byte WAVE headers, and
 * copying pcm or wav data into a wav file.
 */
public final class AudioUtils {

    public static final int DEFAULT_SAMPLE_RATE_IN_HZ = 44100;
    public static final int DEFAULT_IN_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static final int DEFAULT_OUT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Kept consistent with the mono channel config and the 16-bit PCM encoding above.
     */
    public static final int DEFAULT_CHANNEL_COUNT = 1;
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;
    /**
     * Extension name of pcm file
     */
    public static final String PCM_FILE_POSTFIX = "pcm";
    /**
     * Extension name of wave file
     */
    public static final String WAV_FILE_POSTFIX = "wav";

    private AudioUtils() {
    }

    /**
     * Generate some default play settings.
     * @return
     * The default play settings.
     */
    public static AudioPlaySetting getDefaultPlaySetting() {
        AudioPlaySetting audioPlaySetting = new AudioPlaySetting();
        audioPlaySetting.setAudioFormat(DEFAULT_AUDIO_FORMAT);
        audioPlaySetting.setChannelConfig(DEFAULT_OUT_CHANNEL_CONFIG);
        audioPlaySetting.setSampleRateInHz(DEFAULT_SAMPLE_RATE_IN_HZ);
        audioPlaySetting.setBufferSize(audioPlaySetting.getMinBufferSize());
        return audioPlaySetting;
    }

    /**
     * Generate some default record settings.
     * @return
     * The default record settings.
     */
    public static AudioRecordSetting getDefaultRecordSetting() {
        AudioRecordSetting audioRecordSetting = new AudioRecordSetting();
        audioRecordSetting.setAudioFormat(DEFAULT_AUDIO_FORMAT);
        audioRecordSetting.setChannelConfig(DEFAULT_IN_CHANNEL_CONFIG);
        audioRecordSetting.setSampleRateInHz(DEFAULT_SAMPLE_RATE_IN_HZ);
        audioRecordSetting.setBufferSize(audioRecordSetting.getMinBufferSize());
        return audioRecordSetting;
    }

    /**
     * Get channel count with a certain audio channel config.
     * @param channelConfig
     * The channel format.
     * @return
     * Channel count.
     */
    public static int getChannelsWithConfig(final int channelConfig) {
        // Only the listed mono and stereo constants are accepted; CHANNEL_IN_DEFAULT counts as
        // mono, and any other value throws.
        int channel = 0;
        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_DEFAULT:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_IN_MONO:
                channel = 1;
                break;
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
            case AudioFormat.CHANNEL_IN_STEREO:
                channel = 2;
                break;
            default:
                throw new IllegalArgumentException("Unsupported channel configuration.");
        }
        return channel;
    }

    /**
     * Get proper audio out channel config by audio in channel config.
     * @param recordChannelConfig
     * In channel config.
     * @return
     * Out channel config.
     */
    public static int getMatchedOutChannelConfig(final int recordChannelConfig) {
        // Maps a recording channel config to the playback config with the same channel count;
        // unlisted values throw.
        int out = 0;
        switch (recordChannelConfig) {
            case AudioFormat.CHANNEL_IN_DEFAULT:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_IN_MONO:
                out = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
            case AudioFormat.CHANNEL_IN_STEREO:
                out = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                throw new IllegalArgumentException("Unsupported channel configuration.");
        }
        return out;
    }

    /**
     * Create a record instance by audio record setting.
     * @param recordSetting
     * Audio record setting.
     * @return
     * An AudioRecord instance.
     */
    public static AudioRecord createAudioRecord(AudioRecordSetting recordSetting) {
        // Always records from the microphone, using the setting's rate, channels, format and
        // buffer size.
        return new AudioRecord(MediaRecorder.AudioSource.MIC, recordSetting.getSampleRateInHz(),
                recordSetting.getChannelConfig(), recordSetting.getAudioFormat(), recordSetting.getBufferSize());
    }

    /**
     * Writes the proper 44-byte WAVE header to and output stream.
     * @param out
     * The outputstream representing recording target.
     * @param rawAudioLen
     * The size of the raw audio data
     * @param sampleRateInHz  Sample rate used from input
     * @param channels Number of channels
     * @param bitsPerSample Bits per sample
     * @throws IOException
     */
    public static void writeWaveFileHeader(OutputStream out, long rawAudioLen, long sampleRateInHz, int channels, int bitsPerSample) throws IOException {
        if (out != null) {
            byte[] headerBytes = generateWaveHeader(rawAudioLen, sampleRateInHz, channels, bitsPerSample);
            // Writes exactly the 44 header bytes. A null stream writes nothing and does not throw.
            out.write(headerBytes, 0, 44);
        }
    }

    /**
     * Generate a proper 44-byte of wave header.
     * @param rawAudioLen
     * The size of the raw audio data
     * @param sampleRateInHz  Sample rate used from input
     * @param channels Number of channels
     * @param bitsPerSample Bits per sample
     * @return
     * Wave header.
     */
    public static byte[] generateWaveHeader(long rawAudioLen, long sampleRateInHz, int channels, int bitsPerSample) {
        long totalAudioLen = rawAudioLen;
        // The RIFF size counts everything after its own 8-byte tag and size field: data length +
        // 44 - 8, i.e. data + 36.
        long totalDataLen = totalAudioLen + 44 - 8;
        // Example: 16 bits * 44100 Hz * 1 channel / 8 = 88200 bytes per second.
        long byteRate = bitsPerSample * sampleRateInHz * channels / 8;
        // Bytes per sample frame; for example, 1 channel * 16 / 8 = 2.
        int alignBytes = channels * bitsPerSample / 8;

        byte[] header = new byte[44];
        header[0] = 'R';
        // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Multi-byte fields are little-endian, and only the low 32 bits of each length are stored.
        header[4] = (byte) (totalDataLen & 0xffL);
        header[5] = (byte) ((totalDataLen >> 8) & 0xffL);
        header[6] = (byte) ((totalDataLen >> 16) & 0xffL);
        header[7] = (byte) ((totalDataLen >> 24) & 0xffL);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // format = 1
        header[20] = 1; // PCM
        header[21] = 0;
        // Only the low byte of the channel count is stored; the high byte is always 0.
        header[22] = (byte) channels;
        header[23] = 0;
        // sample rate, then byte rate
        header[24] = (byte) (sampleRateInHz & 0xff);
        header[25] = (byte) ((sampleRateInHz >> 8) & 0xff);
        header[26] = (byte) ((sampleRateInHz >> 16) & 0xff);
        header[27] = (byte) ((sampleRateInHz >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) alignBytes;
        header[33] = 0;
        header[34] = (byte) bitsPerSample;
        header[35] = 0;
        // "data" sub-chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // 4 bytes: size of the audio raw data
        header[40] = (byte) (totalAudioLen & 0xffL);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xffL);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xffL);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xffL);
        return header;
    }

    /**
     * Generate a wave file based on a pcm file with an existed setting.
     * @param inSetting
     * Audio setting.
     * @param inAudioFile
     * The source pcm file.
     * @param outWavFile
     * The generated wave file.
     * @throws IOException
     */
    public static void copyAsWaveFile(AudioSetting inSetting, String inAudioFile, String outWavFile) throws IOException {
        // unknown: the file type is detected from the file name
        copyAsWaveFile(inSetting, inAudioFile, AudioFileType.FILE_TYPE_UNKNOWN, outWavFile, 0);
    }

    /**
     * Generate a wave file with both pcm audio source and its setting offered.
     * @param inSetting
     * Audio setting.
     * @param inAudioFile
     * The source pcm file.
     * @param inAudioFileType
     * Audio source type, such as pcm or wav.
     * @param outWavFile
     * The target wave file generated.
     * @throws IOException
     */
    public static void copyAsWaveFile(AudioSetting inSetting, String inAudioFile, int inAudioFileType, String outWavFile) throws IOException {
        copyAsWaveFile(inSetting, inAudioFile, inAudioFileType, outWavFile, 0);
    }

    /**
     * Duplicate a wave file with a different sample bits setting.
     * @param inSetting
     * Audio setting.
     * @param inAudioFile
     * The source pcm file.
     * @param inAudioFileType
     * Audio source type, such as pcm or wav.
     * @param outWavFile
     * The target wave file generated.
     * @param outBitsPerSample
     * The expected audio sample bits.
     * @throws IOException
     */
    public static void copyAsWaveFile(AudioSetting inSetting, String inAudioFile, int inAudioFileType, String outWavFile, int outBitsPerSample) throws IOException {
        File inFile = new File(inAudioFile);
        // A missing path is neither an existing file nor a regular file, so this throws only when
        // the path does not exist.
        if (!inFile.exists() && !inFile.isFile()) {
            throw new IOException("inAudioFile does not exsit");
        }
        // wav has a 44-byte header, pcm is raw
        if (inAudioFileType != AudioFileType.FILE_TYPE_WAV && inAudioFileType != AudioFileType.FILE_TYPE_PCM) {
            // A type other than wav or pcm is taken from the file name, and any result other than wav
            // is treated as raw pcm.
            inAudioFileType = AudioFileType.getFileTypeByName(inAudioFile);
            if (inAudioFileType != AudioFileType.FILE_TYPE_WAV) {
                inAudioFileType = AudioFileType.FILE_TYPE_PCM; // default
            }
        }
        File outFile = new File(outWavFile);
        // An existing file at the output path is removed first; the result of the delete is not
        // checked.
        if (outFile.exists() && outFile.isFile()) {
            outFile.delete();
        }

        long sampleRateHz = inSetting.getSampleRateInHz();
        int channels = inSetting.getChannelCount();
        int trueBitsPerSample = inSetting.getBitsPerSample();
        int bufferSize = inSetting.getBufferSize();
        // A non-positive buffer size falls back to the setting's minimum.
        if (bufferSize <= 0) {
            bufferSize = inSetting.getMinBufferSize();
        }

        // Converts only when the depths differ and the target is 8 or 16. When the target is 16,
        // any source depth takes the 8-to-16 path. A target of 0, which the shorter overloads
        // pass, goes to the plain copy, whose header keeps the source depth.
        if (trueBitsPerSample != outBitsPerSample && (outBitsPerSample == 8 || outBitsPerSample == 16)) {
            if (outBitsPerSample == 8) {
                copyWithBitDepth16To8(inFile, inAudioFileType, outFile, sampleRateHz, channels, bufferSize, outBitsPerSample);
            } else {
                copyWithBitDepth8To16(inFile, inAudioFileType, outFile, sampleRateHz, channels, bufferSize, outBitsPerSample);
            }
        } else {
            copyWithBitDepthNoChange(inFile, inAudioFileType, outFile, sampleRateHz, channels, bufferSize, trueBitsPerSample);
        }
    }

    private static void copyWithBitDepth8To16(File inAudioFile, int inFileType, File outWavFile, long sampleRateHz, int channels, int bufferSize, int bitsPerSample) throws IOException {
        FileOutputStream out = null;
        FileInputStream in = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            out = new FileOutputStream(outWavFile);
            dos = new DataOutputStream(out);

            in = new FileInputStream(inAudioFile);
            dis = new DataInputStream(new BufferedInputStream(in));

            // The output has two bytes per input byte, so the length is doubled; the skipped
            // 44-byte header would also have been doubled, so 88 is taken off. Example: a
            // 1044-byte wav gives 2088 - 88 = 2000 data bytes.
            long totalAudioLen = in.getChannel().size() * 2L;
            if (inFileType == AudioFileType.FILE_TYPE_WAV){
                // The skip goes straight to the file stream before anything is read through the
                // buffered wrapper, so the wrapper's first fill starts after the header. Reading
                // through it first would leave the header bytes in its buffer.
                in.skip(44);
                totalAudioLen -= 44 * 2L;
            }

            // The header goes directly to the file stream before the unbuffered data wrapper
            // writes anything, so it lands first.
            writeWaveFileHeader(out, totalAudioLen, sampleRateHz, channels, bitsPerSample);

            while (dis.available() >= 1) {
                // Adds 128 to the signed byte and moves the result into the high byte. A byte read
                // as -128 gives 0, and one read as 0 gives 32768, which the short cast wraps to
                // -32768.
                short ss = (short) ((dis.readByte() + 128) << 8);
                byte[] bs = NumberUtil.intToByteArray(ss, 2);
                dos.write(bs);
            }
        } finally {
            // Closing the wrappers also closes the underlying file streams.
            Utils.closeStream(dos);
            Utils.closeStream(dis);
        }
    }

    private static void copyWithBitDepth16To8(File inAudioFile, int inFileType, File outWavFile, long sampleRateHz, int channels, int bufferSize, int bitsPerSample) throws IOException {
        FileOutputStream out = null;
        FileInputStream in = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            out = new FileOutputStream(outWavFile);
            dos = new DataOutputStream(out);

            in = new FileInputStream(inAudioFile);
            dis = new DataInputStream(new BufferedInputStream(in));

            // The output has one byte per two input bytes, so the length is halved, and half the
            // header size (22) is taken off. Example: a 2044-byte wav gives 1022 - 22 = 1000.
            long totalAudioLen = in.getChannel().size() / 2L;
            if (inFileType == AudioFileType.FILE_TYPE_WAV){
                in.skip(44);
                totalAudioLen -= 44 / 2L;
            }

            writeWaveFileHeader(out, totalAudioLen, sampleRateHz, channels, bitsPerSample);
            byte[] bs = new byte[2];
            // Reads whole two-byte samples only, so a trailing odd byte is dropped.
            while (dis.available() >= 2) {
                dis.readFully(bs, 0, 2);
                short ss = (short) NumberUtil.byteArrayToInt(bs, 0, 2);
                // Keeps the high byte of the sample and shifts it up by 128.
                byte b = (byte) ((ss >> 8) + 128);
                dos.write(b);
            }
        } finally {
            Utils.closeStream(dos);
            Utils.closeStream(dis);
        }
    }

    private static void copyWithBitDepthNoChange(File inAudioFile, int inFileType, File outWavFile, long sampleRateHz, int channels, int bufferSize, int bitsPerSample) throws IOException {
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
            byte[] data = new byte[bufferSize];
            in = new FileInputStream(inAudioFile);
            out = new FileOutputStream(outWavFile);
            long totalAudioLen = in.getChannel().size();
            if (inFileType == AudioFileType.FILE_TYPE_WAV){
                in.skip(44);
                totalAudioLen -= 44;
            }
            writeWaveFileHeader(out, totalAudioLen, sampleRateHz, channels, bitsPerSample);

            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Prints the stack trace and then rethrows, so callers still see the failure; both
            // streams are closed in finally.
            throw e;
        } finally {
            Utils.closeStream(out);
            Utils.closeStream(in);
        }
    }
}
