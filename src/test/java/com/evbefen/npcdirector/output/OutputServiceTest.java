package com.evbefen.npcdirector.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.network.OutputLinesPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputServiceTest {

    private final List<List<String>> received = new ArrayList<>();

    private Host start(Path dir) {
        Host host = new Host(dir);
        ClientPlayNetworking.registerGlobalReceiver(OutputLinesPayload.ID, (payload, context) -> received.add(payload.lines()));
        return host;
    }

    private static List<String> lines(int from, int to) {
        return IntStream.rangeClosed(from, to).mapToObj(i -> "line " + i).collect(Collectors.toList());
    }

    private static ServerPlayer dev() {
        return (ServerPlayer) Minecraft.getInstance().player;
    }

    @Test
    void subscribingSendsTheNewestFortyOfTheHistory(@TempDir Path dir) {
        try (Host host = start(dir)) {
            lines(1, 150).forEach(OutputService::line);
            OutputService.flush(dev().level().getServer());
            OutputService.subscribe(dev(), true);
            host.run("tick 0");
            assertEquals(List.of(lines(111, 150)), received);
        }
    }

    @Test
    void queuedLinesGoOutFortyPerFlushKeepingTheNewestHundred(@TempDir Path dir) {
        try (Host host = start(dir)) {
            OutputService.subscribe(dev(), true);
            host.run("tick 0");
            assertEquals(List.of(List.of()), received);
            received.clear();
            lines(1, 150).forEach(OutputService::line);
            for (int i = 0; i < 4; i++) {
                OutputService.flush(dev().level().getServer());
                host.run("tick 0");
            }
            assertEquals(List.of(lines(51, 90), lines(91, 130), lines(131, 150)), received);
        }
    }

    @Test
    void linesAreCleanedOfFormattingAndCut() {
        assertEquals("cred  text", OutputService.clean("\u00a7cred\t\u0007text\n"));
        assertEquals(OutputService.MAX_LINE, OutputService.clean("x".repeat(300)).length());
    }
}
