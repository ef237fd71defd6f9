// Stand-in for GeckoLib's DataTicket (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.core.object;

public record DataTicket<D>(String id, Class<? extends D> objectType) {
}
