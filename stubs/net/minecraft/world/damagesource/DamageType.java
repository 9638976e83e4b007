// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.damagesource;

/** scaling is kept as its JSON name (never, always, when_caused_by_living_non_player). */
public record DamageType(String msgId, String scaling, float exhaustion) {}
