/*
 * Checks the suit's passive powers on the example host. suited stores the player before equipping
 * the suit and runs two ticks. Health, effects, damage, food and flight are then read on the
 * server, in the status text and on the client. Removing one piece later has to undo all of it
 * within two ticks.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.client.ClientPowers;
import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** The suit's passive powers on the started mod. */
class SuitPowersTest {
    private ExampleHost host;
    private ServerPlayer p;

    private ServerPlayer suited() { host = ExampleHost.start(); p = host.player(); host.run("equip suit"); host.run("tick 2"); return p; }

    @Test
    void fiftyMaxHealth() {
        suited();
        assertEquals(50F, p.m_21233_());
        assertTrue(host.run("status").contains("/50.0 flying=false effects=[night_vision]"));
        p.m_21153_(26F);
        // Health set to 26 of 50 must come back unchanged after a relog.
        String r = host.run("relog"); assertTrue(r.contains("health=26.0/50.0"), r);
    }

    @Test
    void immunitiesSharpSwordAndStrength() {
        suited();
        for (String type : new String[] {"fire", "arrow", "zombie", "drowning"})
            assertTrue(host.run("hurt " + type + " 5").contains("accepted=false"), type);
        LivingEntity zombie = (LivingEntity) host.entity(Integer.parseInt(host.run("spawn zombie 0 0 2").trim().replaceAll(".*id=", "")));
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD); sword.m_41663_(Enchantments.f_44977_, 3);
        zombie.m_8061_(EquipmentSlot.MAINHAND, sword);
        float before = p.m_21223_();
        // An 8-point attack from the sword with enchantment level 3 costs exactly 3.
        p.m_6469_(host.level().m_269111_().mobAttack(zombie), 8F);
        assertEquals(before - 3F, p.m_21223_(), 1e-4, "a sharp sword does its Sharpness level");
        p.m_5706_(zombie);
        // The fist does 1 + 14 = 15, taking the zombie from 20 to 5.
        assertEquals(5F, zombie.m_21223_(), 1e-4, "bare fist: 1 + 14");
        // After twenty ticks a stick goes in hand, and its 1 + 9 = 10 is enough for the 5 left.
        host.run("tick 20"); host.run("give minecraft:stick");
        p.m_5706_(zombie);
        assertFalse(zombie.m_6084_(), "held item: 1 + 9");
    }

    @Test
    void nightVisionOnlyNoFireFullAir() {
        suited();
        p.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 200), null);
        p.m_20254_(5); p.m_20301_(0);
        // One tick later the status must show fire=0 and only night vision, and m_20146_ must
        // equal m_6062_.
        host.run("tick");
        assertTrue(host.run("status").contains("effects=[night_vision] fire=0"));
        assertFalse(p.m_21124_(MobEffects.f_19611_).m_19572_(), "hidden");
        assertEquals(p.m_6062_(), p.m_20146_());
    }

    @Test
    void daylightFeedsAndHealsOnly() {
        suited();
        p.m_36324_().m_38705_(5);
        p.m_21153_(20F);
        // With food at 5 and health at 20, this 5-point heal is blocked in daylight.
        p.m_5634_(5F);
        assertEquals(20F, p.m_21223_(), 1e-4, "other healing blocked in daylight");
        // 40 ticks are two seconds, so 3 a second takes health from 20 to 26, and food refills to
        // 20.
        host.run("tick 40");
        assertEquals(20, p.m_36324_().getFoodLevel());
        assertEquals(26F, p.m_21223_(), 1e-3, "3 a second");
        // At night 40 ticks add nothing, yet a direct heal of 2 still works, taking health from 26
        // to 28.
        host.run("time night"); p.m_36324_().m_38705_(10);
        host.run("tick 40");
        assertEquals(26F, p.m_21223_(), 1e-3, "no sun, no regeneration");
        p.m_5634_(2F);
        assertEquals(28F, p.m_21223_(), 1e-3);
    }

    @Test
    void tooltipsShowTheSet() {
        suited();
        assertEquals("tooltip Solar Suit Chestplate\ntooltip Solar suit: chest and cape\ntooltip Full set worn: the sun powers you\n",
                host.run("tooltip brivilia:solar_suit"));
        host.run("equip none"); host.run("tick");
        assertTrue(host.run("tooltip brivilia:absolute_suit_head").contains("Absolute suit: head\ntooltip Worn over the eyes"));
        assertTrue(host.run("tooltip brivilia:solar_suit_boots").contains("Set: 0 of 4 worn\ntooltip Chest, legs and boots"));
    }

    @Test
    void aPieceOffTurnsThePowersOff() {
        suited(); host.run("key flight tap"); host.run("tick 2");
        assertTrue(p.m_150110_().f_35935_);
        // Emptying the feet slot breaks the set. Two ticks later health must be 20 of 20 again,
        // with flight and effects gone.
        p.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        host.run("tick 2");
        assertTrue(host.run("status").contains("health=20.0/20.0 flying=false effects=[]"));
        assertFalse(PowerEvents.state(p).powered);
        assertFalse(p.m_150110_().f_35936_);
        assertFalse(ClientPowers.suited(host.client().f_91074_));
    }
}
