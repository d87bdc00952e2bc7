package com.renrara.parentsmanager.widget;

/**
 * Shows a loaded picture as a circle (Universal Image Loader's circle displayer).
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
