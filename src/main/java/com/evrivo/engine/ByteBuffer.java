package com.evrivo.engine;

/**
 * A block of bytes read from a DataSource: data holds at least length bytes, and only the first
 * length of them are the block.
 */
public final class ByteBuffer
{
    public byte[] data;
    public int length;
}
