package com.orhanobut.hawk;

/** Stand-in for Hawk 1.x's log level enum under the scrambled name MyApplication calls (not served). */
public enum u5222u7354u7812u4f67u9c11u5a6bu9bf5 { NONE }
