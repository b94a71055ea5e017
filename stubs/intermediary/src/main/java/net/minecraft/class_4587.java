// Stand-in for Minecraft (intermediary): MatrixStack, a stack of 4x4 transforms (JOML arithmetic).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
	/**
	 * No normal matrix here, unlike the game's entries.
	 */
	public static final class class_4665 {
		private final Matrix4f pose;

		class_4665(Matrix4f pose) {
			this.pose = pose;
		}

		public Matrix4f method_23761() {
			return pose;
		}
	}

	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() {
		stack.push(new class_4665(new Matrix4f()));
	}

	public void method_22903() {
		stack.push(new class_4665(new Matrix4f(stack.peek().pose)));
	}

	public void method_22909() {
		// The game pops the base entry without this check.
		if (stack.size() == 1) {
			throw new IllegalStateException("pop without push");
		}
		stack.pop();
	}

	public void method_22904(double x, double y, double z) {
		method_46416((float) x, (float) y, (float) z);
	}

	public void method_46416(float x, float y, float z) {
		stack.peek().pose.translate(x, y, z);
	}

	public void method_22907(Quaternionf rotation) {
		stack.peek().pose.rotate(rotation);
	}

	public void method_22905(float x, float y, float z) {
		stack.peek().pose.scale(x, y, z);
	}

	public class_4665 method_23760() {
		return stack.peek();
	}

	public boolean method_22911() {
		return stack.size() == 1;
	}
}
