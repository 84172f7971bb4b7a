/*
 * Saves the payload of a data URL as a file on storage. JsBridge.down creates it with mode 0 and
 * posts it to the UI thread. There, run decodes its configuration strings, checks and requests
 * storage permission, then validates the given file name or builds one from the MIME type. It
 * strips the data URL header and hands the payload to saveOnWorker. saveOnWorker writes the file
 * through AppConfig.saveDataUrl, swaps a placeholder extension for one detected from the content,
 * and reports success or failure back on the UI thread.
 */
package app.webview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import jp4k.rysk.wzuy.R;

import jp4k.rysk.wzuy.BrowserActivity;
import jp4k.rysk.wzuy.StringDecoder;

import app.config.AppConfig;

import app.filetype.ExtensionResolver;

import app.files.FileOps;

import app.webview2.EventBus;
import app.webview2.WebViewUtils;

import compat.CompatHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Saves the content of a data URL to a file; posted to the UI thread, writes on a worker.
 */
public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch in run; both branches carry out the same steps.
     */
    public final int mode;
    public final Context context;
    public final String fileName;
    public final String dataUrl;

    /**
     * The context must be a BrowserActivity, because run and saveOnWorker cast it to one.
     */
    public DownloadTask(Context context, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        emptyTag();
    }

    /**
     * Decodes a Base64 string and returns the part after the separator with escapes resolved;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decodeMessage(String data) {
        String payload;
        try {
            Calendar.getInstance();
            // Input that is not valid Base64 makes decode throw, and the catch below then returns
            // the input unchanged.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            emptyTag();
            log("", "");
            String[] parts = decoded.split("");
            System.currentTimeMillis();
            // If the split yields fewer than two parts, indexing throws and the same catch returns
            // the original input.
            payload = parts[1];
        } catch (Exception e) {
            emptyTag();
            return data;
        }
        ViewConfiguration.getLongPressTimeout();
        emptyTag();
        log("\\'", "\\'");
        emptyTag();
        VelocityTracker.obtain();
        // Turns each escaped single quote (backslash, quote) into a plain quote.
        String withQuotes = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        emptyTag();
        log("", "");
        emptyTag();
        Thread.yield();
        String withNewlines = withQuotes.replace("", "\n");
        Locale.getDefault();
        emptyTag();
        log("", "");
        emptyTag();
        System.currentTimeMillis();
        String result = withNewlines.replace("", "");
        Resources.getSystem();
        emptyTag();
        return result;
    }

    /**
     * The body is empty, so every call to log has no effect.
     */
    public static void log(String first, String second) {}

    /**
     * Accepts a name only if it has no directory part and is not "." or "..". For example,
     * "a/b.png" gives getName() "b.png", which differs from the input, so it is rejected, while
     * "photo.png" passes.
     */
    private static boolean isPlainName(String name) {
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    /** Decodes and writes the data off the UI thread; the messages come back to it. */
    private void saveOnWorker(String data, String target, String saveDir, String placeholderExtension, String errorMessage) {
        // The whole save, including directory creation and renaming, runs inside the task posted
        // to EventBus. Exceptions there are caught and turned into errorMessage on the UI thread.
        EventBus.getInstance().post(() -> {
            try {
                File dir = new File(saveDir);
                // Creates missing parent directories so the write has somewhere to land.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String path = target;
                AppConfig.saveDataUrl(data, path);
                // replace the placeholder extension at the end with the one detected from the content
                if (path.endsWith(placeholderExtension)) {
                    new ExtensionResolver(context);
                    // For example, if placeholderExtension were ".bin" and the path "/d/x.bin",
                    // the new path would be "/d/x." followed by the extension that
                    // ExtensionResolver detects from the written file.
                    String renamed = path.substring(0, path.length() - placeholderExtension.length()) + "." + ExtensionResolver.detectExtension(new File(path));
                    new File(path).renameTo(new File(renamed));
                    path = renamed;
                }
                // An effectively final copy of the path, so the UI-thread lambda can capture it.
                String saved = path;
                ((BrowserActivity) context).runOnUiThread(() -> {
                    // The success text formats the final path into string R.string.ar. The file is
                    // then handed to FileOps.scanFile.
                    WebViewUtils.showMessage(context, String.format(context.getString(R.string.ar), saved));
                    FileOps.scanFile(context, new File(saved));
                });
            } catch (Exception e) {
                ((BrowserActivity) context).runOnUiThread(() -> WebViewUtils.showMessage(context, errorMessage));
            }
        });
    }

    /**
     * Always returns the empty string, and every caller discards it.
     */
    public static String emptyTag() {
        return "";
    }

    @Override
    public final void run() {
        emptyTag();
        log("", "");
        // All configuration strings are decoded on every run, before the mode switch. They include
        // the name alphabet, default name prefix, save path and directory, permissions, messages
        // and the placeholder extension.
        String alphabet = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        Resources.getSystem();
        String defaultName = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        log("", "");
        String savePath = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        Thread.yield();
        String outOfMemoryMessage = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        log("", "");
        String saveDir = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        log(":", ":");
        emptyTag();
        log(";", ";");
        // Local copies, because fileName and dataUrl are reassigned below while the fields stay
        // final.
        String dataUrl = this.dataUrl;
        emptyTag();
        Resources.getSystem();
        emptyTag();
        Collections.emptyList();
        String invalidNameMessage = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        System.nanoTime();
        String extraPermission = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        String fileName = this.fileName;
        emptyTag();
        String errorMessage = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        String requiredPermission = StringDecoder.decode(decodeMessage(""));
        emptyTag();
        log(",", ",");
        emptyTag();
        log("", "");
        String placeholderExtension = StringDecoder.decode(decodeMessage(""));
        switch (mode) {
            case 0:
                try {
                    // The permission request is made only above API 22. Whether this run saves is
                    // then decided by checkStoragePermission alone.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && CompatHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                        CompatHelper.requestPermissions((BrowserActivity) context, new String[]{extraPermission, requiredPermission});
                    }
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        // A non-empty name with directory parts, ".", or ".." is refused before
                        // anything is written.
                        if (!fileName.equals("") && !isPlainName(fileName)) {
                            WebViewUtils.showMessage(context, invalidNameMessage);
                            break;
                        }
                        if (fileName.equals("")) {
                            // derive the extension from the MIME type of the data URL
                            String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // A MIME type with no known extension cannot produce a valid name.
                            if (extension == null) {
                                WebViewUtils.showMessage(context, invalidNameMessage);
                                break;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder suffix = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // nextInt(36) yields 0 to 35, so the alphabet needs at least 36
                                // characters. A shorter one makes charAt throw, which the outer
                                // catch reports as errorMessage.
                                suffix.append(alphabet.charAt(random.nextInt(36)));
                            }
                            // The result is the default prefix, four random characters, a dot, and
                            // the extension. For example, the suffix "k3z9" with "png" gives the
                            // prefix followed by "k3z9.png".
                            fileName = builder.append(new StringBuilder(defaultName).append(suffix).toString())
                                    .append(".").append(extension).toString();
                        }
                        // A name without any dot is rejected, whether it was supplied or
                        // generated.
                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    // Keeps only the text after the first comma, the encoded
                                    // payload, so "data:image/png;base64,AAAA" becomes "AAAA".
                                    // OutOfMemoryError is an Error, not an Exception, so it needs
                                    // its own catch.
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    WebViewUtils.showMessage(context, outOfMemoryMessage);
                                    break;
                                }
                            }
                            // The target is savePath with the file name appended directly; no
                            // separator is added here.
                            saveOnWorker(dataUrl, savePath + fileName, saveDir, placeholderExtension, errorMessage);
                        } else {
                            WebViewUtils.showMessage(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this branch, such as a malformed header, shows errorMessage
                    // instead of saving.
                    WebViewUtils.showMessage(context, errorMessage);
                }
                break;
            default:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && CompatHelper.checkPermission(context, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                        CompatHelper.requestPermissions((BrowserActivity) context, new String[]{extraPermission, requiredPermission});
                    }
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (!fileName.equals("") && !isPlainName(fileName)) {
                            WebViewUtils.showMessage(context, invalidNameMessage);
                            break;
                        }
                        if (fileName.equals("")) {
                            // derive the extension from the MIME type of the data URL
                            String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                WebViewUtils.showMessage(context, invalidNameMessage);
                                break;
                            }
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder suffix = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                suffix.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fileName = builder.append(new StringBuilder(defaultName).append(suffix).toString())
                                    .append(".").append(extension).toString();
                        }
                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    WebViewUtils.showMessage(context, outOfMemoryMessage);
                                    break;
                                }
                            }
                            // Same hand-off as mode 0, with the payload, the concatenated target,
                            // and the placeholder extension.
                            saveOnWorker(dataUrl, savePath + fileName, saveDir, placeholderExtension, errorMessage);
                        } else {
                            WebViewUtils.showMessage(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    WebViewUtils.showMessage(context, errorMessage);
                }
                break;
        }
        emptyTag();
    }
}
