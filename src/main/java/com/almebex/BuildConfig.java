package com.almebex;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
