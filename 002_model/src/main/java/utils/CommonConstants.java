/*
 * Holds shared constants: three string codes naming which replication components are present, two
 * one-letter source codes, and Swing icons for status dots, layout and graph modes, and arrows.
 */
package utils;

import javax.swing.ImageIcon;

public class CommonConstants
{
   /**
    * The three codes are distinct strings, so comparing with equals tells capture-only, apply-only
    * and both apart.
    */
   public static final String CaptureOnly     = "CapOnly";
   public static final String ApplyOnly       = "ApplyOnly";
   public static final String CaptureAndApply = "CapAndApply";

    public static final String FromCapture = "C";
    public static final String FromApply = "A";
    /**
     * Each icon is built once, when the class is first initialized, from a path relative to the
     * process working directory, so the images folder must be reachable from where the program
     * runs; some names end in upper-case .GIF and must match exactly on case-sensitive file
     * systems.
     */
    public static final ImageIcon YellowDot = new ImageIcon("images/yellow.gif");
    public static final ImageIcon RedDot = new ImageIcon("images/red.gif");
    public static final ImageIcon GreenDot = new ImageIcon("images/green.gif");
    public static final ImageIcon BlueDot = new ImageIcon("images/blue.gif");
    public static final ImageIcon UnknownDot = new ImageIcon("images/unknown.GIF");
    public static final ImageIcon HorizontalLayoutIcon = new ImageIcon("images/horizLayout.gif");
    public static final ImageIcon VerticalLayoutIcon = new ImageIcon("images/vertLayout.gif");
    public static final ImageIcon HorizontalPanelLayoutIcon = new ImageIcon("images/horizPanelLayout.GIF");
    public static final ImageIcon VerticalPanelLayoutIcon = new ImageIcon("images/vertPanelLayout.GIF");
    public static final ImageIcon NormalGraphIcon = new ImageIcon("images/normalGraph.gif");
    public static final ImageIcon CompactGraphIcon = new ImageIcon("images/compactGraph.gif");

    public static final ImageIcon ArrowRtoL_1 = new ImageIcon("images/arrowRtoL_1.gif");
    public static final ImageIcon ArrowRtoL_2 = new ImageIcon("images/arrowRtoL_2.gif");
    public static final ImageIcon ArrowLtoR_1 = new ImageIcon("images/arrowLtoR_1.gif");
    public static final ImageIcon ArrowLtoR_2 = new ImageIcon("images/arrowLtoR_2.gif");
}
