/*
 * A plain holder of user id, user name and room id, with package-private fields.
 */
package com.galtarel.jssq.module.model;

public class SocketUser {

    String userId;
    String userName;
    String roomId;
}
