// Stand-in for Jade's IWailaPlugin (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public interface IWailaPlugin {
    void register(IWailaCommonRegistration registration);

    void registerClient(IWailaClientRegistration registration);
}
