/*
 * Maps how far a frequency lies from the median onto a font size between given bounds, for sizing
 * cloud entries. calculateMaximumDeviation supplies the largest absolute deviation, which
 * getFontSize uses to scale each deviation.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import java.util.List;

public class CloudFrequency {
    private static final int SMOOTHING_FACTOR = 10;

    public int getFontSize(int median, int actualFrequency, int maxFontSize, int minFontSize, int maxDeviation) {
        int deviation = actualFrequency - median;
        int medianFont = (int) ((double)maxFontSize + minFontSize) / 2;
        if (deviation == 0) {
            return medianFont;
        }

        // The factor is the absolute deviation over maxDeviation, and the sign is applied
        // separately when resultFont is formed.
        double correctionFactor = isDeviationPositive(deviation) ? ((double) deviation / maxDeviation) : -((double) deviation / maxDeviation);
        // For example, with median 5, frequency 15, maxDeviation 10 and fonts 10 to 30, medianFont
        // is 20, the factor is 1.0 and ceil(ln 10 + 10) = 13, so 20 + 13 = 33 is clamped to 30.
        int result = (int) Math.ceil(Math.log(Math.abs(deviation)) + SMOOTHING_FACTOR * correctionFactor);
        int resultFont = medianFont + (deviation > 0 ? result : -result);

        if (resultFont > maxFontSize) {
            return maxFontSize;
        }

        if (resultFont < minFontSize) {
            return minFontSize;
        }

        return resultFont;
    }

    private boolean isDeviationPositive(int deviation) {
        if (deviation > 0) {
            return true;
        }
        return false;
    }

    public int calculateMaximumDeviation(List<Integer> frequencies, int median) {
        int maximumDeviation = 0;

        for (int frequency : frequencies) {
            int deviation = frequency - median;
            if (Math.abs(deviation) > maximumDeviation) {
                maximumDeviation = Math.abs(deviation);
            }
        }

        return maximumDeviation;
    }
}
