// Stand-in for Google Play services' Api: names one service a GoogleApiClient connects to. A
// service that needs a signed-in user overrides canConnect(); GoogleApiClient connects only when
// every added service can.
package com.google.android.gms.common.api;

public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected boolean canConnect() {
        return true;
    }
}
