/*
 * Read and write access to the mic's sample rate, encoding and channel, plus its status, which
 * MicOrderParser reads for mic_info reports.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataParser;

public interface IMicInfo {
	public int getMicChannel();
	public int getMicFormat();
	public int getMicSampleRate();
	public void setMicSampleRate(int rate);
	public void setMicFormat(int format);
	public void setMicChannel(int channel);
	public String getMicState();
}
