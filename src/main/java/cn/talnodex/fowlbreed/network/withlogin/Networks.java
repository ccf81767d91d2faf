/*
 * Static access point for the network services: each method hands the Application to its
 * implementation's getInstance, and the private constructor blocks instances.
 */
package cn.talnodex.fowlbreed.network.withlogin;

import android.app.Application;

import cn.talnodex.fowlbreed.network.Network;
import cn.talnodex.fowlbreed.network.withlogin.impl.NetworkWithLoginImpl;

public class Networks {

    private Networks(){}

    public static NetworkWithLogin getNetworkWithLogin(Application context) {
        return NetworkWithLoginImpl.getInstance(context);
    }

    public static Network getNetwork(Application context) {
        return Network.getInstance(context);
    }
}
