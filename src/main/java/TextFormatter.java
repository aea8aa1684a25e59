/*
 * Splits a StyledText into a Vector of StyledText runs ready to draw. parseStyled handles *bold*
 * and _italic_ markers in two passes. It splits on one marker, joins neighbouring pieces with
 * equal font style, and then splits each piece on the other marker. splitByMarker does the
 * scanning for both passes, OR-ing bold or italic into the font. parse breaks text into words,
 * cuts out smileys found by SmileyParser as image-bearing runs, and mergeRuns joins neighbouring
 * plain runs with identical font, colour and style.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

    // Formatter for styled texts
    final class TextFormatter {
    
		// Merges similar neighbour runs
	    private static Vector mergeRuns(Vector runs)
        {
            // run is the text run being grown. Its text is appended in place, so the input run
            // objects are modified. An image run is never merged and closes the current run.
            // Example: "a ", "b", smiley, "c" give "a b", smiley, "c".
            Vector result = new Vector();
            int count = runs.size();
            StyledText run = null;
            
            for (int i=0; i<count; i++) {
                StyledText st = (StyledText)runs.elementAt(i);
                
                if (run != null && st.font.equals(run.font) && st.color == run.color &&
                    st.style == run.style && !st.hasImage()) {
                    run.text += st.text;
                } else {
                    if (run!=null)
                        result.addElement(run);
                    
                    if (st.hasImage()) {
                        result.addElement(st);
                        run = null;
                    } else {
                        run = st;
                    }
                }
                // Flushes the open run after the last element; empty input returns an empty
                // Vector.
                if (i==count-1 && run!=null)
                    result.addElement(run);
            }
            return result;
        }
 
		// Splits string by words and extracts the smileys
	    public static Vector parse(StyledText style)
        {
            Vector result = new Vector();

            int from = 0, length = style.text.length();
            boolean processWord = false;

            for (int i=0; i<length; i++) {
                // Each word keeps its trailing space or newline, and the last character always
                // closes a word, e.g. "hi :) x" gives "hi ", ":) ", "x".
                switch (style.text.charAt(i)) {
                case ' ': 
                case '\n': 
                    processWord = true;
                }
                if (i==length-1) processWord = true;
                
                if (processWord) {
                   
                    String word = style.text.substring(from, i+1);
                    Object[] smiley = SmileyParser.findSmiley(word);
                   
                    if (smiley != null) {
                        
						// The casts show that element 0 is the smiley's start within the word,
						// element 1 its image index and element 2 the matched text.
						int wsIndex = ((Integer)smiley[0]).intValue();
                        int smileIndex = ((Integer)smiley[1]).intValue();
                        String smileText = ((String)smiley[2]);
                        
						Image smileImage = SmileyParser.getSmileyImage(smileIndex);
                        String text;
                       
                        
						// The word is cut into up to three runs: the text before the smiley, the
						// smiley with its image, and the text after it. Only the first smiley
						// SmileyParser reports per word is split out here.
						if ((text = word.substring(0, wsIndex)).length() > 0)
                            result.addElement(new StyledText(text, style.font, style.color, style.style));
                        
                       
                        result.addElement(new StyledText(smileText, style.font, style.color, style.style, smileImage));
                      
                        if ((text = word.substring(wsIndex + smileText.length())).length() > 0)
                            result.addElement(new StyledText(text, style.font, style.color, style.style));
                        
                    } else {
                        result.addElement(new StyledText(word, style.font, style.color, style.style));
                    }
                    from = i+1;
                    processWord = false;
                }
            }
            
            // Words were emitted separately, so merging rejoins plain text into as few runs as
            // possible.
            return mergeRuns(result);
        }

		// Parse *bold* and _italic_ tags
    	public static Vector parseStyled(StyledText style)
        {
            Vector result = new Vector();
            
            // Empty text yields an empty Vector.
            if (style.text.length() == 0)
                return result;
            
            
            // Star is used first unless the text begins with an underscore.
            char styleChar = '*';
            if (style.text.charAt(0) == '*')
                styleChar = '*';
            else
                if (style.text.charAt(0) =='_')
                    styleChar = '_';
               
            Vector tmpVector = splitByMarker(style, styleChar);
            Vector tmpVector2 = new Vector();
            
            if (tmpVector.size() == 0)
                return result;
            
            
            tmpVector2.addElement(tmpVector.elementAt(0));
            int tmpStyle = ((StyledText)tmpVector.elementAt(0)).font.getStyle();
            
            // splitByMarker emits a stray marker as its own one-character run. Joining pieces with
            // the same style rebuilds the text, e.g. "2", "*", "3" become "2*3". Joined text is
            // appended into the earlier piece object itself.
            for (int i=1; i<tmpVector.size(); i++) {
                StyledText tmpStyleText = (StyledText)tmpVector.elementAt(i);
                if ((tmpStyleText).font.getStyle() == tmpStyle) {
                    StyledText tmpStyleText2 = (StyledText)tmpVector2.elementAt(tmpVector2.size()-1);
                    tmpStyleText2.text += tmpStyleText.text;
                    tmpVector2.setElementAt(tmpStyleText2, tmpVector2.size()-1);
                } else {
                    tmpVector2.addElement(tmpStyleText);
                    tmpStyle = tmpStyleText.font.getStyle();
                }
            }
            
            // The second pass splits each piece on the other marker. Style bits are OR-ed, so text
            // inside both markers ends up bold italic.
            if (styleChar == '*') 
                styleChar = '_';
            else 
                if (styleChar == '_') 
                    styleChar = '*';
            
            for (int i=0; i<tmpVector2.size(); i++) {
                tmpVector = splitByMarker((StyledText)tmpVector2.elementAt(i), styleChar);
                
                for (int j=0; j<tmpVector.size(); j++) {
                    result.addElement(tmpVector.elementAt(j));
                }
            }
            
            return result;
        }
    
    // Splits string by a tag symbol(star or underline)   
     private static Vector splitByMarker(StyledText style, char symbol)
        {
            // Parse style and concatenates document text by style tags
            Vector tmpResult = new Vector();
            Font tmpFont = style.font;
            int position;
            
            // The marker's font ORs bold or italic into the existing style, keeping face and size.
            if (symbol == '*')
                tmpFont = Font.getFont(style.font.getFace(), style.font.getStyle() | Font.STYLE_BOLD, style.font.getSize());
            else
                if (symbol == '_')
                    tmpFont = Font.getFont(style.font.getFace(), style.font.getStyle() | Font.STYLE_ITALIC, style.font.getSize());
        
            // Nothing to split when the marker does not change the style
            if (tmpFont.getStyle() == style.font.getStyle()) {
                tmpResult.addElement(style);
                return tmpResult;
            }

            int oldPosition = 0;
            int len = style.text.length();
            oldPosition = position = 0;
        
            while (position!=-1) {
                position = style.text.indexOf(symbol, oldPosition);
                
                if (position!=-1) {

                    if (position > oldPosition)
                        tmpResult.addElement(new StyledText(style.text.substring(oldPosition, position), style.font, style.color, style.style));
                    
                    // An opening marker counts only at the start of the text or after a space or
                    // newline. Otherwise the marker character is kept as a one-character plain
                    // run.
                    if (position == 0 || (position > 0 && 
                        (style.text.charAt(position-1) == ' ' || style.text.charAt(position-1) == '\n'))) {

                        int secondMarkerPos = position+1;
                        while (secondMarkerPos!=-1) {
                            secondMarkerPos = style.text.indexOf(symbol,secondMarkerPos);
                            
                            if (secondMarkerPos!=-1) {
                                if (secondMarkerPos > 0 &&
                                    (style.text.charAt(secondMarkerPos-1) == ' ' ||
                                     style.text.charAt(secondMarkerPos-1) == '\n')) {
                                    // A marker that follows a space ends the current attempt: the
                                    // text so far, including its opening marker, stays plain, and
                                    // this marker becomes the new opening.
                                    tmpResult.addElement(new StyledText(style.text.substring(position, secondMarkerPos),style.font, style.color, style.style));
                                    position = secondMarkerPos;
                                    secondMarkerPos++;
                                } else {
                                    // A closing marker is accepted only at the end of the text or
                                    // before a space, newline or one of ? ! . , ; : and otherwise
                                    // the search moves past it. Example: "*a*b c*" closes at the
                                    // last star, giving bold "a*b c".
                                    if (secondMarkerPos == len-1 || 
                                        (secondMarkerPos < len-1 && (style.text.charAt(secondMarkerPos+1)==' ' ||
                                                                     style.text.charAt(secondMarkerPos+1)=='?' ||
                                                                     style.text.charAt(secondMarkerPos+1)=='!' ||
                                                                     style.text.charAt(secondMarkerPos+1)=='.' ||
                                                                     style.text.charAt(secondMarkerPos+1)==',' ||
                                                                     style.text.charAt(secondMarkerPos+1)==';' ||
                                                                     style.text.charAt(secondMarkerPos+1)==':' ||
                                                                     style.text.charAt(secondMarkerPos+1)=='\n' ))) {

                                        // If the content is empty once either marker kind is
                                        // blanked and trimmed, as in "**" or "*_*", the run keeps
                                        // both markers in its text, still in the marker font.
                                        // Otherwise the markers are dropped. Example: "a *b* c"
                                        // gives "a ", bold "b", " c".
                                        if (!(style.text.substring(position+1, secondMarkerPos).replace('*',' ').trim().length()!=0)
                                            || !(style.text.substring(position+1, secondMarkerPos).replace('_',' ').trim().length()!=0))
                                            tmpResult.addElement(new StyledText(style.text.substring(position,secondMarkerPos+1),tmpFont, style.color, style.style));
                                        else
                                            tmpResult.addElement(new StyledText(style.text.substring(position+1,secondMarkerPos),tmpFont, style.color, style.style));
                                        
                                        position = secondMarkerPos;
                                        secondMarkerPos = -1;
                                    } else {
                                        secondMarkerPos++;
                                    }
                                }
                            } else {
                                // With no closing marker, the rest from the opening marker stays
                                // plain and scanning stops.
                                if (position < len)
                                    tmpResult.addElement(new StyledText(style.text.substring(position), style.font, style.color, style.style));
                                
                                position = -1;
                            }
                        }
                    } else {
                        if (position < len)
                            tmpResult.addElement(new StyledText(style.text.substring(position,position+1),style.font,style.color,style.style));
                    }
                    
                    // Scanning resumes just past the last marker handled.
                    oldPosition = position+1;
                } else {
                    // Text after the final marker becomes one plain run.
                    if (oldPosition < len)
                        tmpResult.addElement(new StyledText(style.text.substring(oldPosition), style.font, style.color, style.style));
                }
            }

            return tmpResult;
        }
    }
