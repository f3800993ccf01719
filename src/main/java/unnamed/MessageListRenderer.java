/*
 * Paints the rows of a message list. Each row shows subject, preview, counterpart name, attachment
 * and mail-type icons and, for state-0 messages, a coloured bar keyed by account; rows without a
 * message show a loading line with an optional animated sprite. Event 1000 prepares a paint pass:
 * it gives each account a palette colour, kept in config store 2 and mirrored in colorMap, and
 * loads the selection image and the user string bank. Event 9100 draws one row and relies on that
 * preparation, 1001 steps the sprite, and setBusy creates or drops the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageListRenderer implements ItemRenderer {
    private Sprite loadingSprite;
    private ItemList accountList;
    private ImageBank userStrings;
    private Config colorMap;
    /**
     * This is the hash of a token made at construction: a message whose ownerHash equals it shows
     * its sender, any other its recipient.
     */
    private int sessionHash;
    private Image selectImage;
    private CachedImage mailIcon;
    /**
     * These 21 colours are handed to accounts; 16777215 is not among them and serves as the free
     * or unset marker.
     */
    private static int[] palette = new int[] {3763670, 14568827, 15697408, 7056904, 2731676, 7026894, 3237276, 3248739, 1088024, 13513777, 11382296, 14069248, 10241436, 15162657, 10841451, 9203084, 6518156, 7571117, 5409420, 8684106, 11898458};
    /**
     * This one-entry cache lets consecutive rows from the same account skip the colorMap lookup.
     */
    private int lastHash;
    private int lastColor;

    public MessageListRenderer() {
        this.colorMap = new Config();
        this.sessionHash = Tokens.generate(3, System.currentTimeMillis()).intern().hashCode();
        this.mailIcon = ImageCache.loadImage("/mail.png");
    }

    @Override
    public final int handleEvent(final int type, final int action, final int first, final int second, final Object target, final Object data, final Object extra) {
        switch (type) {
            default: {
                break;
            }
            case 90006: {
                switch (action) {
                    default: {
                        break;
                    }
                    case 9100: {
                        final GraphicsWrapper graphicsWrapper = (GraphicsWrapper)target;
                        final Bounds bounds = (Bounds)data;
                        final FeedItem me = (FeedItem)extra;
                        // first == second marks the selected row, which is tiled with
                        // 20-pixel-wide copies of selectImage and outlined. Example: width 100
                        // gives 6 tiles, the last starting at x+100.
                        if (first == second) {
                            for (int i = 0; i < bounds.width / 20 + 1; ++i) {
                                graphicsWrapper.drawImageAt(this.selectImage, bounds.x + i * 20, 0);
                            }
                            graphicsWrapper.setColor(8695005);
                            graphicsWrapper.drawRoundRect(0, 0, bounds.width - 5, bounds.height - 1, 4, 4);
                        }
                        graphicsWrapper.setColor(0);
                        graphicsWrapper.setColor(14737632);
                        graphicsWrapper.drawLine(0, bounds.height, bounds.width, bounds.height);
                        if (me != null) {
                            if (me.state == 0) {
                                graphicsWrapper.setColor(0);
                                graphicsWrapper.fillRect(0, 1, 3, bounds.height - 2);
                                graphicsWrapper.drawLine(3, 2, 3, bounds.height - 3);
                                graphicsWrapper.setColor(16777215);
                                // An empty accountKey keeps colour 16777215 for the bar.
                                if (me.accountKey.equals("")) {
                                    graphicsWrapper.setColor(16777215);
                                }
                                else {
                                    final int hashCode = me.accountKey.hashCode();
                                    if (this.lastHash != hashCode) {
                                        this.lastHash = hashCode;
                                        // Accounts that event 1000 did not colour fall back to
                                        // 16711680.
                                        this.lastColor = this.colorMap.getInt(hashCode, 16711680);
                                    }
                                    graphicsWrapper.setColor(this.lastColor);
                                }
                                graphicsWrapper.fillRect(0, 3, 2, bounds.height - 4 - 3);
                            }
                            me.prepare();
                            final String counterpart = (me.ownerHash == this.sessionHash) ? me.senderName : me.recipientName;
                            graphicsWrapper.setColor(0);
                            String subject = me.subject;
                            // An empty subject is shown as "No subject".
                            if ("".equals(subject)) {
                                subject = "No subject";
                            }
                            final boolean hasAttachment = me.hasAttachment == 1;
                            final boolean showMailIcon = me.mailType != 1;
                            int iconSpace = 0;
                            // Each icon takes 22 pixels from the preview width.
                            if (hasAttachment) {
                                iconSpace += 22;
                            }
                            if (showMailIcon) {
                                iconSpace += 22;
                            }
                            graphicsWrapper.drawString(counterpart, bounds.width - 8, 2 + FontCache.fontHeight, Graphics.TOP | Graphics.RIGHT);
                            if (me.state == 0) {
                                graphicsWrapper.drawFittedString(subject, 6, 2, bounds.width - 12);
                                // The preview width removes 8+4 pixels of margin, the
                                // counterpart's width and the icon space. Example: width 240, a
                                // name 60 wide and both icons give 240 - 12 - 60 - 44 = 124.
                                graphicsWrapper.drawFittedString(me.preview, 6, 2 + FontCache.fontHeight, bounds.width - 8 - 4 - FontCache.defaultFont.stringWidth(counterpart) - iconSpace);
                            }
                            else {
                                graphicsWrapper.drawFittedStringPlain(subject, 6, 2, bounds.width - 12);
                                graphicsWrapper.drawFittedStringPlain(me.preview, 6, 2 + FontCache.fontHeight, bounds.width - 8 - 4 - FontCache.defaultFont.stringWidth(counterpart) - iconSpace);
                            }
                            // Icons are right-aligned just left of the counterpart name and move
                            // leftwards: the attachment icon first, then the mail icon.
                            int iconX = bounds.width - 8 - 4 - FontCache.defaultFont.stringWidth(counterpart);
                            if (hasAttachment) {
                                final Image frame = this.userStrings.getFrame(402);
                                // Frame 402 holds two halves side by side: the right half is drawn
                                // on the selected row and the left half otherwise.
                                graphicsWrapper.drawRegion(frame, (first == second) ? (frame.getWidth() / 2) : 0, 0, frame.getWidth() / 2, frame.getHeight(), Sprite.TRANS_NONE, iconX, 2 + FontCache.fontHeight + FontCache.defaultFont.getBaselinePosition(), Graphics.BOTTOM | Graphics.RIGHT);
                                // The next icon moves left by half the frame width plus a 2-pixel
                                // gap.
                                iconX -= frame.getWidth() / 2 + 2;
                            }
                            if (showMailIcon) {
                                // The mail icon is three frames wide and mailType picks the frame:
                                // 0 takes the first third and 2 the last.
                                graphicsWrapper.drawRegion(this.mailIcon.image, me.mailType * this.mailIcon.image.getWidth() / 3, 0, this.mailIcon.image.getWidth() / 3, this.mailIcon.image.getHeight(), Sprite.TRANS_NONE, iconX, 2 + FontCache.fontHeight + FontCache.defaultFont.getBaselinePosition(), Graphics.BOTTOM | Graphics.RIGHT);
                            }
                            break;
                        }
                        final int textWidth = FontCache.defaultFont.stringWidth("Loading messages...");
                        if (this.loadingSprite != null) {
                            // The sprite sits 4 pixels left of the centred text, vertically
                            // centred one pixel above it.
                            this.loadingSprite.setPosition((bounds.width - textWidth) / 2 - this.loadingSprite.getWidth() - 4, (bounds.height - FontCache.fontHeight) / 2 - 1);
                            this.loadingSprite.paint(graphicsWrapper.graphics);
                        }
                        graphicsWrapper.setColor(0);
                        graphicsWrapper.drawString("Loading messages...", (bounds.width - textWidth) / 2, (bounds.height - FontCache.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 1000: {
                        final ItemList accounts = (ItemList)ServiceLocator.get("service.info.accounts");
                        // Recolouring runs only when the accounts list object or its version
                        // differs from the last one seen; on the first pass accountList is null,
                        // so it always runs.
                        if (accounts != this.accountList || accounts.version != this.accountList.version) {
                            // give every account a palette colour: stored colours first, free ones for the rest
                            final Config config = new Config();
                            ConfigStore.load(2, config);
                            final int[] freeColors = new int[MessageListRenderer.palette.length];
                            System.arraycopy(MessageListRenderer.palette, 0, freeColors, 0, MessageListRenderer.palette.length);
                            for (int i = 0; i < accounts.size(); ++i) {
                                final int hashCode = ((String)accounts.elementAt(i)).hashCode();
                                final int color;
                                // First pass: a stored colour (anything but 16777215) is reused
                                // and struck from freeColors, so it is not handed out a second
                                // time.
                                if ((color = config.getInt(hashCode, 16777215)) != 16777215) {
                                    this.colorMap.set(hashCode, color);
                                    for (int j = 0; j < freeColors.length; ++j) {
                                        if (color == freeColors[j]) {
                                            freeColors[j] = 16777215;
                                            break;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < accounts.size(); ++i) {
                                final int hashCode = ((String)accounts.elementAt(i)).hashCode();
                                // Second pass: each account still without a colour takes the first
                                // free one, saved to both config and colorMap. Example: with
                                // accounts A and B, where A holds the first palette colour, B gets
                                // the second. Once all 21 are taken, further accounts stay unset.
                                if (config.getInt(hashCode, 16777215) == 16777215) {
                                    for (int j = 0; j < freeColors.length; ++j) {
                                        if (16777215 != freeColors[j]) {
                                            final int color = freeColors[j];
                                            config.set(hashCode, color);
                                            this.colorMap.set(hashCode, color);
                                            freeColors[j] = 16777215;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The config is saved on every recolouring pass, including when
                            // nothing changed.
                            ConfigStore.save(2, config);
                            this.accountList = accounts;
                        }
                        if (this.selectImage == null) {
                            // The image is scaled once to 20 by second; later passes with a
                            // different second keep the first image.
                            this.selectImage = ImageCache.loadScaledImage("/select.png", 20, second).image;
                        }
                        this.userStrings = ImageBank.getBank("user");
                        Utils.parseHexInt(this.userStrings.getString(10001, "ccff00"), 13434624);
                        Utils.parseHexInt(this.userStrings.getString(10002, "b8e500"), 12117248);
                        ((GraphicsWrapper)target).setFont(FontCache.defaultFont);
                        break;
                    }
                    case 1001: {
                        // The sprite steps only while setBusy(true) is in effect.
                        if (this.loadingSprite != null) {
                            this.loadingSprite.nextFrame();
                        }
                        break;
                    }
                }
                break;
            }
        }
        return 0;
    }

    public final void setBusy(final boolean visible) {
        if (visible) {
            final CachedImage loadImage = ImageCache.loadImage("/test4.png");
            // Frames are square, as wide as the image is high, so the strip's width divided by its
            // height gives the frame count.
            this.loadingSprite = new Sprite(loadImage.image, loadImage.image.getHeight(), loadImage.image.getHeight());
            return;
        }
        // Dropping the sprite also releases the cached image, and the next setBusy(true) loads it
        // again.
        ImageCache.releaseImage("/test4.png");
        this.loadingSprite = null;
    }
}
