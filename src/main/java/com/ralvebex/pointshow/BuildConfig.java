package com.ralvebex.pointshow;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
