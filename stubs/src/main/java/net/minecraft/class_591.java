/* Stand-in of the game's class_591 (the player model, not the real game): the two-legged model with
 * the outer layer (sleeves, pants, jacket) and the cape. */
package net.minecraft;

import java.util.List;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484, field_3486, field_3482, field_3479, field_3483;
    private final class_630 field_3485;

    public class_591(class_630 root, boolean slim) {
        super(root);
        field_3484 = root.method_32086("left_sleeve");
        field_3486 = root.method_32086("right_sleeve");
        field_3482 = root.method_32086("left_pants");
        field_3479 = root.method_32086("right_pants");
        field_3483 = root.method_32086("jacket");
        field_3485 = root.method_32086("cloak");
    }

    @Override
    protected List<class_630> parts() {
        return List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397,
                field_3484, field_3486, field_3482, field_3479, field_3483);
    }

    @Override
    public void method_17087(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.method_17087(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        field_3482.method_17138(field_3397);
        field_3479.method_17138(field_3392);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
        field_3483.method_17138(field_3391);
    }

    public void method_2823(class_4587 pose, class_4588 buffer, int light, int overlay) {
        field_3485.method_22698(pose, buffer, light, overlay);
    }
}
