package com.galtator.sdk.gradleplugin;

public class GooglePlayPlugin {
}
