// Stand-in for Fast Android Networking's ANError: a network request error.
package com.androidnetworking.error;

public class ANError extends Exception {
}
