package com.torvibex.GDI;

/**
 * One boolean in an object of its own, so that it can also serve as a lock.
 */
final class Flag
{
	boolean value;
}
