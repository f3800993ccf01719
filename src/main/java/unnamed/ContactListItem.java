package unnamed;

/**
 * Row renderer for contact fields. The icons are loaded per instance and freed in release().
 */
public final class ContactListItem extends SelectionHighlighter
{
  private CachedImage tagIcon = ImageCache.loadImage("/pim.tag.png");
  private CachedImage phoneIcon = ImageCache.loadImage("/pimc.png");
  public ListEntryRecord record;

  public final int handleEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject1, Object paramObject2, Object paramObject3)
  {
    switch (paramInt1)
    {
    case 90006:
      switch (paramInt2)
      {
      case 9100:
        GraphicsWrapper localGraphicsWrapper = (GraphicsWrapper)paramObject1;
        Bounds localBounds = (Bounds)paramObject2;
        drawSelection(localGraphicsWrapper, localBounds, paramInt3, paramInt4);
        localGraphicsWrapper.setColor(0);
        MessageHeader localMessageHeader = (MessageHeader)paramObject3;
        // Text starts at x 24 to clear the 16-pixel icon at x 4, and leaves 70 pixels on the
        // right.
        localGraphicsWrapper.drawFittedString(localMessageHeader.text, 24, 2, localBounds.width - 70);
        // The second line uses the header label when present, otherwise the record field named by
        // header id. record must be set before painting.
        if (localMessageHeader.label != null)
          localGraphicsWrapper.drawFittedStringPlain(localMessageHeader.label, 24, 2 + FontCache.fontHeight, localBounds.width - 70);
        else
          localGraphicsWrapper.drawFittedStringPlain(this.record.getString(localMessageHeader.id, ""), 24, 2 + FontCache.fontHeight, localBounds.width - 70);
        // The header code picks the icon column in the phoneIcon sheet: 0 for codes 1, 3 and 5, 16
        // for codes 2 and 4. Any other code draws no icon.
        switch (localMessageHeader.code)
        {
        case 5:
        case 3:
          // When the third and fourth arguments match, the lower cell is drawn first. The upper
          // cell is always drawn over it.
          if (paramInt3 == paramInt4)
            localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 0, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 0, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          break;
        case 4:
        case 2:
          if (paramInt3 == paramInt4)
            localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 16, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 16, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          break;
        case 1:
          if (paramInt3 == paramInt4)
            localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 0, 16, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
          localGraphicsWrapper.drawRegionAt(this.phoneIcon.image, 0, 0, 16, 16, 4, 2 + FontCache.defaultFont.getBaselinePosition() - 14);
        }

        break;
      default:
        // Other 90006 sub-events go to the superclass. All other events return 0.
        return super.handleEvent(paramInt1, paramInt2, paramInt3, paramInt4, paramObject1, paramObject2, paramObject3);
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
