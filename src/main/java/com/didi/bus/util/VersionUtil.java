/*
 * Compares dot-separated numeric version strings segment by segment.
 */
package com.didi.bus.util;

public class VersionUtil {
    public static boolean isBlank(String version) {
        return version == null || version.length() <= 0;
    }

    public static int compareVersion(String v1, String v2) {
        // Null or empty input throws IllegalArgumentException, whereas isBlank only reports it.
        if (v1 == null || v1.length() == 0 || v2 == null || v2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }

        int index1 = 0;
        int index2 = 0;
        // Each pass parses one segment from both strings and moves past the dot, and the first
        // unequal pair decides. For example, "1.2.3" against "1.10" compares 1 with 1, then 2 with
        // 10, and returns -1.
        while (index1 < v1.length() && index2 < v2.length()) {
            int[] num1 = parseVersionPart(v1, index1);
            int[] num2 = parseVersionPart(v2, index2);

            if (num1[0] < num2[0]) {
                return -1;
            } else if (num1[0] > num2[0]) {
                return 1;
            } else {
                index1 = num1[1] + 1;
                index2 = num2[1] + 1;
            }
        }
        // After a full match, both indexes sit one past the end, giving 0. Otherwise the string
        // with text left over is larger, so "1.2.1" against "1.2" returns 1.
        if (index1 - 1 == v1.length() && index2 - 1 == v2.length()) {
            return 0;
        }
        if (index1 - 1 < v1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    private static int[] parseVersionPart(String v, int startPos) {
        int[] result = new int[2];
        StringBuilder temp = new StringBuilder();
        int i = startPos;
        for (; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '.') {
                temp.append(c);
            } else {
                break;
            }
        }

        // A non-numeric segment, or the empty segment between doubled dots, makes parseInt throw
        // NumberFormatException.
        result[0] = Integer.parseInt(temp.toString());
        // This is the position of the dot or the end of the string; callers add 1 to step past it.
        result[1] = i;
        return result;
    }
}
