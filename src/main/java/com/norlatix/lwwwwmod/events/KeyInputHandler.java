package com.norlatix.lwwwwmod.events;

import com.norlatix.lwwwwmod.network.KeyPressPacket;
import com.norlatix.lwwwwmod.network.handler.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lwwwwmod", value = Dist.CLIENT)
public class KeyInputHandler {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // 仅在按键被按下时处理（action 0 表示释放，1 表示按下，2 表示重复）
        if (event.getAction() == 1) {
            // Held keys report action 2 and send nothing, so a key sends one packet per press, not
            // per repeat.
            int key = event.getKey();
            boolean isMovementKey = isMovementKey(key);

            if (isMovementKey) {
                // 仅在玩家存在时发送
                Minecraft mc = Minecraft.m_91087_();
                // Without that field no packet is sent, so presses on menus before joining a world
                // never reach the server. A sleeping player has the in-bed chat open, and its
                // presses still count toward waking.
                if (mc.f_91074_ != null && (mc.f_91080_ == null || mc.f_91080_ instanceof InBedChatScreen)) {
                    NetworkHandler.INSTANCE.sendToServer(new KeyPressPacket());
                }
            }
        }
    }

    /**
     * These are fixed raw key codes. Rebinding movement in the controls changes nothing here.
     */
    private static boolean isMovementKey(int key) {
        // WASD 及键码 262~265 都算作移动
        // 87=W, 65=A, 83=S, 68=D
        return key == 87 || key == 65 || key == 83 || key == 68 ||
                // 键码 262~265
                key == 262 ||
                key == 263 ||
                key == 264 ||
                key == 265;
    }
}
