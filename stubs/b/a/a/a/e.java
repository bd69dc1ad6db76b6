// Stands in for cz.msebera.android.httpclient.Header (obfuscated name b.a.a.a.e); the real interface does the work.
package b.a.a.a;

public interface e extends Header {
}
