package com.evrivo.engine;

public final class EntryIndexException extends EngineException
{
    /**
     * The index argument is ignored and no fields are set.
     */
    public EntryIndexException( int index )
    {
    }
}
