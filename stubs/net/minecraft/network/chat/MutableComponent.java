// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

public class MutableComponent implements Component {
    private static Map<String, String> lang;
    private final String key, text; private final Object[] args;
    public final List<ChatFormatting> stubFormats = new ArrayList<>();
    public final List<Component> stubSiblings = new ArrayList<>();
    MutableComponent(String key, String text, Object[] args) { this.key = key; this.text = text; this.args = args; }
    public MutableComponent m_130940_(ChatFormatting f) { stubFormats.add(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... f) { stubFormats.addAll(Arrays.asList(f)); return this; }
    @Override public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : format(lang().getOrDefault(key, key)));
        for (Component c : stubSiblings) b.append(c.getString());
        return b.toString();
    }
    @Override public String toString() { return getString(); }

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern); StringBuilder b = new StringBuilder(); int next = 0;
        // An argument index past the end becomes an empty string here, whereas the game treats it
        // as a format error and shows the translation unformatted.
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else { int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++; Object a = i < args.length ? args[i] : ""; rep = a instanceof Component c ? c.getString() : String.valueOf(a); }
            m.appendReplacement(b, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(b).toString();
    }

    static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            MultiPackResourceManager.stubScan("assets", "lang").forEach((id, url) -> { if (id.m_135815_().equals("lang/en_us.json")) parse(url, lang); });
        }
        return lang;
    }
    /** A flat JSON object of strings, as the language files are. */
    private static void parse(URL url, Map<String, String> out) {
        String s;
        try (InputStream in = url.openStream()) { s = new String(in.readAllBytes(), StandardCharsets.UTF_8); } catch (Exception e) { throw new IllegalStateException(url.toString(), e); }
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '"') continue;
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                switch (c) { case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; } default -> b.append(c); }
            }
            strings.add(b.toString());
        }
        for (int i = 0; i + 1 < strings.size(); i += 2) out.put(strings.get(i), strings.get(i + 1));
    }
}
