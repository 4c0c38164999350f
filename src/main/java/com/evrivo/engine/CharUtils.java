package com.evrivo.engine;

/**
 * Helpers for zero-ended char arrays: the text ends at the first '\0' or at the array's end.
 */
public final class CharUtils
{
    public static int length(char[] s)
    {
        int n = 0;
        while (n < s.length && s[n] != 0)
            ++n;
        return n;
    }

    /**
     * Exact comparison, char by char: 0 when both texts are the same, otherwise the difference of
     * the first chars that differ (a text that ends first is the smaller).
     */
    public static int compare(char[] a, char[] b)
    {
        for (int i = 0; ; ++i)
        {
            char ca = i < a.length ? a[i] : 0;
            char cb = i < b.length ? b[i] : 0;
            if (ca != cb)
                return ca - cb;
            if (ca == 0)
                return 0;
        }
    }
}
