/*
 * Mixes the soundtrack of a media file with a second audio file into one WAV file. mixAV runs
 * convertAudio on each input, which writes 16-bit mono PCM at 8000 Hz to temporary files under
 * TEMP_FILE_DIR. It then wraps both in WAV headers, mixes them with AudioMixer into raw PCM and
 * turns that into the WAV output, deleting the temporaries whether or not the steps succeed.
 * mixAVAsync does the same on a new thread and reports to an OnDoneCallback. convertAudio decodes
 * frames with FFmpegFrameGrabber, resamples them with a swresample context into fixed-size native
 * buffers, hands each full buffer to a file stream, a callback or both, and finally drains the
 * resampler.
 */
package com.sylenor.audio2d;

import android.media.AudioFormat;
import android.os.Environment;
import android.util.Log;

import com.seldara.OnDoneCallback;
import com.seldara.Util;
import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.DoublePointer;
import com.googlecode.javacpp.FloatPointer;
import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.PointerPointer;
import com.googlecode.javacpp.ShortPointer;
import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.cpp.avutil;
import com.googlecode.javacv.cpp.swresample;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Holds only static methods and final constants; all conversion state lives in locals of each
 * call, so concurrent calls share only the temporary directory.
 */
public final class FileMixer {
	
	private static final String LOG_TAG = "AVConvertor";

	public static final String TEMP_SOUND_EXTENSION = "wav";
	public static final String TEMP_VIDEO_SOUND_PREFIX = "tvs";
	public static final String TEMP_AUDIO_CONVERTED_SOUND_PREFIX = "tas";
	public static final String TEMP_MIXED_SOUND_PREFIX = "tms";//mixed sound
	
	/**
	 * Every temporary file from getAvailableTempFile is placed in this directory, and mixAV
	 * creates it before any file is written.
	 */
	public static final String TEMP_FILE_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/mixed/temp/";
	
	//sample rate of the temporary pcm and wave files
	private static final int EXTRACT_AUDIO_SAMPLE_RATE = 8000;
	
	//size of the output buffer of the audio conversion
	private static final int DEFAULT_OUT_BUFFER_SIZE = 16384;
	
	/**
	 * Receives each block of converted bytes as convertAudio produces it; the array may be reused
	 * between calls, so a receiver that keeps the data must copy the given range.
	 */
	public interface OnOutDataProcessCallback
	   {
	    
	    void onProcess(byte[] bytes,int offset,int count);
	   }
	
	public interface OnPreparedCallback
	   {
	    void onPrepared();
	   }

	
	/**
	 * Runs mixAV on a new thread and returns at once. An exception thrown by onDone is logged and
	 * does not lead to onError; a mixing failure goes to onError, or is only logged when no
	 * callback is given.
	 */
	public static void mixAVAsync(final File videoFile,final double videoSoundVolume,
			final File audioFile,final double audioSoundVolume,
			final File outVideoFile,final OnDoneCallback onDoneCallback)
	  {
		new Thread(){
			
			@Override
			public void run() {
			try
			   {
			    mixAV(videoFile, videoSoundVolume, audioFile, audioSoundVolume, outVideoFile);
			    
			    	try
				   {
				    if (onDoneCallback!=null)
				       {
					onDoneCallback.onDone(new File[]{videoFile,audioFile},new File[]{outVideoFile});
				       }
				   }
				  catch(Exception e)
				   {
				    Log.e(LOG_TAG, "error ocurred on onDoneCallback.onDone");
				    e.printStackTrace();
				   }
			   }
			  catch(Exception e)
			   {
			    if (onDoneCallback!=null)
			       {
				onDoneCallback.onError(new File[]{videoFile,audioFile},new File[]{outVideoFile},e);
			       }
			   
			    else
			       {
				Log.e(LOG_TAG, "error ocurred on mixing av async");
				e.printStackTrace();
			       }
			   }
			}
		}.start();
	  }
	
	/**convert the sound of both input files to raw pcm 16bit mono,
	 *then,format them to wave format by Util.rawToWaveNoOrder()
	 *then,use audio2d.AudioMixer to mix them
	 *at the end,convert the mixed raw result to wave format.
	 * @throws Exception 
	 */
	public  static void mixAV(final File videoFile,final double videoSoundVolume,
			final File audioFile,final double audioSoundVolume,
			final File outVideoFile) throws Exception
	  {
		// Five names are drawn before any file exists; the raw and wave versions of each input are
		// separate files, the raw one passed as source and the wave one as target of
		// rawToWaveNoOrder.
		final File tmpVideoConvertedSoundFile=getAvailableTempFile(AUDIO_TYPE_VIDEO);
		final File tmpVideoConvertedSoundWaveFile=getAvailableTempFile(AUDIO_TYPE_VIDEO);
		
		final File tmpAudioConvertedSoundFile=getAvailableTempFile(AUDIO_TYPE_AUDIO);
		final File tmpAudioConvertedSoundWaveFile=getAvailableTempFile(AUDIO_TYPE_AUDIO);
		
		final File tmpMixedSoundFile=getAvailableTempFile(AUDIO_TYPE_MIXED);//raw file
		
		//create dir
		tmpVideoConvertedSoundFile.getParentFile().mkdirs();
		
		// The temp directory was made from one temp file because all of them share TEMP_FILE_DIR;
		// the output's own directory is made here.
		outVideoFile.getParentFile().mkdirs();
		
		try
		   {
		    //get raw file from video
		    AudioRecordSetting videoTempAudioRecordSetting=new AudioRecordSetting();
		    // Both extractions and the mixer use the same 16-bit mono 8000 Hz setting, so the
		    // mixer gets inputs of matching layout and rate, and the final header is written with
		    // that same rate.
		    videoTempAudioRecordSetting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);//match Util.rawToWaveNoOrder
		    videoTempAudioRecordSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
		    videoTempAudioRecordSetting.setSampleRateInHz(EXTRACT_AUDIO_SAMPLE_RATE);
		    videoTempAudioRecordSetting.setBufferSize(videoTempAudioRecordSetting.getMinBufferSize());
		    convertAudio(videoFile, tmpVideoConvertedSoundFile, videoTempAudioRecordSetting);
		    
		    //addWaveInformation
		    Util.rawToWaveNoOrder(tmpVideoConvertedSoundFile, tmpVideoConvertedSoundWaveFile, EXTRACT_AUDIO_SAMPLE_RATE);
		    
		    /*get raw file from audio*/
		    AudioRecordSetting audioTempAudioRecordSetting=new AudioRecordSetting();
		    audioTempAudioRecordSetting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);//match Util.rawToWaveNoOrder
		    audioTempAudioRecordSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
		    audioTempAudioRecordSetting.setSampleRateInHz(EXTRACT_AUDIO_SAMPLE_RATE);
		    audioTempAudioRecordSetting.setBufferSize(audioTempAudioRecordSetting.getMinBufferSize());
		    convertAudio(audioFile, tmpAudioConvertedSoundFile,audioTempAudioRecordSetting);
		    
		    Util.rawToWaveNoOrder(tmpAudioConvertedSoundFile, tmpAudioConvertedSoundWaveFile, EXTRACT_AUDIO_SAMPLE_RATE);//match audioTempAudioRecordSetting sample rate
		   
		    //start mix
		    AudioRecordSetting audioMixerAudioRecordSetting=new AudioRecordSetting();
		    audioMixerAudioRecordSetting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);//match Util.rawToWaveNoOrder
		    audioMixerAudioRecordSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
		    audioMixerAudioRecordSetting.setSampleRateInHz(EXTRACT_AUDIO_SAMPLE_RATE);
		    audioMixerAudioRecordSetting.setBufferSize(audioMixerAudioRecordSetting.getMinBufferSize());
		    // The two wave temporaries and their volumes go in and the raw mix goes to
		    // tmpMixedSoundFile; mixing is started before the raw mix is converted into the output
		    // wave file.
		    final AudioMixer mixer=new AudioMixer(tmpVideoConvertedSoundWaveFile, videoSoundVolume,
			    tmpAudioConvertedSoundWaveFile,audioSoundVolume, 
			     tmpMixedSoundFile,audioMixerAudioRecordSetting,1);
		    mixer.startMixingBlock();
		    
		    
		    //convert from raw to wave format
		    Util.rawToWave(tmpMixedSoundFile, outVideoFile, EXTRACT_AUDIO_SAMPLE_RATE);
		   }
		  catch(Exception e)
		   {
		    // The failure is printed and rethrown, so mixAVAsync can still report it; the finally
		    // block then removes the temporaries.
		    e.printStackTrace();
		    throw e;
		   }
		  finally
		   {
		    // Deletion runs on success and failure alike; a temporary that was never created just
		    // makes delete return false.
		    try
		       {
			tmpVideoConvertedSoundFile.delete();
			tmpAudioConvertedSoundFile.delete();
			
			tmpVideoConvertedSoundWaveFile.delete();
			tmpAudioConvertedSoundWaveFile.delete();
			
			tmpMixedSoundFile.delete();
		       }
		      catch(Exception e)
		       {
			e.printStackTrace();
		       }
		   }
	  }
	
	//----------------------------------------------audio part-----------------------------------------------------
	private static final int AUDIO_TYPE_VIDEO=0;
	private static final int AUDIO_TYPE_AUDIO=1;
	private static final int AUDIO_TYPE_MIXED=2;
	
	
	/**get a temp file name,that has not existed.
	 * @param type {@link #AUDIO_TYPE_VIDEO}, {@link #AUDIO_TYPE_AUDIO} or {@link #AUDIO_TYPE_MIXED}
	 */
	private static File getAvailableTempFile(int type)
	  {
	    File tmpFile;
	    String prefix;
	    
	    // Any type other than the first two, the mixed one included, gets the mixed prefix.
	    switch(type)
	       {
		case AUDIO_TYPE_VIDEO:
		  prefix="temp_fetal_";
		  break;
		  
		case AUDIO_TYPE_AUDIO:
		  prefix="temp_local_";
		  break;
		  
		default:
		  prefix="temp_mixed_";
	       }
	    
	    // Draws random names until one does not exist yet. The file itself is not created here.
	    // The mixed file is raw PCM, so AudioMixer writes it without a wave header.
	    do
	     {
		// Mixed files get AudioUtils.PCM_FILE_POSTFIX, all others TEMP_SOUND_EXTENSION.
		tmpFile=new File(TEMP_FILE_DIR+Utils.generateRandomFileName(prefix, type==AUDIO_TYPE_MIXED?AudioUtils.PCM_FILE_POSTFIX:TEMP_SOUND_EXTENSION));
	     }
	    while (tmpFile.exists());
	    
	    return tmpFile;
	  }
	
	//----------------------------------------------audio part-----------------------------------------------------
	
	/**be used to convert the sound of a media file to raw audio<br>
	 * <br>This method will invoke {@link #convertAudio(File, String, File, AudioSetting, OnOutDataProcessCallback)}
	 * 
	 * @param avFile
	 * @param outAudioFile
	 * @param outAudioSetting
	 * @throws Exception
	 */
	public static void convertAudio(File avFile, File outAudioFile, AudioSetting outAudioSetting) throws Exception
	  {
	    // No input format is forced and no callback is set, so the converted bytes go only to
	    // outAudioFile.
	    convertAudio(avFile, null, outAudioFile, outAudioSetting, null);
	  }
	
	/**be used to convert AV to raw audio<br>
	 * <br>it reads the samples grabbed by {@link FFmpegFrameGrabber} and resamples them with swresample
	 * <br>
	 * @param avFile --necessary
	 * @param avFileFormat ----optional
	 * @param outAudioFile --optional
	 * @param outAudioSetting --optional
	 * @param onOutDataProccessCallback --optional
	 * @throws Exception
	 */
    private static void convertAudio(File avFile, String avFileFormat, File outAudioFile, AudioSetting outAudioSetting,
    		OnOutDataProcessCallback onOutDataProccessCallback) throws Exception
      {
    	// A missing input fails here, before the grabber or any native memory exists.
    	if (avFile==null||!avFile.exists())
    	   {
    	    throw new IllegalArgumentException("avFile is null or not exists");
    	   }

        if (outAudioSetting==null)
           {
            // A null setting falls back to the default record setting from AudioUtils.
            outAudioSetting=AudioUtils.getDefaultRecordSetting();
           }
        
        //specified output channels and their layout type
        int out_channels=outAudioSetting.getChannelCount();
        // The output layout is the default one for the channel count; any encoding other than
        // 8-bit PCM becomes signed 16-bit.
        long out_ch_layout=avutil.av_get_default_channel_layout(out_channels);
        
        //specified output sample format
        int out_sample_fmt=outAudioSetting.getAudioFormat()==AudioFormat.ENCODING_PCM_8BIT?AV_SAMPLE_FMT_U8:AV_SAMPLE_FMT_S16;
        
        //specified output sample rate
        int out_sample_rate=outAudioSetting.getSampleRateInHz();
        
        //specified output byte-depth
        int outputDepth;
        int outBufferSize;
        int out_nb_samples;
        
    	// Bytes per sample, e.g. 16 bits give 2; it turns sample counts into byte offsets below.
    	outputDepth=outAudioSetting.getBitsPerSample()/8;
    	
    	//specified output buffer
    	outBufferSize=DEFAULT_OUT_BUFFER_SIZE;
    	
        // Samples per channel that fit 16384 bytes at two bytes each: mono gives (16384/1)>>1 =
        // 8192, stereo 4096.
        out_nb_samples=(outBufferSize/out_channels)>>1;
    	
    	//pointer array of audio frame buffer
	    BytePointer[] samples_out=null;
	    int data_size;
	    
    	//specified output buffer array
    	byte[] out_buffer=null;
    	
    	//specified swr context
    	swresample.SwrContext swr=null;
	    
    	FileOutputStream out = null;
    	FFmpegFrameGrabber grabber=new FFmpegFrameGrabber(avFile);
        try
	   {
    	   if (avFileFormat!=null)
    	      {
    		grabber.setFormat(avFileFormat);
    	      }
	    grabber.start();
        
	    if(outAudioFile!=null)
	       {
		outAudioFile.getParentFile().mkdirs();
	        out = new FileOutputStream(outAudioFile);
	       }
	    
	    Frame f = null;
	    int ret;
	    
	    // Planar output needs one buffer per channel, packed output one buffer for all; U8 and S16
	    // are packed, so planes is 1 here.
	    int planes = avutil.av_sample_fmt_is_planar(out_sample_fmt) != 0 ? out_channels : 1;
	    // Bytes per plane: for S16 mono, 8192 samples x 2 bytes = 16384, divided by 1 plane.
	    data_size = avutil.av_samples_get_buffer_size((IntPointer)null, out_channels, out_nb_samples, out_sample_fmt, 1) / planes;
	    // Room for up to eight channel pointers on each side of swr_convert.
	    PointerPointer samples_in_ptr = new PointerPointer(8);
	    PointerPointer samples_out_ptr = new PointerPointer(8);
	    Pointer[] samples_in = new Pointer[8];
	    /*add new variables for resampling-------*/
	    // The file's own channels; a planar frame holds one of them in each buffer, a packed one
	    // holds them all, interleaved.
	    int in_channels=avutil.av_sample_fmt_is_planar(grabber.getSampleFormat())!=0?1:grabber.getAudioChannels();
	    // The input layout is the default one for the grabber's channel count; with the grabber's
	    // own format and rate, swr converts layout, format and rate in one step.
	    long in_ch_layout = avutil.av_get_default_channel_layout(grabber.getAudioChannels());
	    int in_sample_fmt=grabber.getSampleFormat();
	    int in_sample_rate=grabber.getSampleRate();
	    
	    // The resampler must be allocated and initialised before the first swr_convert; it is
	    // freed in the finally block.
	    swr = swresample.swr_alloc_set_opts(null, out_ch_layout, out_sample_fmt, out_sample_rate,
	             in_ch_layout,  in_sample_fmt,  in_sample_rate, 0, null);
	    if (swr == null) {
	        throw new Exception("swr_alloc_set_opts() error: Cannot allocate the conversion context.");
	    }

	    if ((ret = swresample.swr_init(swr)) < 0) {
	        throw new Exception("swr_init() error " + ret + ": Cannot initialize the conversion context.");
	    }
	    /*--------------------------------------*/
	    
	    samples_out = new BytePointer[planes];
	    
	    for (int i = 0; i < samples_out.length; i++) {
	        // Native output buffers get capacity data_size, so a limit reached means a full
	        // buffer; each goes back to av_free in the finally block.
	        samples_out[i] = new BytePointer(avutil.av_malloc(data_size)).capacity(data_size);
	    }
	    
	    /*then
	     *convert the grabbed samples into the output buffer.
	     */
	    while((f = grabber.grabFrame())!=null)
		  {
		   // Frames without samples, such as video frames, are skipped.
		   if(f.samples!=null)
		       {
		    		// inputSize counts the remaining elements of the first sample buffer and is
		    		// applied to every plane.
		    		int inputSize = f.samples[0].limit()-f.samples[0].position();
				/* Wrap the data according to the given sample buffer format */ 
				int in_byte_depth=wrapSamplesInByInputFormat(in_sample_fmt, f.samples, samples_in, inputSize);
				
				// Position and limit are scaled by in_byte_depth, putting them in bytes for the
				// byte arithmetic of inlen and of the input advance below.
				for (int inch=0; inch<f.samples.length; inch++) {
		                samples_in[inch].position(samples_in[inch].position()*in_byte_depth).limit(
		                        (samples_in[inch].position()+inputSize)*in_byte_depth);
		            }
				
				//convert the samples from the input audio format to outAudioSetting audio format
				while(true)
				     {
					// Input frames still unread: remaining bytes over channels x depth, e.g. 4096
					// bytes of packed stereo S16 give 4096/(2*2) = 1024.
					int inlen=(samples_in[0].limit() - samples_in[0].position()) / (in_channels * in_byte_depth);
					// Output frames still free in the buffer, counted the same way.
					int outlen= (samples_out[0].limit() - samples_out[0].position())/(out_channels * outputDepth);
					
					// Input is capped at twice what would fill the free output at the rate ratio:
					// with outlen 8192, input at 44100 Hz and output at 8000 Hz, 8192*44100*2/8000
					// = 90316 frames.
					inlen=Math.min(inlen, outlen*in_sample_rate*2/out_sample_rate);
					for (int i=0;i<f.samples.length;i++)
					    {
						samples_in_ptr.put(i, samples_in[i]);
					    }
					    
					for (int i=0;i<samples_out.length;i++)
					    {
						samples_out_ptr.put(i, samples_out[i]);
					    }
					    
					// ret is the number of output samples per channel written; a negative value is
					// an error code.
					if ((ret = swresample.swr_convert(swr, samples_out_ptr, outlen, samples_in_ptr, inlen)) < 0)
					   {
					    throw new Exception("swr_convert() error " + ret + ": Cannot convert audio samples.");
					   }
					    
					// Zero output means this frame's input has been taken and nothing more is
					// ready, so the next frame is grabbed.
					if (ret==0)
					   {
					    break;
					   }
					    
					for (int inch=0; inch<f.samples.length; inch++)
					    {
					        // Input moves past all inlen frames handed over, as swr keeps
					        // internally what it could not yet output.
					        samples_in[inch].position(samples_in[inch].position() + inlen*in_channels*in_byte_depth);
					    }
					     
					for (int i=0;i<samples_out.length;i++)
					    {
			                // Output moves past the ret samples just written.
			                samples_out[i].position(samples_out[i].position()+ret*out_channels*outputDepth);
					    }
			            
					// Once the first plane is full every plane is written from its start;
					// position(0) also rewinds the native buffer, so the next conversion refills
					// it from the beginning.
					if (samples_out[0].position() >= samples_out[0].limit())
					   {
					    //write the full output buffer to the output stream
					    for(int i=0;i<samples_out.length;i++)
					       {
			                 ByteBuffer buf = samples_out[i].position(0).asByteBuffer();
			                 // The byte array is reused as long as the block size stays the same.
			                 if(out_buffer == null || out_buffer.length != buf.limit()) {
			                     out_buffer = new byte[buf.limit()];
			                 }
			                 buf.get(out_buffer);
			                 if(out!=null)
			                   {
			                    out.write(out_buffer);
			                   }
			                 
			                 if (onOutDataProccessCallback!=null)
			                    {
			                	onOutDataProccessCallback.onProcess(out_buffer, 0, out_buffer.length);
			                    }
					       }
					   }
				     }
		       }
		  }
	    
	    // At the end of the input swr gives up the samples it still holds, and the last, partly
	    // filled buffer is written too.
	    int outlen;
	    // Draining: a null input of length zero makes swr give up its buffered samples, and the
	    // loop repeats while swr fills all the space asked for, as more may remain.
	    do
	       {
		for (int i=0;i<samples_out.length;i++)
		    {
			samples_out_ptr.put(i, samples_out[i]);
		    }
		outlen=(samples_out[0].limit() - samples_out[0].position())/(out_channels * outputDepth);
		if ((ret = swresample.swr_convert(swr, samples_out_ptr, outlen, null, 0)) < 0)
		   {
		    throw new Exception("swr_convert() error " + ret + ": Cannot flush audio samples.");
		   }
		for (int i=0;i<samples_out.length;i++)
		    {
			// Each tail holds the bytes filled before the drain plus the ret samples just
			// produced, e.g. 1000 bytes already filled and ret 500 in mono S16 give 1000+500*1*2 =
			// 2000.
			byte[] tail = new byte[samples_out[i].position()+ret*out_channels*outputDepth];
			samples_out[i].position(0).asByteBuffer().get(tail);
			if(out!=null)
			  {
			   out.write(tail);
			  }
			if (onOutDataProccessCallback!=null)
			   {
			    onOutDataProccessCallback.onProcess(tail, 0, tail.length);
			   }
		    }
	       }
	    while (ret==outlen);
	   }
          catch(Exception e)
           {
	    throw e;
           }
          finally
           {
	    // Cleanup runs after success and failure: the stream and grabber are closed, each native
	    // buffer is rewound to position 0 so av_free gets the start of its allocation, and the
	    // resampler is freed last.
	    Utils.closeStream(out);
	    closeFrameGrabber(grabber);
	    
	    if (samples_out!=null)
		     {
		      for (int i = 0; i < samples_out.length; i++)
			       {
			        // A failing av_free on one buffer is ignored so the remaining buffers are
			        // still freed.
			        try
				       {
					avutil.av_free(samples_out[i].position(0));
				       }
				      catch(Exception e)
				       {
				       }
			       }
		     }
		     
	    if (swr!=null)
		       {
			swresample.swr_free(swr);
		       }
           }
      }
    
    /**
     * Stops and then releases the grabber; a failure is only printed, so the caller's cleanup
     * continues.
     */
    private static void closeFrameGrabber(FrameGrabber grabber)
      {
        if (grabber!=null)
           {
            try
               {
        	grabber.stop();
        	grabber.release();
               }
              catch(Exception e)
               {
        	e.printStackTrace();
               }
           }
      }
    
    /**
     * Fills samples_in with pointers over the frame's buffers and returns the byte size of one
     * sample. An existing pointer of the matching type, large enough and over an array-backed
     * buffer, gets inputSize elements copied in from position 0; otherwise a new pointer wraps the
     * buffer. Planar and packed forms of a format share one depth, and any other format throws.
     */
    private static int wrapSamplesInByInputFormat(int inputFormat, Buffer[] samples, Pointer[] samples_in,int inputSize) throws Exception
      {
	int in_byte_depth;
        switch(inputFormat) {
	    case AV_SAMPLE_FMT_U8:
	    case AV_SAMPLE_FMT_U8P:
		in_byte_depth = 1;
		for (int i=0; i<samples.length; i++)
		    {
			ByteBuffer buf = (ByteBuffer)samples[i];
			if(samples_in[i] instanceof BytePointer && samples_in[i].capacity() >= inputSize && buf.hasArray())
			   {
			    ((BytePointer)samples_in[i]).position(0).put(buf.array(),buf.position(),inputSize);
		           }
			  else
			   {
		            samples_in[i] = new BytePointer(buf);
			   }
		    }
		break;
	    case AV_SAMPLE_FMT_S16:
	    case AV_SAMPLE_FMT_S16P:
		in_byte_depth = 2;
		for (int i=0; i<samples.length; i++)
		    {
			ShortBuffer buf = (ShortBuffer)samples[i];
			if(samples_in[i] instanceof ShortPointer && samples_in[i].capacity() >= inputSize && buf.hasArray())
			   {
			    ((ShortPointer)samples_in[i]).position(0).put(buf.array(),samples[i].position(),inputSize);
		           }
			  else
			   {
		            samples_in[i] = new ShortPointer(buf);
			   }
		    }
		break;
	    case AV_SAMPLE_FMT_S32:
	    case AV_SAMPLE_FMT_S32P:
		in_byte_depth = 4;
		for (int i=0; i<samples.length; i++)
		    {
			IntBuffer buf = (IntBuffer)samples[i];
			if(samples_in[i] instanceof IntPointer && samples_in[i].capacity() >= inputSize && buf.hasArray())
			   {
			    ((IntPointer)samples_in[i]).position(0).put(buf.array(),samples[i].position(),inputSize);
		           }
			  else
			   {
		            samples_in[i] = new IntPointer(buf);
			   }
		    }
		break;
	    case AV_SAMPLE_FMT_FLT:
	    case AV_SAMPLE_FMT_FLTP:
		in_byte_depth = 4;
		for (int i=0; i<samples.length; i++)
		    {
			FloatBuffer buf = (FloatBuffer)samples[i];
			if(samples_in[i] instanceof FloatPointer && samples_in[i].capacity() >= inputSize && buf.hasArray())
			   {
			    ((FloatPointer)samples_in[i]).position(0).put(buf.array(),buf.position(),inputSize);
		           }
			  else
			   {
		            samples_in[i] = new FloatPointer(buf);
			   }
		    }
		break;
	    case AV_SAMPLE_FMT_DBL:
	    case AV_SAMPLE_FMT_DBLP:
		in_byte_depth = 8;
		for (int i=0; i<samples.length; i++)
		    {
			DoubleBuffer buf = (DoubleBuffer)samples[i];
			if(samples_in[i] instanceof DoublePointer && samples_in[i].capacity() >= inputSize && buf.hasArray())
			   {
			    ((DoublePointer)samples_in[i]).position(0).put(buf.array(),buf.position(),inputSize);
		           }
			  else
			   {
		            samples_in[i] = new DoublePointer(buf);
			   }
		    }
		break;
	    default:
		throw new Exception("Audio samples Buffer has unsupported type: " + samples);
	}
        return in_byte_depth;
      }
	
  //------------------------------------------------------------sample formats of libavutil
	static final int
	  AV_SAMPLE_FMT_U8 = 0,
	  AV_SAMPLE_FMT_S16 = 1,
	  AV_SAMPLE_FMT_S32 = 2,
	  AV_SAMPLE_FMT_FLT = 3,
	  AV_SAMPLE_FMT_DBL = 4,
	  AV_SAMPLE_FMT_U8P=5,
	  AV_SAMPLE_FMT_S16P=6,
	  AV_SAMPLE_FMT_S32P=7,
	  AV_SAMPLE_FMT_FLTP=8,
	  AV_SAMPLE_FMT_DBLP=9;

}
