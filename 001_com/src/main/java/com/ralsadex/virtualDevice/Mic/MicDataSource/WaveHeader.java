/*
 * write emits the fields in RIFF order, building every multi-byte value from writeShort; the data
 * length must be known beforehand, since it fills both size fields.
 */
package com.ralsadex.virtualDevice.Mic.MicDataSource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The 44-byte RIFF/WAVE header of a PCM stream: format (1 = PCM), channel count, sample rate, bits
 * per sample and the length of the data that follows, all little-endian.
 */
public class WaveHeader {
	private short mFormat;
	private short mNumChannels;
	private int mSampleRate;
	private short mBitsPerSample;
	private int mNumBytes;

	public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes) {
		mFormat = format;
		mNumChannels = numChannels;
		mSampleRate = sampleRate;
		mBitsPerSample = bitsPerSample;
		mNumBytes = numBytes;
	}

	public void write(OutputStream out) throws IOException {
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		// RIFF chunk size: the file less these first 8 bytes, i.e. 36 header bytes plus the data.
		writeInt(out, 36 + mNumBytes);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		writeInt(out, 16);
		writeShort(out, mFormat);
		writeShort(out, mNumChannels);
		writeInt(out, mSampleRate);
		// Byte rate: 1 channel at 16000 Hz and 16 bits gives 32000; block align below is then 2.
		writeInt(out, mNumChannels * mSampleRate * mBitsPerSample / 8);
		writeShort(out, (short) (mNumChannels * mBitsPerSample / 8));
		writeShort(out, mBitsPerSample);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(out, mNumBytes);
	}

	private static void writeInt(OutputStream out, int val) throws IOException {
		writeShort(out, (short) val);
		writeShort(out, (short) (val >> 16));
	}

	private static void writeShort(OutputStream out, short val) throws IOException {
		// write keeps only the low 8 bits, so the low byte goes first, then the high.
		out.write(val);
		out.write(val >> 8);
	}
}
