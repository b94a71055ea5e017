// Stand-in for Minecraft (Mojang names): MutableComponent, a text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(String text) {
		this.text = text;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent setStyle(Style style) {
		this.style = style;
		return this;
	}

	public MutableComponent withStyle(UnaryOperator<Style> change) {
		return setStyle(change.apply(style));
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text).setStyle(style);
		siblings.forEach(s -> copy.append(s.copy()));
		return copy;
	}

	@Override
	public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
		Style own = style.applyTo(parent);
		Optional<T> result = text.isEmpty() ? Optional.empty() : consumer.accept(own, text);
		for (int i = 0; i < siblings.size() && result.isEmpty(); i++) {
			result = siblings.get(i).visit(consumer, own);
		}
		return result;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder();
		visit((s, part) -> {
			out.append(part);
			return Optional.empty();
		}, Style.EMPTY);
		return out.toString();
	}

	@Override
	public String toString() {
		// Gives the plain text, whereas the game's toString prints a structured form of the
		// contents, siblings and style.
		return getString();
	}
}
