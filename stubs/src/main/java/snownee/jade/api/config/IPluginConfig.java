// Stand-in for Jade's IPluginConfig (not the real library): only the members lwwwwmod uses.
package snownee.jade.api.config;

public class IPluginConfig {
}
