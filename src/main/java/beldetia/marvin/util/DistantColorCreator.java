/*
 * Picks each colour by scanning 360 evenly spaced hues and taking the one farthest from its
 * nearest used hue; each pick joins the used hues, so later colours also avoid earlier ones.
 */
package beldetia.marvin.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/** Creates colours whose hues lie as far as possible from the hues of the given colours. */
public class DistantColorCreator {

    private static final int HUE_STEPS = 360;

    public List<Color> generateColors(int count, List<Color> avoid) {
        List<Float> hues = new ArrayList<>();
        for (Color c : avoid) {
            float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
            // Colours with saturation or brightness at or below 0.1 have no telling hue, so they
            // are not avoided.
            if (hsb[1] > 0.1f && hsb[2] > 0.1f) {
                hues.add(hsb[0]);
            }
        }
        List<Color> colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float best = 0f;
            double bestDistance = -1;
            for (int step = 0; step < HUE_STEPS; step++) {
                float hue = step / (float) HUE_STEPS;
                double distance = 1.0;
                for (float h : hues) {
                    double d = Math.abs(hue - h);
                    // Hue wraps around: 0.95 and 0.05 are 0.1 apart, not 0.9.
                    distance = Math.min(distance, Math.min(d, 1 - d));
                }
                // Strict comparison keeps the lowest hue on ties, so with nothing to avoid the
                // first pick is hue 0.
                if (distance > bestDistance) {
                    bestDistance = distance;
                    best = hue;
                }
            }
            hues.add(best);
            colors.add(Color.getHSBColor(best, 0.9f, 0.8f));
        }
        return colors;
    }
}
