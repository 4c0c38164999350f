package com.evrivo.engine;

/**
 * Language codes as stored in the dictionary header: four characters, one byte each, first
 * character in the top byte, so "engl" gives 0x656E676C.
 */
public final class LangCode
{
    public static int code(char a, char b, char c, char d)
    {
        return ((a & 0xff) << 24) | ((b & 0xff) << 16) | ((c & 0xff) << 8) | (d & 0xff);
    }
}
