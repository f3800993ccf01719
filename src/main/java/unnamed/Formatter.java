package unnamed;

/**
 * <p>Подстановка параметров в шаблоны, размеры и разбиение строк.</p>
 *
 * <p>Шаблон: "{n}" заменяется n-м параметром; "{n,p,один,много}" дает "один",
 * если n-й параметр равен "1", и "много" в остальных случаях.
 * Например, "{0} file{0,p,,s}" с параметром "2" дает "2 files".</p>
 */
public final class Formatter {
    public static String format(String pattern, Object arg) {
        return format(pattern, new Object[] {arg});
    }

    public static String format(String pattern, Object arg0, Object arg1) {
        return format(pattern, new Object[] {arg0, arg1});
    }

    /**
     * @param pattern шаблон
     * @param args параметры; ссылка на отсутствующий параметр дает пустую строку
     * @return строка с подставленными параметрами
     */
    public static String format(String pattern, Object[] args) {
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int end;

            if (c == '{' && (end = pattern.indexOf('}', i)) != -1) {
                String spec = pattern.substring(i + 1, end);
                int comma = spec.indexOf(',');
                int n = Utils.parseInt(comma == -1 ? spec : spec.substring(0, comma), -1);
                String value = n >= 0 && n < args.length && args[n] != null ? args[n].toString() : "";

                if (comma == -1) {
                    sb.append(value);
                }
                else {
                    // "p,singular,plural"
                    String[] forms = split(spec.substring(comma + 1), ',', 3);
                    sb.append("1".equals(value) ? forms[1] : forms[2]);
                }

                i = end + 1;
            }
            else {
                sb.append(c);
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * <p>Размер в байтах для показа: "512 B", "1.5 KB", "2.0 MB".</p>
     */
    public static String formatSize(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        else if (bytes < 1024 * 1024) {
            return oneDecimal(bytes * 10 / 1024) + " KB";
        }

        return oneDecimal((int) ((long) bytes * 10 / (1024 * 1024))) + " MB";
    }

    /** Число десятых в виде "x.y". */
    private static String oneDecimal(int tenths) {
        return (tenths / 10) + "." + (tenths % 10);
    }

    /**
     * <p>Две цифры с ведущим нулем: 5 дает "05", 12 дает "12".</p>
     */
    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * <p>Разбить строку по разделителю.</p>
     * 
     * @param s строка
     * @param separator разделитель
     * @return части (пустые части сохраняются)
     */
    public static ItemList split(String s, char separator) {
        ItemList parts = new ItemList();
        int start = 0;
        int pos;

        while ((pos = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + 1;
        }

        parts.addElement(s.substring(start));
        return parts;
    }

    /**
     * <p>Разбить строку ровно на count частей: последняя часть получает остаток
     * строки, недостающие части - пустые строки.</p>
     * 
     * @param s строка
     * @param separator разделитель
     * @param count количество частей
     * @return массив из count строк
     */
    public static String[] split(String s, char separator, int count) {
        String[] parts = new String[count];
        int start = 0;

        for (int i = 0; i < count; i++) {
            int pos = i < count - 1 ? s.indexOf(separator, start) : -1;

            if (start > s.length()) {
                parts[i] = "";
            }
            else if (pos == -1) {
                parts[i] = s.substring(start);
                start = s.length() + 1;
            }
            else {
                parts[i] = s.substring(start, pos);
                start = pos + 1;
            }
        }

        return parts;
    }

    /**
     * <p>Дописать в документ строку "подпись значение": подпись жирным, значение
     * с заменой &amp; &lt; &gt;, затем перевод строки.</p>
     */
    public static void append(HtmlDocument doc, String label, String value) {
        StringBuffer sb = new StringBuffer("<b>").append(label).append("</b>");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
        doc.append(sb.append("<br/>").toString());
    }
}
