/*
 * Shows a centred column of four buttons under a title and a hint line. Three of them open the
 * category editor screens, each built with this hub as its parent and the same ModConfig instance.
 * The fourth button and method_25419 both return control to the screen this hub was opened from.
 * The hub neither edits nor saves the config itself.
 */
package net.fenlano.pearleta;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Hub screen for choosing which Pearl ETA settings category to edit. */
@Environment(EnvType.CLIENT)
public final class PearlEtaSettingsHubScreen extends class_437 {
    /**
     * With height 20 and gap 8, each button row starts 28 below the previous one.
     */
    private static final int BUTTON_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;

    /**
     * Restored both by the Back button and by method_25419.
     */
    private final class_437 parent;
    /**
     * Passed to each category screen, so they all edit one shared instance.
     */
    private final ModConfig config;

    public PearlEtaSettingsHubScreen(class_437 parent, ModConfig config) {
        super(class_2561.method_43470("Ender Pearl ETA Settings Menu"));
        this.parent = parent;
        this.config = config;
    }

    @Override
    protected void method_25426() {
        // Centres the column horizontally; for example, a width of 400 gives x = 80.
        int x = (this.field_22789 - BUTTON_WIDTH) / 2;
        // The floor of 48 keeps the buttons below the title (y 24) and hint (y 38). For example, a
        // height of 240 gives 64, while a height of 160 gives 24, which is raised to 48.
        int firstY = Math.max(48, this.field_22790 / 2 - 56);

        this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Above Thrown Ender Pearls Settings"),
                        button -> class_310.method_1551().method_1507(new PearlNameplateConfigScreen(this, config)))
                        .method_46434(x, firstY, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .method_46431());

        // Starts 28 below the first button.
        this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("Above Player Pearl HUD"),
                        button -> class_310.method_1551().method_1507(new PlayerPearlHudConfigScreen(this, config)))
                        .method_46434(x, firstY + BUTTON_HEIGHT + BUTTON_GAP, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .method_46431());

        // Starts 56 below the first button.
        this.method_37063(
                class_4185.method_46430(
                        class_2561.method_43470("HUD Settings"),
                        button -> class_310.method_1551().method_1507(new PearlEtaConfigScreen(this, config)))
                        .method_46434(x, firstY + BUTTON_HEIGHT * 2 + BUTTON_GAP * 2, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .method_46431());

        // Back button sits one extra gap below the category buttons
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("Back"), button -> class_310.method_1551().method_1507(parent))
                        .method_46434(x, firstY + BUTTON_HEIGHT * 3 + BUTTON_GAP * 3 + BUTTON_GAP, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .method_46431());
    }

    @Override
    public void method_25419() {
        // Goes to the same place as the Back button.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawn before super, so the widgets are rendered on top of this full-area fill.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        super.method_25394(context, mouseX, mouseY, delta);

        // Centres the title from its measured width; the hint below uses the same centring at y
        // 38.
        int titleWidth = this.field_22793.method_27525(this.field_22785);
        int titleX = (this.field_22789 - titleWidth) / 2;
        context.method_51439(this.field_22793, this.field_22785, titleX, 24, 0xFFFFFFFF, false);

        class_2561 hint = class_2561.method_43470("Choose which settings you want to change");
        int hintWidth = this.field_22793.method_27525(hint);
        int hintX = (this.field_22789 - hintWidth) / 2;
        context.method_51439(this.field_22793, hint, hintX, 38, 0xFFFFFFFF, false);
    }
}
