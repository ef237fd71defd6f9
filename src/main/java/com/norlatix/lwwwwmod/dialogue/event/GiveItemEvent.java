/*
 * Turns a dialogue event's text argument into an item stack for the player. execute hands the text
 * to giveItem, which uses findMatchingBrace to cut out a brace-balanced NBT block, splits the rest
 * into an id and an optional count, and resolves the id in the Forge item registry. It then
 * inserts or drops the stack. A null player, blank text, an id without a colon or an unknown item
 * each log a message and give nothing; unparsable NBT or a non-numeric count is just ignored.
 */
package com.norlatix.lwwwwmod.dialogue.event;

import com.norlatix.lwwwwmod.LwwwwMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 给予物品事件 - 将指定物品添加到玩家背包
 * 支持格式：
 * - "modid:item_id" (1个物品，默认)
 * - "modid:item_id 数量" (指定数量)
 * - "modid:item_id {nbt数据}" (物品 + NBT数据)
 * - "modid:item_id 数量 {nbt数据}" (数量 + NBT数据)
 */
public class GiveItemEvent implements DialogueEvent {

    /**
     * 执行给物品事件
     */
    @Override
    public void execute(ServerPlayer player, String itemData) {
        giveItem(player, itemData);
    }

    /**
     * 给予玩家物品 (静态辅助方法)
     */
    public static void giveItem(ServerPlayer player, String itemData) {
        // trim() here only serves the emptiness test; the trimmed text is reassigned just below,
        // so later indexes refer to it.
        if (player == null || itemData == null || itemData.trim().isEmpty()) {
            LwwwwMod.LOGGER.warn("GiveItemEvent: 玩家或数据为空");
            return;
        }

        // 解析物品数据
        itemData = itemData.trim();
        int count = 1;
        String nbtDataString = null;
        CompoundTag nbtData = null;

        // 查找 NBT 数据的位置
        int nbtStart = itemData.indexOf('{');
        String itemPart = itemData;

        // Only the first '{' starts NBT: "minecraft:apple 3 {a:{b:1}}" yields the block
        // "{a:{b:1}}" and itemPart "minecraft:apple 3".
        if (nbtStart >= 0) {
            // 提取 NBT 数据部分
            int nbtEnd = findMatchingBrace(itemData, nbtStart);
            // findMatchingBrace returns -1 when the braces never balance, so the whole text, brace
            // included, stays in itemPart and no NBT is applied.
            if (nbtEnd > nbtStart) {
                nbtDataString = itemData.substring(nbtStart, nbtEnd + 1);
                itemPart = itemData.substring(0, nbtStart).trim();

                // 解析 NBT 数据
                try {
                    // A parse failure does not stop the grant; only the NBT is dropped.
                    nbtData = TagParser.m_129359_(nbtDataString);
                } catch (Exception e) {
                    LwwwwMod.LOGGER.warn("GiveItemEvent: 解析 NBT 数据失败: {}", nbtDataString);
                    nbtData = null;
                }
            }
        }

        // 解析物品ID和数量
        String[] parts = itemPart.split("\\s+");

        if (parts.length < 1) {
            LwwwwMod.LOGGER.warn("GiveItemEvent: 无效的物品数据 '{}'", itemData);
            return;
        }

        String itemId = parts[0];
        // Rejects bare names such as "apple" before any registry lookup.
        if (!itemId.contains(":")) {
            LwwwwMod.LOGGER.warn("GiveItemEvent: 物品ID缺少命名空间 '{}'，应该为 'modid:item_name'", itemId);
            return;
        }

        // 如果有第二个参数，作为数量
        if (parts.length >= 2) {
            try {
                count = Integer.parseInt(parts[1]);
                // Out-of-range values are clamped, not rejected: "0" and "-5" become 1 and "100"
                // becomes 64. A non-numeric second token keeps the default of 1.
                count = Math.max(1, Math.min(count, 64)); // 限制在 1-64 之间
            } catch (NumberFormatException e) {
                LwwwwMod.LOGGER.debug("GiveItemEvent: 第二参数不是数量 '{}'，忽略", parts[1]);
            }
        }

        // 查找物品
        ResourceLocation itemId_rl;
        try {
            // The ResourceLocation constructor throws on characters it does not accept; catching
            // it means a bad id only logs.
            itemId_rl = new ResourceLocation(itemId);
        } catch (Exception e) {
            LwwwwMod.LOGGER.error("GiveItemEvent: 无效的物品ID格式 '{}'", itemId);
            return;
        }

        Item item = ForgeRegistries.ITEMS.getValue(itemId_rl);
        // A null lookup, or an id that is not registered, logs a warning and gives nothing.
        if (item == null || !ForgeRegistries.ITEMS.containsKey(itemId_rl)) {
            LwwwwMod.LOGGER.warn("GiveItemEvent: 未找到物品 '{}'", itemId);
            return;
        }

        // 创建物品堆栈
        ItemStack stack = new ItemStack(item, count);

        // 应用 NBT 数据
        if (nbtData != null) {
            stack.m_41751_(nbtData);
        }

        // 将物品添加到玩家背包
        boolean added = player.m_150109_().m_36054_(stack);

        // The info log below runs in both branches and reports the parsed count, whether the stack
        // was inserted or dropped.
        if (!added) {
            // 如果背包已满，则丢到地上
            player.m_36176_(stack, false);
            LwwwwMod.LOGGER.debug("GiveItemEvent: 玩家背包已满，物品已丢到地上");
        }

        LwwwwMod.LOGGER.info("GiveItemEvent: 给予玩家 {} 个 '{}'{}", count, itemId,
                nbtData != null ? " (带NBT)" : "");
    }

    /**
     * 查找匹配的右括号
     */
    private static int findMatchingBrace(String str, int openPos) {
        // Depth counter starting at openPos: each '{' adds one, each '}' subtracts one, and the
        // index where depth returns to zero is the match. In "{a:{b}}" from 0, depth is 1, then 2,
        // then 1, then 0 at index 6.
        int count = 0;
        for (int i = openPos; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '{') {
                count++;
            } else if (c == '}') {
                count--;
                if (count == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}
