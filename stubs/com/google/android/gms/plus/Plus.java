// Stand-in for Google+ API options (not rebuilt).
package com.google.android.gms.plus;

public final class Plus {
    public static final class PlusOptions {
        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
