package com.evrivo.engine;

/**
 * Base of the dictionary engine's exceptions.
 */
public class EngineException extends Exception
{
    public EngineException()
    {
    }

    public EngineException(String message)
    {
        super(message);
    }
}
