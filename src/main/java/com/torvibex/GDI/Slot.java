package com.torvibex.GDI;

/**
 * One item with its mark flag and position; the fields are public and set directly.
 */
final class Slot
{
  public MenuItem item;
  public boolean marked;
  
  /** Index of the slot, -1 when unset. */
  public int index = -1;
}
