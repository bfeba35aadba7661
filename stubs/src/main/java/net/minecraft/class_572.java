/* Stand-in of the game's class_572 (a two-legged model, not the real game): head, body, arms and
 * legs, posed from the walk and the head angles. */
package net.minecraft;

import java.util.List;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397;

    public class_572(class_630 root) {
        field_3398 = root.method_32086("head");
        field_3394 = root.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    /** The vanilla shape of a player. */
    public static class_5609 shape(float grow, boolean slim) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        class_5605 d = new class_5605(grow), outer = new class_5605(grow + 0.25F), hat = new class_5605(grow + 0.5F);
        int arm = slim ? 3 : 4;
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4, -8, -4, 8, 8, 8, d), class_5603.field_27701);
        root.method_32117("hat", class_5606.method_32108().method_32101(32, 0).method_32098(-4, -8, -4, 8, 8, 8, hat), class_5603.field_27701);
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4, 0, -2, 8, 12, 4, d), class_5603.field_27701);
        root.method_32117("jacket", class_5606.method_32108().method_32101(16, 32).method_32098(-4, 0, -2, 8, 12, 4, outer), class_5603.field_27701);
        root.method_32117("cloak", class_5606.method_32108().method_32101(0, 0).method_32098(-5, 0, -1, 10, 16, 1, d), class_5603.method_32090(0, 0, 0));
        for (String side : List.of("right", "left")) {
            float x = side.equals("right") ? -5 : 5, ax = side.equals("right") ? -arm + 1 : -1;
            root.method_32117(side + "_arm", class_5606.method_32108().method_32101(40, 16).method_32098(ax, -2, -2, arm, 12, 4, d), class_5603.method_32090(x, 2, 0));
            root.method_32117(side + "_sleeve", class_5606.method_32108().method_32101(40, 32).method_32098(ax, -2, -2, arm, 12, 4, outer), class_5603.method_32090(x, 2, 0));
            float lx = side.equals("right") ? -1.9F : 1.9F;
            root.method_32117(side + "_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2, 0, -2, 4, 12, 4, d), class_5603.method_32090(lx, 12, 0));
            root.method_32117(side + "_pants", class_5606.method_32108().method_32101(0, 32).method_32098(-2, 0, -2, 4, 12, 4, outer), class_5603.method_32090(lx, 12, 0));
        }
        return data;
    }

    protected List<class_630> parts() {
        return List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397);
    }

    @Override
    public void method_17087(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (class_630 p : parts()) p.method_41924(p.method_41921());
        field_3398.field_3675 = netHeadYaw * 0.017453292F;
        field_3398.field_3654 = headPitch * 0.017453292F;
        float swing = class_3532.method_15362(limbSwing * 0.6662F) * limbSwingAmount;
        field_3401.field_3654 = swing;
        field_27433.field_3654 = -swing;
        field_3392.field_3654 = -swing * 1.4F;
        field_3397.field_3654 = swing * 1.4F;
        field_3394.method_17138(field_3398);
    }

    @Override
    public void method_60879(class_4587 pose, class_4588 buffer, int light, int overlay) {
        for (class_630 p : parts()) p.method_22698(pose, buffer, light, overlay);
    }
}
