/*
 * Holds a lazily loaded, static table of smiley icons cut from the /smiles.png sprite sheet as
 * described by /smiles.txt. Loading fills three shared tables: icons by index, codeIndex mapping
 * each code text to its icon index, and textByIndex mapping an index to its first code. Each
 * public getter calls loadSmileys when the table it reads is still null. findSmileyMatch scans
 * every known code to find the longest one occurring in a given string.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class SmileyCache {
    private static Vector icons;
    private static Hashtable codeIndex;
    private static Hashtable textByIndex;
    private static int iconSize;

    /*
     * The first line of /smiles.txt holds the icon size; every further line
     * describes the next icon of the sprite sheet as tab-separated codes,
     * the first of which is its canonical text.
     */
    private static void loadSmileys() {
        // All three tables are created before any resource is read. After a failed load they are
        // therefore non-null, so the getters never retry and keep whatever was read before the
        // failure.
        SmileyCache.icons = new Vector();
        SmileyCache.codeIndex = new Hashtable();
        SmileyCache.textByIndex = new Hashtable();
        try {
            Image image = Utils.loadImage("/smiles.png");
            int lineNumber = 0;
            int columns = 0;
            ResourceLineReader.open("/smiles.txt");
            String string;
            while ((string = ResourceLineReader.readLine()) != null) {
                if (lineNumber == 0) {
                    // If this first line is not a number, parseInt throws and the catch leaves all
                    // tables empty. Otherwise columns is the sheet width divided by the icon size;
                    // for example, width 160 with size 16 gives 10 columns.
                    SmileyCache.iconSize = Integer.parseInt(string);
                    new StringBuffer().append("Smiles::mIconSize=").append(SmileyCache.iconSize).toString();
                    columns = image.getWidth() / SmileyCache.iconSize;
                } else {
                    // The index is the icon count before adding, so the icons fill the sheet row
                    // by row. For example, index 13 with 10 columns is cut at x = 3 × size, y = 1
                    // × size.
                    int index = SmileyCache.icons.size();
                    SmileyCache.icons.addElement(Image.createImage(image, index % columns * SmileyCache.iconSize, index / columns * SmileyCache.iconSize, SmileyCache.iconSize, SmileyCache.iconSize, 0));
                    String separator = "\t";
                    int separatorLength = "\t".length();
                    boolean first = true;
                    int end;
                    // Every tab-separated piece maps to this index. A code that repeats on a later
                    // line is overwritten to point at the later icon.
                    for (int start = 0; start < string.length(); start = end + separatorLength) {
                        end = string.indexOf(separator, start);
                        if (end == -1) {
                            end = string.length();
                        }
                        String code = string.substring(start, end);
                        SmileyCache.codeIndex.put(code, new Integer(index));
                        // Only the first code of the line becomes the text returned by
                        // getSmileyText.
                        if (first) {
                            SmileyCache.textByIndex.put(new Integer(index), code);
                            first = false;
                        }
                    }
                }
                ++lineNumber;
            }
            ResourceLineReader.close();
        }
        catch (Throwable e) {
            Utils.logError(e, "Smiles::loadSmiles");
        }
    }

    public static String getSmileyText(int n2) {
        if (SmileyCache.textByIndex == null) {
            SmileyCache.loadSmileys();
        }
        // Unknown indexes, and every index after a failed load, give an empty string.
        if (SmileyCache.textByIndex.containsKey(new Integer(n2))) {
            return (String)SmileyCache.textByIndex.get(new Integer(n2));
        }
        return "";
    }

    public static Image getSmileyIcon(int n2) {
        if (SmileyCache.icons == null) {
            SmileyCache.loadSmileys();
        }
        // Out-of-range indexes give null rather than throwing.
        if (SmileyCache.icons != null && n2 >= 0 && n2 < SmileyCache.icons.size()) {
            return (Image)SmileyCache.icons.elementAt(n2);
        }
        return null;
    }

    public static int getIconSize() {
        if (SmileyCache.icons == null) {
            SmileyCache.loadSmileys();
        }
        // Stays 0 if the first line was never parsed.
        return iconSize;
    }

    public static int getCount() {
        if (SmileyCache.icons == null) {
            SmileyCache.loadSmileys();
        }
        if (SmileyCache.icons != null) {
            return SmileyCache.icons.size();
        }
        return 0;
    }

    /**
     * Finds the longest smiley code contained in the string.
     * Returns {position, icon index, code}, or null if none matches.
     */
    public static Object[] findSmileyMatch(String string) {
        int n2;
        if (SmileyCache.codeIndex == null) {
            SmileyCache.loadSmileys();
        }
        // The result array is allocated on the first matching code, so a non-null result always
        // has all three slots filled.
        Object[] objectArray = null;
        if (SmileyCache.codeIndex != null) {
            Enumeration enumeration = SmileyCache.codeIndex.keys();
            while (enumeration.hasMoreElements()) {
                String string2 = (String)enumeration.nextElement();
                // The position is the first occurrence of this code, not necessarily the earliest
                // smiley in the string.
                if ((n2 = string.indexOf(string2)) == -1) continue;
                if (objectArray == null) {
                    objectArray = new Object[3];
                }
                // Hashtable key order is unspecified and the existing match is kept on ties, so
                // which of several equal-length codes wins depends on enumeration order. For
                // example, if the codes ":-" and ":-)" both occur at position 2 of "a :-) b", the
                // longer ":-)" replaces the shorter one, giving {2, its index, ":-)"}.
                if (objectArray[2] != null && ((String)objectArray[2]).length() >= string2.length()) continue;
                objectArray[0] = new Integer(n2);
                objectArray[1] = (Integer)SmileyCache.codeIndex.get(string2);
                objectArray[2] = string2;
            }
        }
        return objectArray;
    }
}
