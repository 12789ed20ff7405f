// Stand-in for com.tencent:mmkv's MMKVLogLevel (the real library's native part can't load on a JVM).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
