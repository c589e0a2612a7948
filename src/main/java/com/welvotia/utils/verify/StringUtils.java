package com.welvotia.utils.verify;

public class StringUtils {
    /** The characters at even positions (0, 2, 4 …); "abcdef" gives "ace". */
    public static String getEvenStr(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i += 2) {
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }
}
