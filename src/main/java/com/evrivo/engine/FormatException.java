package com.evrivo.engine;

/**
 * Dictionary data that cannot be read. The code says why: 514 a short read, 515 a source used
 * before init, 516 a missing block or file, 517 a record outside the data.
 */
public class FormatException extends EngineException
{
    public FormatException(int code)
    {
        super(String.valueOf(code));
    }
}
