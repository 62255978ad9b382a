// Stand-in for Google Analytics' Tracker (a Google service): the same object as the one-letter i. See README.
package com.google.android.gms.analytics;

public class Tracker extends i {
}
