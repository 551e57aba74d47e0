/*
 * Draws a gray bar two pixels thick across the full width, centred in a component five pixels tall
 * that stretches sideways but not upward.
 */
package monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A thin horizontal separator line.
 */
public class BorderLine extends JComponent
{
   public BorderLine()
   {
      setForeground(Color.gray);
      setPreferredSize(new Dimension(1, 5));
      setMaximumSize(new Dimension(Integer.MAX_VALUE, 5));
   }

   protected void paintComponent(Graphics g)
   {
      g.setColor(getForeground());
      g.fillRect(0, getHeight() / 2 - 1, getWidth(), 2);
   }
}
