package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.network.OpenAdminPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-side handling of the mod's server packets: opens screens and
 * forwards data to them.
 */
public class ClientPacketHandler {

    public static void open(String text, List<String> optionTexts, String npcName) {
        Minecraft.getInstance().setScreenAndShow(new DialogueScreen(text, optionTexts, npcName));
    }

    public static void openAdmin(OpenAdminPayload payload) {
        Minecraft.getInstance().setScreenAndShow(new AdminScreen(payload));
    }

    /** Server message for the admin panel; ignored if the panel is not open. */
    public static void panelMessage(Component message) {
        // A message that arrives while another screen is open is dropped, not queued.
        if (Minecraft.getInstance().gui.screen() instanceof AdminScreen admin) {
            admin.showServerMessage(message);
        }
    }

    /** A custom skin received from the server. */
    public static void skinSync(String hash, byte[] png) {
        // Hands the PNG to CustomSkins under its hash; ClientSkins finds it by that hash.
        CustomSkins.receive(hash, png);
    }

    /** Batch of output lines for the admin panel. */
    public static void output(List<String> lines) {
        AdminScreen.pushOutput(lines);
    }

    /** Closes the current dialogue screen. No-op if none is open. */
    public static void close() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof DialogueScreen) {
            mc.setScreenAndShow(null);
        }
    }
}
