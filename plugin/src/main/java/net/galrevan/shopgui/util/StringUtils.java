package net.galrevan.shopgui.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringUtils {

    public static String formatCurrencyString(double price) {
        return ChatUtils.formatCurrencyString(price);
    }

    /**
     * Takes a head texture, the base64 value holding {"textures":{"SKIN":{"url":...}}}, and returns
     * the skin URL. Returns null when the value holds no URL.
     */
    public static String extractPlayerSkinUrl(String texture) {
        try {
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            JsonObject skin = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
            return skin.get("url").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
