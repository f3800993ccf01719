/*
 * Reads the whole input into one string up front; next() then moves a position through it and
 * returns one event per call. name, text and attributes describe the current event and are
 * replaced as parsing moves on. A self-closing tag yields its open event and, through the emptyTag
 * flag, its close event on the following call. nextTag, nextText and getText are built on next(),
 * and the attribute getters read the map filled by the last open tag. The static helpers load and
 * scale images and grow a TextBuffer, and parseInto reuses the reader to turn simple HTML into
 * styled runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Простой потоковый (pull) разборщик XML и вспомогательные функции
 * для изображений и текста.
 * События: 0 начало документа, 1 конец документа, 2 открывающий тег,
 * 3 закрывающий тег, 4 текст.
 */
public final class XmlReader {
    /** Разбираемый текст. */
    private String src;
    /** Позиция в тексте. */
    private int pos;
    /** Текущее событие. */
    private int eventType;
    /** Имя текущего тега. */
    private String name;
    /** Текст текущего текстового события. */
    private String text;
    /** Атрибуты текущего открывающего тега. */
    private Hashtable attributes = new Hashtable();
    /** Пустой тег (<a/>): следующим событием будет его закрытие. */
    private boolean emptyTag;

    public XmlReader(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        int count = 0;
        int n;
        // The array doubles whenever it fills, so each read has room; the loop stops when read
        // returns -1 (or 0).
        while ((n = in.read(buf, count, buf.length - count)) > 0) {
            count += n;
            if (count == buf.length) {
                byte[] bigger = new byte[buf.length * 2];
                System.arraycopy(buf, 0, bigger, 0, count);
                buf = bigger;
            }
        }
        // Decoding once, after all bytes are in, keeps a multi-byte UTF-8 character from being
        // split at a read boundary.
        src = new String(buf, 0, count, "UTF-8");
    }

    private XmlReader(String text) {
        src = text;
    }

    public final int getEventType() {
        return eventType;
    }

    public final String getName() {
        // name keeps the last tag's name across text events, so it is reported only on tag events.
        return (eventType == 2 || eventType == 3) ? name : null;
    }

    /**
     * Следующее событие; текст только из пробелов пропускается.
     */
    public final int next() {
        if (emptyTag) {
            // у пустого тега закрытие следует сразу за открытием
            emptyTag = false;
            eventType = 3;
            return eventType;
        }
        while (true) {
            if (pos >= src.length()) {
                eventType = 1;
                return eventType;
            }
            if (src.charAt(pos) != '<') {
                // Text runs up to the next '<' or to the end; text made only of whitespace, such
                // as indentation between tags, is skipped.
                int end = src.indexOf('<', pos);
                if (end < 0) {
                    end = src.length();
                }
                String raw = src.substring(pos, end);
                pos = end;
                if (raw.trim().length() == 0) {
                    continue;
                }
                text = decode(raw);
                eventType = 4;
                return eventType;
            }
            // Comments and CDATA are checked before the general "<!" case below, since both also
            // start with "<!"; an unclosed comment consumes the rest.
            if (src.startsWith("<!--", pos)) {
                int end = src.indexOf("-->", pos);
                pos = end < 0 ? src.length() : end + 3;
                continue;
            }
            if (src.startsWith("<![CDATA[", pos)) {
                int end = src.indexOf("]]>", pos);
                if (end < 0) {
                    end = src.length();
                }
                // 9 is the length of "<![CDATA["; the content is returned as written, with no
                // entity decoding, and an unterminated section runs to the end.
                text = src.substring(pos + 9, end);
                pos = Math.min(src.length(), end + 3);
                eventType = 4;
                return eventType;
            }
            // Declarations and processing instructions such as <?xml ...?> or <!DOCTYPE ...> are
            // skipped up to the next '>'.
            if (src.startsWith("<?", pos) || src.startsWith("<!", pos)) {
                int end = src.indexOf('>', pos);
                pos = end < 0 ? src.length() : end + 1;
                continue;
            }
            int end = src.indexOf('>', pos);
            if (end < 0) {
                end = src.length();
            }
            String tag = src.substring(pos + 1, end);
            pos = Math.min(src.length(), end + 1);
            if (tag.startsWith("/")) {
                name = tag.substring(1).trim();
                eventType = 3;
                return eventType;
            }
            // For "<br/>" the tag text is "br/": the slash is dropped, this call returns the open
            // event and the next call returns the close event with the same name.
            if (tag.endsWith("/")) {
                emptyTag = true;
                tag = tag.substring(0, tag.length() - 1);
            }
            parseTag(tag);
            eventType = 2;
            return eventType;
        }
    }

    private void parseTag(String tag) {
        // Cleared only here, so after close and text events the map still holds the last open
        // tag's attributes.
        attributes.clear();
        int i = 0;
        int n = tag.length();
        // The name ends at the first char <= ' '; for "a href='x' n=1" the name is "a", href is
        // "x" and n is "1".
        while (i < n && tag.charAt(i) > ' ') {
            i++;
        }
        name = tag.substring(0, i);
        while (i < n) {
            while (i < n && tag.charAt(i) <= ' ') {
                i++;
            }
            int eq = tag.indexOf('=', i);
            // An attribute with no '=' ends the parse, so neither it nor any attribute after it is
            // stored.
            if (eq < 0) {
                break;
            }
            String key = tag.substring(i, eq).trim();
            i = eq + 1;
            while (i < n && tag.charAt(i) <= ' ') {
                i++;
            }
            if (i >= n) {
                break;
            }
            char q = tag.charAt(i);
            int close;
            // A quoted value ends at the same quote char, so "it's" fits inside double quotes; an
            // unquoted value ends at whitespace. Both are entity-decoded.
            if (q == '"' || q == '\'') {
                close = tag.indexOf(q, i + 1);
                if (close < 0) {
                    close = n;
                }
                attributes.put(key, decode(tag.substring(i + 1, close)));
                i = close + 1;
            } else {
                close = i;
                while (close < n && tag.charAt(close) > ' ') {
                    close++;
                }
                attributes.put(key, decode(tag.substring(i, close)));
                i = close;
            }
        }
    }

    /**
     * Перейти к следующему тегу, пропуская текст.
     */
    public final int nextTag() {
        next();
        // Returns 2, 3 or 1 (end), never 4.
        while (eventType == 4) {
            next();
        }
        return eventType;
    }

    /**
     * Перейти к следующему тегу (то же, что nextTag).
     */
    public final void skipTag() {
        nextTag();
    }

    /**
     * На открывающем теге: прочитать текст элемента и встать на его
     * закрывающий тег.
     */
    public final String nextText() {
        StringBuffer sb = new StringBuffer();
        // Joins consecutive text events, such as text, CDATA, text, and stops at the first tag,
        // which is the element's close only when it has no child tags. Off an open tag it returns
        // "" and does not move.
        if (eventType == 2) {
            next();
            while (eventType == 4) {
                sb.append(text);
                next();
            }
        }
        return sb.toString();
    }

    /**
     * Текст текущего текстового события; на открывающем теге - текст элемента.
     */
    public final String getText() {
        if (eventType == 4) {
            return text;
        }
        // Off a text event this delegates to nextText, which moves the reader only from an open
        // tag.
        return nextText();
    }

    /**
     * attribute, getAttributeValue and getOptional are the same lookup and give null for an absent
     * key.
     */
    public final String attribute(String key) {
        return (String) attributes.get(key);
    }

    public final String getAttributeValue(String key) {
        return (String) attributes.get(key);
    }

    public final String getOptional(String key) {
        return (String) attributes.get(key);
    }

    public final String getAttribute(String key, String def) {
        String v = (String) attributes.get(key);
        return v == null ? def : v;
    }

    public final String getString(String key, String def) {
        return getAttribute(key, def);
    }

    public final int getIntAttribute(String key, int def) {
        return Utils.parseInt((String) attributes.get(key), def);
    }

    public final int getInt(String key, int def) {
        return getIntAttribute(key, def);
    }

    /**
     * Заменить сущности &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; и &amp;#N;.
     */
    private static String decode(String s) {
        int amp = s.indexOf('&');
        // With no '&' the same string is returned, without copying.
        if (amp < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (amp >= 0) {
            int semi = s.indexOf(';', amp);
            // A '&' with no later ';' stops the loop, and the rest is appended as it is.
            if (semi < 0) {
                break;
            }
            sb.append(s.substring(i, amp));
            String ent = s.substring(amp + 1, semi);
            if (ent.equals("lt")) {
                sb.append('<');
            } else if (ent.equals("gt")) {
                sb.append('>');
            } else if (ent.equals("amp")) {
                sb.append('&');
            } else if (ent.equals("quot")) {
                sb.append('"');
            } else if (ent.equals("apos")) {
                sb.append('\'');
            } else if (ent.equals("nbsp")) {
                sb.append(' ');
            } else if (ent.startsWith("#x")) {
                // Numeric references: "#x41" is parsed as hex 41 and "#65" as decimal 65, both
                // giving 'A'; '?' is passed as the fallback value.
                sb.append((char) Utils.parseHexInt(ent.substring(2), '?'));
            } else if (ent.startsWith("#")) {
                sb.append((char) Utils.parseInt(ent.substring(1), '?'));
            } else {
                // Unknown names are kept as written, so "&copy;" stays as it is.
                sb.append('&').append(ent).append(';');
            }
            i = semi + 1;
            amp = s.indexOf('&', i);
        }
        sb.append(s.substring(i));
        return sb.toString();
    }

    /**
     * Загрузить изображение из ресурсов; null, если его нет.
     */
    public static Image createImage(String path) {
        try {
            // Any exception, such as a missing resource, gives null.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Изображение из байтов; null, если они не изображение.
     */
    public static Image decodeImage(byte[] data) {
        try {
            // A null array throws inside the try, so it also gives null.
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Масштабировать изображение (ближайший сосед).
     */
    public static Image scaleImage(Image src, int width, int height) {
        // Null or a non-positive size returns the input unchanged; so does an image that is
        // already the target size.
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        int sw = src.getWidth();
        int sh = src.getHeight();
        if (sw == width && sh == height) {
            return src;
        }
        int[] in = new int[sw * sh];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Nearest neighbour in integer math: when scaling 4x2 to 8x4, output (5, 3) takes
            // source row 3*2/4 = 1 and column 5*4/8 = 2.
            int row = (y * sh / height) * sw;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[row + x * sw / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }

    /**
     * Дописать строку в буфер.
     */
    public static void append(TextBuffer buffer, String s) {
        int n = s.length();
        if (buffer.count + n > buffer.chars.length) {
            // Grows to double the size, or to the exact need if that is larger: 256 chars with
            // count 250 plus 300 more gives max(512, 550) = 550.
            char[] bigger = new char[Math.max(buffer.chars.length * 2, buffer.count + n)];
            System.arraycopy(buffer.chars, 0, bigger, 0, buffer.count);
            buffer.chars = bigger;
        }
        s.getChars(0, n, buffer.chars, buffer.count);
        buffer.count += n;
    }

    /**
     * Разобрать HTML в документ: b/strong - жирный, u/a - подчеркнутый,
     * font color - цвет, br/p/div/li/tr - перевод строки.
     */
    public static void parseInto(HtmlDocument doc, String html) {
        // Earlier runs are cleared, so each call rebuilds the document.
        doc.runs.removeAllElements();
        XmlReader r = new XmlReader(html);
        // Counters, not flags, so in <b><b>x</b>y</b> the y stays bold; closes clamp at 0, so
        // stray close tags never make them negative.
        int bold = 0;
        int underline = 0;
        // Color stack: index 0 holds the base color 0, depth is the current index, and font tags
        // push at most up to index 15.
        int[] colors = new int[16];
        int depth = 0;
        while (r.next() != 1) {
            // Lowercased so <B> and <b> are treated alike; text events still carry the last tag's
            // name, which case 4 does not use.
            String tag = r.name == null ? "" : r.name.toLowerCase();
            switch (r.eventType) {
                case 2:
                    if (tag.equals("b") || tag.equals("strong")) {
                        bold++;
                    } else if (tag.equals("u") || tag.equals("a")) {
                        underline++;
                    } else if (tag.equals("font") && depth < colors.length - 1) {
                        // color="#ff0000" becomes "ff0000": the '#' is replaced by a space and
                        // trimmed off before hex parsing.
                        colors[++depth] = Utils.parseHexInt(r.getAttribute("color", "").replace('#', ' ').trim(), colors[depth]);
                    } else if (tag.equals("br") || tag.equals("p") || tag.equals("div") || tag.equals("li") || tag.equals("tr")) {
                        // A break is added only after some run exists, so leading block tags give
                        // no blank first line; only open events add one, so <br/> adds one break,
                        // not two.
                        if (doc.runs.size() > 0) {
                            doc.add("\n", 0, 0);
                        }
                    }
                    break;
                case 3:
                    if (tag.equals("b") || tag.equals("strong")) {
                        bold = Math.max(0, bold - 1);
                    } else if (tag.equals("u") || tag.equals("a")) {
                        underline = Math.max(0, underline - 1);
                    } else if (tag.equals("font") && depth > 0) {
                        depth--;
                    }
                    break;
                case 4:
                    // Style bits are 1 for bold and 2 for underline; text inside both gives 3.
                    doc.add(r.text, colors[depth], (bold > 0 ? 1 : 0) | (underline > 0 ? 2 : 0));
                    break;
            }
        }
    }
}
