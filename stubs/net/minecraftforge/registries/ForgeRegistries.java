// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    /**
     * Both registries start empty here and are filled only by mod code, unlike Forge, where the
     * item and effect registries also hold the vanilla entries.
     */
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.named(new ResourceLocation("minecraft", "item"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.named(new ResourceLocation("minecraft", "mob_effect"));
}
