/*
 * Edits a single line of text with phone-keypad multi-tap entry. handleKey turns key codes into
 * edits of the text buffer: a digit key inserts a pending character at the cursor, pressing the
 * same key again cycles that character through the key's letters, and a different key, a left or
 * right key or a timeout commits it. update must run once per frame to blink the cursor and drive
 * that timeout. paint scrolls horizontally to keep the cursor in view and draws the pending
 * character inverted, and the mode and language pick the row of letters each key offers.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMFont;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class TextField
  extends ClickableView
{
  /* Multi-tap letters per key, indexed by [language][mode][key] */
  private static final String[][][] keyTables = {{{" 0", "1:;,.?!@#$%^&*()_-+={}[]|\\/\"'<>~`", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " *", " #"}, {" 0", "1:;,.?!@#$%^&*()_-+={}[]|\\/\"'<>~`", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " *", " #"}, {" 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " ", " "}, {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " ", " "}, {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}}, {{" 0", "1:;,.?!@#$%^&*()_-+={}[]|\\/\"'<>~`", "abcçàâáä2", "deféèêë3", "ghiîïí4", "jkl5", "mnoôóöñ6", "pqrsß7", "tuvùûúü8", "wxyz9", " *", " #"}, {" 0", "1:;,.?!@#$%^&*()_-+={}[]|\\/\"'<>~`", "ABCÇÀÂÁÄ2", "DEFÉÈÊË3", "GHIÎÏÍ4", "JKL5", "MNOÔÓÖÑ6", "PQRS7", "TUVÙÛÚÜ8", "WXYZ9", " *", " #"}, {" 0", "1", "abcçàâáä2", "deféèêë3", "ghiîïí4", "jkl5", "mnoôóöñ6", "pqrsß7", "tuvùûúü8", "wxyz9", " ", " "}, {" 0", "1", "ABCÇÀÂÁÄ2", "DEFÉÈÊË3", "GHIÎÏÍ4", "JKL5", "MNOÔÓÖÑ6", "PQRS7", "TUVÙÛÚÜ8", "WXYZ9", " ", " "}, {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}}};
  /**
   * Row of keyTables for the current language and mode, indexed by key 0 to 11.
   */
  private String[] keyLetters;
  public String language;
  /**
   * Key index whose letters are being cycled, or -1 once nothing is pending.
   */
  public int lastKey = -1;
  public int mode;
  public int cycleIndex;
  public boolean passwordMode;
  public StringBuffer text;
  public int maxLength = 1024;
  /**
   * Frames counted since the last press or commit; it drives both the blinking and the auto-commit
   * timeout.
   */
  public int blinkTicks;
  public int cursorPos;
  public boolean cursorVisible;
  public int cursorTimeoutMs = 1400;
  /**
   * While this is false the pending character sits at text[cursorPos], and cursorPos has not yet
   * moved past it.
   */
  public boolean committed = true;
  /**
   * Horizontal scroll in pixels, kept by paint so that the cursor stays inside the field.
   */
  public int scrollOffset;
  public boolean scrollEnabled = true;
  
  public TextField(int x, int y, int width, int height) {
    super(x, y, width, height);
    this.text = new StringBuffer();
    this.cursorPos = 0;
    this.blinkTicks = 0;
    this.mode = 0;
    updateKeyLetters();
  }
  
  public final String getText() { return this.text.toString(); }
  
  public final void setText(String s) {
    this.text = new StringBuffer(s);
    this.cursorPos = this.text.length();
    this.committed = true;
  }
  
  /* false starts a pending multi-tap character, true commits it and moves past it */
  private void setCommitted(boolean flag) {
    if (!flag) {
      this.committed = false;
      // Restarting the count makes the timeout in update measure from the latest press.
      this.blinkTicks = 0;
    }
    else if (!this.committed)
    {
      // Committing advances the cursor over the pending character; calling this while already
      // committed does nothing.
      this.lastKey = -1;
      this.cycleIndex = 0;
      this.cursorPos += 1;
      this.committed = true;
      this.blinkTicks = 0;
      this.cursorVisible = false;
    }
  }
  
  public final void setMode(int i)
  {
    // Only modes 0 to 4 exist in keyTables, so other values are ignored.
    if ((i < 0) || (i > 4)) {
      return;
    }
    this.mode = i;
    updateKeyLetters();
  }
  
  private boolean isNumeric()
  {
    // Mode 4 is the row that holds digits only.
    return (this.mode & 0x4) == 4;
  }
  
  public final void paint(Painter g)
  {
    String s = getText();
    if (this.passwordMode)
    {
      char[] stars = new char[s.length()];
      for (int i = 0; i < stars.length; i++) {
        stars[i] = '*';
      }
      // Masking keeps the same length, so the cursor indices used below still fit the starred
      // string.
      s = String.valueOf(stars);
    }
    if (this.fillSet)
    {
      g.setColor(getFillColor());
      g.fillRect(0, 0, this.width, this.height);
    }
    // Saves the caller's clip so it can be restored after drawing.
    int x = g.getClipX();
    int y = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    
    g.clipRect(0, 0, this.width + 1, this.height);
    int w = this.width - 2;
    int scrollWidth = 0;
    QPMFont font = getFont();
    int cursorX = 0;
    int textWidth = 0;
    if (font != null)
    {
      // While a character is pending, the width runs through it, so the whole pending character is
      // brought into view.
      cursorX = font.stringWidth(s.substring(0, this.cursorPos + (this.committed ? 0 : 1)));
      textWidth = font.stringWidth(s);
    }
    else
    {
      Font graphicsFont = g.getFont();
      cursorX = graphicsFont.stringWidth(s.substring(0, this.cursorPos + (this.committed ? 0 : 1)));
      textWidth = graphicsFont.stringWidth(s);
    }
    // scrollWidth is how far the text overflows the inner width, or 0 if it fits.
    scrollWidth = Math.max(scrollWidth, textWidth - w);
    // Moves the offset just enough for the cursor to lie between scrollOffset and scrollOffset +
    // w, then clamps it so no space is left past the end: with width 100 (w 98), cursorX 150 and
    // text width 160, the offset becomes 52, within the limit of 62.
    if (this.scrollOffset > cursorX) {
      this.scrollOffset = cursorX;
    } else if (cursorX - this.scrollOffset > w) {
      this.scrollOffset = (cursorX - w);
    }
    this.scrollOffset = Math.min(scrollWidth, this.scrollOffset);
    
    int offset = this.scrollOffset;
    if (!this.scrollEnabled) {
      offset = 0;
    }
    // Adds one pixel of left padding; both the translate and the clip are undone at the end so the
    // caller's painter is left as it was.
    g.translate(1 - offset, 0);
    
    g.setColor(getTextColor());
    g.font = getFont();
    g.drawString(s, 0, 0, Painter.TOP | Painter.LEFT);
    
    paintCursor(g);
    
    g.translate(offset - 1, 0);
    g.setClip(x, y, cw, ch);
  }
  
  private void paintCursor(Painter g)
  {
    if (this.cursorVisible)
    {
      char ch = '\000';
      int cursorOffset = 0;
      int width = 1;
      
      QPMFont font = getFont();
      if (this.cursorPos <= this.text.length())
      {
        char[] prefix = new char[this.cursorPos];
        this.text.getChars(0, this.cursorPos, prefix, 0);
        // The masked text is drawn as stars, so the cursor is measured over stars too.
        for (int i = 0; this.passwordMode && i < prefix.length; i++) {
          prefix[i] = '*';
        }
        if (font != null) {
          // The cursor starts after the characters before it; while a character is pending, the
          // block widens to that character's width and covers it.
          cursorOffset = font.charsWidth(prefix, 0, this.cursorPos);
          if (!this.committed) {
            ch = this.text.charAt(this.cursorPos);
            width = font.charWidth(ch);
          }
          else if ((cursorOffset >= this.width) && (!this.scrollEnabled) && (this.text.charAt(this.cursorPos - 1) == ' '))
          {
            // Without scrolling, a cursor that follows a trailing space at or past the right edge
            // is pulled back by one space width.
            cursorOffset -= font.charWidth(' ');
          }
        }
        else {
          Font graphicsFont = g.getFont();
          cursorOffset = graphicsFont.charsWidth(prefix, 0, this.cursorPos);
          if (!this.committed) {
            ch = this.text.charAt(this.cursorPos);
            width = graphicsFont.charWidth(ch);
          }
          else if ((cursorOffset >= this.width) && (!this.scrollEnabled) && (this.text.charAt(this.cursorPos - 1) == ' '))
          {
            cursorOffset -= graphicsFont.charWidth(' ');
          }
        }
      }
      // Together with the translate in paint, this puts the block one pixel left of where the
      // character starts; the second translate undoes it.
      g.translate(cursorOffset - 1, 0);
      g.setColor(getTextColor());
      g.fillRect(0, 0, width, this.height);
      if (ch != 0)
      {
        // The pending character is redrawn in the fill color, with the top byte set, over the
        // block drawn in the text color.
        g.setColor(0xFF000000 | getFillColor());
        g.drawString(String.valueOf(ch), 0, 0, Painter.LEFT | Painter.TOP);
      }
      g.translate(1 - cursorOffset, 0);
    }
  }
  
  /* Returns -9999 when the key was consumed */
  public final int handleKey(int keyCode)
  {
    // Any key not handled below is returned unchanged, so the caller can act on it.
    switch (keyCode)
    {
    case Canvas.RIGHT: 
      // Right on a pending character only commits it, and committing already moves the cursor past
      // it.
      if (!this.committed) {
        setCommitted(true);
        keyCode = -9999;
        break;
      }
      if (this.cursorPos < this.text.length())
      {
        this.cursorPos += 1;
        keyCode = -9999;
      }
      break;
    case Canvas.LEFT: 
      // Left commits and then also steps back, so the cursor ends just before the character that
      // was pending.
      if (!this.committed) {
        setCommitted(true);
        keyCode = -9999;
      }
      if (this.cursorPos > 0)
      {
        this.cursorPos -= 1;
        keyCode = -9999;
      }
      break;
    // -1001 is always consumed: a pending character is removed without moving the cursor,
    // otherwise the character before the cursor is deleted, and at position 0 nothing changes.
    case -1001: 
      if (!this.committed)
      {
        this.committed = true;
        this.text.deleteCharAt(this.cursorPos);
      }
      else if (this.cursorPos > 0)
      {
        this.text.deleteCharAt(this.cursorPos - 1);
        this.cursorPos -= 1;
      }
      keyCode = -9999;
      break;
    case Canvas.KEY_STAR: 
    case Canvas.KEY_NUM0: 
    case Canvas.KEY_NUM1: 
    case Canvas.KEY_NUM2: 
    case Canvas.KEY_NUM3: 
    case Canvas.KEY_NUM4: 
    case Canvas.KEY_NUM5: 
    case Canvas.KEY_NUM6: 
    case Canvas.KEY_NUM7: 
    case Canvas.KEY_NUM8: 
    case Canvas.KEY_NUM9: 
    case Canvas.KEY_POUND: 
      // KEY_NUM0 to KEY_NUM9 are consecutive, so KEY_NUM5 gives index 5 ("jkl5"); star and pound
      // use slots 10 and 11, or 0 in mode 4, whose row has only ten entries.
      int keyIndex = keyCode - Canvas.KEY_NUM0;
      if (keyCode == Canvas.KEY_STAR) {
        keyIndex = isNumeric() ? 0 : 10;
      } else if (keyCode == Canvas.KEY_POUND) {
        keyIndex = isNumeric() ? 0 : 11;
      }
      // A new character is added only while the text is shorter than maxLength; cycling replaces
      // in place and never grows it.
      if (this.committed)
      {
        if (this.text.length() < this.maxLength)
        {
          this.lastKey = keyIndex;
          this.cycleIndex = 0;
          if (this.cursorPos < this.text.length()) {
            this.text.insert(this.cursorPos, this.keyLetters[this.lastKey].charAt(this.cycleIndex));
          } else {
            this.text.append(this.keyLetters[this.lastKey].charAt(this.cycleIndex));
          }
          setCommitted(false);
          // In mode 4 each key gives one digit, so that digit is committed at once.
          if (isNumeric()) {
            setCommitted(true);
          }
        }
      }
      else if (this.lastKey == keyIndex)
      {
        // Each repeat press steps through the key's letters and wraps around: on "abc2" the fifth
        // press returns to 'a'.
        this.cycleIndex = ((this.cycleIndex + 1) % this.keyLetters[this.lastKey].length());
        if (this.cursorPos < this.text.length()) {
          this.text.setCharAt(this.cursorPos, this.keyLetters[this.lastKey].charAt(this.cycleIndex));
        } else {
          this.text.append(this.keyLetters[this.lastKey].charAt(this.cycleIndex));
        }
        setCommitted(false);
      }
      else
      {
        // A different key first commits the pending character, then starts a new one if there is
        // room; when the text is full the key is consumed and nothing is added.
        setCommitted(true);
        if (this.text.length() >= this.maxLength) {
          keyCode = -9999;
          break;
        }
        this.lastKey = keyIndex;
        this.cycleIndex = 0;
        if (this.cursorPos < this.text.length()) {
          this.text.insert(this.cursorPos, this.keyLetters[this.lastKey].charAt(this.cycleIndex));
        } else {
          this.text.append(this.keyLetters[this.lastKey].charAt(this.cycleIndex));
        }
        setCommitted(false);
      }
      keyCode = -9999;
    }
    return keyCode;
  }
  
  /* Called once per frame: blinks the cursor and commits a pending character after a timeout */
  public final void update()
  {
    int framesPerSecond = QPMCanvas.getFps();
    this.blinkTicks += 1;
    // The cursor shows in the first half of each period of getFps() ticks. With 20, that is ticks 0
    // to 9 of every 20.
    this.cursorVisible = ((this.focused) && (this.blinkTicks % framesPerSecond < framesPerSecond >> 1));
    if ((this.cursorVisible) && (!this.committed))
    {
      // With getFps() at 20 and cursorTimeoutMs at 1400, the commit happens at tick 28, the first
      // visible tick to reach 1400 ms, because this check runs only while the cursor shows.
      int ms = 1000 * this.blinkTicks / framesPerSecond;
      if (ms >= this.cursorTimeoutMs) {
        setCommitted(true);
      }
    }
  }
  
  public final void setLanguage(String s)
  {
    this.language = s;
    updateKeyLetters();
  }
  
  private void updateKeyLetters()
  {
    // A pending character came from the old row, so it is committed before the row changes.
    if (!this.committed) {
      setCommitted(true);
    }
    // Any language whose lowercase form starts with "fr" picks the accented table; null or
    // anything else picks table 0.
    if ((this.language != null) && (this.language.toLowerCase().startsWith("fr"))) {
      this.keyLetters = keyTables[1][this.mode];
    } else {
      this.keyLetters = keyTables[0][this.mode];
    }
  }
}
