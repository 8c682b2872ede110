// Stand-in for an internal Google Mobile Ads function type (obfuscated name kept): maps one value to another.
package com.google.android.gms.internal.ads;

public interface ju0 {
    Object apply(Object input);
}
