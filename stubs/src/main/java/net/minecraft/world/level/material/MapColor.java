// Stand-in for Minecraft's MapColor (not the real library): only the members lwwwwmod uses.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283743_ = new MapColor(0);
    public static final MapColor f_283748_ = new MapColor(1);
    public static final MapColor f_283750_ = new MapColor(2);
    public static final MapColor f_283765_ = new MapColor(3);
    public static final MapColor f_283772_ = new MapColor(4);
    public static final MapColor f_283779_ = new MapColor(5);
    public static final MapColor f_283784_ = new MapColor(6);
    public static final MapColor f_283808_ = new MapColor(7);
    public static final MapColor f_283811_ = new MapColor(8);
    public static final MapColor f_283818_ = new MapColor(9);
    public static final MapColor f_283824_ = new MapColor(10);
    public static final MapColor f_283832_ = new MapColor(11);
    public static final MapColor f_283869_ = new MapColor(12);
    public static final MapColor f_283889_ = new MapColor(13);
    public static final MapColor f_283906_ = new MapColor(14);
    public static final MapColor f_283913_ = new MapColor(15);
    public static final MapColor f_283915_ = new MapColor(16);
    public static final MapColor f_283916_ = new MapColor(17);
    public static final MapColor f_283927_ = new MapColor(18);
    public static final MapColor f_283930_ = new MapColor(19);
    public static final MapColor f_283931_ = new MapColor(20);
    public static final MapColor f_283947_ = new MapColor(21);

    /**
     * Only an id is kept here, with no RGB value as Minecraft's map colours carry.
     */
    public final int id;

    private MapColor(int id) { this.id = id; }
}
