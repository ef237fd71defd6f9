// Stand-in for Jade's BlockAccessor (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public class BlockAccessor {
}
