/*
 * Loads a dialogue scene JSON from the mod's client resources and accepts it only after structural
 * checks. loadScene resolves the file, parses it with a shared Gson instance, then runs the
 * validators in a fixed order: node names, then option targets, then node events. The name and
 * target checks log every problem they find before returning, so one bad file reports all its
 * errors at once, while the event check only warns. A missing file, an I/O error, a JSON syntax
 * error or a failed check gives an empty Optional instead of an exception.
 */
package com.norlatix.lwwwwmod.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.norlatix.lwwwwmod.LwwwwMod;
import com.norlatix.lwwwwmod.dialogue.event.DialogueEventFactory;
import com.norlatix.lwwwwmod.dialogue.voice.VoiceDef;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class DialogueLoader {

    /**
     * Lenient parsing accepts relaxed JSON such as comments and unquoted names. Every VoiceDef in
     * the tree, such as a node's voice or a value in the scene's voices map, is built by
     * VoiceDef.fromJson rather than by Gson's field reflection.
     */
    private static final Gson GSON = new GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .registerTypeAdapter(VoiceDef.class, new JsonDeserializer<VoiceDef>() {
                @Override
                public VoiceDef deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                    return VoiceDef.fromJson(json);
                }
            })
            .create();
    private static final String DIALOGUE_PATH = "dialogue/";

    public static Optional<DialogueScene> loadScene(String sceneName) {
        // The scene name goes into the path unchanged, so sceneName "intro" resolves to
        // lwwwwmod:dialogue/intro.json.
        ResourceLocation location = new ResourceLocation("lwwwwmod", DIALOGUE_PATH + sceneName + ".json");
        ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
        Optional<Resource> resourceOpt = resourceManager.m_213713_(location);

        // A missing file is logged with its full location and reported as empty.
        if (resourceOpt.isEmpty()) {
            LwwwwMod.LOGGER.error("未找到对话文件: {}", location);
            return Optional.empty();
        }

        // Try-with-resources closes the resource stream on every path, including the early
        // validation returns. The bytes are decoded as UTF-8 whatever the platform default is.
        try (Reader reader = new InputStreamReader(resourceOpt.get().m_215507_(), StandardCharsets.UTF_8)) {
            DialogueScene scene = GSON.fromJson(reader, DialogueScene.class);
            // Gson returns null for an empty file, and a JSON null inside the nodes array becomes
            // a null list element. Both are rejected here because every validator below calls
            // methods on each node.
            if (scene == null || scene.getNodes() == null || scene.getNodes().contains(null)) {
                LwwwwMod.LOGGER.error("对话场景格式无效: {}", sceneName);
                return Optional.empty();
            }

            // 校验：节点名不能为纯数字、不能重复
            if (!validateNodeNames(scene, sceneName)) {
                return Optional.empty(); // 校验失败，拒绝加载
            }

            // 校验：选项的跳转目标索引/名称是否存在
            if (!validateOptionTargets(scene, sceneName)) {
                return Optional.empty();
            }

            // 未注册的事件只警告，不拒绝加载
            validateNodeEvents(scene, sceneName);

            // The event check runs last and its result is not used, so a scene whose names and
            // targets pass is always returned.
            return Optional.of(scene);
        } catch (IOException | JsonSyntaxException e) {
            // Only I/O and JSON syntax failures are caught here; other runtime exceptions raised
            // during parsing or validation reach the caller.
            LwwwwMod.LOGGER.error("加载对话场景失败: {}", sceneName, e);
            return Optional.empty();
        }
    }

    /**
     * 校验所有节点的名称：不能为纯数字，不能重复
     */
    private static boolean validateNodeNames(DialogueScene scene, String sceneName) {
        // Nodes without a usable name fall back to their index as a string, which is why all-digit
        // names are forbidden. With nodes [unnamed, "a", unnamed] the keys become "0", "a" and
        // "2", and a node explicitly named "2" would collide with the third. Blank or
        // whitespace-only names count as unnamed, while other names are compared exactly,
        // untrimmed.
        Set<String> usedNames = new HashSet<>();
        boolean valid = true;
        for (int i = 0; i < scene.getNodes().size(); i++) {
            DialogueNodeData node = scene.getNodes().get(i);
            String nodeName = node.getName();
            if (nodeName != null && !nodeName.trim().isEmpty()) {
                // 校验不能为纯数字
                if (nodeName.matches("\\d+")) {
                    LwwwwMod.LOGGER.error("场景 '{}' 中的节点 {} 名称无效 '{}'：名称不能为纯数字", sceneName, i, nodeName);
                    valid = false;
                }
            } else {
                // 名称为空用数字索引替代
                nodeName = String.valueOf(i);
            }
            // 校验不能重复
            if (usedNames.contains(nodeName)) {
                LwwwwMod.LOGGER.error("场景 '{}' 中的节点 {} 存在重复名称 '{}'", sceneName, i, nodeName);
                // The duplicate is logged and not added again, so a third copy of the same name is
                // reported too. The loop keeps going so that every bad node is logged.
                valid = false;
            } else {
                usedNames.add(nodeName);
            }
        }
        return valid;
    }

    /**
     * 校验选项的目标是否存在（索引越界或名称找不到）
     */
    private static boolean validateOptionTargets(DialogueScene scene, String sceneName) {
        // A negative nextNode means no index was given, so only non-negative indices are
        // range-checked: with 3 nodes, index 3 fails and index 2 passes. A name target is matched
        // only against raw node names, so it cannot reach an unnamed node through its index
        // string. An option may set both, and both are checked even though
        // DialogueScene.getNextNodeIndex uses the index first.
        boolean valid = true;
        for (int i = 0; i < scene.getNodes().size(); i++) {
            DialogueNodeData node = scene.getNodes().get(i);
            // A null options list is allowed and skipped.
            if (node.getOptions() == null) continue;
            for (int j = 0; j < node.getOptions().size(); j++) {
                DialogueOptionData option = node.getOptions().get(j);
                int index = option.getNextNode();
                // 如果设置了有效的索引，且索引超出范围
                if (index >= 0 && index >= scene.getNodes().size()) {
                    LwwwwMod.LOGGER.error("场景 '{}' 中的节点 '{}'（索引 {}）的第 {} 个选项跳转目标索引 {} 超出范围",
                            sceneName, node.getName(), i, j, index);
                    valid = false;
                }
                // 如果指定了节点名称，但该名称不存在
                String name = option.getNextNodeName();
                if (name != null) {
                    boolean found = false;
                    for (DialogueNodeData targetNode : scene.getNodes()) {
                        if (name.equals(targetNode.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        LwwwwMod.LOGGER.error("场景 '{}' 中的节点 '{}'（索引 {}）的第 {} 个选项跳转目标名称 '{}' 不存在",
                                sceneName, node.getName(), i, j, name);
                        valid = false;
                    }
                }
                // 如果既没有索引也没有名称，是无效配置
                if (index < 0 && name == null) {
                    LwwwwMod.LOGGER.error("场景 '{}' 中的节点 '{}'（索引 {}）的第 {} 个选项未设置有效的跳转目标",
                            sceneName, node.getName(), i, j);
                    valid = false;
                }
            }
        }
        return valid;
    }

    private static boolean validateNodeEvents(DialogueScene scene, String sceneName) {
        // This method only warns through DialogueEventFactory.hasEvent and never changes valid, so
        // it returns true in every case. Nodes whose event is null or blank are skipped by
        // hasEvent.
        boolean valid = true;
        for (int i = 0; i < scene.getNodes().size(); i++) {
            DialogueNodeData node = scene.getNodes().get(i);
            if (node.hasEvent()) {
                String eventName = node.getEvent();
                if (!DialogueEventFactory.hasEvent(eventName)) {
                    LwwwwMod.LOGGER.warn("场景 '{}' 中的节点 '{}'（索引 {}）使用了未注册的事件: '{}'",
                            sceneName, node.getName(), i, eventName);
                }
            }
        }
        return valid;
    }
}
