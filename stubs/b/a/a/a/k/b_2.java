// Stands in for cz.msebera.android.httpclient.message.BasicHeader (obfuscated name b.a.a.a.k.b_2).
package b.a.a.a.k;

import cz.msebera.android.httpclient.message.BasicHeader;

public class b_2 extends BasicHeader {
    public b_2(String name, String value) {
        super(name, value);
    }
}
