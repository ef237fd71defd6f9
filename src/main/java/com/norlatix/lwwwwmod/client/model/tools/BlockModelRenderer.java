package com.norlatix.lwwwwmod.client.model.tools;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 单个方块模型渲染信息
 */
public interface BlockModelRenderer {
  /**
   * 获取方块状态
   *
   * @return 要渲染的方块状态
   */
  BlockState getBlockState();

  /**
   * 设置方块状态
   *
   * @param state 要渲染的方块状态
   */
  void setBlockState(BlockState state);

  /**
   * 获取骨骼部件名称
   *
   * @return 要渲染到的骨骼名称
   */
  String getBoneName();

  /**
   * 获取方块相对于骨骼的位置偏移
   *
   * @return 方块相对于所附属骨骼的位置
   */
  default Vec3 getRelativePosition() {
    // Implementations that don't override this all share the constant Vec3.f_82478_ as their
    // offset from the bone.
    return Vec3.f_82478_;
  }
}
