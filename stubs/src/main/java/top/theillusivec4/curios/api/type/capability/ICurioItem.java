// Stand-in for Curios's ICurioItem (not the real library): only the members lwwwwmod uses.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
