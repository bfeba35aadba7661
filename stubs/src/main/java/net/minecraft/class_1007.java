/* Stand-in of the game's class_1007 (the player renderer, not the real game): the player model with
 * its cape feature, the name tag, the first-person arm. */
package net.minecraft;

import org.joml.Vector3f;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public static final class_2960 SKIN = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    public class_1007(class_5617.class_5618 context, boolean slimModel) {
        super(context, new class_591<>(context.method_32167(slimModel), slimModel), 0.5F);
        method_4046(new class_972(this));
    }

    @Override
    protected class_1921 layer(class_742 entity) { return class_1921.method_23578(SKIN); }

    public void method_4215(class_742 player, float yaw, float partialTick, class_4587 pose, class_4597 buffers, int light) {
        method_4054(player, yaw, partialTick, pose, buffers, light);
    }

    @Override
    protected void method_4212(class_742 player, class_4587 pose, float animationProgress, float bodyYaw, float partialTick, float scale) {
        super.method_4212(player, pose, animationProgress, bodyYaw, partialTick, scale);
    }

    /** Keeps the name tag in the frame, above the head, where the pose puts it. */
    @Override
    protected void method_4213(class_742 player, class_2561 text, class_4587 pose, class_4597 buffers, int light, float partialTick) {
        Vector3f at = pose.pose().transformPosition(new Vector3f(0F, 2.3F, 0F));
        if (buffers instanceof standin.game.Recorder recorder) recorder.label(text, at);
    }

    /** Draws the right arm seen in first person. */
    public void method_23205(class_4587 pose, class_4597 buffers, int light, class_742 player) {
        class_591<class_742> model = method_4038();
        model.field_3401.method_41924(model.field_3401.method_41921());
        model.field_3401.method_22698(pose, buffers.getBuffer(layer(player)), light, class_4608.field_21444);
    }
}
