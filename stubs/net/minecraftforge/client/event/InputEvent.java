// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** action: 1 press, 0 release (GLFW). */
    public static class Key extends InputEvent {
        private final int key, scanCode, action, modifiers;
        /**
         * Forge's Key has getters such as getKey and getAction; this stub keeps these values with
         * no getter.
         */
        public Key(int key, int scanCode, int action, int modifiers) { this.key = key; this.scanCode = scanCode; this.action = action; this.modifiers = modifiers; }
    }
    public static class MouseButton extends InputEvent { public static class Post extends MouseButton {} }
}
