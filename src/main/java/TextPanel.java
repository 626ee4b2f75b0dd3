/*
 * Loads a text resource, splits each line into word and tag tokens, wraps them to the panel width
 * and records the token index where each display line starts. Rendering first replays the style
 * and color tags before the top visible line, so scrolled text keeps the right font and color,
 * then draws each visible line left aligned, centered or justified. currentFont is shared mutable
 * state: applyTag changes it, and each pass (wrapping, line starts, rendering) first resets it to
 * the base font. Scrolling only moves topLine, so the line starts must already be computed by the
 * constructor.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text panel, which is scrollable, wraps text, and supports lightweight HTML
 * tags (specifically <b>...</b>, <u>...</u>, <i>...</i>, <br> and
 * <c:xxxxxx> tags).<p>
 * 
 * Loads its text from the resource file passed in.
 */
final class TextPanel {
  /** The tokens that make up the text */
  Vector tokens = new Vector();
  /** The word-wrapped tokens */
  Vector wrappedTokens;
  /** Line start positions */
  Vector lineStarts = new Vector();
  /** Alignment (0=justified, 1=left, 2=center) */
  public int align = 0;
  /** Left edge x coordinate; so we can render at different places. */
  public int x;
  /** Top edge y coordinate; so we can render at different places. */
  public int y;
  /** Width; so we can render at different places. */
  private int width = 0;
  /** Height; so we can render at different places. */
  public int height;
  /** The topmost visible line */
  private int topLine = 0;
  /** Font to use */
  public Font font;
  /** Currently active font */
  private Font currentFont;

  /** TextPanel constructor: loads the given resource file as text. */
  public TextPanel(String resourceFile, int w, int h) {
    int ch;
    // Holds the current source line; it is reset to the same literal after each line, so the
    // reference comparisons below detect a line with no characters added.
    String buff = "";

    // Keeps a one-pixel margin on every side; width gets the same margin below.
    x = 1;
    y = 1;
    height = h - 2;
    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    try {
      InputStream is = getClass().getResourceAsStream(resourceFile);
      DataInputStream dis = new DataInputStream(is);
      while (dis.available() > 0) {
        // Each byte becomes one char, so the resource is read as single-byte text.
        ch = dis.readUnsignedByte();
        if (ch == '\r' || ch == '\n') {
          if (buff != "")
            splitWords(buff);
          buff = "";
        } else
          buff = "" + buff + (char) ch;
      }
      if (buff != "")
        splitWords(buff);
      dis.close();
    } catch (IOException e) {}
    // Runs last because it triggers the wrap over the tokens just read; only a width above 10 that
    // differs from the current one rewraps.
    setWidth(w - 2);
  }

  /** Call to set the width of this panel. */
  private void setWidth(int width) {
    if (width != this.width && width > 10) {
      this.width = width;
      rewrap();
    }
  }

  /** Recomputes the wrapped tokens and the line starts. */
  private void rewrap() {
    // Wrapping comes first because the line starts are indices into the wrapped list.
    wrappedTokens = wrapTokens();
    lineStarts = computeLineStarts(wrappedTokens);
  }

  /** Call to scroll to the top. */
  public final void scrollToTop() {
    topLine = 0;
  }

  /** Call to scroll up. */
  public final void scrollUp() {
    topLine--;
    if (topLine < 0)
      topLine = 0;
  }

  /** Call to scroll down. */
  public final void scrollDown() {
    topLine++;
    // For example, a height of 98 with a 12-pixel font gives 8 lines, so with 20 line starts
    // topLine stops at 12; text shorter than the screen keeps topLine at 0.
    int linesOnScreen = height / font.getHeight();
    if (topLine > lineStarts.size() - linesOnScreen) {
      topLine = lineStarts.size() - linesOnScreen;
      if (topLine < 0)
        topLine = 0;
    }
  }

  /** Apply font tags. Internal. */
  private boolean applyTag(String tag) {
    // Returns true for any of the six style tags even when the style is already set; a style is
    // removed with XOR only when it is present, so XOR never adds it, and tags do not nest (one
    // closing tag clears any number of opens).
    if (tag.compareTo("<u>") == 0) {
      if (!currentFont.isUnderlined())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            | Font.STYLE_UNDERLINED, currentFont.getSize());
      return true;
    } else if (tag.compareTo("</u>") == 0) {
      if (currentFont.isUnderlined())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            ^ Font.STYLE_UNDERLINED, currentFont.getSize());
      return true;
    } else if (tag.compareTo("<i>") == 0) {
      if (!currentFont.isItalic())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            | Font.STYLE_ITALIC, currentFont.getSize());
      return true;
    } else if (tag.compareTo("</i>") == 0) {
      if (currentFont.isItalic())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            ^ Font.STYLE_ITALIC, currentFont.getSize());
      return true;
    } else if (tag.compareTo("</b>") == 0) {
      if (currentFont.isBold())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            ^ Font.STYLE_BOLD, currentFont.getSize());
      return true;
    } else if (tag.compareTo("<b>") == 0) {
      if (!currentFont.isBold())
        currentFont = Font.getFont(currentFont.getFace(), currentFont.getStyle()
            | Font.STYLE_BOLD, currentFont.getSize());
      return true;
    }
    return false;
  }

  /** Computes the positions in tokens vector at which lines start. */
  private Vector computeLineStarts(Vector toks) {
    int lineWidth = 0;
    Vector starts = new Vector();
    String s;
    int i;

    int wordSep = font.charWidth(' ');
    starts.removeAllElements();

    if (toks.size() > 0) {

      // Resets to the base font so styles left from an earlier pass do not change the widths.
      currentFont = Font.getFont(font.getFace(), font.getStyle(), font
          .getSize());
      starts.addElement(new Integer(0));

      for (i = 0; i < toks.size(); i++) {
        s = (String) toks.elementAt(i);
        // Tags take no width but still occupy token indices, so a line may start on a tag.
        if (applyTag(s) || s.startsWith("<c:"))
          continue;
        else if (s.compareTo("<br>") == 0) {
          // The <br> token stays as the last token of its line, which paintLines checks to avoid
          // justifying a paragraph's final line.
          starts.addElement(new Integer(i + 1));
          lineWidth = 0;
          continue;
        }
        int sw = currentFont.stringWidth(s);
        // A word that does not fit starts a new line at its own index: with width 100, lineWidth
        // 90 and a 20-pixel word, the line breaks and lineWidth becomes 20 plus the separator.
        if (lineWidth + sw > width) {
          starts.addElement(new Integer(i));
          lineWidth = sw;
        } else
          lineWidth += sw;
        // A separator is counted after every word, so the next fit test includes the gap before
        // the next word.
        lineWidth += wordSep;
      }
    }
    return starts;
  }

  /** Goes through the list of tokens and splits up words
   *  wider than the panel */
  private Vector wrapTokens() {
    String s, t;
    Vector retval = new Vector(tokens.size());
    int pos;
    int w;

    currentFont = Font.getFont(font.getFace(), font.getStyle(), font.getSize());

    for (int i = 0; i < tokens.size(); i++) {
      s = (String) tokens.elementAt(i);
      // Tags are applied as they pass so later width tests use the styled font.
      if (applyTag(s) || s.startsWith("<c:")) {
        retval.addElement(s);
        continue;
      }
      // Splits an over-wide word greedily: characters are added while the piece still fits, each
      // piece becomes its own token, and the first piece always holds at least the first
      // character.
      if (currentFont.stringWidth(s) > width) {
        t = "" + s.charAt(0);
        pos = 1;
        w = currentFont.stringWidth(t);
        while (pos < s.length()) {
          while (pos < s.length()
              && w + currentFont.charWidth(s.charAt(pos)) <= width) {
            t = t + s.charAt(pos);
            // The piece is measured whole rather than by summing character widths.
            w = currentFont.stringWidth(t);
            pos++;
          }
          retval.addElement(t);
          t = "";
          w = 0;
        }
        continue;
      }
      retval.addElement(s);
    }
    return retval;
  }

  /** Tokenizes substring-y things and stores the tokens. */
  private void tokenize(String word) {
    // A '<' starts a tag that runs through the next '>', or to the end of the word if unclosed;
    // other runs end at the next '<'. For example "a<b>c" gives "a", "<b>" and "c".
    int pos = 0;

    while (pos < word.length()) {
      String s = "" + word.charAt(pos);
      pos++;

      if (s.charAt(0) == '<') {
        while (pos < word.length() && word.charAt(pos) != '>') {
          s = s + word.charAt(pos);
          pos++;
        }
        if (pos < word.length()) {
          s = s + word.charAt(pos);
          pos++;
        }
        tokens.addElement(s);
      } else {
        while (pos < word.length() && word.charAt(pos) != '<') {
          s = s + word.charAt(pos);
          pos++;
        }
        tokens.addElement(s);
      }
    }
  }

  /** Add the given string, with all words and tags memorized */
  private void splitWords(String string) {
    int pos = 0;

    // Skips runs of spaces and newlines, then passes each maximal run of other characters to
    // tokenize; other whitespace stays inside words.
    while (pos < string.length()) {
      while (pos < string.length()
          && (string.charAt(pos) == ' ' || string.charAt(pos) == '\n'))
        pos++;
      if (pos < string.length()) {
        String s = "";
        do {
          s = s + string.charAt(pos);
          pos++;
        } while (pos < string.length() && string.charAt(pos) != ' '
            && string.charAt(pos) != '\n');
        tokenize(s);
      }
    }
  }

  /** Helper function, paints the text line by line. */
  private void paintLines(Graphics g) {
    int ln, y1;
    String word;
    int lineHeight;

    ln = topLine;

    if (ln < lineStarts.size()) {
      int start = ((Integer) lineStarts.elementAt(ln)).intValue();
      y1 = y;
      // Replays every style and color tag before the top line so drawing starts with the state the
      // text has at that point.
      for (int i = 0; i < start; i++) {
        word = (String) wrappedTokens.elementAt(i);
        if (applyTag(word))
          g.setFont(currentFont);
        else
          applyColorTag(word, g);
      }
      ln++;
      lineHeight = font.getHeight();

      while (ln < lineStarts.size()) {
        // Lines keep being drawn while the previous line's top is still inside the height; a
        // partly visible bottom line is cut by the clip set in render.
        if (y1 - lineHeight >= height)
          break;
        // Each line runs from its start to the token before the next line's start.
        int end = ((Integer) lineStarts.elementAt(ln)).intValue();
        word = (String) wrappedTokens.elementAt(end - 1);
        switch (align) {
          case 0: // justified
            // A line ending in <br> closes a paragraph, so it is drawn left aligned instead of
            // stretched.
            if (word.compareTo("<br>") == 0)
              drawLeft(g, start, end - 1, x, y1, wrappedTokens);
            else
              drawJustified(g, start, end - 1, x, y1, wrappedTokens);
            break;
          case 1: // left aligned
            drawLeft(g, start, end - 1, x, y1, wrappedTokens);
            break;
          case 2: // centered
            drawCentered(g, start, end - 1, x, y1, wrappedTokens);
            break;
        }
        y1 += lineHeight;
        start = end;
        ln++;
      }
      // The last line runs to the final token and is never justified; with no tokens, lineStarts
      // is empty and nothing is drawn.
      if (y1 - lineHeight < height) {
        switch (align) {
          case 0:
          case 1: // left aligned
            drawLeft(g, start, wrappedTokens.size() - 1, x, y1, wrappedTokens);
            break;
          case 2: // centered
            drawCentered(g, start, wrappedTokens.size() - 1, x, y1,
                wrappedTokens);
            break;
        }
      }
    }
  }

  /** Helper function: color tags. */
  private static boolean applyColorTag(String word, Graphics g) {
    // The text between "<c:" and '>' is read as a hexadecimal RGB value, e.g. "<c:00ff00>" gives
    // 0x00FF00; with a null Graphics the call only reports whether the token is a color tag.
    if (word.startsWith("<c:")) {
      String s = "";
      int pos = 3;
      while (pos < word.length() && word.charAt(pos) != '>') {
        s += word.charAt(pos);
        pos++;
      }
      if (g != null)
        g.setColor(Integer.parseInt(s, 16));
      return true;
    } else
      return false;
  }

  /** Helper method: draw the given vector, left aligned */
  private void drawLeft(Graphics g, int start, int end, int x, int y,
      Vector toks) {
    int x1 = x;
    int sepWidth = font.charWidth(' ');
    String s;

    for (int i = start; i < end; i++) {
      s = (String) toks.elementAt(i);
      if (applyTag(s)) {
        g.setFont(currentFont);
      } else if (!applyColorTag(s, g)) {
        g.drawString(s, x1, y, 0);
        x1 += currentFont.stringWidth(s) + sepWidth;
      }
    }
    // The last token is handled apart so no gap follows it and a trailing <br> is not drawn.
    s = (String) toks.elementAt(end);
    if (applyTag(s))
      g.setFont(currentFont);
    else if (!applyColorTag(s, g) && s.compareTo("<br>") != 0)
      g.drawString(s, x1, y, 0);
  }

  /** Helper method: how long is this line of text? */
  private int measureLine(int start, int end) {
    int wordSize = font.charWidth(' ');
    // Starting at minus one space gives n words n-1 gaps: words of 30 and 40 with a 5-pixel space
    // measure -5+35+45 = 70.
    int width = -wordSize;
    String word;
    Font old = Font.getFont(currentFont.getFace(), currentFont.getStyle(),
        currentFont.getSize());
    for (int i = start; i < end; i++) {
      word = (String) wrappedTokens.elementAt(i);
      if (!(applyTag(word) || applyColorTag(word, null)))
        width += wordSize + currentFont.stringWidth(word);
    }
    word = (String) wrappedTokens.elementAt(end);
    if (!(applyTag(word) || applyColorTag(word, null) || word
        .compareTo("<br>") == 0))
      width += wordSize + currentFont.stringWidth(word);
    // Measuring applies tags, so the font is restored for the drawing pass that applies them
    // again.
    currentFont = old;
    if (width < 0)
      width = 0;
    return width;
  }

  /** Helper method: draw the given vector centered */
  private void drawCentered(Graphics g, int start, int end, int x, int y,
      Vector toks) {
    String s;
    int sepWidth = font.charWidth(' ');
    int lineWidth = measureLine(start, end);
    // Centers by half the leftover: width 100 and a 70-pixel line start at x+15.
    int x1 = x + ((width - lineWidth) >> 1);

    for (int i = start; i < end; i++) {
      s = (String) toks.elementAt(i);
      if (applyTag(s))
        g.setFont(currentFont);
      else if (!applyColorTag(s, g)) {
        g.drawString(s, x1, y, 0);
        x1 += sepWidth + currentFont.stringWidth(s);
      }
    }
    s = (String) toks.elementAt(end);
    if (applyTag(s))
      g.setFont(currentFont);
    else if (!applyColorTag(s, g) && s.compareTo("<br>") != 0)
      g.drawString(s, x1, y, 0);
  }

  /** Helper method: how many words from start to end? */
  private int countWords(int start, int end) {
    // Counts drawable words, leaving out tags and a trailing <br>, and restores the font
    // afterwards.
    int words = 0;
    Font old = Font.getFont(currentFont.getFace(), currentFont.getStyle(),
        currentFont.getSize());
    String word;

    for (int i = start; i < end; i++) {
      word = (String) wrappedTokens.elementAt(i);
      if (!(applyTag(word) || applyColorTag(word, null)))
        words++;
    }
    word = (String) wrappedTokens.elementAt(end);
    if (!(applyTag(word) || applyColorTag(word, null))
        && word.compareTo("<br>") != 0)
      words++;

    currentFont = old;
    return words;
  }

  /** Helper method: draw the given vector justified */
  private void drawJustified(Graphics g, int start, int end, int x, int y,
      Vector toks) {
    String s;
    int sepWidth = font.charWidth(' ');
    // Spare pixels to spread; adding back the normal gaps gives the total gap width. Width 99 and
    // three words measuring 70 with a 5-pixel space give spare 30, two gaps, extraWidth 40 and
    // delta 20.
    int lineWidth = this.width + 1 - measureLine(start, end);
    int x1 = x;
    int wordCount = countWords(start, end) - 1;
    int extraWidth = lineWidth + sepWidth * wordCount;
    int delta = 0;
    int deltaAcc = 0;
    int wordsDrawn = 0;

    if (wordCount > 0)
      delta = extraWidth / wordCount;
    // A one-word line has no gaps, so delta falls back to a plain space.
    if (delta < sepWidth)
      delta = sepWidth;

    for (int i = start; i < end; i++) {
      s = (String) toks.elementAt(i);
      if (applyTag(s))
        g.setFont(currentFont);
      else if (!applyColorTag(s, g)) {
        g.drawString(s, x1, y, 0);
        x1 += currentFont.stringWidth(s) + delta;
        deltaAcc += delta;
        wordsDrawn++;
        // spread the remainder of the division over the gaps
        if (deltaAcc * wordCount - extraWidth * wordsDrawn < 0) {
          x1++;
          deltaAcc++;
        }
      }
    }
    s = (String) toks.elementAt(end);
    if (applyTag(s))
      g.setFont(currentFont);
    else if (!applyColorTag(s, g) && s.compareTo("<br>") != 0)
      g.drawString(s, x + width + 1, y, Graphics.TOP | Graphics.RIGHT);
  }

  /* INTERFACE */

  /** Renders this bad boy. */
  final void render(Graphics g) {
    // Resets to the base font, since tag replay in paintLines starts from it, and clips drawing to
    // the panel rectangle.
    currentFont = Font.getFont(font.getFace(), font.getStyle(), font.getSize());
    g.setClip(x, y, width, height);
    g.setFont(font);
    paintLines(g);
  }
}
