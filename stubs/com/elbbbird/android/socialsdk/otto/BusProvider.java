// Stand-in for SocialSDK (com.elbbbird.android.socialsdk): the otto bus that carries share and sign-in results.
package com.elbbbird.android.socialsdk.otto;

import com.squareup.otto.Bus;

public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
