/**
 * Mutable pair of two public strings, set together by the constructor.
 */
final class StringPair
{
    public String first = "";
    public String second = "";

    public StringPair(String string, String string2) {
        this.first = string;
        this.second = string2;
    }
}
