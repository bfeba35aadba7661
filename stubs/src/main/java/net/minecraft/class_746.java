/* Stand-in of the game's class_746 (the local player, not the real game): its input follows the
 * key bindings each tick. */
package net.minecraft;

public class class_746 extends class_742 {
    public class_744 field_3913 = new class_744();
    private final class_310 client;

    public class_746(class_310 client, class_638 world) {
        super(world, client.method_1548().profile());
        this.client = client;
    }

    @Override
    public void method_5773() {
        class_315 o = client.field_1690;
        field_3913.field_3910 = o.field_1894.method_1434();
        field_3913.field_3909 = o.field_1881.method_1434();
        field_3913.field_3908 = o.field_1913.method_1434();
        field_3913.field_3906 = o.field_1849.method_1434();
        field_3913.field_3904 = o.field_1903.method_1434();
        field_3913.field_3903 = o.field_1832.method_1434();
        sneaking = field_3913.field_3903;
        super.method_5773();
    }
}
