/*
 * Builds a list of the locally installed font family names whose '.' and 'W' have the same width,
 * measured through the given frame's graphics context. The list holds only names, in the order the
 * environment reports them.
 */
package hob.te;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

public class GetFonts {

    /******************************************************
     *
     * m_get_fonts
     *
     ******************************************************/
    public Vector m_get_fonts(Frame frame) {
        String[] s_fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getAvailableFontFamilyNames();
        Graphics graphics = frame.getGraphics();
        Vector ret = new Vector();
        for (int i = 0; i < s_fonts.length; i++) {
            // Style 0 is Font.PLAIN at 24 points; the font is used only for the width test below.
            java.awt.Font font = new java.awt.Font(s_fonts[i], 0, 24);
            java.awt.FontMetrics fontMetrics =
                graphics.getFontMetrics(font);
            // a font is taken as monospaced if '.' and 'W' have the same width
            if (fontMetrics.charWidth('.') == fontMetrics.charWidth('W'))
                ret.add(s_fonts[i]);
        }
        return ret;
    }

}
