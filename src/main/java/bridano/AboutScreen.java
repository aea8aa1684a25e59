/*
 * Builds a scrollable, read-only about form with two text items and a single back command. The
 * first item holds fixed credits text and the second holds platform info plus total and free
 * memory read at construction time. Title and memory labels come from Lang, so they follow the
 * loaded language. Focus starts on the credits item.
 */
package bridano;

final class AboutScreen extends FormScreen {

    private TextItem creditsField;
    private TextItem statsField;

    /**
     * middle becomes the parent screen, and backId is the id the back command sends; AccountScreen
     * passes 0xf2, which its onCommand handles by calling goBack.
     */
    public AboutScreen(MidletFront midletFront,
                             Navigable middle,
                             int backId) {

        super(midletFront);

        setParent(middle);

        setScrollable(true);
        setAlignment(1);
        setTitle(Lang.get(9));

        addCommand(backId, 1, 2);

        // The credits are a fixed string built line by line, and each "\n" ends one displayed
        // line.
        String text = "";
        text += "Bridano version 4.17.74\n";
        text += "Java edition\n";
        text += "\u00a9 2007-2008, Example Developers.\n";
        text += "All Rights Reserved\n";
        text += " \n";
        text += "Thanks to:\n";
        text += "Sam Carter - german and ukrainian translation\n";
        text += "Lee Morgan - testing\n";
        text += "Kim Baker & Pat Reed - spanish translation\n";
        text += "Max Turner - polish translation\n";
        text += "Dana Cole  & QRT - arabic translation\n";
        text += "Chris Young - testing\n";
        text += "Robin Hill - testing\n";
        text += "Jordan Price - french translation\n";
        text += "Taylor Grant  - arabic translation\n";

        creditsField =
                new TextItem(this, text, 1, false);
        append(creditsField);

        // The leading " \n" puts a blank line after the credits. Memory values are bytes divided
        // by 1024 in long arithmetic, so any fraction is dropped: 1,500,000 bytes shows as 1464
        // KB.
        String stats = "";

        stats += " \n";
        stats += Device.getPlatformInfo();
        stats += "\n";
        stats += Lang.get(0x172);
        stats += " " + Device.getTotalMemory() / 1024L;
        stats += " KB";
        stats += "\n";
        stats += Lang.get(0x171);
        stats += " " + Device.getFreeMemory() / 1024L;
        stats += " KB";
        stats += "\n";

        statsField =
                new TextItem(this, stats, 1, false);
        append(statsField);

        // Index 0 is the credits item, so the form opens at its top.
        focus(0);
    }
}
