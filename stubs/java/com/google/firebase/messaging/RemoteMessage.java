// Stand-in for Firebase's RemoteMessage: no message ever arrives.
package com.google.firebase.messaging;

public class RemoteMessage {
}
