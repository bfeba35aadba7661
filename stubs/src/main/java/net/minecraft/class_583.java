/* Stand-in of the game's class_583 (an entity model, not the real game). */
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public abstract void method_17087(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public abstract void method_60879(class_4587 pose, class_4588 buffer, int light, int overlay);
}
