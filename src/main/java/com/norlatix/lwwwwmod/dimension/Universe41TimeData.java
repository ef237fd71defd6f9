/*
 * Saved data for the UNIVERSE_41 dimension that holds a locked time value and a flag for whether
 * the lock is on. m_7176_ writes both under two tag keys, and load reads the same two keys back.
 * get and getForLevel are the entry points, and both refuse any level that is not the server-side
 * UNIVERSE_41 level.
 */
package com.norlatix.lwwwwmod.dimension;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class Universe41TimeData extends SavedData {
   private static final String DATA_NAME = "universe41_time";
   private static final String TAG_TIME_LOCKED = "timeLocked";
   private static final String TAG_LOCKED_TIME = "lockedTime";
   private static final String TAG_TIME_LOCK_ENABLED = "timeLockEnabled";
   
   /**
    * These are the values used when the no-argument constructor builds the data: time 16000, with
    * the lock enabled.
    */
   private long lockedTime = 16000L;
   private boolean timeLockEnabled = true;
   
   public Universe41TimeData() {
   }
   
   public long getLockedTime() {
      return lockedTime;
   }
   
   /**
    * Both setters call m_77762_ after the write, but load assigns the fields directly and skips
    * that call.
    */
   public void setLockedTime(long time) {
      this.lockedTime = time;
      m_77762_();
   }
   
   public boolean isTimeLockEnabled() {
      return timeLockEnabled;
   }
   
   public void setTimeLockEnabled(boolean enabled) {
      this.timeLockEnabled = enabled;
      m_77762_();
   }
   
   @Override
   public CompoundTag m_7176_(CompoundTag tag) {
      tag.m_128356_(TAG_LOCKED_TIME, this.lockedTime);
      tag.m_128379_(TAG_TIME_LOCK_ENABLED, this.timeLockEnabled);
      return tag;
   }
   
   public static Universe41TimeData load(CompoundTag tag) {
      Universe41TimeData data = new Universe41TimeData();
      data.lockedTime = tag.m_128454_(TAG_LOCKED_TIME);
      data.timeLockEnabled = tag.m_128471_(TAG_TIME_LOCK_ENABLED);
      return data;
   }
   
   /**
    * The dimension key is compared by reference to UNIVERSE_41, and any other level throws. The
    * storage lookup is keyed by DATA_NAME, with load as the reader and the no-argument constructor
    * as the factory.
    */
   public static Universe41TimeData get(ServerLevel level) {
      if (level.m_46472_() != ModDimensions.UNIVERSE_41) {
         throw new IllegalArgumentException("Cannot get Universe41TimeData for non-Universe41 dimension");
      }
      
      DimensionDataStorage storage = level.m_8895_();
      return storage.m_164861_(Universe41TimeData::load, Universe41TimeData::new, DATA_NAME);
   }
   
   /**
    * A client level is not a ServerLevel, so it throws here instead of reaching get.
    */
   public static Universe41TimeData getForLevel(Level level) {
      if (level instanceof ServerLevel) {
         return get((ServerLevel) level);
      }
      throw new IllegalStateException("Cannot access time data from client side");
   }
}
