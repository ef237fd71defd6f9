// Stand-in for Minecraft's TextureSheetParticle (not the real library): only the members lwwwwmod uses.
// A camera-facing quad of size f_107663_ with a sprite from its SpriteSet; the quad goes to the given consumer.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void m_108337_(TextureAtlasSprite sprite) {
        f_108321_ = sprite;
    }

    public void m_108335_(SpriteSet sprites) {
        m_108337_(sprites.m_213979_(f_107223_));
    }

    public void m_108339_(SpriteSet sprites) {
        if (!f_107220_) m_108337_(sprites.m_5819_(f_107224_, f_107225_));
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (f_107209_ + (f_107212_ - f_107209_) * partialTicks - cam.f_82479_);
        float y = (float) (f_107210_ + (f_107213_ - f_107210_) * partialTicks - cam.f_82480_);
        float z = (float) (f_107211_ + (f_107214_ - f_107211_) * partialTicks - cam.f_82481_);
        Quaternionf rot = new Quaternionf(camera.m_253121_());
        if (f_107231_ != 0) rot.rotateZ(f_107204_ + (f_107231_ - f_107204_) * partialTicks);
        // With no sprite the full 0 to 1 UV range is used, whereas the game reads the sprite
        // directly.
        float u0 = f_108321_ == null ? 0 : f_108321_.m_118409_(), u1 = f_108321_ == null ? 1 : f_108321_.m_118410_();
        float v0 = f_108321_ == null ? 0 : f_108321_.m_118411_(), v1 = f_108321_ == null ? 1 : f_108321_.m_118412_();
        int light = m_6355_(partialTicks);
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        for (float[] c : corners) {
            Vector3f v = new Vector3f(c[0], c[1], 0).rotate(rot).mul(f_107663_).add(x, y, z);
            consumer.m_5483_(v.x(), v.y(), v.z()).m_7421_(c[2], c[3])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }
}
