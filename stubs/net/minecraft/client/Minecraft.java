// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

/** The client: one instance, made by stubCreate(); the example host drives it with the stub* methods. */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_; // level
    public LocalPlayer f_91074_; // player
    public Screen f_91080_; // screen
    public final Options f_91066_ = new Options(); // options
    public final Font f_91062_ = new Font(); // font
    public final GameRenderer f_91063_; // gameRenderer
    public final LevelRenderer f_91060_; // levelRenderer
    public final Gui f_91065_; // gui
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91062_, entityModels);
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private Entity cameraEntity;
    private ClientPacketListener connection;

    private Minecraft() { instance = this; f_91063_ = new GameRenderer(this); f_91060_ = new LevelRenderer(this); f_91065_ = new ForgeGui(this); entityRenderDispatcher.stubBuild(); }
    public static Minecraft m_91087_() { return instance; }
    /** Stand-in: makes the client (the singleton). */
    public static Minecraft stubCreate() { return new Minecraft(); }

    /**
     * Any pause screen pauses here, while the game also requires a singleplayer server that is not
     * opened to LAN.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public Entity m_91288_() { return cameraEntity; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ClientPacketListener m_91403_() { return connection; }

    /**
     * Stand-in: the client registration a Forge client does while loading, each event posted through postModBus
     * (the mod buses): key mappings, layer definitions, then the renderers are built and AddLayers posted,
     * shaders (callbacks after the event), GUI overlays, reload listeners (then a resource reload).
     */
    public void stubRegister(Consumer<Event> postModBus) {
        postModBus.accept(new RegisterKeyMappingsEvent(f_91066_));
        postModBus.accept(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels));
        entityRenderDispatcher.stubBuild();
        postModBus.accept(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.stubRenderers(), entityRenderDispatcher.stubSkins(), entityRenderDispatcher.stubContext()));
        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        postModBus.accept(new RegisterShadersEvent(resourceManager, shaders));
        shaders.forEach(s -> s.getValue().accept(s.getKey()));
        postModBus.accept(new RegisterGuiOverlaysEvent(((ForgeGui) f_91065_).stubOverlays()));
        postModBus.accept(new RegisterClientReloadListenersEvent(reloadListeners));
        stubReloadResources();
    }
    /** Stand-in: a resource reload: every registered client reload listener runs. */
    public void stubReloadResources() { for (PreparableReloadListener l : reloadListeners) l.stubReload(resourceManager); }

    /** Stand-in: joins the integrated server as the given server player (same id and UUID); the level is mirrored at once. */
    public void stubJoin(MinecraftServer server, ServerPlayer serverPlayer) {
        f_91073_ = new ClientLevel(serverPlayer.m_284548_().m_46472_());
        f_91074_ = new LocalPlayer(this, f_91073_, serverPlayer.getGameProfile());
        f_91074_.setId(serverPlayer.m_19879_());
        serverPlayer.stubCopyStateTo(f_91074_);
        f_91073_.m_7967_(f_91074_);
        cameraEntity = f_91074_;
        connection = new ClientPacketListener(this);
        connection.stubSyncFromServer(server);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }
    /** Stand-in: leaves the world. */
    public void stubLeave() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91073_ = null; f_91074_ = null; cameraEntity = null; connection = null;
    }

    /** One client tick: ClientTickEvent START; GUI and FOV; keys (F5 cycles the camera); the level's entities (the local player moves by its input); END. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!m_91104_()) { ((Gui) f_91065_).stubTick(); f_91063_.stubTick(); f_91060_.stubTick(); }
        if (f_91073_ != null && f_91074_ != null && f_91080_ == null) handleKeybinds();
        if (f_91073_ != null && !m_91104_()) f_91073_.stubTickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
    /**
     * Only the perspective key is handled, while the game's own loop also handles hotbar,
     * inventory, chat, attack and use keys.
     */
    private void handleKeybinds() {
        while (f_91066_.f_92103_.m_90859_()) {
            CameraType old = f_91066_.m_92176_();
            f_91066_.m_92157_(old.m_90614_());
            if (old.m_90612_() != f_91066_.m_92176_().m_90612_()) f_91063_.m_109106_(f_91066_.m_92176_().m_90612_() ? m_91288_() : null);
            f_91060_.m_109826_();
        }
    }

    /** Stand-in: one game tick of the example host: the server, its state to the client, the client (the local player sends its move back as it ticks). */
    public void stubTick(MinecraftServer server) {
        server.stubTick();
        if (connection != null) connection.stubSyncFromServer(server);
        m_91398_();
    }
    /** Stand-in: renders one world frame; returns the vertices drawn per RenderType. */
    public Map<RenderType, Integer> stubRenderFrame(float partial) {
        renderBuffers.m_110104_().stubClear();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partial));
        f_91063_.m_109089_(partial, System.nanoTime(), new PoseStack());
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partial));
        return renderBuffers.m_110104_().stubCounts();
    }
    /** Stand-in: renders the HUD once (427x240, unless hideGui) and returns what GuiGraphics drew. */
    public List<String> stubRenderHud(float partial) {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        if (!f_91066_.f_92062_ || f_91080_ != null) f_91065_.m_280421_(graphics, partial);
        return graphics.stubLog();
    }
}
