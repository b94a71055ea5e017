// Stand-in for Minecraft (intermediary): EntityRenderDispatcher: the camera and the renderer for each entity.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
	private final class_897<class_1297> defaultRenderer = new class_897<>(this);
	private final class_1007 playerRenderer = new class_1007(this);
	private class_243 cameraPos = class_243.field_1353;
	private final Quaternionf rotation = new Quaternionf();

	/** Puts the camera at the entity's eyes, looking where it looks. */
	public void configure(class_1297 camera) {
		cameraPos = camera.method_33571();
		rotation.rotationYXZ((float) Math.toRadians(-camera.method_5705(1.0f)), (float) Math.toRadians(camera.method_36455()), 0.0f);
	}

	public class_243 cameraPos() {
		return cameraPos;
	}

	public double method_23168(class_1297 entity) {
		return entity.method_19538().method_1025(cameraPos);
	}

	public Quaternionf method_24197() {
		return rotation;
	}

	/** Renders the entity with the matrices moved to its position relative to the camera. */
	@SuppressWarnings("unchecked")
	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices,
			class_4597 consumers, int light) {
		class_897<? super E> renderer = entity instanceof class_742 ? (class_897<? super E>) (class_897<?>) playerRenderer : defaultRenderer;
		matrices.method_22903();
		matrices.method_22904(x, y, z);
		renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
		matrices.method_22909();
	}
}
