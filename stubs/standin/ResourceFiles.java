package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's resource-file host (UrlUtil.getUrl4ResourceUrl(), "res/..."): serves the
 * files that the other stand-in services list; a path nobody put answers 404. png() and zip()
 * make the files in code.
 */
public final class ResourceFiles implements StandInServer.Handler {

    public static final String PREFIX = "res/";

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Serves data at PREFIX + path (the path the app appends to the resource url). */
    public static void put(String path, byte[] data) {
        files.put(path.replaceFirst("^/+", ""), data);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) {
        byte[] data = files.get(request.path.substring(PREFIX.length()).replaceFirst("^/+", ""));
        return data == null ? StandInServer.Reply.status(404) : StandInServer.Reply.bytes(data);
    }

    /** A small PNG of one colour (0xRRGGBB). */
    public static byte[] png(int rgb) {
        return png(rgb, 64, 64);
    }

    /** A PNG of one colour (0xRRGGBB) and the given size. */
    public static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A zip of the given entries; a byte[] value is stored as it is, anything else as its text. */
    public static byte[] zip(Map<String, ?> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                Object v = e.getValue();
                zip.write(v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
