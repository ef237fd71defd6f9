// Stand-in for Jade's IBlockComponentProvider (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public interface IBlockComponentProvider {
}
