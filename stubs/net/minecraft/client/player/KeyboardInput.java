// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Input read from the movement keys. */
public class KeyboardInput extends Input {
    private final Options options;
    public KeyboardInput(Options options) { this.options = options; }
    @Override public void tick(boolean slow, float slowFactor) {
        f_108568_ = options.f_92085_.m_90857_(); f_108569_ = options.f_92087_.m_90857_();
        f_108570_ = options.f_92086_.m_90857_(); f_108571_ = options.f_92088_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0 : f_108568_ ? 1 : -1;
        f_108566_ = f_108570_ == f_108571_ ? 0 : f_108570_ ? 1 : -1;
        f_108572_ = options.f_92089_.m_90857_(); f_108573_ = options.f_92090_.m_90857_();
        if (slow) { f_108566_ *= slowFactor; f_108567_ *= slowFactor; }
    }
}
