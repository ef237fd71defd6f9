// Stand-in for Minecraft's RecordItem (not the game's code): only the members lwwwwmod uses (Forge's constructor).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final int comparatorValue;
    private final Supplier<SoundEvent> sound;
    private final int lengthInTicks;

    public RecordItem(int comparatorValue, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties);
        this.comparatorValue = comparatorValue; this.sound = sound; this.lengthInTicks = lengthInTicks;
    }
}
