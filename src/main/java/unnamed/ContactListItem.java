/*
 * Paints one contact row on event 90006/9100 and frees its images on release. The first line is
 * the header text. The second line is either the header's label or the record's value for
 * header.id. Both start at x 24 and are limited to the row width minus 70. A 16-pixel tile from
 * the phone icon sheet is picked by header.code. Other codes of event 90006 go to
 * SelectionHighlighter, and every other event returns 0.
 */
package unnamed;

public final class ContactListItem extends SelectionHighlighter
{
  private CachedImage tagIcon = ImageCache.loadImage("/pim.tag.png");
  private CachedImage phoneIcon = ImageCache.loadImage("/pimc.png");
  public ListEntryRecord record;

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 90006:
      switch (code)
      {
      case 9100:
        GraphicsWrapper g = (GraphicsWrapper)obj1;
        Bounds bounds = (Bounds)obj2;
        drawSelection(g, bounds, arg1, arg2);
        g.setColor(0);
        MessageHeader header = (MessageHeader)obj3;
        g.drawFittedString(header.text, 24, 2, bounds.width - 70);
        if (header.label != null)
          g.drawFittedStringPlain(header.label, 24, 2 + FontCache.fontHeight, bounds.width - 70);
        else
          g.drawFittedStringPlain(this.record.getString(header.id, ""), 24, 2 + FontCache.fontHeight, bounds.width - 70);
        // Codes 5, 3 and 1 use the tile at x 0, and codes 4 and 2 the tile at x 16. When arg1
        // equals arg2, the tile at y 16 is drawn first, then the y 0 tile on the same spot. Any
        // other code draws no icon.
        switch (header.code)
        {
        case 5:
        case 3:
          if (arg1 == arg2)
            g.drawRegionAt(this.phoneIcon.image, 0, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          g.drawRegionAt(this.phoneIcon.image, 0, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          break;
        case 4:
        case 2:
          if (arg1 == arg2)
            g.drawRegionAt(this.phoneIcon.image, 16, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          g.drawRegionAt(this.phoneIcon.image, 16, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          break;
        case 1:
          if (arg1 == arg2)
            g.drawRegionAt(this.phoneIcon.image, 0, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          g.drawRegionAt(this.phoneIcon.image, 0, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
        }

        break;
      default:
        return super.handleEvent(event, code, arg1, arg2, obj1, obj2, obj3);
      }

      break;
    }
    return 0;
  }

  public final void release()
  {
    super.release();
    if (this.tagIcon != null)
      this.tagIcon.release();
    if (this.phoneIcon != null)
      this.phoneIcon.release();
  }
}
