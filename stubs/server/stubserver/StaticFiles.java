// Replacement for the app's static hosts: the remote settings JSON (Costanti.UrlImpostazioni_*),
// the promotions JSON (Costanti.UrlPromozioni_*) and takeaway.json from the seed data, one plain
// placeholder PNG for any image path, the coupon's page with its QR code (ZXing) for the till, and a
// plain page for any other web page the app opens.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
        if (r.path.startsWith("/qrcode/")) {
            return coupon(r.path.substring("/qrcode/".length()).split("/", 2));
        }
        if (r.path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            return image(r.path);
        }
        return Http.page(r.path.replaceAll(".*/", "").replace('-', ' '), "<p>" + r.path + "</p>");
    }

    /** The page /qrcode/<campaign code>/<e-mail>: a QR code of "<campaign code>|<e-mail>" for the till to read. */
    static Reply coupon(String[] codeAndEmail) {
        String text = decode(codeAndEmail[0]) + "|" + (codeAndEmail.length > 1 ? decode(codeAndEmail[1]) : "");
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < qr.getWidth(); x++) {
            for (int y = 0; y < qr.getHeight(); y++) {
                img.setRGB(x, y, qr.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        return Http.page("Coupon", "<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png(img)) + "\">");
    }

    private static String decode(String part) {
        return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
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
            png = png(img);
        }
        return new Reply(200, "image/png", png);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
