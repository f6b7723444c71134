package com.lorrolio.util;

/**
 * 오디오 데이터를 MP3 파일로 변환하기 위해(Encoding) Lame MP3
 * 인코더를 사용하는 클래스입니다.
*/
public class FileConverter {
    static{
        // libmp3lame 네이티브 라이브러리를 로드한다.
        System.loadLibrary("mp3lame");
    }

    /**
     * LAME 라이브러리 객체를 구성한다.
     */
    public native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);
    /**
     * Needs the encoder built by initEncoder, which destroyEncoder later releases.
     */
    public native int encodeFile(String sourcePath, String targetPath);
    public native void destroyEncoder();


}
