package com.zallavan.chattyradio;

public final class BuildConfig {
}
