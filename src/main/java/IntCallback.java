/**
 * Callback contract through which implementers receive one int value.
 */
interface IntCallback {
	public void onValue(int value);
}
