package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

/** Stand-in for Android's legacy AndroidHttpClient (not served): only the gzip helper the SDK calls. */
public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    /** Returns the entity's content, un-gzipped by java.util.zip. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        return new GZIPInputStream(entity.getContent());
    }
}
