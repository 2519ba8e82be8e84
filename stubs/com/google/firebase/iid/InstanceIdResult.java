/* Stand-in for Firebase's InstanceIdResult, part of the Firebase stand-in. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
