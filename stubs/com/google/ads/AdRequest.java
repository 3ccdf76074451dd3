// Stand-in for the banner ad SDK's AdRequest: an empty request, since no ad service is reached.
package com.google.ads;

public class AdRequest {
}
