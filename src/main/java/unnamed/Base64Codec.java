package unnamed;

import java.io.IOException;

/**
 * <p>Кодирование base64 (RFC 4648, с дополнением '=').</p>
 */
public final class Base64Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * @param data данные
     * @param offset начало
     * @param length длина
     * @return строка base64
     */
    public static String encode(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer((length + 2) / 3 * 4);
        int end = offset + length;

        for (int i = offset; i < end; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < end ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < end ? data[i + 2] & 0xFF : 0;

            sb.append(ALPHABET.charAt(b0 >> 2));
            sb.append(ALPHABET.charAt(((b0 & 3) << 4) | (b1 >> 4)));
            sb.append(i + 1 < end ? ALPHABET.charAt(((b1 & 15) << 2) | (b2 >> 6)) : '=');
            sb.append(i + 2 < end ? ALPHABET.charAt(b2 & 63) : '=');
        }

        return sb.toString();
    }

    /**
     * <p>Декодировать строку base64; символы вне алфавита (переводы строк) пропускаются.</p>
     * 
     * @param s строка base64
     * @return данные
     */
    public static byte[] decode(String s) {
        ByteBuffer out = new ByteBuffer(s.length() * 3 / 4 + 3);
        char[] quantum = new char[4];
        byte[] bytes = new byte[3];
        int n = 0;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == '=' || ALPHABET.indexOf(c) != -1) {
                quantum[n++] = c;

                if (n == 4) {
                    try {
                        out.write(bytes, 0, decodeQuantum(quantum[0], quantum[1], quantum[2], quantum[3], bytes, 0));
                    }
                    catch (IOException e) {
                        throw new IllegalArgumentException(e.getMessage());
                    }

                    n = 0;
                }
            }
        }

        return out.toByteArray();
    }

    /**
     * <p>Декодировать четыре символа base64.</p>
     * 
     * @param out массив для результата
     * @param offset позиция в массиве
     * @return количество байт (1-3)
     * @throws IOException при символе вне алфавита
     */
    public static int decodeQuantum(char c0, char c1, char c2, char c3, byte[] out, int offset) throws IOException {
        int v0 = value(c0);
        int v1 = value(c1);
        out[offset] = (byte) ((v0 << 2) | (v1 >> 4));

        if (c2 == '=') {
            return 1;
        }

        int v2 = value(c2);
        out[offset + 1] = (byte) ((v1 << 4) | (v2 >> 2));

        if (c3 == '=') {
            return 2;
        }

        out[offset + 2] = (byte) ((v2 << 6) | value(c3));
        return 3;
    }

    private static int value(char c) throws IOException {
        int v = ALPHABET.indexOf(c);

        if (v == -1) {
            throw new IOException("base64 char " + c);
        }

        return v;
    }
}
