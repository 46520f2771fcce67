package com.example.amap_flutter_search;

public final class R {}
