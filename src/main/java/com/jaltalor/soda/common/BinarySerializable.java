/*
 * Contract for objects read from and written to binary streams, with serialize told which format
 * version to write; CURRENT_VERSION is 2.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface BinarySerializable {
    public static final int CURRENT_VERSION = 2;

    void deserialize(DataInput dIn) throws IOException;

    void serialize(DataOutput dOut, int version) throws IOException;
}
