package app.filetype;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Tells a file's type from its first bytes.
 */
public final class ExtensionResolver {
    public static final String DEFAULT_EXTENSION = "bin";

    public final Context context;

    public ExtensionResolver(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) {
        byte[] head = new byte[12];
        int length;
        try (FileInputStream in = new FileInputStream(file)) {
            length = in.read(head);
        } catch (IOException e) {
            return DEFAULT_EXTENSION;
        }
        String text = length <= 0 ? "" : new String(head, 0, length, StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) {
            return "png";
        } else if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        } else if (text.startsWith("GIF8")) {
            return "gif";
        } else if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        } else if (text.startsWith("%PDF")) {
            return "pdf";
        } else if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        } else if (text.startsWith("ftyp", 4)) {
            return "mp4";
        }
        return DEFAULT_EXTENSION;
    }
}
