/*
 * Draws text with an optional one-pixel outline. The outline is eight copies of the text, stripped
 * of color and shadow and carrying only the text's alpha, and the normal text is drawn over them.
 */
package net.fenlano.pearleta;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class TextRenderer {
    public static void renderMaybeOutlined(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color, boolean outline) {
        if (text == null || text.getString().isEmpty()) {
            return;
        }
        // The outline goes first, so the normal text drawn next covers the inner parts of the
        // copies.
        if (outline) {
            renderOutline(g, font, text, x, y, color);
        }
        g.text(font, text, x, y, color, false);
    }

    public static void renderOutline(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
        if (text == null || text.getString().isEmpty()) {
            return;
        }

        FormattedCharSequence outlineText = ComponentTextUtils.withoutColorAndShadow(text);
        // Outline keeps only the alpha of the text color, i.e. it is drawn black
        int outlineColor = color & 0xFF000000;

        // The eight offsets are the neighbours at distance one, diagonals included. The centre is
        // skipped because the real text covers it.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oy = -1; oy <= 1; oy++) {
                if (ox == 0 && oy == 0) {
                    continue;
                }
                g.text(font, outlineText, x + ox, y + oy, outlineColor, false);
            }
        }
    }
}
