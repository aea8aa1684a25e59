package bridano;

/**
 * Bytes passed through the compressed streams: receivedBytes as read from the wire before
 * inflating, sentBytes as written to the wire after deflating.
 */
public final class TrafficCounter {
    public static int receivedBytes;

    public static int sentBytes;
}
