// Stand-in for Minecraft (intermediary): EntityRenderer; draws an entity's name label when it has one.
package net.minecraft;

public class class_897<T extends class_1297> {
	protected final class_898 field_4676;

	protected class_897(class_898 dispatcher) {
		this.field_4676 = dispatcher;
	}

	public class_327 method_3932() {
		return class_310.method_1551().field_1772;
	}

	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		if (method_3921(entity)) {
			method_3926(entity, entity.method_5476(), matrices, consumers, light, tickDelta);
		}
	}

	/** An entity shows its label when it has a custom name that is set visible. */
	protected boolean method_3921(T entity) {
		return entity.method_16914() && entity.method_5807();
	}

	/** The name label: within 64 blocks, half a block over the name tag point, facing the camera. */
	protected void method_3926(T entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light, float tickDelta) {
		if (field_4676.method_23168(entity) > 4096.0) {
			return;
		}
		class_243 attachment = entity.method_56072().method_55675(class_9064.field_47745, 0, entity.method_5705(tickDelta));
		if (attachment == null) {
			return;
		}
		matrices.method_22903();
		matrices.method_22904(attachment.field_1352, attachment.field_1351 + 0.5, attachment.field_1350);
		matrices.method_22907(field_4676.method_24197());
		matrices.method_22905(0.025f, -0.025f, 0.025f);
		class_327 font = method_3932();
		float x = -font.method_27525(text) / 2.0f;
		int background = (int) (class_310.method_1551().field_1690.method_19343(0.25f) * 255.0f) << 24;
		font.method_30882(text, x, 0, 0x20FFFFFF, false, matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33994, background, light);
		font.method_30882(text, x, 0, 0xFFFFFFFF, false, matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33993, 0, light);
		matrices.method_22909();
	}
}
