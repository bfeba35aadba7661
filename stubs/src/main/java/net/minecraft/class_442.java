/* Stand-in of the game's class_442 (the title screen, not the real game): the vanilla button block,
 * a text widget, the panorama, the logo, the splash and the Realms notifications. */
package net.minecraft;

public class class_442 extends class_437 {
    public static final int PANORAMA = 0xFF3A6EA5;
    /** Fade of the screen, from 0 to 1 over its first second. */
    private float field_49514;
    private long fadeStart;
    private final class_8020 logo = new class_8020();
    private final class_8519 splash = new class_8519("Stand-in!");
    private final class_4399 realms = new class_4399();

    public class_442() { super(class_2561.method_43471("narrator.screen.title")); }

    @Override
    protected void method_25426() {
        int y = field_22790 / 4 + 48;
        int x = field_22789 / 2 - 100;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), b -> field_22787.joinWorld(new class_638(true)))
                .method_46434(x, y, 200, 20).method_46431());
        // The multiplayer, Realms and options buttons do nothing when pressed in this stub, unlike
        // the game, where each of them opens its own screen.
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"), b -> {})
                .method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.online"), b -> {})
                .method_46434(x, y + 48, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> {})
                .method_46434(x, y + 84, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"), b -> field_22787.method_1592())
                .method_46434(x + 102, y + 84, 98, 20).method_46431());
        String copyright = "Stand-in game";
        int w = field_22793.method_1727(copyright);
        method_37063(new class_7077(field_22789 - w - 2, field_22790 - 10, w, 10,
                class_2561.method_43470(copyright), b -> {}, field_22793));
        realms.method_25423(field_22787, field_22789, field_22790);
    }

    protected void method_57728(class_332 g, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, PANORAMA);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (fadeStart == 0L) fadeStart = class_156.method_658();
        field_49514 = Math.min(1F, (class_156.method_658() - fadeStart) / 1000F);
        method_57728(g, delta);
        super.method_25394(g, mouseX, mouseY, delta);
        logo.method_48209(g, field_22789, field_49514);
        splash.method_51453(g, field_22789, field_22793, Math.round(field_49514 * 255));
        realms.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() { return false; }
}
