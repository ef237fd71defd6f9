// Stand-in for Jade's IWailaClientRegistration (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public class IWailaClientRegistration {
}
