/**
 * A mutable string box, initially empty, for passing text by reference.
 */
final class StringHolder {

	String text = "";
}
