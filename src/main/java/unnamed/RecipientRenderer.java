/*
 * Draws rows of the recipient lists for ListView. The prepare message (code 1000) loads a scaled
 * selection tile once and sets the font; the render message (code 9100) draws one row. A
 * RecipientItem shows its name or number, a second line with the number or "Group", and an
 * optional check box at the right. An Integer row shows the search hint stored at its value. The
 * owning editors set focusIndex and checkEnabled.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RecipientRenderer implements ItemRenderer
{
  /**
   * Loaded on the first prepare message only.
   */
  private Image selectImage;

  /**
   * The action row with this index gets an underline.
   */
  int focusIndex;
  boolean checkEnabled;

  /**
   * Worked out again on each render of a recipient row.
   */
  private int checkX;

  public RecipientRenderer(boolean checkEnabled)
  {
    this.checkEnabled = checkEnabled;
    // Warms the image cache; the results are not kept.
    ImageCache.loadImage("/pim.tag.png");
    ImageCache.loadImage("/check.png");
    ImageCache.loadImage("/label.png");
  }

  public final int handleEvent(int event, int code, int arg1, int arg2, Object data1, Object data2, Object data3)
  {
    switch (event)
    {
      case 90006:
        switch (code)
        {
          // Prepare the renderer
          case 1000:
            if (this.selectImage == null)
            {
              // Loaded once, so the height arg2 + 1 from the first prepare message is kept for
              // all later rows.
              this.selectImage = ImageCache.loadScaledImage("/select.png", 20, arg2+1).image;
            }

            GraphicsWrapper g = (GraphicsWrapper) data1;
            g.setFont( FontCache.defaultFont);
            break;

          // Render one item
          case 9100:
            // data2 is the row's Bounds and data3 the item itself.
            GraphicsWrapper gw = (GraphicsWrapper) data1;

            // When arg1 equals arg2 the row gets the tiled background and a rounded border. Tiles
            // are 20 pixels: width 230 gives 230 / 20 + 1 = 12 tiles, so the last one reaches past
            // the edge.
            if (arg1 == arg2)
            {
              // Draw the background
              int count = ((Bounds) data2).width / 20 + 1;
              for (int i = 0; i < count; i++)
              {
                // Draw a select image
                gw.drawImageAt(selectImage, ((Bounds) data2).x + (i * 20), 0);
              }

              gw.setColor(8695005);

              gw.drawRoundRect(0, 0, ((Bounds) data2).width - 5, ((Bounds) data2).height - 1, 4, 4);

            }

            // A light separator along the row's bottom edge.
            gw.setColor(14737632);
            gw.drawLine(((Bounds) data2).x, ((Bounds) data2).y + ((Bounds) data2).height, ((Bounds) data2).width,
                ((Bounds) data2).y + ((Bounds) data2).height);

            gw.setColor(0);
            if (data3 instanceof RecipientItem)
            {
              RecipientItem li = (RecipientItem) data3;
              
              if(li.header) {
                gw.setColor(0);
                // The text width leaves room for the check area: width - 22 - fontHeight - 9, so
                // width 240 and fontHeight 16 give 193 pixels.
                gw.drawFittedStringPlain(li.getLabel(), 22, 2, ((Bounds) data2).width - 22 - FontCache.fontHeight - 8 - 1);
              } else {
                Recipient r = li.recipient;
                String label;
                if (Utils.isNotEmpty(r.name))
                {
                  label = r.name;
                }
                else
                {
                  label = r.number;
                }
                gw.drawFittedStringPlain(label, 22, 2, ((Bounds) data2).width - 22 - FontCache.fontHeight - 8 - 1);
                // A second line appears only when both name and number are set, or as "Group" for
                // a group. A name-less recipient shows its number once.
                if(Utils.isNotEmpty(r.name) && Utils.isNotEmpty(r.number)) {
                  gw.drawFittedStringPlain(r.number, 22, 2 + FontCache.fontHeight, ((Bounds) data2).width - 22 - FontCache.fontHeight - 8 - 1);
                }
                else if(r.group) {
                  gw.drawFittedStringPlain("Group", 22, 2 + FontCache.fontHeight, ((Bounds) data2).width - 22 - FontCache.fontHeight - 8 - 1);
                }
                
                
                System.err.println("renderer.check_enabled = " + checkEnabled);
                if (checkEnabled)
                {
                  IconRenderer iconR = (IconRenderer) Utils.getAttribute("awt.res");
                  if (iconR == null)
                  {
                    iconR = RenderFactory.getInstance();
                  }

                  // With width 240 and fontHeight 16, checkX is 240 - 6 - 16 - 8 = 210, and the
                  // 16-pixel box starts at y 2 + 8 = 10.
                  checkX = ((Bounds) data2).width - 6 - FontCache.fontHeight- 8;
                  iconR.drawCheckBox(gw, checkX, 2 + FontCache.fontHeight / 2, FontCache.fontHeight, FontCache.fontHeight, li.selected);
                  // This test picks the box's border colour, with grey otherwise.
                  if (arg2 != 0 && code == arg1)
                  {
                    gw.setColor(4286385);
                    gw.drawRect(checkX, 2 + FontCache.fontHeight / 2, FontCache.fontHeight, FontCache.fontHeight);
                  }
                  else
                  {
                    gw.setColor(6710886);
                    gw.drawRect(checkX, 2 + FontCache.fontHeight / 2, FontCache.fontHeight, FontCache.fontHeight);
                  }
                }
              }

            }
            else if (data3 instanceof Integer)
            {
              // Draw this ones hint
              int num = ((Integer) data3).intValue();
              // The hint text is taken from UiStrings.searchHints at the row's value.
              if (num == 1)
              {
                gw.drawFittedStringPlain(UiStrings.searchHints[num], 22, 2, ((Bounds) data2).width - 12);
                if (arg1 == focusIndex)
                {
                  gw.setColor(14737632);
                  gw.drawLine(0, ((Bounds) data2).height, ((Bounds) data2).width, ((Bounds) data2).height);
                }
              }
              else
              {
                gw.drawFittedStringPlain(UiStrings.searchHints[num], 22, 2, ((Bounds) data2).width - 12);
                if (arg1 == focusIndex)
                {
                  gw.setColor(14737632);
                  gw.drawLine(0, ((Bounds) data2).height, ((Bounds) data2).width, ((Bounds) data2).height);
                }

              }

            }

            break;

          default:
            break;
        }

        break;

      default:
        break;
    }

    return 0;
  }

}
