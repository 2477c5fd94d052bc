// Stand-in for the AdMob SDK's AdRequest (com.google.ads), an ad service that is not rebuilt.
package com.google.ads;

public class AdRequest {
}
