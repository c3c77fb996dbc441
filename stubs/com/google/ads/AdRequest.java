package com.google.ads;

/**
 * Stand-in for the ad network's ad request, which is not part of this project.
 */
public class AdRequest {
}
