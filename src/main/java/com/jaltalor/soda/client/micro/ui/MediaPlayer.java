package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientFileConnection;

import java.io.IOException;

/**
 * Plays an audio or video file of the data source.
 */
public interface MediaPlayer {
	public boolean supportsMedia(String mimeType);

	/**
	 * @param mimeType the file's type, or null to go by its name
	 */
	public void setMedia(ClientFileConnection file, String mimeType) throws IOException;

	public void play() throws IOException;

	public void restart() throws IOException;

	public void pause() throws IOException;

	public void close() throws IOException;
}
