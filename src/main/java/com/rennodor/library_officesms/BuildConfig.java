package com.rennodor.library_officesms;

public final class BuildConfig {
}
