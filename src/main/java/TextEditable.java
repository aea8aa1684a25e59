/**
 * Text access: read or replace the string, read the caret, insert at a position.
 */
interface TextEditable {
    void setString(String text);

    String getString();

    int getCaretPosition();

    void insert(String text, int position);
}
