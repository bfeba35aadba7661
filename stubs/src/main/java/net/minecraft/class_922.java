/* Stand-in of the game's class_922 (a renderer of living entities, not the real game): poses the
 * model, draws it and its features, then the name tag. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        field_4737 = model;
    }

    @Override
    public M method_4038() { return field_4737; }

    protected final boolean method_4046(class_3887<T, M> feature) { return field_4738.add(feature); }

    public List<class_3887<T, M>> features() { return field_4738; }

    protected abstract class_1921 layer(T entity);

    protected void method_4212(T entity, class_4587 pose, float animationProgress, float bodyYaw, float partialTick, float scale) {
        pose.method_22907(class_7833.field_40716.rotationDegrees(180F - bodyYaw));
    }

    protected void method_4213(T entity, class_2561 text, class_4587 pose, class_4597 buffers, int light, float partialTick) {}

    public void method_4054(T entity, float yaw, float partialTick, class_4587 pose, class_4597 buffers, int light) {
        pose.method_22903();
        float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        float age = entity.field_6012 + partialTick;
        method_4212(entity, pose, age, bodyYaw, partialTick, 1F);
        pose.method_22905(-1F, -1F, 1F);
        pose.method_46416(0F, -1.501F, 0F);
        float limb = entity.field_5973 * 4F, limbAmount = Math.min(1F, entity.field_5973 - entity.field_6039);
        float headYaw = entity.headYaw - bodyYaw;
        field_4737.method_17087(entity, limb, limbAmount, age, headYaw, entity.method_36455());
        field_4737.method_60879(pose, buffers.getBuffer(layer(entity)), light, class_4608.field_21444);
        for (class_3887<T, M> feature : field_4738) {
            feature.method_4199(pose, buffers, light, entity, limb, limbAmount, partialTick, age, headYaw, entity.method_36455());
        }
        pose.method_22909();
        if (entity instanceof class_1657 player) {
            method_4213(entity, player.method_5476(), pose, buffers, light, partialTick);
        }
    }
}
