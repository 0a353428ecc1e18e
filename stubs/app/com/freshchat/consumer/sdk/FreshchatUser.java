/*
 * Stand-in for the Freshchat SDK's user (see Freshchat in this folder): the name and email given.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String firstName;
    private String email;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }
}
