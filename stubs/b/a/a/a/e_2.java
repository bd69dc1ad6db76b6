// Stands in for cz.msebera.android.httpclient.Header (obfuscated name b.a.a.a.e_2): wraps a real header
// from loopj so that one array serves as e_2[], e[], Header[] and the real Header[].
package b.a.a.a;

import cz.msebera.android.httpclient.HeaderElement;

public final class e_2 implements e {
    private final cz.msebera.android.httpclient.Header header;

    private e_2(cz.msebera.android.httpclient.Header header) {
        this.header = header;
    }

    /** Wraps the headers loopj hands over; null stays null. */
    public static e_2[] wrap(cz.msebera.android.httpclient.Header[] headers) {
        if (headers == null) {
            return null;
        }
        e_2[] wrapped = new e_2[headers.length];
        for (int i = 0; i < headers.length; i++) {
            wrapped[i] = new e_2(headers[i]);
        }
        return wrapped;
    }

    @Override
    public String getName() {
        return header.getName();
    }

    @Override
    public String getValue() {
        return header.getValue();
    }

    @Override
    public HeaderElement[] getElements() {
        return header.getElements();
    }

    @Override
    public String toString() {
        return header.toString();
    }
}
