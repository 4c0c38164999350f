/*
 * An exception type whose constructor ignores its int argument entirely.
 */
package com.evrivo.engine;

public final class Cell extends EngineException
{
    public Cell( int type )
    {
    }
}
