/* Stand-in of the game's class_972 (the vanilla cape feature, not the real game): draws the cape of a
 * player who has one and shows it. */
package net.minecraft;

public class class_972 extends class_3887<class_742, class_591<class_742>> {
    public class_972(class_3883<class_742, class_591<class_742>> context) { super(context); }

    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, class_742 player, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        method_4177(pose, buffers, light, player, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
    }

    public void method_4177(class_4587 pose, class_4597 buffers, int light, class_742 player, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.method_5767() || player.cape == null || !player.method_7348(class_1664.field_7559)) return;
        if (player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return;
        pose.method_22903();
        pose.method_46416(0F, 0F, 0.125F);
        // Fixed 6-degree tilt: unlike the game, the cape never swings with movement, and the
        // motion arguments go unused.
        pose.method_22907(class_7833.field_40714.rotationDegrees(6F));
        pose.method_22907(class_7833.field_40716.rotationDegrees(180F));
        method_17165().method_2823(pose, buffers.getBuffer(class_1921.method_23572(player.cape)), light, class_4608.field_21444);
        pose.method_22909();
    }
}
