// Stand-in for Jade's IWailaCommonRegistration (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

public class IWailaCommonRegistration {
}
