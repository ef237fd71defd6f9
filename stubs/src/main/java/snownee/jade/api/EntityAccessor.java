// Stand-in for Jade's EntityAccessor (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public interface EntityAccessor {
}
