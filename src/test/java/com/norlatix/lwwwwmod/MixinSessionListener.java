// Starts the mod's mixins before JUnit loads any test or game class, as the host does at start.
package com.norlatix.lwwwwmod;

import net.minecraftforge.fml.loading.host.Host;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class MixinSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Host.startMixins();
    }
}
