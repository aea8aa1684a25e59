import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text made of styled runs that can be wrapped into lines.
 */

final class StyledText2 {


  /** The text characters */
  public char[] chars;

  /** This text's runs */
  public Glyph[] runs;

  /** The lines of text */
  public Glyph[][] lines;

  /** The max number of lines */
  public int maxLines;



  /**
   * Creates a new text chunk.
   *
   * @param text the text
   * @param font the text's font
   * @param fgColor the text's color
   */
  public StyledText2(String text, Font font, int fgColor) {
    // The background is set to the foreground colour.
    this(text, font, fgColor, fgColor, null);
  }



  /**
   * Creates a new text chunk.
   *
   * @param text the text
   * @param font the text's font
   * @param fgColor the text's color
   * @param bgColor the text's background color
   */
  public StyledText2(String text, Font font, int fgColor, int bgColor) {
    this(text, font, fgColor, bgColor, null);
  }



  /**
   * Creates a new text chunk.
   *
   * @param text the text
   * @param font the text's font
   * @param fgColor the text's color
   * @param bgColor the text's background color
   */
  private StyledText2(String text, Font font, int fgColor, int bgColor, Image icon) {
    // Extract the text to an array
    chars = text.toCharArray();

    // Only one run covering the entire set of characters
    runs = new Glyph[1];
    // The run's start is 0 and its length is the whole text.
    runs[0] = new Glyph(0, text.length(), font, fgColor, bgColor, icon);
  }



  /**
   * Creates a new text chunk by joining the styled parts in a vector.
   *
   * @param input the parts to concatenate
   */
  public StyledText2(Vector input) {
    // The first pass sums the lengths so the array can be sized once before copying.
    int len = 0;
    for (int i = input.size()-1; i >= 0; i--) {
      len += ((StyledText)input.elementAt(i)).text.length();
    }
    chars = new char[len];

    // One run per part
    runs = new Glyph[input.size()];

    int offset = 0;
    for (int i = 0; i < input.size(); i++) {
      StyledText part = (StyledText)input.elementAt(i);
      // Runs sit back to back in chars. For example, parts "ab" and "cde" give runs (0,2) and
      // (2,3).
      runs[i] = new Glyph(offset, part.text.length(), part.font, part.color, part.background, part.icon);
      part.text.getChars(0, part.text.length(), chars, offset);
      offset += part.text.length();
    }
  }



  /**
   * Returns the full display string
   *
   * @return the text
   */
  public final String toString() {
    return new String(chars, 0, chars.length);
  }





  /**
   * Wraps the text.
   *
   * @param maxWidth the maximum line width
   * @param useCache whether lines may also break at spaces
   */
  public final void wrap(int maxWidth, boolean useCache) {

    // List of lines
    Vector outLines = new Vector();
    // Current line parts
    Vector lineRuns = new Vector();

    // Number of parts in the current line
    int col = 0;

    // Go through the runs
    for (int r = 0; r < runs.length; r++) {

      // Get the run
      Glyph run = runs[r];

      // Get the font and color
      Font font = run.font;
      // In Glyph, width holds the start index into chars and height the character count. offsetX
      // and offsetY are carried unchanged into each new glyph's colour arguments.
      int bgColor = run.offsetX;
      int borderColor = run.offsetY;

      // Go through the characters
      int runPos = run.width;
      int breakPos = runPos;
      for (int i = 0; i < run.height; i++) {

        // A break happens at a newline, at a space only when useCache is true, at an image run, or
        // at the run's last character.
        char c = chars[run.width+i];

        // Check for breaks such as spaces
        if (c == '\n' ||  (c == ' ' && useCache) || run.hasImage() || i == run.height-1) {

          // It is a word break, a new line or the end of the last word

          // Measure the text
          int width;
          // For text, a word includes its trailing space but not a newline. For example, breakPos
          // 0 with a space at i = 4 gives numChars 5.
          int numChars;

          // Is this text?
          if (!run.hasImage()) {
            // Get the number of characters
            numChars = i + ((c == '\n') ? 0 : 1) - (breakPos - run.width);
            // Get the width of the run
            width = font.charsWidth(chars, breakPos, numChars );
          }

          // Or an image?
          else {
            // Get the number of characters
            numChars = run.height;
            // Get the width of the run
            width = run.image.getWidth();
          }

          // Does the line get too long?
          if (getVectorWidth(lineRuns) + width > maxWidth) {

            // Split the word across lines?
            if ((width >= maxWidth || col <= 1) && !run.hasImage()) {

              // The word is split one character at a time. Only a word at least as wide as a line,
              // or one on a line holding at most one part, is split. Images are never split.
              int charW = maxWidth - getVectorWidth(lineRuns);
              int tStartOffset = 0;
              for (int i2 = 0; i2 < numChars; i2++) {

                // Width is measured from breakPos, which moves forward after each split.
                int w3 = font.charsWidth(chars, breakPos, (i2-tStartOffset)+1);

                if (w3 > charW) {
                  // Add the rest of the line
                  lineRuns.addElement(new Glyph(breakPos, i2-tStartOffset, font, bgColor, borderColor, null));
                  // Add the line to the line list
                  outLines.addElement(lineRuns);
                  lineRuns = new Vector();
                  col = 0;

                  // Move the cursor
                  breakPos += i2-tStartOffset;
                  tStartOffset = i2;

                  // Trip the line width
                  charW = maxWidth;
                }
              }

              // Add the rest of the word
              if (tStartOffset < numChars) {
                lineRuns.addElement(new Glyph(breakPos, numChars-tStartOffset, font, bgColor, borderColor, null));
                col++;
              }
            }

            // No
            else {

              // Does the line have content?
              if (lineRuns.size() != 0) {
                // Add the line to the line list
                outLines.addElement(lineRuns);
                // The current line is flushed only if it has content, so an overflowing word never
                // leaves an empty line behind.
                lineRuns = new Vector();
                col = 0;
              }

              // Add the word to the line
              lineRuns.addElement(new Glyph(breakPos, numChars, font, bgColor, borderColor, run.image));
              col++;
            }
          }

          // No
          else {

            // Add the word to the line
            lineRuns.addElement(new Glyph(breakPos, numChars, font, bgColor, borderColor, run.image));
            col++;
          }

          // Do we have a return?
          if (c == '\n') {
            // Store the line
            outLines.addElement(lineRuns);

            // A newline always ends the line, even an empty one, so blank lines are kept.
            lineRuns = new Vector();
            col = 0;
          }

          // Update the position to begin processing the last word at
          runPos = run.width + i + 1;
          // The next word starts just after the break character.
          breakPos = runPos;

          // Don't scan beyond the end of the run if it is an image
          if (run.hasImage()) {
            // An image run is placed once, as a single unit covering all its characters.
            break;
					}
        }
      }
    }

    // Anything left?
    if (lineRuns.size() != 0) {
      // Add the line to the line list
      outLines.addElement(lineRuns);
    }


    // Now we know how many lines and can build a conventional data structure
    int es = outLines.size();
    // A maxLines of 0 or less means no limit. Any lines beyond the limit are dropped.
    if(maxLines > 0) es = Math.min(es, maxLines);

    lines = new Glyph[es][];

    // Go through the lines
    for (int i = lines.length-1; i >= 0; i-- ) {

      // Merge runs with the same properties
      Vector line = mergeRuns((Vector)outLines.elementAt(i));

      // Convert the line to an array of runs
      lines[i] = new Glyph[line.size()];
      for (int i2 = lines[i].length-1; i2 >= 0; i2--) {
        lines[i][i2] = (Glyph)line.elementAt(i2);
      }
    }
  }



  /**
   * Gets the maximum baseline position for the collection of runs in the line.
   *
   * @return the maximum baseline
   */
  public static int maxBaseline(Glyph[] line) {
    int max = 0;
    // Go through the runs
    for (int r = line.length-1; r >= 0; r--) {
      Glyph run = line[r];
      // An image's baseline is taken as half its height.
      max = Math.max(max, (run.hasImage()) ? run.image.getHeight() >> 1 : run.font.getBaselinePosition());
    }
    return max;
  }



  /**
   * Gets the maximum glyph height for the collection of runs in the line.
   *
   * @return the maximum height
   */
  public static int maxHeight(Glyph[] line) {
    int max = 0;
    // Go through the runs
    for (int r = line.length-1; r >= 0; r--) {
      Glyph run = line[r];
      max = Math.max(max, (run.hasImage()) ? run.image.getHeight() : run.font.getHeight());
    }
    return max;
  }



  /**
   * Gets the total glyph height for this text.
   *
   * @return the total height
   */
  public final int getTotalHeight() {
    int max = 0;
    // Go through the runs
    for (int r = lines.length-1; r >= 0; r--) {
      // Requires wrap to have run first. Until then lines is null.
      max += maxHeight(lines[r]);
    }
    return max;
  }



  /**
   * Gets the glyph width for the run.
   *
   * @return the width
   */
  public final int getRunWidth(Glyph run) {
    if (run.hasImage()) {
      return run.image.getWidth();
      }
    return run.font.charsWidth(chars, run.width, run.height);
  }



  /**
   * Measures the width of a line
   *
   * @param line the line
   * @return the width
   */
  public final int getLineWidth(Glyph[] line) {
    int w = 0;
    // Go through the runs
    for (int r = line.length-1; r >= 0; r--) {
      Glyph run = line[r];
      w += (run.hasImage()) ? run.image.getWidth() : run.font.charsWidth(chars, run.width, run.height);
    }
    return w;
  }



  /**
   * Gets the total width for the collection of runs in the element's vector.
   *
   * @return the total width
   */
  private int getVectorWidth(Vector lineRuns) {
    int w = 0;
    // Go through the runs in this line
    for (int i = lineRuns.size()-1; i >= 0; i--) {
      Glyph run = (Glyph)lineRuns.elementAt(i);
      w += (run.hasImage()) ? run.image.getWidth() : run.font.charsWidth(chars, run.width, run.height);
    }
    return w;
  }



  /**
   * Merges the runs in the specified vector that share the same font and color.
   *
   * @param oldLine the line to optimize
   * @return the optimized line
   */
  private static Vector mergeRuns(Vector oldLine) {
    Vector newLine = new Vector();
    int numRuns = oldLine.size();
    Glyph lastRun = null;
    for (int i = 0; i < numRuns; i++) {
      Glyph thisRun = (Glyph)oldLine.elementAt(i);

      // Summing lengths is valid only because adjacent runs in a line cover adjacent characters.
      // lastRun is never an image, since images reset it to null.
      if (lastRun != null && thisRun.font.equals(lastRun.font) && thisRun.offsetX == lastRun.offsetX
          && thisRun.offsetY == lastRun.offsetY && !thisRun.hasImage()) {
        // merge the runs by summing their lengths
        lastRun.height += thisRun.height;
      }
      else {
        // do not merge these runs
        if (lastRun != null) newLine.addElement(lastRun);
        if (thisRun.hasImage()) {
          newLine.addElement(thisRun);
          lastRun = null;
				  }
        else {
          lastRun = thisRun;
				  }
		  }
	  }
    if (lastRun != null) newLine.addElement(lastRun);
    return newLine;
	}



}
