/**
 * Holds one name string and one value string, read by MenuForm's table rows.
 */
final class NamePair {
  public String name = "";
  public String value = "";

  public NamePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
