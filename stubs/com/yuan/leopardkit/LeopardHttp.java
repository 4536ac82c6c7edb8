// Stand-in for LeopardKit (com.yuan.leopardkit): only the cache switch; nothing is cached, so lists never go stale.
package com.yuan.leopardkit;

public class LeopardHttp {

    private static boolean useCache;

    public static void setUseCache(boolean useCache) {
        LeopardHttp.useCache = useCache;
    }
}
