/*
 * Unchecked exception whose message RxSubscribe.onError can hand directly to _onError.
 */
package com.galtarel.jssq.module.net;

public class ServerException extends RuntimeException {
    public ServerException(String message) {
        super(message);
    }
}
