/**
 * Plain settings record with defaults: port 5060, enabled and secure true, retries 0, strings
 * empty.
 */
final class FieldEntry {

    int  retries     = 0;
    String host        = "";
    String user        = "";
    int  port        = 5060;
    String authName    = "";
    boolean enabled     = true;
    String proxy       = "";
    boolean secure      = true;
    String realm       = "";
    String displayName = "";
}
