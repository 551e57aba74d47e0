package monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.MessageFormat;

import javax.swing.JComponent;

/**
 * A thin bar of one coloured segment per count, each as wide as its share of the total. The
 * tooltip is the template with {0}..{n} filled with the counts.
 */
public class SegmentBar extends JComponent
{
   protected Color[] colors = null;
   protected String toolTipTemplate = null;
   protected int[] data = null;

   public SegmentBar(Color[] colors, String toolTipTemplate)
   {
      this.colors = colors;
      this.toolTipTemplate = toolTipTemplate;
      setPreferredSize(new Dimension(80, 10));
   }

   public int[] getData()
   {
      return data;
   }

   /**
    * null clears the bar.
    */
   public void setData(int[] newData)
   {
      data = (newData == null) ? null : newData.clone();
      Object[] counts = new Object[colors.length];
      for (int i = 0; i < counts.length; i++)
         counts[i] = Integer.valueOf(data == null ? 0 : data[i]);
      setToolTipText(MessageFormat.format(toolTipTemplate, counts));
      repaint();
   }

   protected void paintComponent(Graphics g)
   {
      int total = 0;
      for (int i = 0; data != null && i < data.length; i++)
         total += data[i];
      if (total == 0)
         return;
      int x = 0;
      int sum = 0;
      for (int i = 0; i < data.length; i++)
      {
         sum += data[i];
         int end = getWidth() * sum / total;
         g.setColor(colors[i]);
         g.fillRect(x, 0, end - x, getHeight());
         x = end;
      }
   }
}
