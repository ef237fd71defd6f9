// Stand-in for GeckoLib's Color (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.object;

public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return new Color(channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue));
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }

    public float getRedFloat() {
        return (argbInt >> 16 & 0xFF) / 255f;
    }

    public float getGreenFloat() {
        return (argbInt >> 8 & 0xFF) / 255f;
    }

    public float getBlueFloat() {
        return (argbInt & 0xFF) / 255f;
    }

    public float getAlphaFloat() {
        return (argbInt >>> 24) / 255f;
    }
}
