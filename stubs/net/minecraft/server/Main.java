// Stand-in for Minecraft 1.21.1's dedicated server, loading the mod as NeoForge does; commands in README.
package net.minecraft.server;

import java.util.*;
import com.elvero.tpoptimize.TeleportOptimizeMod;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FmlMixinService;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        FmlMixinService.start(Main.class.getClassLoader()).loadClass(Main.class.getName()).getMethod("run").invoke(null);
    }

    /** Runs inside the loader that applies the mixins. */
    public static void run() {
        MinecraftServer server = new MinecraftServer();
        Map<String, ServerPlayer> players = new HashMap<>();
        new TeleportOptimizeMod(BusBuilder.builder().build(), new ModContainer(TeleportOptimizeMod.MODID));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        Scanner in = new Scanner(System.in, "UTF-8");
        for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop"); ) {
            String[] w = line.split("\\s+");
            ServerPlayer p = players.get(w.length > 1 ? w[1] : "");
            try {
                // Unlike the real dedicated server, input lines form a small script: join, tp,
                // wait N (N ticks, 50 ms apart), quit and stop are handled here. Anything else
                // goes to the dispatcher, and any failure is printed without ending the loop.
                switch (w[0]) {
                    case "join" -> server.getPlayerList().placeNewPlayer(players.computeIfAbsent(w[1], name -> new ServerPlayer(name, server.getLevel("overworld"))));
                    case "tp" -> p.teleportTo(server.getLevel(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]), p.getYRot(), p.getXRot());
                    case "wait" -> {
                        for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                            server.tickServer();
                            Thread.sleep(50);
                        }
                    }
                    case "quit" -> server.getPlayerList().remove(players.remove(w[1]));
                    default -> dispatcher.execute(line, new CommandSourceStack());
                }
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }
}
