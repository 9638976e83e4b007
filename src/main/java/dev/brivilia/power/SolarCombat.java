/*
 * Shields a suited server player from incoming attacks and shapes their melee strength around the
 * suit, all through static Forge event listeners. onIncomingAttack cancels whole classes of
 * attacks early. The one kind it lets through, melee from an enchanted sword, reaches
 * onSharpSwordDamage, which fixes that damage to the enchantment level; both handlers defer first
 * to Pvp. updateMeleeStrength keeps a single attack modifier under PowerEvents.STRENGTH in step
 * with the suit and the held item, refreshed on each attack attempt. Night vision events are
 * forwarded to NightVision, and laserDamageSource builds damage of the HEAT_VISION type.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SolarCombat {
    /**
     * Key for the brivilia:heat_vision entry in the DamageType registry; laserDamageSource
     * resolves it through the level's registry access on every call.
     */
    public static final ResourceKey<DamageType> HEAT_VISION = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("brivilia", "heat_vision"));

    private SolarCombat() {
    }

    /**
     * Shared gate for every handler here: both player checks must pass and PowerEvents.hasSuit
     * must hold. When it fails, no attack is cancelled, no damage is changed and
     * updateMeleeStrength strips the modifier.
     */
    private static boolean active(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && PowerEvents.hasSuit(player);
    }

    /**
     * HIGH priority lets these cancellations land before normal-priority listeners see the attack.
     * Pvp decides first and can bypass everything here.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingAttack(LivingAttackEvent event) {
        if (Pvp.skipSolarAttack(event)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !active(player)) {
            return;
        }

        DamageSource source = event.getSource();
        // Attacks matched by RiseHooks.isImmuneAttack against this tag, or of type f_268722_, are
        // cancelled outright.
        if (RiseHooks.isImmuneAttack(source, DamageTypeTags.f_268745_)
                || source.m_276093_(DamageTypes.f_268722_)) {
            event.setCanceled(true);
            return;
        }

        // Anything in tag f_268524_, or whose m_7640_ entity is a Projectile, is also cancelled,
        // so such hits never reach the melee check below.
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_7640_() instanceof Projectile) {
            event.setCanceled(true);
            return;
        }

        // Only unenchanted melee is fully blocked; sharp swords are handled on damage
        if (ordinaryMelee(source)) {
            // A sword carrying the enchantment is not cancelled here and goes on to
            // onSharpSwordDamage.
            if (sharpnessLevel(source) == 0) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * True only for the three listed damage types, and only when m_7639_ is a LivingEntity that is
     * also the m_7640_ object, so hits delivered through another entity are excluded.
     */
    private static boolean ordinaryMelee(DamageSource source) {
        return (source.m_276093_(DamageTypes.f_268464_)
                || source.m_276093_(DamageTypes.f_268566_)
                || source.m_276093_(DamageTypes.f_268511_))
                && source.m_7639_() instanceof LivingEntity
                && source.m_7640_() == source.m_7639_();
    }

    /**
     * Returns the enchantment level of the held stack only when that stack is a SwordItem, capped
     * at 5. A level 7 sword yields 5; an enchanted non-sword or a non-living attacker yields 0.
     */
    private static int sharpnessLevel(DamageSource source) {
        if (!(source.m_7639_() instanceof LivingEntity attacker)) {
            return 0;
        }
        ItemStack weapon = attacker.m_21205_();
        return weapon.m_41720_() instanceof SwordItem
                ? Math.min(5, EnchantmentHelper.m_44843_(Enchantments.f_44977_, weapon))
                : 0;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSharpSwordDamage(LivingDamageEvent event) {
        if (Pvp.skipSolarDamage(event)) {
            return;
        }
        // Mirrors the attack filter: only positive-damage ordinary melee against an active player
        // is touched.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !active(player)
                || !ordinaryMelee(event.getSource())
                || event.getAmount() <= 0.0F) {
            return;
        }

        // A sharp sword deals exactly its sharpness level as damage
        int sharpness = sharpnessLevel(event.getSource());
        // Whatever amount earlier listeners computed is discarded, so a level 3 sword leaves
        // exactly 3. A level of 0 leaves the amount unchanged.
        if (sharpness > 0) {
            event.setAmount(sharpness);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMeleeAttempt(AttackEntityEvent event) {
        // Runs at LOWEST priority on every attack attempt, so the modifier matches the item held
        // for that swing; players that are not server players are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            updateMeleeStrength(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        NightVision.applicable(event);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Both tick phases are passed through unfiltered.
        NightVision.tick(event);
    }

    static void updateMeleeStrength(ServerPlayer player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack == null) {
            return;
        }
        // Fetches any existing modifier under the PowerEvents.STRENGTH id, so it can be removed,
        // kept or replaced.
        var old = attack.m_22111_(PowerEvents.STRENGTH);
        if (!active(player)) {
            if (old != null) {
                attack.m_22120_(PowerEvents.STRENGTH);
            }
            return;
        }
        // Bare fists hit harder than a held item
        double amount = player.m_21205_().m_41619_() ? 14.0 : 9.0;
        // Replaces the modifier only when its value differs, e.g. when switching from an empty
        // hand (14) to a held item (9). Removing first keeps at most one modifier under this id.
        if (old == null || old.m_22218_() != amount) {
            if (old != null) {
                attack.m_22120_(PowerEvents.STRENGTH);
            }
            attack.m_22118_(new AttributeModifier(PowerEvents.STRENGTH, "Superman solar power",
                    amount, AttributeModifier.Operation.ADDITION));
        }
    }

    public static DamageSource laserDamageSource(ServerPlayer player) {
        // Looks up HEAT_VISION in the player's level registry and names the player as the source
        // entity.
        return new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(HEAT_VISION), player);
    }
}
