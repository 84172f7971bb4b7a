package jp4k.rysk.wzuy;

/**
 * Entry point that the code runs its hidden strings through. It hands the text back unchanged:
 * nothing is decoded here.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }

    public static String resolve(String text) {
        return text;
    }
}
