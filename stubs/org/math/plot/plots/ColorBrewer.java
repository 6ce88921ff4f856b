package org.math.plot.plots;

import java.awt.Color;
import java.util.LinkedHashSet;

/**
 * Stand-in for the ColorBrewer palettes that some JMathPlot builds carry and JMathPlot 1.0.1 (the
 * one on Maven Central) lacks. Only the members this project calls, with two palettes of its own
 * (one of each kind, whatever the colour-blind flag asks): the palette lists and
 * getColorPalette(n), which gives n distinct colours for any n, past the palette's own colours too.
 */
public enum ColorBrewer {
    Qualitative(0x0050c8, 0xd01c1c, 0x1e9632, 0xf08c00, 0x8c3cb4, 0x00a0a0, 0x8c5a28, 0xe66eb4,
            0x8c8c14, 0x646464),
    Diverging(0xb40000, 0xe05050, 0xf0a0a0, 0xf0f0f0, 0xa0a0f0, 0x5050e0, 0x0000b4);

    final int[] rgbs;

    ColorBrewer(int... rgbs) {
        this.rgbs = rgbs;
    }

    public static ColorBrewer[] getQualitativeColorPalettes(boolean colorBlindSafe) {
        return new ColorBrewer[]{Qualitative};
    }

    public static ColorBrewer[] getDivergingColorPalettes(boolean colorBlindSafe) {
        return new ColorBrewer[]{Diverging};
    }

    /**
     * The palette's own colours first; beyond them, hues stepped by the golden angle at a few
     * saturations and brightnesses, skipping any colour already given.
     */
    public Color[] getColorPalette(int n) {
        LinkedHashSet<Color> colors = new LinkedHashSet<>();
        for (int i = 0; i < rgbs.length && colors.size() < n; i++) {
            colors.add(new Color(rgbs[i]));
        }
        for (int k = 0; colors.size() < n; k++) {
            float hue = (float) ((k * 0.618033988749895) % 1.0);
            float sat = 0.9f - 0.3f * ((k / 7) % 3);
            float bri = 0.95f - 0.25f * ((k / 21) % 3);
            colors.add(Color.getHSBColor(hue, sat, bri));
        }
        return colors.toArray(new Color[0]);
    }
}
