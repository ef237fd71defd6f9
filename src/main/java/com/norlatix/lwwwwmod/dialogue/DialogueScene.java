/*
 * Represents a whole dialogue scene as parsed from JSON and resolves option targets to node
 * indices. Name lookups go through a name-to-index map that is built on first use from the current
 * node list. getNextNodeIndex prefers an option's numeric index and falls back to that map.
 */
package com.norlatix.lwwwwmod.dialogue;

import com.norlatix.lwwwwmod.dialogue.voice.VoiceDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogueScene {
    private List<DialogueNodeData> nodes;
    private Map<String, VoiceDef> voices;
    /** 对话变体标识，"world" 表示世界变体 */
    private String variant;

    /**
     * Built on the first name lookup and then kept; setNodes does not clear it, so later lookups
     * still see the list that was present at the first lookup.
     */
    private Map<String, Integer> nodeNameToIndex;

    public List<DialogueNodeData> getNodes() { return nodes; }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public boolean isWorldVariant() {
        // The check is trimmed and case-insensitive, so " World " counts, and null means a
        // non-world scene.
        return variant != null && "world".equalsIgnoreCase(variant.trim());
    }

    public Map<String, VoiceDef> getVoices() {
        return voices;
    }

    public void setVoices(Map<String, VoiceDef> voices) {
        this.voices = voices;
    }

    public int getNodeIndexByName(String name) {
        if (nodeNameToIndex == null) {
            buildNodeNameCache();
        }
        // Unknown names give -1.
        return nodeNameToIndex.getOrDefault(name, -1);
    }

    private void buildNodeNameCache() {
        nodeNameToIndex = new HashMap<>();
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                DialogueNodeData node = nodes.get(i);
                String nodeName = node.getName();
                // Unnamed nodes are left out, so DialogueLoader's index-string fallback cannot be
                // looked up here. With duplicate names the later index would win, though
                // DialogueLoader refuses duplicates.
                if (nodeName != null && !nodeName.isEmpty()) {
                    nodeNameToIndex.put(nodeName, i);
                }
            }
        }
    }

    public int getNextNodeIndex(DialogueOptionData option) {
        int index = option.getNextNode();
        // An index of 0 or more wins even if a name is also set: nextNode 4 with nextNodeName
        // "end" returns 4 without a lookup. The index is not range-checked here.
        if (index >= 0) {
            return index;
        }
        String name = option.getNextNodeName();
        if (name != null) {
            return getNodeIndexByName(name);
        }
        return -1;
    }

    public void setNodes(List<DialogueNodeData> nodes) { this.nodes = nodes; }
}
