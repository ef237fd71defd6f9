// Stand-in for Jade's IEntityComponentProvider (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public interface IEntityComponentProvider {
}
