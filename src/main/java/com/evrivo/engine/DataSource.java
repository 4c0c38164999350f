package com.evrivo.engine;

/**
 * Where a dictionary's blocks are read from. init names the place, load reads one block, named by
 * a four-character type and an id, into a buffer.
 */
public interface DataSource
{
    void init(String path, String prefix) throws FormatException;

    void load(ByteBuffer buffer, String type, int id) throws FormatException;
}
