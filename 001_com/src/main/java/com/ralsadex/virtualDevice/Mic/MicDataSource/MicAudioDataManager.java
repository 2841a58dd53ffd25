/*
 * Carries microphone audio through a ScreenSharedPipe. The constructor creates the default pipe
 * under a work directory, and open must succeed before writes reach it. writeWAVHeader builds a
 * header in memory and pushes it through the same audio write as the sample data, so the header
 * leads the stream when it is sent first. close ends the audio side of the pipe.
 */
package com.ralsadex.virtualDevice.Mic.MicDataSource;

import android.media.AudioFormat;

import com.ralsadex.virtualDevice.MicRTSPServer.ScreenSharedPipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MicAudioDataManager {
	public static final String PIPE_NAME = "/dft_a_pipe";
	private ScreenSharedPipe mScreenSharedPipe = null;
	
	public MicAudioDataManager(String workDir){
		mScreenSharedPipe = new ScreenSharedPipe();
		mScreenSharedPipe.CreateDefaultPipe(workDir);
	}
	
	public void close(){
		mScreenSharedPipe.CloseAudio();
	}
	
	public boolean open(){
		// OpenAudio returns a descriptor, and any negative value counts as failure.
		int fd = mScreenSharedPipe.OpenAudio();
		return fd >= 0;
	}
	
	public int write(byte[] buffer, int len){
		return mScreenSharedPipe.WriteAudio(buffer,len);
	}
	
	/**
	 * Writes a PCM WAV header with an open-ended data length to the audio pipe.
	 */
	public void writeWAVHeader(int channel, int format, int sampleRate){
		// Any channel value other than the mono constant is treated as two channels. Likewise, any
		// encoding other than 16-bit PCM becomes 8 bits per sample.
		int myChannel;
		if (channel == AudioFormat.CHANNEL_CONFIGURATION_MONO)
			myChannel = 1;
		else
			myChannel = 2;
		
		int myFormat;
		if (format == AudioFormat.ENCODING_PCM_16BIT)
			myFormat = 16;
		else
			myFormat = 8;
		ByteArrayOutputStream mBaos = new ByteArrayOutputStream(512);
		WaveHeader hdr = new WaveHeader((short) 1, (short) myChannel, sampleRate,
				(short) myFormat, Integer.MAX_VALUE);
		// If serializing fails, the trace is printed and whatever bytes reached the buffer,
		// possibly none, are still written to the pipe.
		try {
			hdr.write(mBaos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] mHeaderBuf = mBaos.toByteArray();
		mScreenSharedPipe.WriteAudio(mHeaderBuf,mHeaderBuf.length);
	}
	
}
