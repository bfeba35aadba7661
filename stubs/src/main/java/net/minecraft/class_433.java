/* Stand-in of the game's class_433 (the pause menu, not the real game): with its buttons, or
 * without them. */
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    @Override
    protected void method_25426() {
        if (!showMenu) return;
        int y = field_22790 / 4 + 8;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> method_25419())
                .method_46434(field_22789 / 2 - 102, y, 204, 20).method_46431());
        // Only opens the title screen and leaves the world loaded, whereas the game first
        // disconnects and unloads the world.
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToMenu"),
                b -> field_22787.method_1507(new class_442())).method_46434(field_22789 / 2 - 102, y + 24, 204, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 40, 0xFFFFFFFF);
    }
}
