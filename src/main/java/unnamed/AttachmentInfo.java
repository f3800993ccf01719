/*
 * Describes one mail attachment and builds arrays of them. parseList reads the attachment list
 * stored under key 2008 of a MailStore, splits it into tab-separated entries and pipe-separated
 * fields, and fills one AttachmentInfo per entry, numbering them from 0 in list order. mimeToType
 * maps a MIME type to a small integer category. Sizes are kept in kilobytes, and sizeText is
 * formatted from the byte count.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class AttachmentInfo
{
        public String mimeType;

        public String name;

        public String modified;

        public int size;
        public String sizeText;
        /** Where Download fetches it (DownloadDialog). */
        public String url;
        public MailStore store;
        /**
         * Position of the attachment: the entry number from parseList, or the parsed idx string in
         * the four-argument constructor.
         */
        public int index;
        public int flags;
        public int state;

        /**
         * Exact MIME strings are checked in order. Word and its Open XML form share 4, Excel
         * shares 3, PowerPoint shares 5, any "image/..." type gives 2, and anything unmatched
         * gives 8. A null mime passes every equals check and then throws NullPointerException at
         * startsWith.
         */
        public static int mimeToType(String mime)
        {
            if ("application/msword".equals(mime) || "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            .equals(mime))
            {
                return 4;
            }

            if ("application/vnd.ms-excel".equals(mime) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime))
            {
                return 3;
            }

            if ("application/vnd.ms-powerpoint".equals(mime) || "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            .equals(mime))
            {
                return 5;
            }

            if ("application/pdf".equals(mime))
            {
                return 0;
            }

            if ("text/html".equals(mime))
            {
                return 1;
            }

            if ("text/rtf".equals(mime))
            {
                return 6;
            }

            if ("text/plain".equals(mime))
            {
                return 7;
            }

            if (mime.startsWith("image/"))
            {
                return 2;
            }

            if ("text/x-vcard".equals(mime))
            {
                return 9;
            }

            if ("text/calendar".equals(mime))
            {
                return 10;
            }

            if ("application/octet-stream".equals(mime))
            {
                return 11;
            }

            if ("application/x-zip-compressed".equals(mime))
            {
                return 12;
            }

            if ("message/rfc822".equals(mime))
            {
                return 13;
            }

            return 8;
        }

        public AttachmentInfo()
        {
        }

        /**
         * Builds a single entry from string fields. store, url and modified stay null, and flags
         * and state stay 0.
         */
        public AttachmentInfo(String name, String mime, String size, String idx)
        {
            this.name = name;
            this.mimeType = mime;
            // Both strings must be decimal or NumberFormatException is thrown. size is in
            // kilobytes, as in parseList.
            this.size = Integer.valueOf(size);
            // The shift turns kilobytes into bytes, e.g. 3 becomes 3072, before formatting.
            this.sizeText = Formatter.formatSize(this.size << 10);
            this.index = Integer.valueOf(idx);
        }

        // Entries are tab separated; each entry is "name|mime|sizeKb|modified|flags" with a Base64 name
        public static AttachmentInfo[] parseList(MailStore mailStore)
        {
            String text;
            // A stored empty string returns an empty array at once. A null value falls into the
            // try below, where text.length() throws and the catch also returns an empty array.
            if ((text = mailStore.getString(2008, "")) != null)
            {
                if ("".equals(text))
                {
                    return new AttachmentInfo[0];
                }
            }

            try
            {
                int pos = 0;
                int idx = 0;
                int count = text.length();
                Vector temp = new Vector();

                // A list of just "0" also means no attachments.
                if (text.equals("0"))
                {
                    return new AttachmentInfo[0];
                }

                while (pos < count)
                {
                    // The last entry has no trailing tab, so its end is the end of the text.
                    int entryEnd = text.indexOf("\t", pos);

                    if (entryEnd == -1)
                    {
                        entryEnd = count;
                    }

                    int start = pos;

                    AttachmentInfo a = new AttachmentInfo();
                    a.store = mailStore;
                    a.index = idx++;

                    // Each field ends at the next "|". If one is missing, indexOf gives -1,
                    // substring throws, and the outer catch discards the whole list.
                    int fieldEnd = text.indexOf("|", start);
                    String b64 = text.substring(start, fieldEnd);
                    try
                    {
                        final byte[] decoded = Base64Codec.decode(b64);
                        a.name = Utils.decodeString(decoded, "UTF-8");
                    }
                    catch (RuntimeException ex)
                    {
                        final byte[] decoded = Base64Codec.decode(b64);
                        a.name = Utils.decodeString(decoded, "");
                    }

                    pos = fieldEnd + 1;
                    fieldEnd = text.indexOf("|", pos);
                    a.mimeType = text.substring(pos, fieldEnd);

                    pos = fieldEnd + 1;
                    fieldEnd = text.indexOf("|", pos);
                    // A size that is not a decimal integer throws here and empties the whole
                    // result.
                    a.size = Integer.parseInt(text.substring(pos, fieldEnd));
                    a.sizeText = Formatter.formatSize(a.size << 10);

                    pos = fieldEnd + 1;
                    fieldEnd = text.indexOf("|", pos);
                    a.modified = text.substring(pos, fieldEnd);

                    pos = fieldEnd + 1;
                    // The last field runs up to the tab, not to a "|". Its parse falls back to 0.
                    a.flags = Utils.parseInt(text.substring(pos, entryEnd), 0);

                    // Skipping the tab moves pos past count after the last entry, which ends the
                    // loop.
                    pos = entryEnd + 1;
                    temp.addElement(a);
                }

                final AttachmentInfo[] infos = new AttachmentInfo[temp.size()];
                temp.copyInto(infos);

                return infos;
            }
            catch (Exception ex)
            {
            }

            // Any exception during parsing drops the entries already parsed and yields an empty
            // array.
            return new AttachmentInfo[0];
        }
}
