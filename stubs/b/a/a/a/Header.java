// Stands in for cz.msebera.android.httpclient.Header (obfuscated name b.a.a.a.Header); the real interface does the work.
package b.a.a.a;

public interface Header extends cz.msebera.android.httpclient.Header {
}
