/*
 * Splits a styled text run into smaller StyledText runs for drawing. parse cuts the text into
 * words that keep their trailing space or newline, splits out the first smiley SmileyCache finds
 * in each word as an icon run, and then mergeRuns joins neighbouring plain runs of equal style.
 * parseEmphasis turns *bold* and _italic_ markers into styled runs: it splits on one marker kind,
 * joins neighbours of equal style, then splits each piece on the other kind.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class StyledTextParser {
	/**
	 * Appends each plain run onto the preceding one when font, colour and background match,
	 * mutating that earlier run's text; icon runs stand alone. E.g. "a ", "b ", icon ":)", "c"
	 * gives "a b ", ":)", "c".
	 */
	private static Vector mergeRuns(Vector runs) {
		Vector result = new Vector();
		int count = runs.size();
		StyledText previous = null;
		for (int index = 0; index < count; index++) {
			StyledText current = (StyledText) runs.elementAt(index);
			if (previous != null
				&& current.font.equals(previous.font)
				&& current.color == previous.color
				&& current.background == previous.background
				&& !current.hasIcon()) {
				StringBuffer merged = new StringBuffer();
				previous.text = merged.append(previous.text).append(current.text).toString();
			} else {
				if (previous != null) result.addElement(previous);
				if (current.hasIcon()) {
					result.addElement(current);
					previous = null;
				} else previous = current;
			}
			// Adds the run still pending after the last input; empty input yields an empty result.
			if (index == count - 1 && previous != null) result.addElement(previous);
		}
		return result;
	}
	public static Vector parse(StyledText source) {
		Vector tokens = new Vector();
		int length = source.text.length();
		int start = 0; boolean flush = false;
		for (int index = 0; index < length; index++) {
			char current = source.text.charAt(index);
			switch (current) {case ' ': case '\n': flush = true; break;}
			// The last character ends a word even without a space, so trailing text is never
			// dropped; empty text yields no runs.
			if (index == length - 1) flush = true;
			if (!flush) continue;
			// findSmileyMatch gives the match's offset in the word, an icon resource and the
			// matched term; e.g. "x:) " gives "x", icon ":)", " ".
			String visible = source.text.substring(start, index + 1); Object[] smiley = SmileyCache.findSmileyMatch(visible);
			if (smiley != null) {
				int position = ((Integer) smiley[0]).intValue(); int resource = ((Integer) smiley[1]).intValue();
				String term = (String) smiley[2];Image icon = SmileyCache.getSmileyIcon(resource);
				String before = visible.substring(0, position); if (before.length() > 0)
					tokens.addElement(new StyledText(before, source.font, source.color, source.background));
				tokens.addElement(new StyledText(term, source.font, source.color, source.background, icon));
				String after = visible.substring(position + term.length()); if (after.length() > 0)
					tokens.addElement(new StyledText(after, source.font, source.color, source.background));
			} else tokens.addElement(new StyledText(visible, source.font, source.color, source.background));
			flush = false;start = index + 1;
		}
		return mergeRuns(tokens);
	}
	public static Vector parseEmphasis(StyledText fragment) {
		Vector result = new Vector(); if (fragment.text.length() == 0) return result;
		if (fragment.text.indexOf('\t') != -1) fragment.text = Utils.replaceAll(fragment.text, "\t", "    ");
		int primary = '*'; char first = fragment.text.charAt(0);
		if (first == '*') primary = '*';else if (first == '_') primary = '_';
		Vector stars = splitByMarker(fragment, (char) primary); Vector merged = new Vector();
		if (stars.size() == 0) return result; merged.addElement(stars.elementAt(0));
		int style = ((StyledText) stars.elementAt(0)).font.getStyle();
		for (int index = 1; index < stars.size(); index++) {
			StyledText next = (StyledText) stars.elementAt(index);
			if (next.font.getStyle() == style) {
				StyledText last = (StyledText) merged.elementAt(merged.size() - 1); StringBuffer combined = new StringBuffer();
				last.text = combined.append(last.text).append(next.text).toString();
				merged.setElementAt(last, merged.size() - 1);
			} else {merged.addElement(next); style = next.font.getStyle();}
		}
		int nested = 0; if (primary == '*') nested = '_';else if (primary == '_') nested = '*';
		for (int index = 0; index < merged.size(); index++) {
			StyledText chunk = (StyledText) merged.elementAt(index); Vector pieces = splitByMarker(chunk, (char) nested);
			for (int pieceIndex = 0; pieceIndex < pieces.size(); pieceIndex++)result.addElement(pieces.elementAt(pieceIndex));
		}
		return result;
	}
	/**
	 * Worked case for '*': "a *b* c" gives plain "a ", bold "b", plain " c".
	 */
	private static Vector splitByMarker(StyledText source, char marker) {
		Vector result = new Vector(); Font styled = source.font;
		// Adds the bold bit for '*' and the italic bit for '_', the values of Font.STYLE_BOLD and
		// Font.STYLE_ITALIC.
		if (marker == '*') styled = Font.getFont(source.font.getFace(), source.font.getStyle() | 1, source.font.getSize());
		else if (marker == '_') styled = Font.getFont(source.font.getFace(), source.font.getStyle() | 2, source.font.getSize());
		// If the font already carries that style, or the marker is neither kind, the run comes
		// back whole and its markers stay as literal text.
		if (styled.getStyle() == source.font.getStyle()) {result.addElement(source); return result;}
		int length = source.text.length(); int position = 0; boolean scanning = true; int cursor = 0;
		while (scanning) {
			scanning = false; if ((position = source.text.indexOf(marker, cursor)) != -1) {
				if (position > cursor)
					result.addElement(new StyledText(source.text.substring(cursor, position), source.font, source.color, source.background));
				// An opening marker must start the text or follow a space or newline; elsewhere it
				// is kept as a one-character plain run.
				if (position == 0 || position > 0
					&& (source.text.charAt(position - 1) == ' ' || source.text.charAt(position - 1) == '\n')) {
					int marker2 = position + 1; boolean waiting = true;
					while (waiting) {
						waiting = false;
						if ((marker2 = source.text.indexOf(marker, marker2)) != -1) {
							// A marker after a space or newline counts as a new opening: the text
							// since the old opening, marker included, is emitted plain and the
							// search restarts there.
							if (marker2 > 0 && (source.text.charAt(marker2 - 1) == ' ' || source.text.charAt(marker2 - 1) == '\n')) {
								result.addElement(new StyledText(source.text.substring(position, marker2), source.font, source.color,
								source.background)); position = marker2; marker2++; waiting = true;
							} else if (marker2 == length - 1 || marker2 < length - 1
								&& (source.text.charAt(marker2 + 1) == ' ' || source.text.charAt(marker2 + 1) == '?'
								|| source.text.charAt(marker2 + 1) == '!' || source.text.charAt(marker2 + 1) == '.'
								|| source.text.charAt(marker2 + 1) == ',' || source.text.charAt(marker2 + 1) == ';'
								|| source.text.charAt(marker2 + 1) == ':' || source.text.charAt(marker2 + 1) == '\n')) {
								// A closing marker sits at the end or before a space, newline or
								// listed punctuation. When the enclosed text is only markers and
								// spaces, as in "**", the markers stay in the styled run;
								// otherwise they are dropped.
								if (source.text.substring(position + 1, marker2).replace('*', ' ').trim().length() == 0
									|| source.text.substring(position + 1, marker2).replace('_', ' ').trim().length() == 0)
									result.addElement(new StyledText(source.text.substring(position, marker2 + 1), styled,
									source.color, source.background));
								else result.addElement(new StyledText(source.text.substring(position + 1, marker2), styled,
									source.color, source.background));
								position = marker2;
							} else {waiting = true; marker2++;}
						} else {
							// no closing marker: the rest is plain text and scanning ends
							if (position < length)
								result.addElement(new StyledText(source.text.substring(position), source.font, source.color,
								source.background));
							position = -1;
						}
					}
				} else if (position >= length) break; else
					result.addElement(new StyledText(source.text.substring(position, position + 1), source.font, source.color,
					source.background));
				// Scanning continues past the handled marker; position -1 from an unclosed opening
				// stops it.
				cursor = position + 1; scanning = position != -1;
			} else if (cursor < length)
				result.addElement(new StyledText(source.text.substring(cursor), source.font, source.color, source.background));
		}
		return result;
	}
}
