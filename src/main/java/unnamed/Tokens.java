package unnamed;

import java.util.Random;

/**
 * <p>Случайные строковые метки.</p>
 */
public final class Tokens {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * @param length длина метки
     * @param seed начальное значение генератора
     * @return метка из строчных латинских букв и цифр
     */
    public static String generate(int length, long seed) {
        Random random = new Random(seed);
        StringBuffer sb = new StringBuffer(length);

        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt((random.nextInt() >>> 1) % CHARS.length()));
        }

        return sb.toString();
    }
}
