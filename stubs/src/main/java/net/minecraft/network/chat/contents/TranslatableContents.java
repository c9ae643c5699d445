/*
 * Stand-in for Minecraft's TranslatableContents: key, optional fallback and arguments, resolved
 * through the loaded language (assets/<ns>/lang/en_us.json). Written from NPC Director's calls,
 * not Mojang's code.
 */
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    @Override
    public String resolve() {
        String pattern = Language.getInstance().getOrDefault(key, fallback == null ? key : fallback);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int last = 0;
        int next = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            if (matcher.group().equals("%%")) {
                out.append('%');
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An argument index out of range is dropped silently here. Minecraft treats it as
                // a format error and shows the raw pattern instead.
                if (index >= 0 && index < args.length) {
                    Object arg = args[index];
                    out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
                }
            }
            last = matcher.end();
        }
        return out.append(pattern.substring(last)).toString();
    }
}
