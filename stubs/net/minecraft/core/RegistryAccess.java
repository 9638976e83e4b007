// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.core;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/** One shared set of registries: the vanilla damage types and every data/<ns>/damage_type/*.json on the classpath. */
public class RegistryAccess {
    private static RegistryAccess shared;
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
    public static synchronized RegistryAccess stubShared() { if (shared == null) shared = new RegistryAccess(); return shared; }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> r = (Registry<E>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }

    private RegistryAccess() {
        Registry<DamageType> types = new Registry<>(Registries.f_268580_);
        registries.put(Registries.f_268580_, types);
        // Only these vanilla types and tags exist here, and every one gets the scaling
        // when_caused_by_living_non_player, unlike the game, which has many more damage types and
        // gives both explosion types the scaling always.
        String[][] vanilla = { // path, message id, exhaustion, tags (f fire, p projectile, a bypasses armour, i bypasses invulnerability, e explosion, l fall, d drowning)
            {"player_attack", "player", "0.1", ""}, {"mob_attack", "mob", "0.1", ""}, {"mob_attack_no_aggro", "mob", "0.1", ""},
            {"drown", "drown", "0", "ad"}, {"in_fire", "inFire", "0.1", "f"}, {"on_fire", "onFire", "0", "fa"}, {"lava", "lava", "0.1", "f"},
            {"arrow", "arrow", "0.1", "p"}, {"generic", "generic", "0", ""},
            {"fall", "fall", "0", "al"}, {"explosion", "explosion", "0.1", "e"}, {"player_explosion", "explosion.player", "0.1", "e"},
            {"magic", "magic", "0", "a"}, {"wither", "wither", "0", "a"}, {"freeze", "freeze", "0", "a"},
            {"starve", "starve", "0", "a"}, {"generic_kill", "genericKill", "0", "ai"}};
        Map<Character, TagKey<DamageType>> tags = Map.of('f', DamageTypeTags.f_268745_, 'p', DamageTypeTags.f_268524_, 'a', DamageTypeTags.BYPASSES_ARMOR,
            'i', DamageTypeTags.BYPASSES_INVULNERABILITY, 'e', DamageTypeTags.IS_EXPLOSION, 'l', DamageTypeTags.IS_FALL, 'd', DamageTypeTags.IS_DROWNING);
        for (String[] v : vanilla) {
            ResourceKey<DamageType> k = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(v[0]));
            types.stubRegister(k, new DamageType(v[1], "when_caused_by_living_non_player", Float.parseFloat(v[2])));
            for (char c : v[3].toCharArray()) types.stubTag(tags.get(c), k);
        }
        MultiPackResourceManager.stubScan("data", "damage_type").forEach((id, url) -> {
            String path = id.m_135815_();
            // 12 is the length of damage_type/, so files in its subfolders are skipped here,
            // unlike the game, which also loads them, with the folders as part of the id's path.
            if (!path.endsWith(".json") || path.indexOf('/', 12) >= 0) return;
            try (InputStream in = url.openStream()) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                ResourceKey<DamageType> k = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id.m_135827_(), path.substring(12, path.length() - 5)));
                types.stubRegister(k, new DamageType(field(json, "message_id", true), field(json, "scaling", true), Float.parseFloat(field(json, "exhaustion", false))));
            } catch (Exception e) { throw new IllegalStateException("damage type " + id, e); }
        });
    }
    private static String field(String json, String name, boolean string) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + (string ? "\"([^\"]*)\"" : "([-0-9.eE]+)")).matcher(json);
        if (!m.find()) throw new IllegalArgumentException("no " + name);
        return m.group(1);
    }
}
