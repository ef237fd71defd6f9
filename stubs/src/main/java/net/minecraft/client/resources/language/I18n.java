// Stand-in for Minecraft's I18n (not the real library): only the members lwwwwmod uses.
package net.minecraft.client.resources.language;

public class I18n {
}
