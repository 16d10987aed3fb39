package com.lorrono.lovelockscreen.internal.widget;

import com.lorrono.lovelockscreen.internal.Point;

import java.util.List;

public class PatternUtils {

    /**
     * Writes the cells in drawing order as keypad digits, the same form SetPasswordActivity
     * stores: column x, row y of the 3 by 3 grid is digit y * 3 + x + 1, so the top row reads
     * 1 2 3 and the bottom row 7 8 9. An empty list gives "".
     */
    public static String patternToString(List<Point> pattern) {
        StringBuilder result = new StringBuilder();
        for (Point point : pattern) {
            result.append(point.y * 3 + point.x + 1);
        }
        return result.toString();
    }
}
