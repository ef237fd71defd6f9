// Stand-in for Jade's IServerDataProvider (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public interface IServerDataProvider<T> {
}
