// Stand-in for Minecraft (Mojang names): the client: options, font, window, gui, sounds, the level and local player,
// the client command tree, ticks and the three kinds of drawing the console prints (HUD, screen, world frame).
package net.minecraft.client;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandBuildContext;
import standin.mojang.FrameRecorder;

public class Minecraft {
	private static Minecraft instance;

	public final Options options;
	public final Font font = new Font();
	public final Gui gui;
	public ClientLevel level;
	public LocalPlayer player;
	private final Window window = new Window(640, 360);
	private final SoundManager soundManager = new SoundManager();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final LevelRenderer levelRenderer = new LevelRenderer();
	private final PrintStream out;
	private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
	private final FabricClientCommandSource commandSource = () -> this;

	public Minecraft(Path gameDir, PrintStream out) {
		instance = this;
		this.out = out;
		ClientCommandRegistrationCallback.EVENT.clear();
		ClientTickEvents.END_CLIENT_TICK.clear();
		HudRenderCallback.EVENT.clear();
		this.options = new Options(gameDir);
		this.gui = new Gui(this);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	/** Enters a new world as "Player", standing on the floor at 0.5 64 0.5; the client commands are registered. */
	public void joinWorld() {
		level = new ClientLevel();
		player = new LocalPlayer(level, "Player");
		player.setPos(0.5, ClientLevel.FLOOR_TOP, 0.5);
		level.addEntity(player);
		commands = new CommandDispatcher<>();
		for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
			callback.register(commands, new CommandBuildContext());
		}
	}

	/** One client tick: the level ticks, then the end-of-tick listeners run. */
	public void tick() {
		if (level != null) {
			level.tick();
		}
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
	}

	/** A chat line starting with "/": run as a client command; errors are shown in chat. */
	public void sendCommand(String command) {
		try {
			commands.execute(command, commandSource);
		} catch (CommandSyntaxException e) {
			print("[chat] " + e.getMessage());
		}
	}

	/** The completions for a command typed without its "/". */
	public Suggestions completions(String command) {
		return commands.getCompletionSuggestions(commands.parse(command, commandSource)).join();
	}

	public List<String> renderHud() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) {
			callback.onHudRender(graphics, ignored -> 0.0f);
		}
		return graphics.drawn();
	}

	public List<String> renderScreen() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		if (gui.screen() != null) {
			gui.screen().extractRenderState(graphics, -1, -1, 0.0f);
		}
		return graphics.drawn();
	}

	/** Renders the level seen from the local player's eyes: what the entities submit. */
	public List<String> renderWorld() {
		if (level == null || player == null) {
			return List.of();
		}
		LevelRenderState state = levelRenderer.extractLevel(level, player, 1.0f);
		FrameRecorder recorder = new FrameRecorder(font, state.cameraRenderState.pos);
		levelRenderer.submitEntities(new PoseStack(), state, recorder);
		return recorder.drawn();
	}

	public void print(String line) {
		out.println(line);
	}
}
