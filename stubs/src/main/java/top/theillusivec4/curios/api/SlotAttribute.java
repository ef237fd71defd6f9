// Stand-in for Curios's SlotAttribute (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api;

public class SlotAttribute {
}
