/**
 * A separator row of the chat list; ChatList tests for it with instanceof.
 */
final class DividerItem extends TextItem
{
    public DividerItem(FormHost owner, String text)
    {
        super(owner, text, 1, false);
    }
}
