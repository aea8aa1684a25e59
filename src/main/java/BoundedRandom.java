/*
 * Seeded Random whose nextBounded returns uniform ints below range.
 */
import java.util.Random;

final class BoundedRandom extends Random {
  public BoundedRandom(long seed) {
    super(seed);
  }

  // Uniform value in [0, range)
  public final int nextBounded(int range) {
    // Powers of two take high bits; otherwise overflow-detected rejection removes modulo bias.
    if ((range & -range) == range)
      return (int)((range * (long)next(31)) >> 31);
    int value, result;
    do {
      value = next(31);
      result = value % range;
    } while (value - result + (range-1) < 0);
    return result;
  }
}
