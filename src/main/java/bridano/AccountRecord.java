/*
 * Mutable holder for one account's name, code, label, rank, index and enabled flag.
 */
package bridano;

// Plain data record

final class AccountRecord
{
    public AccountRecord() { }
    public String name = "";

    public int code;
    public String label = "";

    public int rank;
    int index;
    boolean enabled;
}
