/*
 * Holds styled text as one char array plus LayoutRun entries that index into it, and lays that
 * text out into lines of a given width. The constructors build runs either from a Vector of
 * StyledText, joining their text in order, or from one string as a single run. wrap breaks runs
 * into pieces, places each piece on the current line or a new one, and splits over-wide text by
 * character. It then merges adjacent same-style pieces into lines, capped at maxLines when that is
 * positive. The height and width helpers measure those lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class WrappedText {
  public LayoutRun[] runs;
  public char[] chars;
  public LayoutRun[][] lines;
  public int maxLines;
  
  public WrappedText(Vector items) {
    int nChars = 0;
    // The total length is counted first so chars can be sized exactly.
    for(int i=items.size()-1; i>=0; --i)
      nChars += ((StyledText)items.elementAt(i)).text.length();
    
    this.chars = new char[nChars];
    this.runs = new LayoutRun[items.size()];
    int cur = 0;
    for(int i=0; i<items.size(); ++i) {
      StyledText item = (StyledText)items.elementAt(i);
      this.runs[i] = new LayoutRun(cur, item.text.length(), item.font, item.color, item.style, item.image);
      // Each run's start is its offset into chars. For example, items "ab" and "cde" give chars
      // "abcde" and runs (0,2) and (2,3).
      item.text.getChars(0, item.text.length(), this.chars, cur);
      cur += item.text.length();
    }
  }
  
  public WrappedText(String text, Font f, int fgColor) {
    // With one colour, fgColor is passed for both colour slots.
    this(text, f, fgColor, fgColor); }

  public WrappedText(String text, Font f, int fgColor, int bgColor) {
    this(text, f, fgColor, bgColor, (Image)null); }

  private WrappedText(String text, Font f, int fgColor, int bgColor, Image image) {
    this.chars = text.toCharArray();
    this.runs = new LayoutRun[1];
    this.runs[0] = new LayoutRun(0, text.length(), f, fgColor, bgColor, image);
  }
  
  public final String toString() {
    return new String(this.chars, 0, this.chars.length);
  }
  
  public final void wrap(int width, boolean breakOnSpaces) {
    Vector lines = new Vector();
    Vector curLine = new Vector();  // runs<LayoutRun>
    int nCurLineRuns = 0;  // to detect lines with a single long run, which should be split
    
    for(int i=0; i<this.runs.length; ++i) {
      LayoutRun run = this.runs[i];
      Font font = run.font;
      int fgColor = run.fgColor, bgColor = run.bgColor;
      int start = run.start;
      
      for(int j=0; j<run.length; ++j) {
        char ch = chars[run.start + j];
        // The loop skips ahead to a break point: a newline, a space when breakOnSpaces is set, any
        // image run, or the run's last character.
        if(ch != '\n' && !(ch == ' ' && breakOnSpaces) &&
          !run.isImage() && j != run.length-1)
          continue;
        
        int curWordLen, curWordWidth;
        if(!run.isImage()) {
          // a trailing space stays with the word, a newline does not
          curWordLen = j + (ch == '\n' ? 0 : 1) - (start - run.start);
          curWordWidth = font.charsWidth(this.chars, start, curWordLen); 
        }
        else {
          // An image run is placed as one piece of its full length, and the break further down
          // ends the run after it.
          curWordLen = run.length;
          curWordWidth = run.image.getWidth();
        }
          
        int wouldBeLineWidth = vectorWidth(curLine) + curWordWidth;

        if(wouldBeLineWidth > width) {
          // A text piece is split by character when it alone is at least the line width, or when
          // the current line holds at most one run. Image pieces are never split.
          if((curWordWidth >= width || nCurLineRuns <= 1) && !run.isImage()) {
            // split the word over as many lines as needed
            int availableWidth = width - (wouldBeLineWidth - curWordWidth);
            int startIndex = 0;
            for(int k=0; k<curWordLen; ++k) {
              // For example, with width 30, 10-pixel characters and an empty line, a 5-character
              // word overflows at k = 3. Three characters go on one line, and the last two stay on
              // the new current line.
              if(font.charsWidth(this.chars, start, k-startIndex+1) > availableWidth) {
                // k is the first char beyond the available width
                curLine.addElement(new LayoutRun(start, k-startIndex, font, fgColor, bgColor, null));
                lines.addElement(curLine);
                curLine = new Vector();
                nCurLineRuns = 0;
                start += k-startIndex;
                startIndex = k;
                availableWidth = width;
              }
            }
            if(startIndex < curWordLen) {
              // add remaining run to current line
              curLine.addElement(new LayoutRun(start, curWordLen-startIndex, font, fgColor, bgColor, null));
              ++nCurLineRuns;
            }
          }
          else {
            // move the whole run to a new line
            if(curLine.size() != 0) {
              lines.addElement(curLine);
              curLine = new Vector();
              nCurLineRuns = 0;
            }
            curLine.addElement(new LayoutRun(start, curWordLen, font, fgColor, bgColor, run.image));
            ++nCurLineRuns;
          }
        }
        else {
          // add a run to the current line
          curLine.addElement(new LayoutRun(start, curWordLen, font, fgColor, bgColor, run.image));
          ++nCurLineRuns;
        }
        // A newline closes the line after its piece is placed. "\n\n" therefore yields a line
        // holding one zero-length run.
        if(ch == '\n') {
          lines.addElement(curLine);
          curLine = new Vector();
          nCurLineRuns = 0;
        }
        // The next piece starts after the break character, so a newline is never part of any
        // piece.
        start = run.start+j+1;
        
        if(run.isImage())
          break;
      }
    }
    if(curLine.size() != 0) {
      lines.addElement(curLine);
    }
    
    // check maxLines
    int totalLines = lines.size();
    // A maxLines of zero or less means no cap. Any extra lines are dropped from the end.
    if(this.maxLines > 0) {
      totalLines = Math.min(totalLines, this.maxLines);
    }

    // make lines - array of arrays
    this.lines = new LayoutRun[totalLines][];
    for(int i=this.lines.length-1; i>=0; --i) {
      Vector line = mergeRuns((Vector)lines.elementAt(i));
      this.lines[i] = new LayoutRun[line.size()];
      
      for(int j=this.lines[i].length-1; j>=0; --j)
        this.lines[i][j] = (LayoutRun)line.elementAt(j);
    }
  }
  
  /**
   * For example, a line with an 8-pixel font baseline and a 20-high image has baseline 10, taken
   * from the image.
   */
  public static int maxBaseline(LayoutRun[] line) {
    int baseline = 0;
    for(int i=line.length-1; i>=0; --i) {
      LayoutRun run = line[i];
      baseline = Math.max(baseline,
                          run.isImage() ? run.image.getHeight()/2 :
                                          run.font.getBaselinePosition());
    }
    return baseline;
  }

  public static int maxHeight(LayoutRun[] line) {
    int height = 0;
    for(int i=line.length-1; i>=0; --i) {
      LayoutRun run = line[i];
      height = Math.max(height, run.isImage() ? run.image.getHeight() :
                                                    run.font.getHeight());
    }
    return height;
  }
  
  public final int totalHeight() {
    int height = 0;
    for(int i=lines.length-1; i>=0; --i)
      height += maxHeight(lines[i]);
    return height;
  }

  public final int runWidth(LayoutRun i) {
    return i.isImage() ? i.image.getWidth() :
                         i.font.charsWidth(chars, i.start, i.length);
  }
  public final int lineWidth(LayoutRun[] l) {
    int width = 0;
    for(int i=l.length-1; i>=0; --i)
      width += runWidth(l[i]);
    return width;
  }
  private int vectorWidth(Vector v) {
    int width = 0;
    for(int i=v.size()-1; i>=0; --i)
      width += runWidth((LayoutRun)v.elementAt(i));
    return width;
  }
  /**
   * Joins consecutive text pieces with equal font and both colours by adding their lengths. This
   * works because pieces within a line are consecutive in chars. It changes the pieces' lengths in
   * place, which is possible since wrap creates them fresh. Each image piece is emitted alone and
   * ends any merge.
   */
  private static Vector mergeRuns(Vector layoutRuns) {
    Vector out = new Vector();
    int len = layoutRuns.size();
    LayoutRun current = null;
    for(int i=0; i<len; ++i) {
      LayoutRun item = (LayoutRun)layoutRuns.elementAt(i);
      if(current != null) {
        if(item.font.equals(current.font) &&
           item.fgColor == current.fgColor &&
           item.bgColor == current.bgColor &&
           !item.isImage())
        {
          current.length += item.length;
        }
        else {
          out.addElement(current);
          current = null;
        }
      }

      if(current == null) {
        if(item.isImage()) {
          // can't merge image runs
          out.addElement(item);
        }
        else {
          current = item;
        }
      }
    }
    // The last open text piece would otherwise be lost.
    if(current != null) out.addElement(current);
    
    return out;
  }
}
// CLASS END.
