/*
 * Builds four styles of one face and size in loadFonts and keeps them in static fields. fontHeight
 * stays 16 until the first call, then takes the plain font's height. In the array, bit 0 of the
 * index selects bold and bit 1 underline.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontCache
{
	public static int fontHeight = 16;
	private static Font fonts[] = new Font[4];
	public static Font defaultFont;
	private static Font fontUnderline, fontBold, fontBoldUnderline;

	public static void loadFonts( int fontFace, int fontSize )
	{
		defaultFont = Font.getFont( fontFace, Font.STYLE_PLAIN, fontSize );
		fontUnderline = Font.getFont( fontFace, Font.STYLE_UNDERLINED, fontSize );
		fontBold = Font.getFont( fontFace, Font.STYLE_BOLD, fontSize );
		fontBoldUnderline = Font.getFont( fontFace, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSize );
		fontHeight = defaultFont.getHeight();

		fonts[0] = defaultFont;
		fonts[1] = fontBold;
		fonts[2] = fontUnderline;
		fonts[3] = fontBoldUnderline;
	}
}
