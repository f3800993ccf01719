/*
 * Maps a numeric status code to its position in one of two fixed tables; CallRecordRenderer uses
 * that position to pick a result message. Each lookup scans from the start and returns the first
 * matching index, or -1.
 */
package unnamed;

public final class CodeMapper {
    private static int[] primaryCodes = {-10, -1, 0, -100, 1, -100, 2, -100, 3, 4, 5, 6, 7, 8, 9, 10, -100, 11, 12, 13};
    /**
     * The two tables hold the same codes at shifted positions: code 2 is at index 6 in the primary
     * table and at index 7 here.
     */
    private static int[] secondaryCodes = {-10, -1, -100, 0, -100, 1, -100, 2, 3, 4, 5, 6, 7, 8, 9, -100, 10, 11, 12, 13};

    public static int indexOfPrimary(int code) {
        int[] arr = CodeMapper.primaryCodes;
        int i = 0;

        int result;
        while (true) {
            if (i < arr.length) {
                if (arr[i] != code) {
                    ++i;
                    continue;
                }

                result = i;
                break;
            }

            result = -1;
            break;
        }

        return result;
    }

    public static int indexOfSecondary(int code) {
        int[] arr = CodeMapper.secondaryCodes;
        int i = 0;

        int result;
        while (true) {
            if (i < arr.length) {
                if (arr[i] != code) {
                    ++i;
                    continue;
                }

                result = i;
                break;
            }

            result = -1;
            break;
        }

        return result;
    }
}
