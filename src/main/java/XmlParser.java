//--------------------------------------------------------------------------//

/** XmlParser reads XML held in a region of a char buffer, and allows
    reading the name, attributes, text and children of that element. */
final class XmlParser {

   // buffer and cursor positions used to walk through it
   private char[] buffer;
   /**
    * pos is the cursor that every query moves, and every query first resets it to start. The
    * region is [start, end) with end exclusive. mark is where nextChild resumes, where 0 means
    * start again from the opening tag.
    */
   private int pos, start, end, mark;

   // static empty parser, that never contains anything
   private static final XmlParser EMPTY = new XmlParser();

   // internal depth counter
   private int depth;

//--------------------------------------------------------------------------//

   /** Creates a new EMPTY parser (no data - just allocated object). */
   public XmlParser() { }

//--------------------------------------------------------------------------//

   /** Creates a new parser that will parse supplied region of the buffer.
       <p>
       <b>Note:</b> Do not change anything in the buffer for the lifetime
       of the parser object, and make sure that both start and size are
       valid, otherwise unknown errors might be thrown. */
   public XmlParser(final char[] buffer, final int start, final int size) {
      reset(buffer, start, size);
   }

//--------------------------------------------------------------------------//

   /** Resets the parser, so that it now contains supplied region of buffer. */
   public final void reset(final char[] buffer, final int start,
      final int size) {
      this.buffer = buffer;
      this.start = start;
      // Clearing mark makes nextChild restart at the first child.
      end = start + size;
      mark = 0;
   }

//--------------------------------------------------------------------------//

   /** Returns the outer XML region of the element, including the <>
       characters (represented by current parser). */
   public final String toString() {
      return buffer != null ?
         new String(buffer, start, end - start) : "";
   }

//--------------------------------------------------------------------------//

   /** Reads name of the current element. Returns an empty string if it
       can't be read. */
   public final String readName() {

      // restore pointer to beginning of element
      pos = start;

      // hop over markup, up to the start of the name
      int nameStart;
      // nameStart is the index just after '<'; for "<a x='1'/>" at 0 it is 1.
      if ((nameStart = skipMarkup()) == -1) return "";

      // read the name
      int nameEnd;
      if ((nameEnd = readIdentifier()) == -1) return "";

      return new String(buffer, nameStart, nameEnd - nameStart);
   }

//--------------------------------------------------------------------------//

   /** Reads inner text of current element, interpreting escapes. Returns an
       empty string if there isn't any inner text. */
   public final String readElementText() {
      return readText(true);
   }

//--------------------------------------------------------------------------//

   /** Attempts to interpret current element as text node and return it's
       value, unescaping it if the escape argument is true. */
   private String readText(final boolean escape) {

      // restore pointer to beginning of element
      pos = start;

      // hop over spacing...
      if (skipMarkup() == -1) return "";

      // hop over tag
      int valueStart;
      if ((valueStart = skipTo('>')) == -1) return "";

      // if the tag was closed return empty
      if (buffer[pos - 2] == '/') return "";

      // skip to ending
      int end;
      // This local end shadows the field, which read() still uses. For "<b>hi</b>": valueStart is
      // 3, end is 6 (past '<'), so the length is 6 - 1 - 3 = 2.
      if ((end = skipTo('<')) == -1) return "";

      // if there is no following slash return empty
      if (read() != '/') return "";

      // return escaped or unescaped element
      return escape ? unescape(buffer, valueStart, end - 1 - valueStart)
         : new String(buffer, valueStart, end - 1 - valueStart);
   }

//--------------------------------------------------------------------------//

   /** Finds an attribute with given name and returns it's value,
       interpreting escapes. Note that all the attribute names are
       case-sensitive. */
   public final String findAttribute(final String attName) {

      // restore pointer to beginning of element
      pos = start;

      // hop over spacing...
      if (skipMarkup() == -1) return "";

      // hop over tag name
      if (readIdentifier() == -1) return "";

      int state = 0;
      // Scans the attributes one by one; a '/' or '>' where a name would start ends the tag.
      while (state == 0 && skipSpaces() != -1) {
         switch (read()) {

            // end of the tag, no more attributes
            case -1:
            case '/':
            case '>':

               // finish loop
               state = -1;
               continue;

            default: {

               // step back to the attribute name
               pos--;
               int attNameStart = pos;

               // read the name, hop over assign and read the quote
               int attNameEnd;
               int quoteType;
               // The quote is whichever character follows '=' and any spaces, so single and double
               // quotes both work. On a malformed attribute the loop continues from the current
               // position.
               if ((attNameEnd = readIdentifier()) == -1 || skipTo('=') == -1
                  || skipSpaces() == -1 || (quoteType = read()) == -1) continue;

               // hop over value
               int valueStart = pos;
               int valueEnd;
               // The name is compared only after the value is skipped, so a non-matching attribute
               // still moves past its value. For to="a&amp;b", valueEnd is past the closing quote
               // and the result is "a&b".
               if ((valueEnd = skipTo(quoteType)) == -1
                  || !equalsRegion(attName, buffer, attNameStart,
                     attNameEnd - attNameStart)) continue;

               // return unescaped value
               return unescape(buffer, valueStart, valueEnd - 1 - valueStart);
            }
         }
      }

      // attribute was not found
      return "";
   }

//--------------------------------------------------------------------------//

   /** Searches for a first child with given name, returning a parser that
       contains the whole child region, or the empty parser. */
   public final XmlParser findChild(final String name) {

      // restore pointer to beginning of element
      pos = start;

      // hop over spacing...
      if (skipMarkup() == -1) return EMPTY;

      // hop over tag
      if (skipTo('>') == -1) return EMPTY;

      // if the tag was closed there are no children
      if (buffer[pos - 2] == '/') return EMPTY;

      // Siblings are skipped one at a time, and skipMarkup passes over the text between them. The
      // parent's own closing tag makes skipElement return -1, which ends the loop.
      while (pos < end) {
         int childStart = pos;
         int childEnd;
         if ((childEnd = skipElement(childStart)) == -1) break;

         // read the child name
         pos = childStart;
         // Not checked for -1, because skipElement has just read a name from this same position.
         int nameStart = skipMarkup();
         int nameEnd = readIdentifier();

         // compare names
         if (equalsRegion(name, buffer, nameStart, nameEnd - nameStart))
            return new XmlParser(buffer, childStart, childEnd - childStart);

         pos = childEnd;
      }

      // child was not found
      return EMPTY;
   }

//--------------------------------------------------------------------------//

   /** Reads next child node reference. */
   public final XmlParser nextChild() {

      // start from the beginning of the element, or from the saved mark
      if (mark == 0) {

         // restore pointer to beginning of element
         pos = start;

         // hop over spacing...
         if (skipMarkup() == -1) return null;

         // hop over tag
         if (skipTo('>') == -1) return null;

         // if the tag was closed return null
         if (buffer[pos - 2] == '/') return null;

      } else pos = mark;

      // start new search
      if (pos < end) {
         // Each call returns the next child and stores its end in mark; null means no more
         // children. findChild leaves mark alone, so call resetMark or reset to iterate again.
         int begining = pos;
         int finish;
         if ((finish = skipElement(begining)) != -1) {

            // save next position
            mark = finish;

            return new XmlParser(buffer, begining, finish - begining);
         }
      }

      // next couldn't be found
      return null;
   }

//--------------------------------------------------------------------------//

   /** Restores the mark that is used for reading children sequentially. */
   public final void resetMark() {
      mark = 0;
   }

//--------------------------------------------------------------------------//

   /** Function that searches for a proper ending (next node, or stream) for
       a given pointer in a xml node. */
   public final int skipElement(int begining) {

      // init depth
      depth = 0;
      // Returns the index just past the element that starts at begining, or -1. It moves pos and
      // overwrites depth. For "<a><a/></a>" at 0 the result is 11; the inner <a/> raises depth and
      // lowers it again.
      pos = begining;

      // skip optional spacing (if invalid reading, return fail)
      int nameStart;
      if ((nameStart = skipMarkup()) == -1) return -1;

      // if the next char is / or error, fail
      int next;
      // A leading '/' marks a closing tag, which cannot start an element, so the result is -1.
      if ((next = read()) != '/' && next != -1) {

         // read name (as normal fail)
         int nameEnd;
         if ((nameEnd = readIdentifier()) == -1) return -1;

         // skip to end, if no end found
         if (skipTo('>') == -1) return -1;

         // if the tag was closed return it's end position
         if (buffer[pos - 2] == '/') return pos;

         // special case of the stream:stream node - XMPP
         if (equalsRegion("stream:stream", buffer, nameStart,
           nameEnd - nameStart)) return pos;

         while (pos < end) {

            // skip spacing, fail if end of buffer happens so
            if (skipMarkup() == -1) return -1;

            // read next char
            int next2;
            if ((next2 = read()) == -1) return -1;

            // if this word is closing last tag, happily stop
            if (next2 == '/') {

               // read the name, fail if wrong
               int closeStart = pos;
               int closeEnd;
               if ((closeEnd = readIdentifier()) == -1) return -1;

               // if the current tag isn't closing begining, leave depth as is
               if (regionEquals(buffer, nameStart, nameEnd - nameStart,
                  buffer, closeStart, closeEnd - closeStart)) {

                  if (depth == 0) {

                     // this we were looking for
                     return closeEnd + 1;

                  } else {

                     // decrease depth
                     --depth;
                  }
               }

               continue;
            }

            // else increase depth
            int openStart = pos - 1;
            int openEnd;
            if ((openEnd = readIdentifier()) == -1) return -1;

            if (regionEquals(buffer, nameStart, nameEnd - nameStart,
               buffer, openStart, openEnd - openStart)) {

               ++depth;

               // hop over the rest of the tag
               if (skipTo('>') == -1) return -1;

               // if the tag was closed, it doesn't add depth
               if (buffer[pos - 2] == '/') --depth;
            }
         }
      }

      // no end found
      return -1;
   }

//--------------------------------------------------------------------------//

   /** Reads the next char from buffer. If it is beyond the end, -1 is returned. */
   private int read() {
      if (pos < end) return buffer[pos++];
      return -1;
   }

//--------------------------------------------------------------------------//

   /** Skips non-useful markup (comments and processing instructions).
       Returns -1 if the end was reached, or the position pointer of the
       first character after the '<' otherwise. */
   private int skipMarkup() {
      // Any text before the next '<' is passed over, which is how element content gets skipped.
      for (; pos < end;) {

         // skip spacing
         skipTo('<');

         // check for markup
         switch (read()) {

            // comment marker
            case '!':

               // skip a comment
               skipComment();
               break;

            // processing instruction
            case '?':

               // skip a processing instruction
               skipProcessingInstruction();
               break;

            // nothing else to do...
            default:

               return --pos;
         }
      }

      // we have reached the end...
      return -1;
   }

//--------------------------------------------------------------------------//

   /** Reads the buffer until a char that equals given one is found, or
       the end of the buffer is reached. Returns -1 if a match was not
       found, or the position pointer otherwise. */
   private int skipTo(final int value) {
      int read;
      do {
         // On a match, pos is left just past it; with no match, pos ends at end. skipTo('>') on
         // "<a>" from 0 returns 3.
         if ((read = read()) == value) break;
      } while (read != -1);

      // an error
      if (read == -1) return -1;

      // just return the pointer
      return pos;
   }

//--------------------------------------------------------------------------//

   /** Walks until a non-whitespace character is found. If no such character
       is found, -1 is returned. Otherwise the position pointer is changed,
       so that next read operation reads that character. */
   private int skipSpaces() {
      int read;
      do {
         // Any character at or below the space, control characters included, counts as spacing.
         if ((read = read()) > ' ') break;
      } while (read != -1);

      // an error
      if (read == -1) return -1;

      // get back
      return --pos;
   }

//--------------------------------------------------------------------------//

   /** Skips the rest of a comment, up to and including its closing "-->".
       Returns -1 if the buffer ends before the comment is closed. */
   private int skipComment() {
      if (skipTo('-') != -1 && skipTo('-') != -1) {
         int dashes = 0;
         int read;
         while ((read = read()) != -1) {
            if (read == '>' && dashes >= 2) return pos;
            dashes = read == '-' ? dashes + 1 : 0;
         }
      }
      return -1;
   }

//--------------------------------------------------------------------------//

   /** Skips the rest of a processing instruction, up to and including
       its closing "?>". Returns -1 if the buffer ends before that. */
   private int skipProcessingInstruction() {
      while (skipTo('?') != -1) {

         // check if this is close character
         int read;
         if ((read = read()) == '>') return pos;
         if (read == -1) break;
      }

      // this is the end
      return -1;
   }

//--------------------------------------------------------------------------//

   /** Walks until a character that isn't a letter, a number, an underscore,
       a dash, a colon or a dot. If the end was reached, -1 is returned,
       otherwise the buffer position is changed, so that next read would
       read that character. */
   private int readIdentifier() {
      int read;
      // An empty identifier is allowed; the result then equals the starting position.
      while (((read = read()) >= 'a' && read <= 'z') || (read >= 'A' && read <= 'Z')
         || (read >= '0' && read <= '9')
         || read == '_' || read == '-' || read == ':' || read == '.') { }

      // check if the read was successful
      if (read == -1) return -1;

      // go back to the breaking character
      return --pos;
   }

//--------------------------------------------------------------------------//

   /** Checks if given string equals a region of char array, starting at
       given point and of given length. */
   private static boolean equalsRegion(final String s,
      final char[] region, final int start, final int size) {
      if (s.length() != size) return false;
      for (int i = 0; i < size; ++i)
         if (region[start + i] != s.charAt(i))
            return false;
      return true;
   }

//--------------------------------------------------------------------------//

   /** Checks if two regions equal. */
   private static boolean regionEquals(final char[] region1, final int start1,
      final int size1, final char[] region2, final int start2, final int size2) {
      if (size1 != size2) return false;
      for (int i = 0; i < size1; ++i)
         if (region1[start1 + i] != region2[start2 + i]) return false;
      return true;
   }

//--------------------------------------------------------------------------//

   /** A method that converts escape sequences in a region into a string. */
   private static String unescape(final char[] region, final int start,
      final int size) {

      // check if we need unescaping
      boolean noAmpersand = true;
      for (int i = start; i < start + size; ++i)
         if (region[i] == '&') {
            noAmpersand = false;
            break;
         }

      // if unescaping is not needed, return original
      if (noAmpersand) return new String(region, start, size);

      // else unescape...
      char[] result = new char[size];
      // The output is never longer than the input, so size characters suffice.
      int res = 0;
      for (int i = start; i < start + size; ++i) {
         // Each check needs the whole entity inside the region, so "a&lt;b" becomes "a<b".
         // Anything else after '&', numeric references included, is copied unchanged.
         if (region[i] == '&'
            && i + 3 < start + size
            && region[i + 1] == 'g'
            && region[i + 2] == 't'
            && region[i + 3] == ';') {
            result[res++] = '>';
            i += 3;
         } else
         if (region[i] == '&'
            && i + 3 < start + size
            && region[i + 1] == 'l'
            && region[i + 2] == 't'
            && region[i + 3] == ';') {
            result[res++] = '<';
            i += 3;
         } else
         if (region[i] == '&'
            && i + 5 < start + size
            && region[i + 1] == 'q'
            && region[i + 2] == 'u'
            && region[i + 3] == 'o'
            && region[i + 4] == 't'
            && region[i + 5] == ';') {
            result[res++] = '\"';
            i += 5;
         } else
         if (region[i] == '&'
            && i + 5 < start + size
            && region[i + 1] == 'a'
            && region[i + 2] == 'p'
            && region[i + 3] == 'o'
            && region[i + 4] == 's'
            && region[i + 5] == ';') {
            result[res++] = '\'';
            i += 5;
         } else
         if (region[i] == '&'
            && i + 4 < start + size
            && region[i + 1] == 'a'
            && region[i + 2] == 'm'
            && region[i + 3] == 'p'
            && region[i + 4] == ';') {
            result[res++] = '&';
            i += 4;
         } else result[res++] = region[i];
      }

      // return concatenated string
      return new String(result, 0, res);
   }

//--------------------------------------------------------------------------//

}
