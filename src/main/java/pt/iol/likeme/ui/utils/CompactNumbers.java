/*
 * Shortens counts for display in two styles, a suffix letter (M or m) or Portuguese words, with a
 * comma as decimal separator. Both methods use the same thresholds and rounding.
 */
package pt.iol.likeme.ui.utils;

public final class CompactNumbers {
    public static String formatCompact(int value) {
        String res = String.valueOf(value);

        // Thresholds are strict, so 1000 stays "1000" and 1000000 falls to the next branch as
        // "1000m".
        if (value > 1000000){
            // Rounds to one decimal of millions: 1234567 / 100000 = 12.35, rounded 12, / 10 gives
            // "1,2M".
            double milhoes = Math.round((value / 100000.0)) / 10.0;
            res = milhoes + "M";
        } else
        if (value > 100000){
            // Above 100000 thousands are truncated, not rounded: 123456 gives "123m".
            int mil = value / 1000;
            res = mil + "m";
        } else
        if (value > 10000)
        {
            double mil = Math.round((value / 100.0)) / 10.0;
            res = mil + "m";
        } else
        if (value > 1000)
        {
            // For example, 1550 / 100 = 15.5 rounds to 16, giving "1,6m".
            double mil = Math.round((value / 100.0)) / 10.0;
            res = mil + "m";
        }

        // Values of 1000 or less, negatives included, come back as plain digits.
        return res.replace(".", ",");
    }

    public static String formatCompactPt(int value) {
        String res = String.valueOf(value);

        if (value > 1000000){
            double milhoes = Math.round((value / 100000.0)) / 10.0;
            res = milhoes + " Milhões";
        } else
        if (value > 100000){
            int mil = value / 1000;
            res = mil + " mil";
        } else
        if (value > 10000)
        {
            double mil = Math.round((value / 100.0)) / 10.0;
            res = mil + " mil";
        } else
        if (value > 1000)
        {
            double mil = Math.round((value / 100.0)) / 10.0;
            res = mil + " mil";
        }

        return res.replace(".", ",");
    }
}
