/*
 * Registers the mod's content when it loads: eight suit-piece items in two styles, one harmful
 * effect, a common config file and the network channels. Items and the effect go through deferred
 * registers bound to the mod event bus in the constructor, so the RegistryObject fields resolve
 * only after registration has run. Each piece item pairs a SuitStyle with one bit of the piece
 * mask, and the effect hands its periodic damage to Pvp.
 */
package dev.brivilia;

import dev.brivilia.config.Config;
import dev.brivilia.cut.CutNet;
import dev.brivilia.item.SuitPieces;
import dev.brivilia.item.SuitStyle;
import dev.brivilia.network.HeroNetwork;
import dev.brivilia.network.ModNetwork;
import dev.brivilia.pvp.Pvp;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod: the suit items, the freeze effect, the common config and the channels. */
@Mod("brivilia")
public final class BriviLia {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "brivilia");
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "brivilia");
    // Piece bits as SuitPieces counts them: 1 chest, 2 legs, 4 boots, 8 head.
    public static final RegistryObject<Item> SOLAR_SUIT = piece("solar_suit", SuitStyle.S2025, 1),
            SOLAR_SUIT_LEGS = piece("solar_suit_legs", SuitStyle.S2025, 2),
            SOLAR_SUIT_BOOTS = piece("solar_suit_boots", SuitStyle.S2025, 4),
            SOLAR_SUIT_HEAD = piece("solar_suit_head", SuitStyle.S2025, 8),
            ABSOLUTE_SUIT = piece("absolute_suit", SuitStyle.ABSOLUTE, 1),
            ABSOLUTE_SUIT_LEGS = piece("absolute_suit_legs", SuitStyle.ABSOLUTE, 2),
            ABSOLUTE_SUIT_BOOTS = piece("absolute_suit_boots", SuitStyle.ABSOLUTE, 4),
            ABSOLUTE_SUIT_HEAD = piece("absolute_suit_head", SuitStyle.ABSOLUTE, 8);
    public static final RegistryObject<MobEffect> FROZEN = EFFECTS.register("frozen", Frozen::new);

    /**
     * The registers must be bound to the mod bus here, before registry events fire, or the
     * RegistryObject fields never fill.
     */
    public BriviLia() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus); EFFECTS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC, "brivilia-common.toml");
        // EnergyNet and UpliftComboConfig register themselves.
        ModNetwork.register(); HeroNetwork.register(); CutNet.register();
    }

    /**
     * The piece value is passed to SuitPieces.Piece unchanged, and the item is only built when the
     * register's supplier runs.
     */
    private static RegistryObject<Item> piece(String name, SuitStyle style, int piece) {
        return ITEMS.register(name, () -> new SuitPieces.Piece(style, piece));
    }

    /** The cold power's freeze: slows like slowness; its damage ticks go through Pvp's rules. */
    static final class Frozen extends MobEffect {
        Frozen() {
            super(MobEffectCategory.HARMFUL, 0x9BD8F0);
            // MULTIPLY_TOTAL with -0.15 scales the final attribute value by 0.85, so 0.1 becomes
            // 0.085. The literal UUID identifies this modifier on the attribute.
            m_19472_(Attributes.f_22279_, "0b6f3d52-7c1e-4a8e-9f2d-5e41c7a90b13", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        /**
         * True only when the remaining duration is a multiple of 20, so the hurt below runs at
         * 100, 80, 60 and so on.
         */
        @Override public boolean m_6584_(int duration, int amplifier) { return duration % 20 == 0; }
        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            // Damage is 1 plus the amplifier, so amplifier 0 deals 1 and amplifier 2 deals 3.
            Pvp.frozenHurt(entity, entity.m_9236_().m_269111_().m_269425_(), 1F + amplifier);
        }
    }
}
