// Stand-in for Jade's WailaPlugin (not the real library): only the members lwwwwmod uses.
package snownee.jade.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WailaPlugin {
}
