/*
 * Binds the mod's power keys and drives its client side from game events. Each client tick, key
 * state is turned into numbered actions sent through HeroInput, gated by whether the local player
 * may act. The same tick then advances the visual state of every player in the level. Static
 * fields hold the edge and timing state between ticks and are reset whenever the level object
 * changes. The nested Setup class handles one-time registration of keys, shaders, model layers and
 * the suit render layer on the mod bus.
 */
package dev.brivilia.client;

import java.io.IOException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class ClientEvents {
    public static final KeyMapping FLIGHT = new KeyMapping("key.brivilia.flight", 71, "key.categories.brivilia");
    public static final KeyMapping HEAT = new KeyMapping("key.brivilia.heat", 82, "key.categories.brivilia");
    public static final KeyMapping COLD = key("cold", 67);
    public static final KeyMapping BREATH = key("breath", 66);
    public static final KeyMapping XRAY = key("xray", 88);
    public static final KeyMapping PUNCH = key("punch", 86);
    public static final KeyMapping CLAP = key("clap", 72);
    public static final KeyMapping GRAB = key("grab", 74);
    public static final KeyMapping ULTIMATE = key("ultimate", 85);
    public static final KeyMapping MENU = key("menu", 79);
    public static final ModelLayerLocation SUIT = new ModelLayerLocation(new ResourceLocation("brivilia", "suit"), "main");
    public static final ModelLayerLocation SUIT_SLIM = new ModelLayerLocation(new ResourceLocation("brivilia", "suit_slim"), "main");
    public static final ModelLayerLocation EYE_GLOW = new ModelLayerLocation(new ResourceLocation("brivilia", "eye_glow"), "main");
    /**
     * Edge and timing state carried between ticks; the -1000 tap stamps make the next single tap
     * unable to count as a double tap.
     */
    private static boolean lastHeat;
    private static int heartbeat;
    private static boolean blastHeld;
    private static int lastHeatTap = -1000;
    private static boolean lastBreath;
    private static int breathHeartbeat;
    private static Object lastLevel;
    private static boolean sprintWasDown;
    private static int lastSprintTap = -1000;
    private ClientEvents(){}

    private static KeyMapping key(String name, int code){return new KeyMapping("key.brivilia."+name,code,"key.categories.brivilia");}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event){
        // Called for both tick phases, before the END-only filter below.
        HeroInput.beforeTick(event);
        if(event.phase!=TickEvent.Phase.END) return;
        Minecraft mc=Minecraft.m_91087_();
        // Any change of the level reference, including to null, clears every renderer cache and
        // the key edge state, so nothing carries over between worlds.
        if(lastLevel!=mc.f_91073_){
            ClientPowers.clear(); HeatVisionRenderer.clear(); PowerVisuals.clear(); lastHeat=false; heartbeat=0; blastHeld=false; lastHeatTap=-1000; lastBreath=false; breathHeartbeat=0; lastLevel=mc.f_91073_; SonicBoomRenderer.clear(); FlightVfxRenderer.clear(); sprintWasDown=false; lastSprintTap=-1000;
        }
        if(mc.f_91073_==null||mc.f_91074_==null) return;
        // Power input is gated on there being no open screen (f_91080_ null), not m_91104_, the
        // player being suited and m_6084_.
        boolean canInput=mc.f_91080_==null&&!mc.m_91104_()&&ClientPowers.suited(mc.f_91074_)&&mc.f_91074_.m_6084_();
        FlightClient.tick(canInput); HeroInput.tick(canInput); ColdInput.tick(canInput);
        // Sonic input further needs the flight flag, not m_20096_, and no ultimate in progress.
        boolean sonicInput=canInput&&mc.f_91074_.m_150110_().f_35935_&&!mc.f_91074_.m_20096_()&&ClientPowers.getAbilities(mc.f_91074_).ultimatePhase()==0;
        boolean sprintDown=mc.f_91066_.f_92091_.m_90857_();
        // A double tap of sprint while airborne in flight triggers the sonic boom
        if(sonicInput){
            if(sprintDown&&!sprintWasDown){
                // Double tap window: a tap at stamp 100 then one at 105 gives elapsed 5, which
                // sends action 12 and resets the stamp so a third tap starts over; a gap of 8 or
                // more just records the new stamp.
                int elapsed=mc.f_91074_.f_19797_-lastSprintTap;
                if(elapsed>0&&elapsed<=7){HeroInput.legacyAction(12);lastSprintTap=-1000;}
                else lastSprintTap=mc.f_91074_.f_19797_;
            }
        }else lastSprintTap=-1000;
        sprintWasDown=sprintDown; SonicBoomRenderer.tick();
        while(FLIGHT.m_90859_()) if(canInput) HeroInput.legacyAction(0);

        // Clicks are consumed even while a screen is open
        // so they cannot be queued and fired when the player returns to the game.
        KeyMapping[] extra={COLD,XRAY,PUNCH,CLAP,GRAB,ULTIMATE};
        // Indexed in parallel with extra, so both arrays must keep the same length and order;
        // BREATH and MENU are handled elsewhere or not at all.
        int[] actions={3,5,6,7,8,9};
        for(int i=0;i<extra.length;i++) while(extra[i].m_90859_()) if(canInput) HeroInput.legacyAction(actions[i]);

        while(HEAT.m_90859_());
        // The heat key is read as a held state rather than as clicks, which is why its queued
        // presses are drained first.
        boolean heat=canInput&&mc.f_91080_==null&&HEAT.m_90857_();
        // On a fresh press with blast selected, action 2 is sent before 10, and the tap stamp is
        // cleared so blasts never pair into double taps; otherwise action 1 is sent.
        if(heat&&!lastHeat){
            int elapsed=mc.f_91074_.f_19797_-lastHeatTap;
            blastHeld=elapsed>0&&elapsed<=7;
            lastHeatTap=LaserType.selectedBlast()?-1000:mc.f_91074_.f_19797_;
            heartbeat=0;
            if(LaserType.selectedBlast()){
                HeroInput.legacyAction(2);
                HeroInput.legacyAction(10);
            }else HeroInput.legacyAction(1);
        }
        else if(heat&&++heartbeat>=10){heartbeat=0; HeroInput.legacyAction(LaserType.selectedBlast()?10:1);}
        // Releasing sends action 2 whichever laser type is selected.
        if(!heat&&lastHeat){HeroInput.legacyAction(2); blastHeld=false;}
        lastHeat=heat; if(!heat) heartbeat=0;
        // A tap made before a screen opened or input was lost cannot pair with one made
        // afterwards.
        if(!canInput||mc.f_91080_!=null) {lastHeatTap=-1000;}

        while(BREATH.m_90859_());
        boolean breath=canInput&&BREATH.m_90857_();
        // Sends action 4 on the press tick, again on the next tick (counter 0), then whenever the
        // counter reaches a multiple of 10.
        if(breath&&(!lastBreath||breathHeartbeat++%10==0)) HeroInput.legacyAction(4);
        if(!breath&&lastBreath) HeroInput.legacyAction(11);
        lastBreath=breath; if(!breath) breathHeartbeat=0;

        for(AbstractClientPlayer player:mc.f_91073_.m_6907_()){
            ClientPowers.State state=ClientPowers.get(player); ClientPowers.AbilityState ability=ClientPowers.getAbilities(player);
            // A player counts as firing while heating, during blast ticks, or in ultimate phase 3.
            boolean firing=state.heating()||ability.blastTicks()>0||ability.ultimatePhase()==3;
            HeatVisionRenderer.tick(player,ClientPowers.suited(player)&&firing);
            HeroAnimations.tick(player,ClientPowers.suited(player),state.flying(),firing);
            FlightVfxRenderer.tick(player, state.flying(), ability.ultimatePhase()>0);
            HeroAnimations.tickCombat(player,ability.ultimatePhase(),ability.punchTicks(),ability.clapTicks(),ability.blastTicks(),ability.grabbedEntityId(),ability.throwTicks());
            PowerVisuals.tick(player,ability);
        }
        // Cached client power state is pruned once every 40 ticks of the local player.
        if(mc.f_91074_.f_19797_%40==0) ClientPowers.prune();
    }

    @Mod.EventBusSubscriber(modid = "brivilia", bus=Mod.EventBusSubscriber.Bus.MOD, value=Dist.CLIENT)
    public static final class Setup{
        /**
         * enqueueWork defers animation setup to the main thread rather than running it on the
         * setup event's thread.
         */
        @SubscribeEvent public static void setup(FMLClientSetupEvent event){event.enqueueWork(HeroAnimations::initialize);}        @SubscribeEvent public static void shaders(RegisterShadersEvent event) throws IOException{HeatVisionRenderer.register(event);}
        @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event){
            event.register(FLIGHT); event.register(HEAT);
            // All ten key mappings are registered here; a mapping left out of this list would
            // never reach the key settings.
            for(KeyMapping key:new KeyMapping[]{COLD,BREATH,XRAY,PUNCH,CLAP,GRAB,ULTIMATE,MENU}) event.register(key);
            FlightClient.register(event);
        }
        @SubscribeEvent public static void models(EntityRenderersEvent.RegisterLayerDefinitions event){
            // The suit is a player model inflated by 0.32 so it sits just over the skin, in a 64
            // by 64 texture, with the slim-arm variant beside it.
            event.registerLayerDefinition(SUIT,()->LayerDefinition.m_171565_(PlayerModel.m_170825_(new CubeDeformation(0.32f),false),64,64));
            event.registerLayerDefinition(SUIT_SLIM,()->LayerDefinition.m_171565_(PlayerModel.m_170825_(new CubeDeformation(0.32f),true),64,64));
            // The eye glow is inflated further, 0.53, so it draws outside the suit shell.
            event.registerLayerDefinition(EYE_GLOW,()->LayerDefinition.m_171565_(PlayerModel.m_170825_(new CubeDeformation(0.53f),false),64,64));
        }
        @SubscribeEvent public static void layers(EntityRenderersEvent.AddLayers event){
            for(String skin:event.getSkins()){
                var renderer=(PlayerRenderer)event.getSkin(skin);
                // Each skin renderer gets its own SuperSuitLayer, flagged slim only for the skin
                // named "slim".
                if(renderer!=null) renderer.m_115326_(new SuperSuitLayer((RenderLayerParent)renderer,event.getEntityModels(),skin.equals("slim")));
            }
        }
    }
    @SubscribeEvent public static void hud(RenderGuiEvent.Post event){AbilityHud.render(event.getGuiGraphics());}
    /**
     * Widens the field of view by 4.5 percent while suited, flying and m_20142_; a modifier of 1.1
     * becomes 1.1495.
     */
    @SubscribeEvent public static void fov(ComputeFovModifierEvent event){if(ClientPowers.suited(event.getPlayer())&&ClientPowers.get(event.getPlayer()).flying()&&event.getPlayer().m_20142_()) event.setNewFovModifier(event.getNewFovModifier()*1.045f);}
    /**
     * Runs for every level render stage, with the view captured for CapeFlow before the other
     * renderers draw.
     */
    @SubscribeEvent public static void beams(RenderLevelStageEvent event){CapeFlow.captureView(event); HeatVisionRenderer.render(event); PowerVisuals.render(event); XrayRenderer.render(event);SonicBoomRenderer.render(event); FlightVfxRenderer.render(event); GroundCracks.render(event);}

    @SubscribeEvent public static void flightKey(InputEvent.Key key){FlightClient.key(key);}
    @SubscribeEvent public static void flightMouse(InputEvent.MouseButton.Post post){FlightClient.mouse(post);}
    @SubscribeEvent public static void groundInput(MovementInputUpdateEvent event){HeroInput.movement(event);}
}
