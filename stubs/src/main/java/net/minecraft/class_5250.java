/* Stand-in of the game's class_5250 (a mutable text, not the real game): content, style, siblings. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    /** Literal content. */
    public record Literal(String text) implements class_7417 {
        @Override
        public String toString() { return "literal{" + text + "}"; }
    }

    private final class_7417 content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(class_7417 content) { this.content = content; }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27696(class_2583 style) {
        this.style = style;
        return this;
    }

    public List<class_2561> siblings() { return siblings; }

    @Override
    public class_7417 method_10851() { return content; }

    @Override
    public class_2583 method_10866() { return style; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content.text());
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return siblings.isEmpty() ? content.toString() : content + "" + siblings; }
}
