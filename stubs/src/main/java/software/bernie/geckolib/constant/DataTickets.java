// Stand-in for GeckoLib's DataTickets (not the real library): only the members lwwwwmod uses.
package software.bernie.geckolib.constant;

public class DataTickets {
}
