package com.norlatix.lwwwwmod.client.model.tools;

import java.util.List;

/**
 * 方块模型渲染器接口
 */
public interface BlockModelProvider {
  /**
   * 获取方块模型渲染部件列表
   *
   * @return 方块模型部件列表
   */
  List<BlockModelRenderer> getBlockParts();
}
