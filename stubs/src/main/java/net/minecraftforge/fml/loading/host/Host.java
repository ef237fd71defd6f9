// Stand-in for Forge's mod launcher (not Forge's code): the start of the game with lwwwwmod. It sets up the mixin
// transformation before any game class loads, then hands over to HostGame, which loads the mod and runs the game.
// Usage: Host                 start, then run command lines from standard input as the player ("stop" or EOF ends);
//        Host --data <dir>    fire GatherDataEvent and run the mod's data providers into <dir>.
package net.minecraftforge.fml.loading.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.Manifest;

public final class Host {
    private static HostGame game;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        startMixins();
        if (args.length == 2 && args[0].equals("--data")) {
            HostGame.gatherData(Path.of(args[1]));
            return;
        }
        HostGame g = start();
        g.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Steps 1 to 6: mixins, mod loading, client set-up, integrated server with one player logged in. Once per JVM. */
    public static synchronized HostGame start() {
        startMixins();
        if (game == null) game = HostGame.start();
        return game;
    }

    /** The mixin step alone: reads the MixinConfigs line of the manifest beside META-INF/mods.toml. */
    public static void startMixins() {
        try {
            URL modsToml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
            if (modsToml == null) throw new IllegalStateException("META-INF/mods.toml is not on the class path");
            try (InputStream in = new URL(modsToml, "MANIFEST.MF").openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs == null) throw new IllegalStateException("No MixinConfigs line in the manifest beside " + modsToml);
                MixinHost.start(configs.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
