package com.evrivo.engine;

public final class Slot extends EngineException
{
    /**
     * The index argument is ignored and no fields are set.
     */
    public Slot( int index )
    {
    }
}
