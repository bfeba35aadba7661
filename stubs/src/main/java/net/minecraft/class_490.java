/* Stand-in of the game's class_490 (the inventory screen, not the real game): a panel with the
 * player's name. */
package net.minecraft;

public class class_490 extends class_437 {
    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43471("container.crafting"));
        this.player = player;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        int x = field_22789 / 2 - 88, y = field_22790 / 2 - 83;
        g.method_25294(x, y, x + 176, y + 166, 0xFFC6C6C6);
        g.method_51433(field_22793, player.method_7334().getName(), x + 8, y + 6, 0xFF404040, false);
    }
}
