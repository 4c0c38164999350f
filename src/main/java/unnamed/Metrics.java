/*
 * Holds an item range and vertical measures, with no behavior.
 */
package unnamed;

final class Metrics {
    public int firstItem;
    public int lastItem;
    public int top;
    public int descent;
    public int ascent;
}
