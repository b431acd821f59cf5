package com.Garrilor.PhotoFrameArt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
