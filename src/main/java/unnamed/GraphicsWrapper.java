/*
 * Forwards drawing calls to a MIDP Graphics held in a public field, which the caller must set
 * before any draw method runs. On top of plain forwarding it draws text cut to a pixel width with
 * a trailing ellipsis and an optional lighter shadow one pixel to the right. brightenColor
 * produces that shadow colour. Image-region drawing prints a text marker instead of throwing, and
 * the clip helpers copy the clip to and from a Bounds or test a rectangle against it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** cheap wrap of the midp2 graphics to abstract this api mess.
	**/
public final class GraphicsWrapper
{
	public       Graphics graphics;
	public boolean enabled;

	/**
	 * Lightens an 0xRRGGBB colour. Pure black becomes 0x969696. Otherwise each nonzero channel
	 * below 150 is raised to 150, and every channel is scaled by 10/7 and capped at 255, so zero
	 * channels stay zero. Example: 0x336699 gives 51→150→214, 102→150→214 and 153→218, so the
	 * result is 0xD6D6DA.
	 */
	public static int brightenColor( final int color )
	{
		final int r = (color >> 16)&0xff;
		final int g = (color >> 8)&0xff;
		final int b = (color     )&0xff;

		if( r == 0 && g == 0 && b == 0 ) return 0x969696;
		else
		{
			final int add = 150;
			int rs = r > 0 && r < add ? add : r;
			    rs = rs * 10/7;
			int gs = g > 0 && g < add ? add : g;
			    gs = gs * 10/7;
			int bs = b > 0 && b < add ? add : b;
			    bs = bs * 10/7;

			final int mr = Math.min( 255, rs );
			final int mg = Math.min( 255, gs );
			final int mb = Math.min( 255, bs );
			final int mr8 = mr&0xff;
			final int mg8 = mg&0xff;
			final int mb8 = mb&0xff;

			return (mr8 << 16 | mg8 << 8 | mb8);
		}
	}

	public final void clipRect( final int x, final int y, final int w, final int h )
	{
		graphics.clipRect( x, y, w, h );
	}

	public final void drawImage( final Image image, final int x, final int y, final int align )
	{
		graphics.drawImage( image, x, y, align );
	}

	public final void drawImageAt( final Image image, final int x, final int y )
	{
		graphics.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT );
	}

	public final void drawLine( final int x1, final int y1, final int x2, final int y2 )
	{
		graphics.drawLine( x1, y1, x2, y2 );
	}

	public final void drawRect( final int x, final int y, final int width, final int height )
	{
		graphics.drawRect( x, y, width, height );
	}

	public final void drawFrame( final int x, final int y, final int width, final int height )
	{
		// MIDP drawRect outlines width+1 by height+1 pixels, so subtracting one makes the frame
		// cover exactly width by height.
		graphics.drawRect( x, y, width-1, height-1 );
	}

	public final void drawRegion( final Image image, final int xSrcOrigin, final int ySrcOrigin, final int width, final int height, final int transform, final int xDst, final int yDst, final int align )
	{
		try
		{
			graphics.drawRegion( image, xSrcOrigin, ySrcOrigin, width, height, transform, xDst, yDst, align );
		}
		catch( final Exception e )
		{
			// Any failure, such as a region outside the image, is replaced by a text marker at the
			// destination so painting continues.
			graphics.drawString( "error img = " + image, xDst, yDst, Graphics.TOP | Graphics.LEFT );
		}
	}

	public final void drawRegionAt( final Image image, final int xSrcOrigin, final int ySrcOrigin, final int width, final int height, final int x, final int y )
	{
		try
		{
			graphics.drawRegion( image, xSrcOrigin, ySrcOrigin, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
		}
		catch( final Exception e )
		{
			graphics.drawString( "error img = " + image, x, y, Graphics.TOP | Graphics.LEFT );
		}
	}

	public final void drawRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
	{
		graphics.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
	}

	public final void drawString( final String str, final int x, final int y, final int align )
	{
		graphics.drawString( str, x, y, align );
	}

	public final void drawStringDefault( final String s, final int x, final int y )
	{
		graphics.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
	}

	public final void drawFittedString( final String s, final int xLeft, final int yBaseline, final int widthMax )
	{
		drawTruncatedString( s, xLeft, yBaseline, widthMax, true );
	}

	public final void drawFittedStringPlain( final String s, final int xLeft, final int yBaseline, final int widthMax )
	{
		drawTruncatedString( s, xLeft, yBaseline, widthMax, false );
	}

	public final void drawTruncatedString( final String s, final int xLeft, final int yBaseline, final int widthMax, final boolean shadow )
	{
		// Widths are measured with the font currently set on the Graphics, so setFont must come
		// first.
		final Font font = graphics.getFont();

		final int sz3dot = font.charWidth( '…' ); // 3 dots in default
		// When there is no room for even the ellipsis, nothing is drawn.
		if( widthMax <= sz3dot ) return;
		// The shadow copy sits one pixel to the right, so one pixel of width is reserved for it.
		final int sizeMax = shadow ? widthMax-1 : widthMax;

		final int sizeTotal = font.stringWidth( s );
		if( sizeTotal > sizeMax )
		{
			final char[] str = new char[ s.length() ];
			s.getChars( 0, s.length(), str, 0 );
			final int sizeFit = sizeMax-sz3dot;
			// The starting guess uses the width of '_' and is capped at the string length; the two
			// loops below correct it.
			int ixBreak = Math.min( sizeFit/font.charWidth( '_' ), s.length() );
			int sizeBreak = font.charsWidth( str, 0, ixBreak );

			// Backs off one character at a time while the guessed prefix is wider than the space
			// left for text.
			while( sizeBreak > sizeFit )
			{
				sizeBreak -= font.charsWidth( str, ixBreak-1, 1 );
				ixBreak--;
			}
			// Adds characters while one pixel of slack remains and stops on the first character
			// that would break that limit; its index becomes the ellipsis slot. Example: all
			// characters 5 px, ellipsis 6, widthMax 50, no shadow: sizeFit is 44 and the guess 8
			// gives 40. Adding char 8 reaches 45, so 8 chars plus the ellipsis are drawn, 46 px in
			// all.
			while( sizeBreak+1 <= sizeFit )
			{
				sizeBreak += font.charWidth( str[ixBreak] );
				if( sizeBreak+1 <= sizeFit )
				{
					ixBreak++;
				}
			}
			// The ellipsis overwrites the first character that did not fit, and ixBreak becomes
			// the count of chars to draw.
			str[ixBreak++] = '…';
			if( shadow )
			{
				// The shadow is drawn first in the lighter colour, then the old colour is restored
				// and the text is drawn over it.
				final int colorOld = graphics.getColor();
				final int colorNew = GraphicsWrapper.brightenColor( colorOld );
				graphics.setColor( colorNew );
				// The anchor is TOP|LEFT, so yBaseline is taken as the text's top edge.
				graphics.drawChars( str, 0, ixBreak, xLeft+1, yBaseline, Graphics.TOP | Graphics.LEFT );
				graphics.setColor( colorOld );
			}
			graphics.drawChars( str, 0, ixBreak, xLeft, yBaseline, Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			if( shadow )
			{
				final int colorOld = graphics.getColor();
				final int colorNew = GraphicsWrapper.brightenColor( colorOld );
				graphics.setColor( colorNew );
				graphics.drawString( s, xLeft+1, yBaseline, Graphics.TOP | Graphics.LEFT );
				graphics.setColor( colorOld );
			}
			graphics.drawString( s, xLeft, yBaseline, Graphics.TOP | Graphics.LEFT );
		}
	}

	public final void fillRect( final int x, final int y, final int w, final int h )
	{
		graphics.fillRect( x, y, w, h );
	}

	public final void fillRectOf( final Bounds r )
	{
		graphics.fillRect( r.x, r.y, r.width, r.height );
	}

	public final void setClip( final int x, final int y, final int w, final int h )
	{
		graphics.setClip( x, y, w, h );
	}

	public final void setColor( final int color )
	{
		graphics.setColor( color );
	}

	public final void setFont( final Font font )
	{
		graphics.setFont( font );
	}

	public final void translate( final int x, final int y )
	{
		graphics.translate( x, y );
	}

	/**
	 * Pairs with setClipTo to save the clip into a Bounds and restore it later.
	 */
	public final void getClipInto( final Bounds r )
	{
		r.x      = graphics.getClipX();
		r.y      = graphics.getClipY();
		r.width  = graphics.getClipWidth();
		r.height = graphics.getClipHeight();
	}

	public final void setClipTo( final Bounds r )
	{
		graphics.setClip( r.x, r.y, r.width, r.height );
	}

	public final boolean isRectVisible( final Bounds r )
	{
		return isClipIntersecting( r.x, r.y, r.width, r.height );
	}

	public final boolean isClipIntersecting( final int x, final int y, final int w, final int h )
	{
		final int wCur = graphics.getClipWidth();
		final int hCur = graphics.getClipHeight();

		// An empty rectangle or an empty clip never counts as intersecting.
		if( w > 0 && h > 0 && wCur > 0 && hCur > 0 )
		{
			// intersection test
			final int xCur = graphics.getClipX();
			final int yCur = graphics.getClipY();
			final int wRec = w;
			final int hRec = h;
			final int xRec = x;
			final int yRec = y;
			final int xwRec = xRec+wRec;
			final int xwCur = xCur+wCur;
			final int yhRec = yRec+hRec;
			final int yhCur = yCur+hCur;

			// Reports no overlap when either rectangle lies wholly left of or above the other.
			// Touching edges count as no overlap: x 0 width 10 against a clip starting at x 10
			// gives false. If a right or bottom sum wraps negative, its >= check fails, so that
			// clause cannot report separation.
			if(       (xwRec >= xRec && xwRec <= xCur)
					||(yhRec >= yRec && yhRec <= yCur)
					||(xwCur >= xCur && xwCur <= xRec)
					||(yhCur >= yCur && yhCur <= yRec)
				)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		return false;
	}
}
