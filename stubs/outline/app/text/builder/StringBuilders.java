package outline.app.text.builder;

/** Stand-in for the obfuscator's StringBuilder factory. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }
}
