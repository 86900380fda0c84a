package com.jaltalor.soda.client.micro;

import java.io.IOException;

/**
 * An object kept as one record of a record store, in a layout of its own.
 */
public interface MicroStorageObject {
	public byte[] microSerialize() throws IOException;

	public void microDeserialize(byte[] record) throws IOException;
}
