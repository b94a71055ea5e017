/*
 * Restyles text components: one strips color and shadow from a component's rendered character
 * sequence, and the other rebuilds a component with every text run in one color.
 */
package net.fenlano.pearleta;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class ComponentTextUtils {
    public static FormattedCharSequence withoutColorAndShadow(Component component) {
        FormattedCharSequence visualOrderText = component.getVisualOrderText();

        // Rewrites the style lazily, per character, each time the sequence is walked.
        return sink -> visualOrderText.accept(
            (index, style, codePoint) -> sink.accept(index, style.withColor(0).withShadowColor(0), codePoint)
        );
    }

    public static MutableComponent recolor(Component source, int color) {
        MutableComponent out = Component.empty();
        // Each styled run keeps its other style parts; returning empty lets the visit continue.
        source.visit((style, text) -> {
            out.append(Component.literal(text).setStyle(style.withColor(color)));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }
}
