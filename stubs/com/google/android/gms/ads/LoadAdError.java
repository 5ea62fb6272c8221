// Stand-in for the ads SDK's load error (not served here): the stand-in never loads an ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
