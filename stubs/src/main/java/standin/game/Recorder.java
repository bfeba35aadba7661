/* Part of the stand-in game (not the real game): the recording vertex buffer of one frame. It keeps
 * every quad by render layer, and the name tags, in coordinates relative to the camera's position
 * (world axes), then draws them flat into the frame image. */
package standin.game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import net.minecraft.class_1007;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;

public class Recorder implements class_4597 {
    /** One quad as drawn. */
    public record Quad(class_1921 layer, Vector3f[] corners, int light, int overlay) {}

    /** One name tag, above its player. */
    public record Label(class_2561 text, Vector3f at) {}

    /** Light of the world around the players: not full, so that full light shows. */
    public static final int WORLD_LIGHT = 0x00B000B0;
    public final List<Quad> quads = new ArrayList<>();
    public final List<Label> labels = new ArrayList<>();

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        // Each buffer takes a whole quad in one call and only records it, unlike the game's vertex
        // consumers, which are fed one vertex at a time.
        return (corners, light, overlay) -> quads.add(new Quad(layer, corners, light, overlay));
    }

    public void label(class_2561 text, Vector3f at) { labels.add(new Label(text, at)); }

    /** The quads drawn with one texture. */
    public List<Quad> quads(String textureId) {
        return quads.stream().filter(q -> String.valueOf(q.layer().texture()).equals(textureId)).toList();
    }

    /** Renders the players of the world as the camera sees them, then draws them into the frame. */
    public void drawWorld(class_310 mc, float partialTick, class_276 frame, class_1007 renderer) {
        class_742 self = mc.field_1724;
        double cx = class_3532.method_16436(partialTick, self.field_6014, self.method_23317());
        double cy = class_3532.method_16436(partialTick, self.field_6036, self.method_23318()) + 1.62;
        double cz = class_3532.method_16436(partialTick, self.field_5969, self.method_23321());
        float yaw = (float) Math.toRadians(self.method_36454()), pitch = (float) Math.toRadians(self.method_36455());
        Vector3f look = new Vector3f(-(float) (Math.sin(yaw) * Math.cos(pitch)), -(float) Math.sin(pitch),
                (float) (Math.cos(yaw) * Math.cos(pitch)));
        Vector3f eye = new Vector3f();
        boolean firstPerson = mc.field_1690.method_31044().method_31034();
        switch (mc.field_1690.method_31044()) {
            case field_26665 -> eye.set(look).mul(-4F);
            case field_26666 -> {
                eye.set(look).mul(4F);
                look.negate();
            }
            default -> {}
        }
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof class_742 player) || (player == self && firstPerson)) continue;
            class_4587 pose = new class_4587();
            pose.method_46416((float) (class_3532.method_16436(partialTick, e.field_6014, e.method_23317()) - cx),
                    (float) (class_3532.method_16436(partialTick, e.field_6036, e.method_23318()) - cy),
                    (float) (class_3532.method_16436(partialTick, e.field_5969, e.method_23321()) - cz));
            renderer.method_4215(player, e.method_36454(), partialTick, pose, this, WORLD_LIGHT);
        }
        Matrix4f view = new Matrix4f().lookAt(eye, new Vector3f(eye).add(look), new Vector3f(0, 1, 0));
        if (firstPerson && !mc.field_1690.field_1842) {
            class_4587 pose = new class_4587();
            pose.pose().set(new Matrix4f(view).invert()).translate(0.75F, -0.5F, -0.35F).rotateX((float) Math.toRadians(-95));
            renderer.method_23205(pose, this, WORLD_LIGHT, self);
        }
        int w = frame.image.getWidth(), h = frame.image.getHeight();
        // The field of view is fixed at 70 degrees whatever the game's options say, with the near
        // plane at 0.05 and the far plane at 200 blocks.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), (float) w / h, 0.05F, 200F).mul(view);
        draw(mc, frame, projection, view);
    }

    private void draw(class_310 mc, class_276 frame, Matrix4f projection, Matrix4f view) {
        int w = frame.image.getWidth(), h = frame.image.getHeight();
        Graphics2D g = frame.image.createGraphics();
        List<Quad> sorted = new ArrayList<>(quads);
        // There is no depth buffer: quads are painted far to near by the view-space z of their
        // first corner alone (more negative is farther), so where quads cross, the one drawn last
        // covers the other whole.
        sorted.sort(Comparator.comparingDouble(q -> depth(view, q.corners()[0])));
        for (Quad q : sorted) {
            Polygon polygon = new Polygon();
            boolean visible = true;
            for (Vector3f c : q.corners()) {
                Vector4f p = projection.transform(new Vector4f(c, 1F));
                if (p.w < 0.05F) visible = false;
                polygon.addPoint(Math.round((p.x / p.w + 1F) / 2F * w), Math.round((1F - p.y / p.w) / 2F * h));
            }
            if (!visible) continue;
            g.setColor(shade(colorOf(mc, q.layer()), q.light()));
            g.fillPolygon(polygon);
        }
        g.dispose();
        net.minecraft.class_332 context = new net.minecraft.class_332(frame);
        for (Label label : labels) {
            Vector4f p = projection.transform(new Vector4f(label.at(), 1F));
            if (p.w < 0.05F) continue;
            int x = Math.round((p.x / p.w + 1F) / 2F * w), y = Math.round((1F - p.y / p.w) / 2F * h);
            String text = label.text().getString();
            context.method_25294(x - mc.field_1772.method_1727(text) / 2 - 1, y - 1,
                    x + mc.field_1772.method_1727(text) / 2 + 1, y + 8, 0x40000000);
            context.method_25300(mc.field_1772, text, x, y, 0xFFFFFFFF);
        }
    }

    private static double depth(Matrix4f view, Vector3f corner) {
        return view.transformPosition(new Vector3f(corner)).z;
    }

    /** The average colour of a registered image texture, or one made from the texture's id. */
    private static int colorOf(class_310 mc, class_1921 layer) {
        class_1044 texture = mc.method_1531().textures().get(layer.texture());
        if (texture instanceof class_1043 image) {
            var img = image.image.image;
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = 0; y < img.getHeight(); y += Math.max(1, img.getHeight() / 8)) {
                for (int x = 0; x < img.getWidth(); x += Math.max(1, img.getWidth() / 8)) {
                    int c = img.getRGB(x, y);
                    if (c >>> 24 == 0) continue;
                    r += c >> 16 & 255;
                    g += c >> 8 & 255;
                    b += c & 255;
                    n++;
                }
            }
            if (n > 0) return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        }
        return String.valueOf(layer.texture()).hashCode() & 0x7F7F7F | 0x404040;
    }

    private static Color shade(int rgb, int light) {
        // Flat shading from the brighter of the two light halves instead of texturing:
        // WORLD_LIGHT's 0xB0 gives 0.4 + 0.6 × 176 / 240 = 0.84, and full light 240 gives 1.0.
        float f = 0.4F + 0.6F * Math.max(light & 0xFFFF, light >>> 16) / 240F;
        return new Color(Math.min(255, Math.round((rgb >> 16 & 255) * f)), Math.min(255, Math.round((rgb >> 8 & 255) * f)),
                Math.min(255, Math.round((rgb & 255) * f)));
    }
}
