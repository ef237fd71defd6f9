// Stand-in for Jade's ITooltip (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public class ITooltip {
}
