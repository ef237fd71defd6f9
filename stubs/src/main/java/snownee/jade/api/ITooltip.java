// Stand-in for Jade's ITooltip (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ITooltip {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component component) {
        lines.add(component);
    }

    public List<Component> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
