/*
 * Stand-in for the server the Security app talks to, for development and tests only: the theme behind
 * settings_url (settingsurl for otpauth links), settings JSON plus plain PNG images of the exact sizes
 * the app's EnrollmentTheme checks.
 */
package server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Theme {
    /** Image file name -> {width, height}, as EnrollmentTheme requires them. */
    private static final Map<String, int[]> IMAGES = new LinkedHashMap<>();

    static {
        IMAGES.put("background_portrait.png", new int[] {720, 1280});
        IMAGES.put("background_landscape.png", new int[] {1280, 720});
        IMAGES.put("logo_portrait.png", new int[] {720, 200});
        IMAGES.put("logo_landscape.png", new int[] {1280, 200});
        IMAGES.put("icon.png", new int[] {144, 144});
    }

    private Theme() {
    }

    static Server.Reply serve(String name) {
        if (name.equals("settings.json")) {
            ObjectNode settings = Server.JSON.createObjectNode();
            settings.put("color_text", "#FFFFFF");
            settings.put("color_text_shadow", "#000000");
            settings.put("color_timebar", "#1565C0");
            settings.put("color_timebar_background", "#BBDEFB");
            settings.put("color_button_text", "#FFFFFF");
            settings.put("color_button_background", "#1565C0");
            // Relative paths: the app resolves them against the settings URL.
            for (String image : IMAGES.keySet()) {
                settings.put("image_" + image.replace(".png", ""), image);
            }
            return Server.Reply.json(settings);
        }
        int[] size = Server.known(IMAGES.get(name));
        Server.Reply r = new Server.Reply();
        r.type = "image/png";
        r.body = png(size[0], size[1]);
        return r;
    }

    /** A PNG of one plain colour. */
    static byte[] png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x1565C0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
