/*
 * Sets up the mod's single network channel and registers each packet type on it with an encoder, a
 * decoder and a handler. The decoder is either a static decode method or a constructor that reads
 * the buffer. Message ids come from a counter that register increments once per registration, so a
 * packet's id is its position in register. Client and server must run the same register calls in
 * the same order, because messages are matched by number. The channel also connects only to peers
 * that report the same protocol string.
 */
package com.norlatix.lwwwwmod.network.handler;

import com.norlatix.lwwwwmod.network.AchievementCheckPacket;
import com.norlatix.lwwwwmod.network.AchievementCheckRequestPacket;
import com.norlatix.lwwwwmod.network.DialogueEventPacket;
import com.norlatix.lwwwwmod.network.KeyPressPacket;
import com.norlatix.lwwwwmod.network.MagicInfusionCountPacket;
import com.norlatix.lwwwwmod.network.NeonBadgeEngravePacket;
import com.norlatix.lwwwwmod.network.NeonDataDisplaySyncPacket;
import com.norlatix.lwwwwmod.network.NeonPenaltyStatusPacket;
import com.norlatix.lwwwwmod.network.OpenDialoguePacket;
import com.norlatix.lwwwwmod.network.OpenStoryScreenPacket;
import com.norlatix.lwwwwmod.network.ScreenShakePacket;
import com.norlatix.lwwwwmod.network.ShieldDeactivatePacket;
import com.norlatix.lwwwwmod.network.StoryRequestPacket;
import com.norlatix.lwwwwmod.network.StoryStageRequestPacket;
import com.norlatix.lwwwwmod.network.StorySyncPacket;
import com.norlatix.lwwwwmod.network.SuitcaseCannonAttackPacket;
import com.norlatix.lwwwwmod.network.SuitcaseMovePacket;
import com.norlatix.lwwwwmod.network.SwitchTogglePacket;
import com.norlatix.lwwwwmod.network.TimeLockSyncPacket;
import com.norlatix.lwwwwmod.network.VendingTradeBuyPacket;
import com.norlatix.lwwwwmod.network.VendingTradeRefreshPacket;
import com.norlatix.lwwwwmod.network.VendingTradeStatePacket;
import com.norlatix.lwwwwmod.network.laser.LaserSyncPacket;
import com.norlatix.lwwwwmod.network.lightning.ChargeCurrentPacket;
import com.norlatix.lwwwwmod.network.lightning.LightningStrikePacket;
import com.norlatix.lwwwwmod.network.linkbeam.LinkBeamSyncPacket;
import com.norlatix.lwwwwmod.network.shield.ShieldSyncPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * Both acceptance checks below compare the peer's version string to this one with equals, so a
     * peer reporting any other string is refused. If the packet set or a wire format changes
     * without this value changing, mismatched builds can still connect and misread each other's
     * bytes.
     */
    private static final String PROTOCOL_VERSION = "7";
    /**
     * The channel is named lwwwwmod:main. The supplier reports this side's version, and the two
     * predicates test the version reported by the client and by the server.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("lwwwwmod", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );
    /**
     * Next free message id, starting at 0. Each registerMessage call takes the current value and
     * then adds one, which gives ids 0 to 26 to the 27 registrations below.
     */
    private static int packetId = 0;

    /**
     * Must run before any packet is sent or received: an unregistered class has no id to encode,
     * and an incoming id with no registration cannot be decoded. Inserting, removing or reordering
     * a call shifts the id of every later packet.
     */
    public static void register() {
        // Takes id 0 and is decoded through its buffer-reading constructor rather than a static
        // decode.
        INSTANCE.registerMessage(packetId++, SwitchTogglePacket.class,
                SwitchTogglePacket::encode,
                SwitchTogglePacket::new,
                SwitchTogglePacket::handle);

        // Takes id 1; this packet and the next two use static decode methods.
        INSTANCE.registerMessage(packetId++, ScreenShakePacket.class,
                ScreenShakePacket::encode,
                ScreenShakePacket::decode,
                ScreenShakePacket::handle);

        INSTANCE.registerMessage(packetId++, NeonPenaltyStatusPacket.class,
                NeonPenaltyStatusPacket::encode,
                NeonPenaltyStatusPacket::decode,
                NeonPenaltyStatusPacket::handle);

        INSTANCE.registerMessage(packetId++, NeonDataDisplaySyncPacket.class,
                NeonDataDisplaySyncPacket::encode,
                NeonDataDisplaySyncPacket::decode,
                NeonDataDisplaySyncPacket::handle);

        // 对话相关数据包
        INSTANCE.registerMessage(packetId++, OpenDialoguePacket.class,
                OpenDialoguePacket::encode,
                OpenDialoguePacket::decode,
                OpenDialoguePacket::handle);

        INSTANCE.registerMessage(packetId++, DialogueEventPacket.class,
                DialogueEventPacket::encode,
                DialogueEventPacket::decode,
                DialogueEventPacket::handle);

        // 成就系统网络包处理
        INSTANCE.registerMessage(packetId++, AchievementCheckRequestPacket.class,
                AchievementCheckRequestPacket::encode,
                AchievementCheckRequestPacket::decode,
                AchievementCheckRequestPacket::handle);

        INSTANCE.registerMessage(packetId++, AchievementCheckPacket.class,
                AchievementCheckPacket::encode,
                AchievementCheckPacket::decode,
                AchievementCheckPacket::handle);

        // 主线剧情网络包
        INSTANCE.registerMessage(packetId++, StoryStageRequestPacket.class,
                StoryStageRequestPacket::encode,
                StoryStageRequestPacket::decode,
                StoryStageRequestPacket::handle);

        INSTANCE.registerMessage(packetId++, OpenStoryScreenPacket.class,
                OpenStoryScreenPacket::encode,
                OpenStoryScreenPacket::decode,
                OpenStoryScreenPacket::handle);

        INSTANCE.registerMessage(packetId++, StoryRequestPacket.class,
                StoryRequestPacket::encode,
                StoryRequestPacket::decode,
                StoryRequestPacket::handle);

        // StorySyncPacket takes id 11. Of the packets registered after it through
        // NeonBadgeEngravePacket, all decode through constructors except KeyPressPacket, which
        // uses a static decode.
        INSTANCE.registerMessage(packetId++, StorySyncPacket.class,
                StorySyncPacket::encode,
                StorySyncPacket::decode,
                StorySyncPacket::handle);

        // 激光系统网络包
        INSTANCE.registerMessage(packetId++, LaserSyncPacket.class,
                LaserSyncPacket::encode,
                LaserSyncPacket::new,
                LaserSyncPacket::handle);

        // 护盾同步包
        INSTANCE.registerMessage(packetId++, ShieldSyncPacket.class,
                ShieldSyncPacket::encode,
                ShieldSyncPacket::new,
                ShieldSyncPacket::handle);

        // 链接射线同步包
        INSTANCE.registerMessage(packetId++, LinkBeamSyncPacket.class,
                LinkBeamSyncPacket::encode,
                LinkBeamSyncPacket::new,
                LinkBeamSyncPacket::handle);

        // 护盾停用数据包
        INSTANCE.registerMessage(packetId++, ShieldDeactivatePacket.class,
                ShieldDeactivatePacket::encode,
                ShieldDeactivatePacket::new,
                ShieldDeactivatePacket::handle);

        // 通用按键数据包
        INSTANCE.registerMessage(packetId++, KeyPressPacket.class,
                KeyPressPacket::encode,
                KeyPressPacket::decode,
                KeyPressPacket::handle);

        // 闪电打击数据包
        INSTANCE.registerMessage(packetId++, LightningStrikePacket.class,
                LightningStrikePacket::encode,
                LightningStrikePacket::new,
                LightningStrikePacket::handle);

        // 充能电流数据包
        INSTANCE.registerMessage(packetId++, ChargeCurrentPacket.class,
                ChargeCurrentPacket::encode,
                ChargeCurrentPacket::new,
                ChargeCurrentPacket::handle);

        // 时间锁同步包
        INSTANCE.registerMessage(packetId++, TimeLockSyncPacket.class,
                TimeLockSyncPacket::encode,
                TimeLockSyncPacket::new,
                TimeLockSyncPacket::handle);

        // 霓虹徽章雕刻数据包
        INSTANCE.registerMessage(packetId++,NeonBadgeEngravePacket.class,
                NeonBadgeEngravePacket::encode,
                NeonBadgeEngravePacket::new,
                NeonBadgeEngravePacket::handle);

        // 自动售货机交易网络包
        INSTANCE.registerMessage(packetId++, VendingTradeStatePacket.class,
                VendingTradeStatePacket::encode,
                VendingTradeStatePacket::decode,
                VendingTradeStatePacket::handle);
        // VendingTradeStatePacket, registered just above, takes id 21, so this buy packet gets 22
        // and the refresh packet gets 23.
        INSTANCE.registerMessage(packetId++, VendingTradeBuyPacket.class,
                VendingTradeBuyPacket::encode,
                VendingTradeBuyPacket::decode,
                VendingTradeBuyPacket::handle);
        INSTANCE.registerMessage(packetId++, VendingTradeRefreshPacket.class,
                VendingTradeRefreshPacket::encode,
                VendingTradeRefreshPacket::decode,
                VendingTradeRefreshPacket::handle);
        // Takes id 24, followed by 25 for SuitcaseMovePacket and 26 for MagicInfusionCountPacket.
        // A packet appended after the last call would get 27 without changing any existing id,
        // unlike one inserted higher up.
        INSTANCE.registerMessage(packetId++, SuitcaseCannonAttackPacket.class,
                SuitcaseCannonAttackPacket::encode,
                SuitcaseCannonAttackPacket::decode,
                SuitcaseCannonAttackPacket::handle);
        INSTANCE.registerMessage(packetId++, SuitcaseMovePacket.class,
                SuitcaseMovePacket::encode,
                SuitcaseMovePacket::decode,
                SuitcaseMovePacket::handle);
        INSTANCE.registerMessage(packetId++, MagicInfusionCountPacket.class,
                MagicInfusionCountPacket::encode,
                MagicInfusionCountPacket::decode,
                MagicInfusionCountPacket::handle);
    }

    /**
     * Lets callers send client-to-server messages without referencing INSTANCE. The message's
     * class must be one of those registered above, or the channel has no id for it.
     */
    public static void sendToServer(Object message) {
        INSTANCE.sendToServer(message);
    }
}
