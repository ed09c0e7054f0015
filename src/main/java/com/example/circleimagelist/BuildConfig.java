package com.example.circleimagelist;

public final class BuildConfig {
}
