// Stands in for cz.msebera.android.httpclient.entity.ByteArrayEntity (obfuscated name b.a.a.a.g.d_2).
package b.a.a.a.g;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

public class d_2 extends ByteArrayEntity {
    public d_2(byte[] bytes) {
        super(bytes);
    }

    /** setContentType(Header). */
    public void a(Header contentType) {
        setContentType(contentType);
    }
}
