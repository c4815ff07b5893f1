/*
 * Tests TeleportManager on a small in-process server. Each test gets a fresh server with Steve
 * online at the overworld origin. It calls handle directly, or through the mixed-in teleportTo in
 * one case, then advances ticks and checks the position, chunk tickets, printed chat and tpopt
 * output. System.out is redirected once and the mod is built once for all tests. stop() posts a
 * server stop and reloads empty config after each test, so pending teleports and settings do not
 * leak into the next test.
 */
package com.elvero.tpoptimize;

import static com.elvero.tpoptimize.TpOptimizeConfig.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.*;

class TeleportManagerTest {
    static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * This is the exact line ServerPlayer.teleportTo prints, with each coordinate formatted to one
     * decimal.
     */
    static final String MOVED = "Teleported Steve to minecraft:the_nether 5000.0 70.0 5000.0\n";

    static {
        // Autoflush is on, so every println, including chat sent to players, is in OUT by the time
        // output() reads it.
        System.setOut(new PrintStream(OUT, true, UTF_8));
        new TeleportOptimizeMod(BusBuilder.builder().build(), new ModContainer(TeleportOptimizeMod.MODID));
        // This is posted only once, and tpopt() relies on the commands registered here for every
        // test.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel overworld = server.getLevel("overworld"), nether = server.getLevel("the_nether");
    final ServerPlayer steve = join("Steve");

    @AfterEach
    void stop() {
        // TeleportManager is used statically, so its state outlives this test instance. Loading an
        // empty Properties sets every config value back to its default, which undoes the set()
        // calls made in tests.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        SPEC.load(new Properties());
        OUT.reset();
    }

    ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(name, overworld);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    boolean toNether(ServerPlayer player) {
        // Chunk 312,312 in another level: far from Steve, who stands at the overworld origin.
        return TeleportManager.handle(player, nether, 5000, 70, 5000, 0, 0);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    String output() {
        return OUT.toString(UTF_8);
    }

    String tpopt(String input) throws Exception {
        OUT.reset();
        COMMANDS.execute(input, new CommandSourceStack());
        return output();
    }

    int tickets(ServerLevel level) {
        // This counts ticket records, not chunks; one region ticket can cover many chunks.
        return level.getChunkSource().getTickets().size();
    }

    @Test
    void farTeleportWaitsForItsChunks() throws Exception {
        // Right after handle accepts, Steve has not moved and one region ticket is held in the
        // nether.
        assertTrue(toNether(steve));
        assertEquals(0, steve.getX());
        assertEquals(1, tickets(nether));
        // Forty ticks give the chunk cache room for 160 chunk loads at four per tick.
        tick(40);
        assertEquals(5000, steve.getX());
        // (?s) lets . span lines: the first line printed must be the preparing message, and the
        // last must end in 完成.
        assertTrue(output().matches("(?s)<Steve> §e\\[传送] 正在准备目标区块…\n.*完成\n"));
        assertEquals(0, tickets(nether));
        assertEquals("§e待处理传送: 0\n", tpopt("tpopt"));
    }

    @Test
    void timeoutForcesTheTeleport() {
        timeoutTicks.set(20);
        // A radius of 16 means 33 × 33 = 1089 chunks, far more than the 20 × 4 = 80 that twenty
        // ticks can load, so only the timeout can move Steve.
        chunkRadius.set(16);
        toNether(steve);
        tick(20);
        assertEquals(5000, steve.getX());
        assertTrue(output().contains("区块加载已超时"));
    }

    @Test
    void playersWhoLeaveAreNotTeleported() throws Exception {
        toNether(steve);
        // remove posts the logout event, which must drop Steve's pending teleport and ticket
        // before any tick.
        server.getPlayerList().remove(steve);
        assertEquals(0, tickets(nether));
        assertEquals("§e待处理传送: 0\n", tpopt("tpopt"));
        ServerPlayer gone = new ServerPlayer("Alex", overworld);
        // steve.connection is null after remove, so Alex is both connectionless and absent from
        // the player list. A sum of zero needs Alex unmoved and no ticket left.
        gone.connection = steve;
        toNether(gone);
        tick(1);
        assertEquals(0, gone.getX() + tickets(nether));
    }

    @Test
    void serverStopReleasesEveryTicket() throws Exception {
        toNether(steve);
        toNether(join("Alex"));
        // Two pending teleports to the same level, and a single stopping event must release the
        // tickets of both.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        assertEquals(0, tickets(nether));
        assertEquals("§e待处理传送: 0\n", tpopt("tpopt"));
    }

    @Test
    void tpoptCommandShowsTheQueue() throws Exception {
        toNether(steve);
        tick(2);
        assertEquals("§e待处理传送: 1\n", tpopt("tpopt"));
        // The center is 5000 >> 4 = 312 on both axes, and tick=2 matches the two server ticks just
        // run.
        assertEquals("§7- " + steve.getUUID() + " -> minecraft:the_nether center=312,312 tick=2\n§e共 1 个进行中\n", tpopt("tpopt status"));
    }

    @Test
    void exampleServerDefersTeleportToThroughTheMixin() throws Exception {
        // The script joins Steve, teleports through the ordinary teleportTo call and runs 40
        // ticks, each followed by a 50 ms sleep. Main loads the game through the mixin-applying
        // loader, so the deferral is reached only via the mixin. In the pattern, [^T]* forbids a
        // Teleported line before the progress report.
        System.setIn(new ByteArrayInputStream("join Steve\ntp Steve the_nether 5000 70 5000\nwait 40\n".getBytes(UTF_8)));
        Main.main(null);
        assertTrue(output().matches("(?s).*<Steve> §e\\[传送] 正在准备目标区块…\n[^T]*/121（[^T]*" + MOVED + "<Steve> §a\\[传送] 完成\n.*"));
    }

    @Test
    void handleLetsSomeTeleportsThrough() {
        ServerPlayer dead = join("Dead");
        dead.setHealth(0);
        // Declined cases: a dead player, a player never placed in the list, a target ten blocks
        // away in the same level, and x = 4e7, which lies outside the world border at 59_999_968 /
        // 2 = 29,999,984.
        assertFalse(toNether(dead) || toNether(new ServerPlayer("Offline", overworld))
                || TeleportManager.handle(steve, overworld, 10, 64, 10, 0, 0) || TeleportManager.handle(steve, overworld, 4e7, 64, 0, 0, 0));
        // Each setting is switched off alone and then restored, so either one by itself must make
        // handle decline.
        for (var setting : List.of(enabled, interceptTeleportTo)) {
            setting.set(false);
            assertFalse(toNether(steve));
            setting.set(true);
        }
        // None of the declined calls may leave a ticket in either level.
        assertEquals(0, tickets(nether) + tickets(overworld));
        // The coordinates are small but the target is in another level, so this request is taken
        // over; the next one for Steve, made while it is pending, is declined.
        assertTrue(TeleportManager.handle(steve, nether, 10, 64, 10, 0, 0));
        assertFalse(toNether(steve));
        tick(40);
        assertEquals(0, steve.getX());
    }

    @Test
    void radiusFollowsViewDistanceWhenAsked() {
        chunkRadius.set(3);
        autoViewDistance.set(true);
        server.getPlayerList().setViewDistance(32);
        toNether(steve);
        // With autoViewDistance on, the ticket radius is expected to be 12: neither chunkRadius 3
        // nor the view distance 32 itself.
        assertEquals(12, nether.getChunkSource().getTickets().iterator().next().radius());
    }

    @Test
    void freezeAndQuietSettings() throws Exception {
        freezePlayer.set(true);
        showProgress.set(false);
        steve.setDeltaMovement(1, 0, 1);
        toNether(steve);
        tick(1);
        // After one tick the frozen player's velocity of 1, 0, 1 must be zeroed.
        assertEquals(new Vec3(0, 0, 0), steve.getDeltaMovement());
        // The one-second pause leaves real time for any time-driven message, yet with showProgress
        // off only the teleport line may be printed.
        Thread.sleep(1000);
        tick(40);
        assertEquals(MOVED, output());
    }
}
