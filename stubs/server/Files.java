package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Generated file contents of the server replacement (part of StubServer): small PNG pictures
 * (captcha digits drawn in a 3x5 block font) and media/app bytes derived from their name, so that
 * downloads fetch real, repeatable bytes.
 */
final class Files {
    /** Rows of the digits 0-9, three pixels wide and five high. */
    private static final String[] FONT = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A picture in a colour taken from the name; digits in it are drawn black. */
    static byte[] png(String name, String digits) throws IOException {
        int scale = 4;
        int w = digits == null ? 16 : (digits.length() * 4 + 1) * scale;
        int h = digits == null ? 16 : 7 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int colour = 0x808080 | (name.hashCode() & 0x7f7f7f);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, colour);
            }
        }
        for (int d = 0; digits != null && d < digits.length(); d++) {
            String rows = FONT[digits.charAt(d) - '0'];
            for (int i = 0; i < 15; i++) {
                if (rows.charAt(i) == '1') {
                    int x0 = (1 + d * 4 + i % 3) * scale;
                    int y0 = (1 + i / 3) * scale;
                    for (int x = x0; x < x0 + scale; x++) {
                        for (int y = y0; y < y0 + scale; y++) {
                            img.setRGB(x, y, 0);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 4 KiB whose values follow from the name. */
    static byte[] bytes(String name) {
        byte[] b = new byte[4096];
        int v = name.hashCode();
        for (int i = 0; i < b.length; i++) {
            v = v * 1103515245 + 12345;
            b[i] = (byte) (v >>> 16);
        }
        return b;
    }
}
