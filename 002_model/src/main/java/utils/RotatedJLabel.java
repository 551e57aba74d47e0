/*
 * Swing component that shows its text as a vertical column, one upright character per line,
 * centred vertically, with a gray rule along its right edge. getPreferredSize and paintComponent
 * both size the column as character count times font height.
 */
package utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Implements a non-static label that is rotated 90 degrees
 */
public class RotatedJLabel extends JComponent
{
   // Margins around the text.
   private Insets insets = new Insets(0,0,0,0);

   // The text to show.
   private String text = null;

   public RotatedJLabel(String s)
   {
      this.text = s;
   }

   /**
    * Width is one 'A' plus 5 pixels; five characters at a 16-pixel font height ask for 5 * 16 + 2
    * = 82 pixels of height.
    */
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(getFont());

      int charWidth = fm.charWidth('A');
      int fontHeight = fm.getHeight();

      int numChars = text.length();
      int heightNeeded = numChars * fontHeight;

      return new Dimension(charWidth + 5, heightNeeded + 2);
   }

   protected void paintComponent(Graphics g)
   {
      this.getInsets(insets);
      Dimension d = this.getSize();
      Rectangle rect = new Rectangle(insets.left, insets.top, d.width - insets.right - insets.left, d.height - insets.top - insets.bottom);

      g.setColor(this.getBackground());
      g.fillRect(rect.x, rect.y, rect.width, rect.height);

      // Get a graphics and set the font.
      Font origFont = g.getFont();
      g.setFont(this.getFont());

      FontMetrics fm = g.getFontMetrics();

      // How much to indent for baseline.
      int fontHeight = fm.getHeight();
      int ascent = fm.getAscent();

      // With a 100-pixel area, three characters of height 16 and ascent 12, the first baseline
      // lands at 50 - 24 + 12 = 38, then moves down 16 per character.
      int numChars = text.length();
      int heightNeeded = numChars * fontHeight;

      // Start at the center of the bounds.
      int yLoc = rect.y + rect.height / 2 - heightNeeded / 2 + ascent;

      g.setColor(this.getForeground());
      int xLoc = rect.x + 2 ;

      char chars[] = text.toCharArray();
      for (int i = 0; i < numChars; i++)
      {
         // Parentheses are drawn as blanks; only the copied array changes, not the stored text.
         if ((chars[i] == '(') || (chars[i] == ')'))
            chars[i] = ' ';
         g.drawChars(chars, i, 1, xLoc, yLoc);
         yLoc += fontHeight;
      }

      g.setColor(Color.gray);
      g.drawLine(rect.x+rect.width - 1, rect.y, rect.x+rect.width - 1, rect.y+rect.height);
      // Restores the caller's font so later painting with this Graphics is unaffected.
      g.setFont(origFont);
   }
}
