// Stand-in for Curios's ICurioStacksHandler (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
}
