/* Stand-in of the game's class_437 (a screen, not the real game): size, children and drawables,
 * input handed to its children. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_364> field_22786 = new ArrayList<>();
    private final List<class_4068> field_33816 = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Sets the client and size, then builds the widgets again. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        field_22786.clear();
        field_33816.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        field_22786.add(widget);
        field_33816.add(widget);
        return widget;
    }

    public List<? extends class_364> method_25396() { return field_22786; }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        for (class_4068 d : new ArrayList<>(field_33816)) d.method_25394(g, mouseX, mouseY, delta);
    }

    /** Dims what lies behind the screen. */
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // A flat translucent fill over the whole screen, whereas the game draws its own backdrop,
        // such as a blurred world or a panorama.
        g.method_25294(0, 0, field_22789, field_22790, 0x90101010);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen without asking method_25421; the game closes on Escape only
        // when that method returns true.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(field_22786)) {
            if (child.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    /** Called once a tick while shown. */
    public void method_25393() {}
}
