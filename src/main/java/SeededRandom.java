/*
 * Seeded Random that adds a bounded int draw, using the same power-of-two scaling and rejection
 * loop as Random.nextInt(int).
 */
import java.util.Random;

final class SeededRandom extends Random {
	public SeededRandom(long seed) {super(seed);}
	public final int nextBounded(int maxExclusive) {
		int value;
		if ((maxExclusive & -maxExclusive) == maxExclusive) value = (int) ((maxExclusive * (long) next(31)) >> 31);
		else {
			int next;
			do {next = next(31); value = next % maxExclusive;} while (next - value + (maxExclusive - 1) < 0);
		}
		return value;
	}
}
