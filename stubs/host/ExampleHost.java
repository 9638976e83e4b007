// Stand-in host's example program for running the mod here: loads it as Forge does, makes one world and runs typed commands.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/** One world (integrated server + client) driven by typed commands; start()/run() are the tests' way in. */
public final class ExampleHost {
    private static final int FLOOR = 48; // half side of the grass/stone floor around 0,0
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static Minecraft mc;
    private final MinecraftServer server = new MinecraftServer();
    private ServerPlayer player;
    private final Map<Integer, Entity> seen = new LinkedHashMap<>(); // other entities, kept to report their removal
    private LivingEntity attacker;
    private StringBuilder out;

    public static void main(String[] args) throws Exception {
        ExampleHost host = start();
        System.out.println("loaded brivilia; world ready, player id=" + host.player.m_19879_() + " (type commands, quit to end)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            System.out.print(host.run(line));
            if (line.trim().equals("quit")) break;
        }
    }

    /** Loads the mod (once per JVM) and makes a fresh world. */
    public static synchronized ExampleHost start() {
        if (mc == null) {
            mc = Minecraft.stubCreate(); // the client exists before mods load, as on a Forge client
            ModLoader.load("brivilia");
            ModLoader.fireRegistries();
            ModLoader.loadConfigs(Path.of("config"));
            ModLoader.postModBus(new FMLCommonSetupEvent());
            ModLoader.postModBus(new FMLClientSetupEvent());
            mc.stubRegister(ModLoader::postModBus);
            ModLoader.loadConfigs(Path.of("config")); // any config registered during setup
        } else if (current != null) current.stop();
        for (KeyMapping k : mc.f_91066_.f_92059_) { k.m_7249_(false); while (k.m_90859_()) ; } // a fresh world starts with keys up
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        return current = new ExampleHost();
    }
    private static ExampleHost current;

    /** Leaves the world: the client disconnects, the player logs out, the server stops. */
    private void stop() {
        if (ServerLifecycleHooks.getCurrentServer() != server) return;
        mc.stubLeave(); server.m_6846_().stubRemove(player); server.stubStop(); ServerLifecycleHooks.stubSetServer(null);
    }

    private ExampleHost() {
        ServerLifecycleHooks.stubSetServer(server);
        server.stubStart();
        ServerLevel level = server.m_129783_();
        for (int x = -FLOOR; x <= FLOOR; x++) for (int z = -FLOOR; z <= FLOOR; z++) {
            level.m_46597_(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK.m_49966_());
            level.m_46597_(new BlockPos(x, -2, z), Blocks.STONE.m_49966_());
        }
        level.m_8615_(1000);
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Dev"));
        player.moveTo(0.5, 0, 0.5, 0, 0);
        server.m_6846_().stubAdd(player);
        mc.stubJoin(server, player);
        mc.m_91398_(); // the client ticks once while it joins, before any input
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public ServerLevel level() { return player.m_284548_(); }
    public Minecraft client() { return mc; }
    public Entity entity(int id) { return level().m_6815_(id); }

    /** Runs one command line; returns what it printed. */
    public String run(String line) {
        out = new StringBuilder();
        String[] a = line.trim().split("\\s+");
        try { command(a); }
        catch (IllegalArgumentException e) { print("error: " + e.getMessage()); }
        catch (ArrayIndexOutOfBoundsException e) { print("error: missing argument"); }
        catch (RuntimeException e) { print("error: " + e); e.printStackTrace(); }
        return out.toString();
    }

    private void print(String s) { out.append(s).append('\n'); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static IllegalArgumentException bad(String s) { return new IllegalArgumentException(s); }

    private void command(String[] a) {
        ServerLevel level = level(); LocalPlayer local = mc.f_91074_;
        switch (a[0]) {
            case "equip" -> {
                LivingEntity target = a.length > 2 ? (LivingEntity) entity(Integer.parseInt(a[2])) : player;
                if (target == null) throw bad("no entity " + a[2]);
                String prefix = switch (a.length > 1 ? a[1] : "") { case "suit" -> "solar_"; case "absolute" -> "absolute_"; case "none" -> null; default -> throw bad("equip suit|absolute|none [id]"); };
                for (EquipmentSlot slot : ARMOR) target.m_8061_(slot, ItemStack.f_41583_);
                if (prefix != null) for (Item item : ForgeRegistries.ITEMS.getValues()) {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id.m_135827_().equals("brivilia") && id.m_135815_().startsWith(prefix) && item instanceof ArmorItem armor) target.m_8061_(armor.m_40402_(), new ItemStack(item));
                }
                List<String> worn = new ArrayList<>();
                for (EquipmentSlot slot : ARMOR) worn.add(slot.name().toLowerCase(Locale.ROOT) + "=" + itemId(target.m_6844_(slot)));
                print("equipped " + target.m_19879_() + " " + worn);
            }
            case "give" -> { player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item(a[1]))); print("mainhand " + itemId(player.m_21205_())); }
            case "tooltip" -> {
                ItemStack stack = new ItemStack(item(a[1]));
                // Only the name goes in before the event; in the game, getTooltipLines would also
                // add the item's own lines and attribute lines before Forge posts it.
                List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
                MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, local, lines, TooltipFlag.f_256752_));
                for (Component c : lines) print("tooltip " + c.getString());
            }
            case "spawn" -> {
                Entity e = switch (a[1]) {
                    case "zombie" -> EntityType.ZOMBIE.m_20615_(level);
                    case "dragon" -> EntityType.ENDER_DRAGON.m_20615_(level);
                    case "player" -> new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Player" + (seen.size() + 2)));
                    default -> throw bad("spawn zombie|player|dragon x y z");
                };
                e.moveTo(d(a[2]), d(a[3]), d(a[4]), 0, 0);
                if (e instanceof ServerPlayer p) server.m_6846_().stubAdd(p); else level.m_7967_(e);
                seen.put(e.m_19879_(), e);
                print("spawned " + a[1] + " id=" + e.m_19879_());
            }
            case "block" -> {
                if (a.length == 4) { print("block " + a[1] + "," + a[2] + "," + a[3] + " is " + level.m_8055_(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]))).m_60734_().stubId); break; }
                Block b = Blocks.stubByName.get(a[4]);
                if (b == null || !List.of("air", "stone", "water", "fire").contains(a[4])) throw bad("block x y z air|stone|water|fire");
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                level.m_46597_(pos, b.m_49966_());
                print("block " + a[1] + "," + a[2] + "," + a[3] + " " + a[4]);
            }
            case "look" -> {
                float yaw = (float) d(a[1]), pitch = (float) d(a[2]);
                for (LivingEntity p : new LivingEntity[] {player, local}) { p.moveTo(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch); p.f_20885_ = p.f_20886_ = p.f_20883_ = p.f_20884_ = yaw; }
                print("look yaw=" + yaw + " pitch=" + pitch);
            }
            case "move" -> {
                for (LivingEntity p : new LivingEntity[] {player, local}) { p.moveTo(d(a[1]), d(a[2]), d(a[3]), p.m_146908_(), p.m_146909_()); p.m_20256_(Vec3.f_82478_); p.f_19789_ = 0; }
                print("moved to " + vec(player.m_20182_()));
            }
            case "key" -> {
                KeyMapping key = key(a[1]);
                switch (a[2]) { case "down" -> key.stubSetDown(true); case "up" -> key.stubSetDown(false); case "tap" -> key.stubPress(); default -> throw bad("key <name> down|up|tap"); }
                print("key " + a[1] + " " + a[2] + " down=" + key.m_90857_());
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                // This host has no game loop of its own: time moves only through these calls and
                // the client tick on joining, where the real game ticks by itself twenty times a
                // second.
                for (int i = 0; i < n; i++) mc.stubTick(server);
                print("ticked " + n + " time=" + level.m_46468_());
            }
            case "time" -> {
                long t = switch (a[1]) { case "day" -> 1000; case "night" -> 13000; default -> throw bad("time day|night"); };
                for (ServerLevel l : server.getAllLevels()) l.m_8615_(t);
                print("time " + a[1] + " (" + t + ")");
            }
            case "hurt" -> {
                float amount = (float) d(a[2]);
                DamageSource src = switch (a[1]) {
                    case "zombie" -> level.m_269111_().mobAttack(attacker());
                    case "fire" -> level.m_269111_().inFire();
                    case "drowning" -> level.m_269111_().drown();
                    case "arrow" -> { Arrow arrow = new Arrow(EntityType.ARROW, level); arrow.moveTo(player.m_20185_(), player.m_20186_() + 1, player.m_20189_() - 1, 0, 0); yield level.m_269111_().arrow(arrow, null); }
                    default -> throw bad("hurt zombie|fire|drowning|arrow <amount>");
                };
                float before = player.m_21223_();
                boolean hurt = player.m_6469_(src, amount);
                print("hurt " + a[1] + " " + fmt(amount) + " accepted=" + hurt + " health " + fmt(before) + " -> " + fmt(player.m_21223_()) + "/" + fmt(player.m_21233_()));
            }
            case "status" -> status(local);
            case "hud" -> mc.stubRenderHud(1.0F).forEach(s -> print("hud " + s));
            case "frame" -> frame(local);
            case "relog" -> {
                // Logs out and back in: a new player loads what the host saved of the old one.
                ServerPlayer old = player;
                mc.stubLeave(); server.m_6846_().stubRemove(old);
                player = new ServerPlayer(server, level, old.getGameProfile());
                old.stubSaveInto(player);
                server.m_6846_().stubAdd(player); mc.stubJoin(server, player); mc.m_91398_();
                print("relogged player id=" + player.m_19879_() + " health=" + fmt(player.m_21223_()) + "/" + fmt(player.m_21233_()));
            }
            case "quit" -> { stop(); print("bye"); }
            default -> throw bad("unknown command " + a[0] + " (equip give tooltip spawn block look move key tick time hurt status hud frame relog quit)");
        }
    }

    private static Item item(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        if (item == null && rl.m_135827_().equals("minecraft")) item = Items.stubByName.get(rl.m_135815_());
        if (item == null) throw bad("no item " + id);
        return item;
    }
    private static String itemId(ItemStack s) {
        if (s.m_41619_()) return "-";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null ? id.toString() : s.m_41720_().getDescriptionId().replace("item.minecraft.", "minecraft:");
    }

    /** A key the client has (vanilla by its short name, the mod's by the part after key.brivilia.). */
    private KeyMapping key(String name) {
        for (KeyMapping k : mc.f_91066_.f_92059_) if (k.m_90860_().equals("key." + name) || k.m_90860_().equals("key.brivilia." + name)) return k;
        List<String> names = new ArrayList<>();
        for (KeyMapping k : mc.f_91066_.f_92059_) names.add(k.m_90860_().replace("key.brivilia.", "").replace("key.", ""));
        throw bad("no key " + name + " " + names);
    }

    /** The zombie whose hits "hurt zombie" deals: spawned once, out of the way. */
    private LivingEntity attacker() {
        if (attacker == null || attacker.m_213877_()) {
            attacker = EntityType.ZOMBIE.m_20615_(level());
            attacker.moveTo(player.m_20185_() + 40, player.m_20186_(), player.m_20189_() + 40, 0, 0);
            level().m_7967_(attacker);
            seen.put(attacker.m_19879_(), attacker);
        }
        return attacker;
    }

    private void status(LocalPlayer local) {
        CompoundTag data = local.getPersistentData(); // what the mod synced to this client
        String energy = data.m_128471_("sr_energy26_unlimited") ? "unlimited" : data.m_128441_("sr_energy26") ? fmt(data.m_128457_("sr_energy26")) : "-";
        Camera cam = camera();
        print("player id=" + player.m_19879_() + " pos=" + vec(local.m_20182_()) + " motion=" + vec(local.m_20184_()) + " health=" + fmt(player.m_21223_()) + "/" + fmt(player.m_21233_())
            + " flying=" + local.m_150110_().f_35935_ + " effects=" + effects(player) + " fire=" + player.m_20094_() + " energy=" + energy
            + " camera=" + mc.f_91066_.m_92176_() + " campos=" + (cam == null ? "-" : vec(cam.m_90583_())));
        level().stubEntities().forEach(e -> { if (e != player) seen.put(e.m_19879_(), e); });
        for (Entity e : seen.values()) {
            String living = e instanceof LivingEntity l ? " health=" + fmt(l.m_21223_()) + "/" + fmt(l.m_21233_()) + " effects=" + effects(l) : "";
            print("entity id=" + e.m_19879_() + " type=" + e.getType() + " pos=" + vec(e.m_20182_()) + living + " fire=" + e.m_20094_() + " removed=" + e.m_213877_());
        }
    }
    /** Places the camera as a frame would (setup, then ComputeCameraAngles), without drawing. */
    private static Camera camera() {
        Camera cam = mc.f_91063_.m_109153_(); CameraType type = mc.f_91066_.m_92176_();
        if (mc.m_91288_() == null) return null;
        cam.m_90575_(mc.f_91073_, mc.m_91288_(), !type.m_90612_(), type.m_90613_(), 1.0F);
        // The angles listeners set are not written back to the camera here, whereas Forge's
        // GameRenderer applies the event's yaw and pitch to the camera and its roll to the view.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mc.f_91063_, cam, 1.0F, cam.m_90590_(), cam.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        return cam;
    }

    private static final Pattern TEXTURE = Pattern.compile("Optional\\[([^\\]]+)\\]");
    /** One world frame; in first person the local player is not in it, so it is drawn once more as the inventory view would. */
    private void frame(LocalPlayer local) {
        Map<RenderType, Integer> counts = mc.stubRenderFrame(1.0F);
        if (mc.f_91066_.m_92176_().m_90612_()) {
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            Vec3 at = local.m_20318_(1.0F).m_82546_(mc.f_91063_.m_109153_().m_90583_());
            mc.m_91290_().m_114384_(local, at.f_82479_, at.f_82480_, at.f_82481_, local.m_146908_(), 1.0F, new PoseStack(), buffers, mc.m_91290_().m_114394_(local, 1.0F));
            buffers.m_109911_();
            counts = buffers.stubCounts();
        }
        int total = 0;
        for (Map.Entry<RenderType, Integer> e : counts.entrySet()) {
            String s = e.getKey().toString(); Matcher m = TEXTURE.matcher(s);
            String name = s.startsWith("RenderType[") ? s.substring(11, s.indexOf(':') > 0 ? s.indexOf(':') : s.length() - 1) : s;
            print("frame " + name + (m.find() ? " " + m.group(1) : "") + " " + e.getValue());
            total += e.getValue();
        }
        print("frame total " + total);
    }

    private static String effects(LivingEntity e) {
        List<String> names = new ArrayList<>();
        for (MobEffectInstance i : e.m_21220_()) { String id = i.m_19544_().getDescriptionId(); names.add(id.substring(id.lastIndexOf('.') + 1)); }
        return names.toString().replace(" ", "");
    }
    private static String fmt(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    private static String vec(Vec3 v) { return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", v.f_82479_, v.f_82480_, v.f_82481_); }
}
