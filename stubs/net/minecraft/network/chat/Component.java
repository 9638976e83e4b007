// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, null, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, null, args); }
    static MutableComponent literal(String text) { return new MutableComponent(null, text, new Object[0]); }
    /** The text with translations from assets/<ns>/lang/en_us.json on the classpath. */
    String getString();
}
