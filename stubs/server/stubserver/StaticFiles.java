// Replacement for the app's static hosts: the remote settings JSON (Costanti.UrlImpostazioni_*),
// the promotions JSON (Costanti.UrlPromozioni_*) and takeaway.json from the seed data, one plain
// placeholder PNG for any image path, and a plain page for any other web page the app opens.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static stubserver.Http.Reply;
import static stubserver.Http.Req;

public class StaticFiles extends Http.Backend {
    private static byte[] png;

    @Override
    protected Reply serve(Req r) {
        if (r.path.startsWith("/impostazioni_")) {
            return Http.ok(StubServer.db.get("settings"));
        }
        if (r.path.startsWith("/promozioni_")) {
            return Http.ok(StubServer.db.get("promotions"));
        }
        if (r.path.equals("/app/takeaway/takeaway.json")) {
            return Http.ok(StubServer.db.get("takeaway"));
        }
        if (r.path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            return image(r.path);
        }
        return Http.page(r.path.replaceAll(".*/", "").replace('-', ' '), "<p>" + r.path + "</p>");
    }

    /** One plain 64x64 placeholder, the same for any image path. */
    static synchronized Reply image(String path) {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, new Color(0x02, 0x48, 0x48).getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
        }
        return new Reply(200, "image/png", png);
    }
}
