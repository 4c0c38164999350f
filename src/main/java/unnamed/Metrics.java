package unnamed;

/**
 * Plain holder of five int fields. It has no behaviour and checks no ranges.
 */
final class Metrics {
    public int kind;
    public int start;
    public int length;
    public int flags;
    public int order;
}
