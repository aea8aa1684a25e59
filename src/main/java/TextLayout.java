/*
 * Keeps a text as one char array divided into styled runs (font, colors, optional image) and
 * breaks it into lines that fit a pixel width. layout cuts the runs into segments, puts each on
 * the current line or starts a new one, and splits segments that are too wide character by
 * character. It then merges neighbouring runs of the same style within each line. The measuring
 * methods give per-line heights, ascents and widths for drawing; lines stays null until layout has
 * run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class TextLayout {
    /**
     * The whole text; every run refers into it by start and length.
     */
    public char[] chars;
    public TextRun[] runs;
    public TextRun[][] lines;
    /**
     * Zero or less means no limit; otherwise layout keeps only the first maxLines lines.
     */
    public int maxLines;

    public TextLayout(String text, Font font, int color) {
        // Uses the same color for both foreground and background.
        this(text, font, color, color, (Image)null);
    }

    public TextLayout(String text, Font font, int fgColor, int bgColor) {
        this(text, font, fgColor, bgColor, (Image)null);
    }

    private TextLayout(String text, Font font, int fgColor, int bgColor, Image image) {
        this.chars = text.toCharArray();
        this.runs = new TextRun[1];
        // A single run covers the whole text.
        this.runs[0] = new TextRun(0, text.length(), font, fgColor, bgColor, image);
    }

    /**
     * The first pass adds up the chunk lengths to size the array. The second copies each chunk at
     * a running offset and records its run, e.g. "ab","cde" gives chars "abcde" and runs
     * (0,2),(2,3).
     */
    public TextLayout(Vector chunks) {
        int total = 0;

        for(int index = chunks.size() - 1; index >= 0; --index) {
            total += ((TextChunk)chunks.elementAt(index)).text.length();
        }

        this.chars = new char[total];
        this.runs = new TextRun[chunks.size()];
        int offset = 0;

        for(int index = 0; index < chunks.size(); ++index) {
            TextChunk chunk = (TextChunk)chunks.elementAt(index);
            this.runs[index] = new TextRun(offset, chunk.text.length(), chunk.font, chunk.fgColor, chunk.bgColor, chunk.image);
            chunk.text.getChars(0, chunk.text.length(), this.chars, offset);
            offset += chunk.text.length();
        }

    }

    public final String toString() {
        return new String(this.chars, 0, this.chars.length);
    }

    /**
     * maxWidth is in pixels; with wrapAtSpaces false, lines break only at newlines, at images and
     * where a segment overflows.
     */
    public final void layout(int maxWidth, boolean wrapAtSpaces) {
        Vector lineVectors = new Vector();
        Vector currentLine = new Vector();
        int runsInLine = 0;

        for(int runIndex = 0; runIndex < this.runs.length; ++runIndex) {
            TextRun run = this.runs[runIndex];
            Font font = run.font;
            int fgColor = run.fgColor;
            int bgColor = run.bgColor;
            int segmentStart = run.start;

            for(int charIndex = 0; charIndex < run.length; ++charIndex) {
                char ch;
                // A segment ends at a newline, at a space when wrapping at spaces, at an image
                // run, or at the run's last character.
                if ((ch = this.chars[run.start + charIndex]) == '\n' || ch == ' ' && wrapAtSpaces || run.isImage() || charIndex == run.length - 1) {
                    int segmentLength;
                    int measuredWidth;
                    if (!run.isImage()) {
                        // The segment runs from segmentStart through charIndex and excludes a
                        // newline. For example, with run start 10, segmentStart 10 and a space at
                        // charIndex 4, the length is 5.
                        segmentLength = charIndex + (ch == '\n' ? 0 : 1) - (segmentStart - run.start);
                        measuredWidth = font.charsWidth(this.chars, segmentStart, segmentLength);
                    } else {
                        // An image run is one segment measured by the image width.
                        segmentLength = run.length;
                        measuredWidth = run.image.getWidth();
                    }

                    int segmentWidth = measuredWidth;
                    int lineWidth;
                    // Width the line would have if this segment were added.
                    if ((lineWidth = this.measureVector(currentLine) + measuredWidth) > maxWidth) {
                        // The whole segment moves to a fresh line if it is an image, or if it fits
                        // in maxWidth and the line already holds more than one run. Otherwise it
                        // is split below.
                        if (measuredWidth < maxWidth && runsInLine > 1 || run.isImage()) {
                            if (currentLine.size() != 0) {
                                lineVectors.addElement(currentLine);
                                currentLine = new Vector();
                                runsInLine = 0;
                            }

                            currentLine.addElement(new TextRun(segmentStart, segmentLength, font, fgColor, bgColor, run.image));
                            ++runsInLine;
                        } else {
                            // Break the segment character by character where it no longer fits.
                            int remaining = maxWidth - (lineWidth - segmentWidth);
                            // remaining starts as the room left on the current line and resets to
                            // maxWidth after each break.
                            int splitOffset = 0;

                            for(int splitIndex = 0; splitIndex < segmentLength; ++splitIndex) {
                                // Measures from segmentStart through splitIndex; when that
                                // overflows, the characters before splitIndex close the line.
                                if (font.charsWidth(this.chars, segmentStart, splitIndex - splitOffset + 1) > remaining) {
                                    currentLine.addElement(new TextRun(segmentStart, splitIndex - splitOffset, font, fgColor, bgColor, (Image)null));
                                    lineVectors.addElement(currentLine);
                                    currentLine = new Vector();
                                    runsInLine = 0;
                                    segmentStart += splitIndex - splitOffset;
                                    splitOffset = splitIndex;
                                    remaining = maxWidth;
                                }
                            }

                            // The rest of the segment starts the new current line.
                            if (splitOffset < segmentLength) {
                                currentLine.addElement(new TextRun(segmentStart, segmentLength - splitOffset, font, fgColor, bgColor, (Image)null));
                                ++runsInLine;
                            }
                        }
                    } else {
                        currentLine.addElement(new TextRun(segmentStart, segmentLength, font, fgColor, bgColor, run.image));
                        ++runsInLine;
                    }

                    // A newline closes the line after its segment is placed, even when the segment
                    // fit.
                    if (ch == '\n') {
                        lineVectors.addElement(currentLine);
                        currentLine = new Vector();
                        runsInLine = 0;
                    }

                    // The next segment starts just after this character, which skips the newline
                    // itself.
                    segmentStart = run.start + charIndex + 1;
                    if (run.isImage()) {
                        // An image run is used up in one segment.
                        break;
                    }
                }
            }
        }

        // Keeps the last, unfinished line.
        if (currentLine.size() != 0) {
            lineVectors.addElement(currentLine);
        }

        int lineCount = lineVectors.size();
        if (this.maxLines > 0) {
            lineCount = Math.min(lineCount, this.maxLines);
        }

        // lines is rebuilt from scratch on every call.
        this.lines = new TextRun[lineCount][];

        for(int lineIndex = this.lines.length - 1; lineIndex >= 0; --lineIndex) {
            // Each line is merged so it holds one run per stretch of identical style.
            Vector merged = mergeRuns((Vector)lineVectors.elementAt(lineIndex));
            this.lines[lineIndex] = new TextRun[merged.size()];

            for(int runPos = this.lines[lineIndex].length - 1; runPos >= 0; --runPos) {
                this.lines[lineIndex][runPos] = (TextRun)merged.elementAt(runPos);
            }
        }

    }

    /**
     * Images count half their height as ascent and text runs count their font's baseline; the
     * largest wins, and an empty line gives 0.
     */
    public static int maxAscent(TextRun[] line) {
        int ascent = 0;

        for(int index = line.length - 1; index >= 0; --index) {
            TextRun run = line[index];
            ascent = Math.max(ascent, run.isImage() ? run.image.getHeight() / 2 : run.font.getBaselinePosition());
        }

        return ascent;
    }

    /**
     * The tallest image or font height in the line; an empty line gives 0.
     */
    public static int maxHeight(TextRun[] line) {
        int height = 0;

        for(int index = line.length - 1; index >= 0; --index) {
            TextRun run = line[index];
            height = Math.max(height, run.isImage() ? run.image.getHeight() : run.font.getHeight());
        }

        return height;
    }

    /**
     * Sum of all line heights; layout must have run first.
     */
    public final int getTotalHeight() {
        int total = 0;

        for(int index = this.lines.length - 1; index >= 0; --index) {
            total += maxHeight(this.lines[index]);
        }

        return total;
    }

    public final int measureRun(TextRun run) {
        return run.isImage() ? run.image.getWidth() : run.font.charsWidth(this.chars, run.start, run.length);
    }

    public final int measureRuns(TextRun[] line) {
        int width = 0;

        for(int index = line.length - 1; index >= 0; --index) {
            TextRun run = line[index];
            width += run.isImage() ? run.image.getWidth() : run.font.charsWidth(this.chars, run.start, run.length);
        }

        return width;
    }

    private int measureVector(Vector line) {
        int width = 0;

        for(int index = line.size() - 1; index >= 0; --index) {
            TextRun run = (TextRun)line.elementAt(index);
            width += run.isImage() ? run.image.getWidth() : run.font.charsWidth(this.chars, run.start, run.length);
        }

        return width;
    }

    /**
     * Joins consecutive text runs with equal font and colors by extending the pending run's
     * length, which changes the run objects that layout created. This works because runs within a
     * line are adjacent in chars. An image run closes the pending run and is added unchanged.
     */
    private static Vector mergeRuns(Vector line) {
        Vector result = new Vector();
        int size = line.size();
        TextRun pending = null;

        for(int index = 0; index < size; ++index) {
            TextRun run = (TextRun)line.elementAt(index);
            if (pending != null && run.font.equals(pending.font) && run.fgColor == pending.fgColor && run.bgColor == pending.bgColor && !run.isImage()) {
                pending.length += run.length;
            } else {
                if (pending != null) {
                    result.addElement(pending);
                }

                pending = null;
                if (run.isImage()) {
                    result.addElement(run);
                } else {
                    pending = run;
                }
            }
        }

        if (pending != null) {
            result.addElement(pending);
        }

        return result;
    }
}
